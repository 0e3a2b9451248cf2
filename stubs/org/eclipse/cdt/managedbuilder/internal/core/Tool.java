// Stand-in for the CDT managed build (the host), not CDT's code.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IInputType;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOutputType;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;

/**
 * A tool of a tool chain or of a resource info. What it does not set itself it takes from its
 * superclass.
 */
public class Tool extends BuildObject implements ITool {
    private static final String DEFAULT_PATTERN = "${COMMAND} ${FLAGS} ${OUTPUT_FLAG} ${OUTPUT_PREFIX}${OUTPUT} ${INPUTS}"; //$NON-NLS-1$

    private final IBuildObject parent;

    private final ITool superClass;

    private final boolean isExtensionElement;

    private final List<Option> options = new ArrayList<Option>();

    private final List<IInputType> inputTypes = new ArrayList<IInputType>();

    private final List<IOutputType> outputTypes = new ArrayList<IOutputType>();

    private String commandLinePattern;

    private Boolean customBuildStep;

    private String toolCommand;

    /**
     * Adds a tool to its parent, a tool chain or a resource info; the parent may be null for a
     * tool that only serves as a superclass.
     */
    public Tool(IBuildObject parent, ITool superClass, String id, String name, boolean isExtensionElement) {
        super(id, name);
        this.parent = parent;
        this.superClass = superClass;
        this.isExtensionElement = isExtensionElement;
        if (parent instanceof ToolChain) {
            ((ToolChain) parent).addTool(this);
        } else if (parent instanceof ResourceInfo) {
            ((ResourceInfo) parent).addTool(this);
        }
    }

    void addOption(Option option) {
        options.add(option);
    }

    /**
     * Sets the value of the option on this tool: on the option itself when this tool holds it,
     * else on this tool's own option that overrides it, made when missing.
     * 
     * @return the option that holds the value
     */
    public IOption setOption(IOption option, Object value) throws BuildException {
        Option toSet = null;
        if (option.getOptionHolder() == this) {
            toSet = (Option) option;
        } else {
            for (Option own : options) {
                if (derivesFrom(own, option)) {
                    toSet = own;
                }
            }
        }
        if (toSet == null) {
            toSet = new Option(this, option);
        }
        toSet.setValue(value);
        return toSet;
    }

    private static boolean derivesFrom(IOption option, IOption ancestor) {
        for (IOption o = option.getSuperClass(); o != null; o = o.getSuperClass()) {
            if (o == ancestor) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the command with the value in place of ${VALUE} (any case) where it holds one, else
     *         followed by the value; the value alone when the command is null
     */
    public String evaluateCommand(String command, String value) {
        if (command == null) {
            return value;
        }
        Matcher valueMacro = Pattern.compile("\\$\\{VALUE\\}", Pattern.CASE_INSENSITIVE).matcher(command);
        return valueMacro.find() ? valueMacro.replaceAll(Matcher.quoteReplacement(value)) : command + value;
    }

    @Override
    public IOption[] getOptions() {
        List<IOption> all = new ArrayList<IOption>();
        if (superClass != null) {
            all.addAll(Arrays.asList(superClass.getOptions()));
        }
        for (Option own : options) {
            int overridden = -1;
            for (int i = 0; i < all.size() && overridden == -1; ++i) {
                if (derivesFrom(own, all.get(i))) {
                    overridden = i;
                }
            }
            if (overridden != -1) {
                all.set(overridden, own);
            } else {
                all.add(own);
            }
        }
        return all.toArray(new IOption[all.size()]);
    }

    @Override
    public IOption getOptionBySuperClassId(String id) {
        for (IOption option : getOptions()) {
            for (IOption o = option; o != null; o = o.getSuperClass()) {
                if (o.getId().equals(id)) {
                    return option;
                }
            }
        }
        return null;
    }

    @Override
    public ITool getSuperClass() {
        return superClass;
    }

    @Override
    public IBuildObject getParent() {
        return parent;
    }

    @Override
    public IResourceInfo getParentResourceInfo() {
        if (parent instanceof IResourceInfo) {
            return (IResourceInfo) parent;
        }
        if (parent instanceof IToolChain && ((IToolChain) parent).getParent() != null) {
            return ((IToolChain) parent).getParent().getRootFolderInfo();
        }
        return null;
    }

    @Override
    public boolean isExtensionElement() {
        return isExtensionElement;
    }

    @Override
    public String getCommandLinePattern() {
        if (commandLinePattern != null) {
            return commandLinePattern;
        }
        return (superClass != null) ? superClass.getCommandLinePattern() : DEFAULT_PATTERN;
    }

    @Override
    public void setCommandLinePattern(String pattern) {
        this.commandLinePattern = pattern;
    }

    @Override
    public boolean getCustomBuildStep() {
        if (customBuildStep != null) {
            return customBuildStep;
        }
        return (superClass != null) && superClass.getCustomBuildStep();
    }

    @Override
    public void setCustomBuildStep(boolean customBuildStep) {
        this.customBuildStep = customBuildStep;
    }

    @Override
    public String getToolCommand() {
        if (toolCommand != null) {
            return toolCommand;
        }
        return (superClass != null) ? superClass.getToolCommand() : ""; //$NON-NLS-1$
    }

    @Override
    public void setToolCommand(String command) {
        this.toolCommand = command;
    }

    @Override
    public IInputType[] getInputTypes() {
        return inputTypes.toArray(new IInputType[inputTypes.size()]);
    }

    @Override
    public IOutputType[] getOutputTypes() {
        return outputTypes.toArray(new IOutputType[outputTypes.size()]);
    }

    /**
     * @param isExtensionElement unused here: input types are only made on instance tools
     */
    @Override
    public IInputType createInputType(IInputType superClass, String id, String name, boolean isExtensionElement) {
        InputType inputType = new InputType(superClass, id, name);
        inputTypes.add(inputType);
        return inputType;
    }

    /**
     * @param isExtensionElement unused here: output types are only made on instance tools
     */
    @Override
    public IOutputType createOutputType(IOutputType superClass, String id, String name, boolean isExtensionElement) {
        OutputType outputType = new OutputType(superClass, id, name);
        outputTypes.add(outputType);
        return outputType;
    }
}
