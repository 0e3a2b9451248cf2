// Stand-in for the CDT managed build (the host), not CDT's code.
package org.eclipse.cdt.managedbuilder.core;

public class BuildException extends Exception {
    private static final long serialVersionUID = 1L;

    public BuildException(String message) {
        super(message);
    }
}
