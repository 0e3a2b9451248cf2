// Stand-in for the CDT managed build (the host), not CDT's code.
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IFileInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.runtime.IPath;

/**
 * A file's settings, which may hold a custom build step tool.
 */
public class ResourceConfiguration extends ResourceInfo implements IFileInfo {
    /** A new file info has no custom build step tool to apply. */
    private int rcbsApplicability = KIND_DISABLE_RCBS_TOOL;

    ResourceConfiguration(Configuration configuration, IPath path, ITool[] baseTools) {
        super(configuration, path, baseTools);
    }

    @Override
    public int getRcbsApplicability() {
        return rcbsApplicability;
    }

    @Override
    public void setRcbsApplicability(int value) {
        this.rcbsApplicability = value;
    }

    @Override
    public ITool createTool(ITool superClass, String id, String name, boolean isExtensionElement) {
        return new Tool(this, superClass, id, name, isExtensionElement);
    }
}
