// Stand-in for the CDT managed build (the host), not CDT's code.
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IFolderInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * A folder's settings. The root folder's tools are those of the configuration's tool chain.
 */
public class FolderInfo extends ResourceInfo implements IFolderInfo {
    private final ToolChain toolChain;

    FolderInfo(Configuration configuration, IPath path, ITool[] baseTools) {
        super(configuration, path, baseTools);
        this.toolChain = null;
    }

    FolderInfo(Configuration configuration, ToolChain toolChain) {
        super(configuration, Path.ROOT, new ITool[0]);
        this.toolChain = toolChain;
    }

    @Override
    public ITool[] getTools() {
        return (toolChain != null) ? toolChain.getTools() : super.getTools();
    }

    /**
     * @return its tools: every tool applies to every source file here
     */
    @Override
    public ITool[] getFilteredTools() {
        return getTools();
    }
}
