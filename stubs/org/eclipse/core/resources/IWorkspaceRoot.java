// Stand-in for the Eclipse workspace (org.eclipse.core.resources), which only runs inside a started
// Eclipse platform: a plain, minimal replacement with the members this project calls.
package org.eclipse.core.resources;

import org.eclipse.core.runtime.IPath;

public interface IWorkspaceRoot {

    /** The workspace folder on disk: the osgi.instance.area folder. */
    IPath getLocation();

    /**
     * The project of that name; its folder is the folder of that name in the workspace folder,
     * made when missing. The same name gives the same project.
     */
    IProject getProject(String name);
}
