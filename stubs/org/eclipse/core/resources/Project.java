// Stand-in for the Eclipse workspace (org.eclipse.core.resources), which only runs inside a started
// Eclipse platform: a plain, minimal replacement with the members this project calls.
package org.eclipse.core.resources;

import org.eclipse.core.runtime.IPath;

/** A project: a name and a folder on disk, always open. */
final class Project implements IProject {

    private final String name;
    private final IPath location;
    private final IPathVariableManager pathVariableManager = new PathVariableManager();

    Project(String name, IPath location) {
        this.name = name;
        this.location = location;
    }

    @Override
    public IProject getProject() {
        return this;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public IPath getLocation() {
        return location;
    }

    @Override
    public IPathVariableManager getPathVariableManager() {
        return pathVariableManager;
    }

    @Override
    public String toString() {
        return "P/" + name; //$NON-NLS-1$
    }
}
