package com.ti.common.project.core.internal.events;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Generic adapter for the project state listener.
 * 
 */
public abstract class AProjectStateAdapter implements IProjectStateListener {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onProjectCreated(ICProjectDescription projectDescription) throws CoreException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onProjectImported(ICProjectDescription projectDescription) throws CoreException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onProjectLoaded(ICProjectDescription projectDescription) throws CoreException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onProjectUnloaded(IProject project) throws CoreException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onProjectBuild_Pre(ICProjectDescription projectDescription, int buildCommand) throws CoreException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onProjectBuild_Post(ICProjectDescription projectDescription, int buildCommand) throws CoreException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConfigurationModified(ICProjectDescription projectDescription, ICConfigurationDescription configurationDescription) throws CoreException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActiveConfigurationChanged(ICProjectDescription projectDescription, ICConfigurationDescription newConfig, ICConfigurationDescription oldConfig) throws CoreException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResourceAdded(IResource resource, IProject project, IResourceChangeEvent event) throws CoreException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResourceRemoved(IResource srcResource, IPath destination, IProject project, IResourceChangeEvent event) throws CoreException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResourceChanged(IResource resource, IResourceDelta delta, IProject project, IResourceChangeEvent event) throws CoreException {
    }
}
