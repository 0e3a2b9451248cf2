// Stand-in for the Eclipse workspace (org.eclipse.core.resources), which only runs inside a started
// Eclipse platform: a plain, minimal replacement with the members this project calls.
package org.eclipse.core.resources;

public final class ResourcesPlugin {

    private static final IWorkspace WORKSPACE = new Workspace();

    private ResourcesPlugin() {
    }

    public static IWorkspace getWorkspace() {
        return WORKSPACE;
    }
}
