// Stand-in for the CDT managed build (the host), not CDT's code.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.runtime.IPath;

/**
 * The settings of a folder or file of a configuration: instances of the tools that apply there.
 */
public abstract class ResourceInfo extends BuildObject implements IResourceInfo {
    private final Configuration configuration;

    private final IPath path;

    private final List<ITool> tools = new ArrayList<ITool>();

    ResourceInfo(Configuration configuration, IPath path, ITool[] baseTools) {
        super(childId(configuration.getId()), path.toString());
        this.configuration = configuration;
        this.path = path;
        for (ITool tool : baseTools) {
            new Tool(this, tool, childId(tool.getId()), tool.getName(), false);
        }
    }

    void addTool(Tool tool) {
        tools.add(tool);
    }

    @Override
    public IPath getPath() {
        return path;
    }

    @Override
    public ITool[] getTools() {
        return tools.toArray(new ITool[tools.size()]);
    }

    @Override
    public IConfiguration getParent() {
        return configuration;
    }
}
