// Stand-in for the CDT managed build (the host), not CDT's code.
package org.eclipse.cdt.managedbuilder.core;

public interface ITool extends IHoldsOptions {
    ITool getSuperClass();

    /**
     * @return its tool chain or its resource info
     */
    IBuildObject getParent();

    /**
     * @return its resource info, or the root folder info of its tool chain's configuration; null when none
     */
    IResourceInfo getParentResourceInfo();

    boolean isExtensionElement();

    String getCommandLinePattern();

    void setCommandLinePattern(String pattern);

    boolean getCustomBuildStep();

    void setCustomBuildStep(boolean customBuildStep);

    String getToolCommand();

    void setToolCommand(String command);

    IInputType[] getInputTypes();

    IOutputType[] getOutputTypes();

    IInputType createInputType(IInputType superClass, String id, String name, boolean isExtensionElement);

    IOutputType createOutputType(IOutputType superClass, String id, String name, boolean isExtensionElement);
}
