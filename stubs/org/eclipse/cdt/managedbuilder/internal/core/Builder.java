// Stand-in for the CDT managed build (the host), not CDT's code.
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IBuilder;

/**
 * The builder of a tool chain. Its one setting here is its command, which it takes from its
 * superclass when it has none.
 */
public class Builder extends BuildObject implements IBuilder {
    private final Builder superClass;

    private final boolean isExtensionElement;

    private String command;

    Builder(Builder superClass, String id, String name, boolean isExtensionElement) {
        super(id, name);
        this.superClass = superClass;
        this.isExtensionElement = isExtensionElement;
    }

    /**
     * Takes the settings of the builder.
     * 
     * @param allBuildSettings unused here: the builder has only the one setting
     */
    public void copySettings(Builder builder, boolean allBuildSettings) {
        this.command = builder.getCommand();
    }

    @Override
    public boolean isExtensionElement() {
        return isExtensionElement;
    }

    public String getCommand() {
        if (command == null && superClass != null) {
            return superClass.getCommand();
        }
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }
}
