// Stand-in for the CDT managed build (the host), not CDT's code.
package org.eclipse.cdt.managedbuilder.core;

public interface IResourceConfiguration extends IResourceInfo {
    int KIND_DISABLE_RCBS_TOOL = 1;
    int KIND_APPLY_RCBS_TOOL_AS_OVERRIDE = 2;

    int getRcbsApplicability();

    void setRcbsApplicability(int value);

    ITool createTool(ITool superClass, String id, String name, boolean isExtensionElement);
}
