// Stand-in for the CDT managed build (the host), not CDT's code.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * Configurations are kept in a list here, so a repeated id is kept twice; CDT keys them by id.
 */
public class ManagedProject implements IManagedProject {
    private final IProject owner;

    private final List<IConfiguration> configurations = new ArrayList<IConfiguration>();

    ManagedProject(IProject owner) {
        this.owner = owner;
    }

    void addConfiguration(Configuration configuration) {
        configurations.add(configuration);
    }

    @Override
    public IResource getOwner() {
        return owner;
    }

    @Override
    public IConfiguration[] getConfigurations() {
        return configurations.toArray(new IConfiguration[configurations.size()]);
    }
}
