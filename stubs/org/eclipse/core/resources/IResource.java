// Stand-in for the Eclipse workspace (org.eclipse.core.resources), which only runs inside a started
// Eclipse platform: a plain, minimal replacement with the members this project calls.
package org.eclipse.core.resources;

import org.eclipse.core.runtime.IPath;

public interface IResource {

    IProject getProject();

    String getName();

    /** The resource's folder or file on disk. */
    IPath getLocation();
}
