// Stand-in for the CDT managed build (the host), not CDT's code.
package org.eclipse.cdt.managedbuilder.core;

public interface IInputType extends IBuildObject {
    IAdditionalInput[] getAdditionalInputs();

    /**
     * @param paths the paths, separated by ';'
     */
    IAdditionalInput createAdditionalInput(String paths);
}
