// Stand-in for the Eclipse workspace (org.eclipse.core.resources), which only runs inside a started
// Eclipse platform: a plain, minimal replacement with the members this project calls.
package org.eclipse.core.resources;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

public interface IWorkspace {

    /** Flag for run: resource change notifications wait until the runnable ends. */
    int AVOID_UPDATE = 1;

    /**
     * Runs the runnable at once in the calling thread, one runnable at a time, under the given
     * rule; the runnable's CoreException is passed on.
     */
    void run(IWorkspaceRunnable action, ISchedulingRule rule, int flags, IProgressMonitor monitor) throws CoreException;

    IResourceRuleFactory getRuleFactory();

    /** The root that holds the projects (used by tests). */
    IWorkspaceRoot getRoot();
}
