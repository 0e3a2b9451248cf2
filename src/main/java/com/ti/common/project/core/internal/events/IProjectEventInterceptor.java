package com.ti.common.project.core.internal.events;

import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IBuildConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Common project helper interceptor interface.
 * 
 * 
 */
public interface IProjectEventInterceptor {

    /**
     * Invoked on metadata files pre-parsing stage. The purpose of this is to
     * check whether the project should be imported before it proceeds into
     * parsing stage.
     * <p>
     * Please note that this handler should not return <code>null</code>.
     * <i>Flat</i> import of a project is forbidden and assured by a separate
     * mechanism.
     * 
     * @param project
     *            the project to be imported
     * @return a set of metadata relative paths for each metadata file to be
     *         imported
     */
    public Set<String> onProjectImportIntercepted(IProject project) throws CoreException;

    /**
     * Called when a full or incremental build is requested.
     * 
     * @param configurations
     *            a reference to build configurations selected for build
     * @param affectedProjects
     *            a reference to projects with configurations selected for build
     * @param buildKind
     *            the kind of build being requested. Valid values are
     *            <ul>
     *            <li>{@link IncrementalProjectBuilder#FULL_BUILD},</li>
     *            <li>{@link IncrementalProjectBuilder#INCREMENTAL_BUILD},</li>
     *            <li>{@link IncrementalProjectBuilder#AUTO_BUILD}, or</li>
     *            <li>{@link IncrementalProjectBuilder#CLEAN_BUILD}.</li>
     *            </ul>
     * @throws CoreException
     *             to halt build
     */
    public void onProjectBuildIntercepted(List<IBuildConfiguration> configurations, Set<IProject> affectedProjects, int buildKind) throws CoreException;

    /**
     * Called when metadata parsing has started.
     * 
     * @param project
     *            the project to be imported
     * @param metadataRelativePaths
     *            the relative paths to metadata dirs to be parsed
     * @throws CoreException
     *             if import is intended to be stopped
     */
    public void onProjectMetadataPreParsed(IProject project, String comment, Set<String> metadataRelativePaths) throws CoreException;
}
