// Stand-in for the Eclipse workspace (org.eclipse.core.resources), which only runs inside a started
// Eclipse platform: a plain, minimal replacement with the members this project calls.
package org.eclipse.core.resources;

import java.net.URI;

import org.eclipse.core.runtime.CoreException;

public interface IPathVariableManager {

    /** Turns a leading "${VAR}" into "VAR", so "${VAR}/rest" becomes "VAR/rest". */
    String convertFromUserEditableFormat(String userFormat, boolean locationFormat);

    /**
     * A relative URI whose first segment names a variable becomes that variable's value followed
     * by the rest; any other URI comes back unchanged.
     */
    URI resolveURI(URI uri);

    /** The variable's value, or null for an unknown name. */
    URI getURIValue(String name);

    /** Sets the variable's value (null removes it). */
    void setURIValue(String name, URI value) throws CoreException;
}
