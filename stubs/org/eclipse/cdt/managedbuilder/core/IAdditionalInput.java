// Stand-in for the CDT managed build (the host), not CDT's code.
package org.eclipse.cdt.managedbuilder.core;

public interface IAdditionalInput {
    int KIND_ADDITIONAL_DEPENDENCY = 1;
    int KIND_ADDITIONAL_INPUT_DEPENDENCY = 3;

    String[] getPaths();

    int getKind();

    void setKind(int kind);
}
