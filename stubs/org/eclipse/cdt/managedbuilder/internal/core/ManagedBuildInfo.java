// Stand-in for the CDT managed build (the host), not CDT's code.
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.core.resources.IProject;

/**
 * The managed build information of a project: its managed project.
 */
public class ManagedBuildInfo implements IManagedBuildInfo {
    private final ManagedProject managedProject;

    public ManagedBuildInfo(IProject project) {
        this.managedProject = new ManagedProject(project);
    }

    @Override
    public IManagedProject getManagedProject() {
        return managedProject;
    }
}
