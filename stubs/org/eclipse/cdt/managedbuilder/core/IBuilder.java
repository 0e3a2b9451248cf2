// Stand-in for the CDT managed build (the host), not CDT's code.
package org.eclipse.cdt.managedbuilder.core;

public interface IBuilder extends IBuildObject {
    boolean isExtensionElement();
}
