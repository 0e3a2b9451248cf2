// Stand-in for the CDT managed build (the host), not CDT's code.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.runtime.IPath;

public interface IResourceInfo extends IBuildObject {
    /**
     * @return the project-relative path; the root folder's is "/"
     */
    IPath getPath();

    ITool[] getTools();

    IConfiguration getParent();
}
