// Stand-in for the Eclipse workspace (org.eclipse.core.resources), which only runs inside a started
// Eclipse platform: a plain, minimal replacement with the members this project calls.
package org.eclipse.core.resources;

public interface IProject extends IResource {

    IPathVariableManager getPathVariableManager();
}
