// Stand-in for the Eclipse workspace (org.eclipse.core.resources), which only runs inside a started
// Eclipse platform: a plain, minimal replacement with the members this project calls.
package org.eclipse.core.resources;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

/** The workspace: its folder is the one that osgi.instance.area names. */
final class Workspace implements IWorkspace, IWorkspaceRoot, IResourceRuleFactory {

    /** The one rule builds run under; it conflicts only with itself. */
    private static final ISchedulingRule BUILD_RULE = new ISchedulingRule() {
        @Override
        public boolean contains(ISchedulingRule rule) {
            return rule == this;
        }

        @Override
        public boolean isConflicting(ISchedulingRule rule) {
            return rule == this;
        }
    };

    private final Object lock = new Object();
    private final Map<String, Project> projects = new HashMap<String, Project>();

    @Override
    public void run(IWorkspaceRunnable action, ISchedulingRule rule, int flags, IProgressMonitor monitor) throws CoreException {
        // one runnable at a time, whatever its rule; a nested run goes on at once
        synchronized (lock) {
            action.run(monitor != null ? monitor : new NullProgressMonitor());
        }
    }

    @Override
    public IResourceRuleFactory getRuleFactory() {
        return this;
    }

    @Override
    public ISchedulingRule buildRule() {
        return BUILD_RULE;
    }

    @Override
    public IWorkspaceRoot getRoot() {
        return this;
    }

    @Override
    public IPath getLocation() {
        String area = System.getProperty("osgi.instance.area"); //$NON-NLS-1$
        if (area == null) {
            throw new IllegalStateException("osgi.instance.area is not set"); //$NON-NLS-1$
        }
        if (area.startsWith("file:")) { //$NON-NLS-1$
            area = area.substring("file:".length()); //$NON-NLS-1$
        }
        return Path.fromOSString(new File(area).getAbsolutePath());
    }

    @Override
    public synchronized IProject getProject(String name) {
        Project project = projects.get(name);
        if (project == null) {
            project = new Project(name, getLocation().append(name));
            project.getLocation().toFile().mkdirs();
            projects.put(name, project);
        }
        return project;
    }
}
