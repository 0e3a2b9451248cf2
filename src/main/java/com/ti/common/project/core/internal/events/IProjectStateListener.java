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
 * Listener of all events that change project state and confugration.
 */
public interface IProjectStateListener {

    /**
     * Raised after a new project is created.
     * 
     * @param projectDescription
     *            newly created project
     * @throws CoreException
     *             throw an exception to signalize the error condition
     */
    public void onProjectCreated(ICProjectDescription projectDescription) throws CoreException;

    /**
     * Raised after an existing project is imported from the metadata.
     * 
     * @param projectDescription
     *            newly imported project
     * @throws CoreException
     *             throw an exception to signalize the error condition
     */
    public void onProjectImported(ICProjectDescription projectDescription) throws CoreException;

    /**
     * Raised after an existing project is loaded.
     * 
     * @param projectDescription
     *            just-loaded project
     * @throws CoreException
     *             throw an exception to signalize the error condition
     */
    public void onProjectLoaded(ICProjectDescription projectDescription) throws CoreException;

    /**
     * Raised just before a project is unloaded (is about to be closed or
     * deleted).
     * 
     * @param project
     *            the project to be unloaded
     * @throws CoreException
     *             throw an exception to signalize the error condition
     */
    public void onProjectUnloaded(IProject project) throws CoreException;

    /**
     * Raised just before a project is built.
     * 
     * @param projectDescription
     *            the project to be built
     * @throws CoreException
     *             throw an exception to signalize the error condition
     */
    public void onProjectBuild_Pre(ICProjectDescription projectDescription, int buildCommand) throws CoreException;

    /**
     * Raised after a project has been built.
     * 
     * @param projectDescription
     *            just-built project
     * @throws CoreException
     *             throw an exception to signalize the error condition
     */
    public void onProjectBuild_Post(ICProjectDescription projectDescription, int buildCommand) throws CoreException;

    /**
     * Raised whenever any property of a configuration description is modified.
     * 
     * @param projectDescription
     *            the project containing the configuration
     * @param configurationDescription
     *            modified configuration
     * @throws CoreException
     *             throw an exception to signalize the error condition
     */
    public void onConfigurationModified(ICProjectDescription projectDescription, ICConfigurationDescription configurationDescription) throws CoreException;

    /**
     * Raised whenever the active configuration is changed
     * 
     * @param projectDescription
     *            project for which a new configuration is set
     * @param newActiveConfiguration
     *            newly set config, valid reference
     * @param prevActiveConfiguration
     *            previously set active config, which may be null
     * @throws CoreException
     *             throw an exception to signalize the error condition
     */
    public void onActiveConfigurationChanged(ICProjectDescription projectDescription, ICConfigurationDescription newActiveConfiguration, ICConfigurationDescription prevActiveConfiguration) throws CoreException;

    /**
     * Raised on a file or a folder addition. Action is received before added
     * resource is created.
     * <p>
     * Does not invoke if either source or target of file-path being added is a
     * project file, including SLKS files and dot-files.
     * 
     * @param resource
     *            one of the following:
     *            <ul>
     *            <li>{@link IProject} indicating a <i>create</i> change type,
     *            or</li>
     *            <li>{@link IFolder} or {@link IFile} that is a <i>target</i>
     *            of the move operation.</li>
     *            </ul>
     *            The project will be <code>null</code> if the addition does not
     *            affect any known project but the workspace.
     * @param project
     *            this is the affected {@link IProject} if the change event is
     *            relative to a specific project; <code>null</code> if the change
     *            affects workspace root
     * @param event
     *            the original workspace resource change event.
     * 
     * @throws CoreException
     *             throw an exception to signalize the error condition
     */
    public void onResourceAdded(IResource resource, IProject project, IResourceChangeEvent event) throws CoreException;

    /**
     * Raised on a file or a folder removal. Action is received before the
     * resource is actually removed.
     * <p>
     * Does not invoke if either source or target of file-path being removed is
     * a project file.
     * 
     * @param resource
     *            one of the following:
     *            <ul>
     *            <li>{@link IProject} indicating a <i>delete</i> or
     *            <i>close</i> change type, or</li>
     *            <li>{@link IFolder} or {@link IFile} that is a <i>source</i>
     *            of the move operation.</li>
     *            </ul>
     *            The project will be <code>null</code> if the removal does not
     *            affect any known project but the workspace.
     * @param project
     *            this is the affected {@link IProject} if the change event is
     *            relative to a specific project; <code>null</code> if the change
     *            affects workspace root
     * @param movedPath
     *            if resource has moved elsewhere in a workspace, this is the
     *            full path to the new location, not the existing file; may be
     *            <code>null</code>
     * @param event
     *            the original workspace resource change event.
     * @throws CoreException
     *             throw an exception to signalize the error condition
     */
    public void onResourceRemoved(IResource resource, IPath movedPath, IProject project, IResourceChangeEvent event) throws CoreException;

    /**
     * Raised when a file or folder is modified but still resides in its
     * original location. Invoked when a file is overwritten. The actual change
     * may be adding content, renaming, moving, etc.
     * <p>
     * Does not invoke if the changed resource is a project file.
     * 
     * @param resource
     *            the actual resource being overwritten, always {@link IFile}
     * @param delta
     *            the resource delta that has triggered the callback
     * @param project
     *            the affected IProject if the change event is relative to a
     *            specific project, <code>null</code> if the change affects
     *            workspace root
     * @param event
     *            the original workspace resource change event.
     * @throws CoreException
     *             throw an exception to signalize the error condition
     */
    public void onResourceChanged(IResource resource, IResourceDelta delta, IProject project, IResourceChangeEvent event) throws CoreException;
}
