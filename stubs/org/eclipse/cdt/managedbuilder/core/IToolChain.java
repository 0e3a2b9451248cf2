// Stand-in for the CDT managed build (the host), not CDT's code.
package org.eclipse.cdt.managedbuilder.core;

public interface IToolChain extends IBuildObject {
    /**
     * @return its configuration; null for an extension tool chain
     */
    IConfiguration getParent();

    ITool[] getTools();

    IToolChain getSuperClass();
}
