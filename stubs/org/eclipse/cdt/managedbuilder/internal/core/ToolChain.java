// Stand-in for the CDT managed build (the host), not CDT's code.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;

/**
 * An extension tool chain, or the tool chain of a configuration, which holds instances of its
 * superclass's tools.
 */
public class ToolChain extends BuildObject implements IToolChain {
    private final Configuration parent;

    private final ToolChain superClass;

    private final List<ITool> tools = new ArrayList<ITool>();

    private Builder builder;

    /**
     * An extension tool chain with an extension builder; its tools are made with it as parent.
     */
    public ToolChain(String id, String name) {
        super(id, name);
        this.parent = null;
        this.superClass = null;
        this.builder = new Builder(null, id + ".builder", name, true); //$NON-NLS-1$
    }

    /**
     * The tool chain of the configuration: an instance of each tool of the superclass.
     */
    ToolChain(Configuration parent, ToolChain superClass) {
        super(childId(superClass.getId()), superClass.getName());
        this.parent = parent;
        this.superClass = superClass;
        this.builder = superClass.builder;
        for (ITool tool : superClass.getTools()) {
            new Tool(this, tool, childId(tool.getId()), tool.getName(), false);
        }
    }

    void addTool(Tool tool) {
        tools.add(tool);
    }

    Builder getBuilder() {
        return builder;
    }

    /**
     * @return its own builder, made from the extension builder when it has none
     */
    Builder getEditableBuilder() {
        if (builder.isExtensionElement()) {
            builder = new Builder(builder, childId(builder.getId()), builder.getName(), false);
        }
        return builder;
    }

    @Override
    public IConfiguration getParent() {
        return parent;
    }

    @Override
    public ITool[] getTools() {
        return tools.toArray(new ITool[tools.size()]);
    }

    @Override
    public IToolChain getSuperClass() {
        return superClass;
    }
}
