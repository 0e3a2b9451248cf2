package com.ti.common.project.core.internal.model;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.core.runtime.CoreException;

/**
 * Visits the configurations of a managed project and the resource configurations of each.
 */
public abstract class AManagedBuildProjectModelVisitor {

    /**
     * Visits each configuration of the project, then each of its resource configurations.
     *
     * @return <code>true</code> if any visit answered <code>true</code>
     */
    public boolean visit(IManagedProject project) throws CoreException {

        boolean result = false;
        for (IConfiguration configuration : project.getConfigurations()) {
            result |= visit(configuration, project);
            for (IResourceConfiguration res : configuration.getResourceConfigurations()) {
                result |= visit(res, project);
            }
        }
        return result;
    }

    protected abstract boolean visit(IConfiguration configuration, IManagedProject project) throws CoreException;

    protected abstract boolean visit(IResourceConfiguration res, IManagedProject project) throws CoreException;
}
