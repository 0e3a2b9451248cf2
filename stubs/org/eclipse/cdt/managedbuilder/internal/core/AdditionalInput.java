// Stand-in for the CDT managed build (the host), not CDT's code.
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IAdditionalInput;

public class AdditionalInput implements IAdditionalInput {
    private final String[] paths;

    private int kind = KIND_ADDITIONAL_INPUT_DEPENDENCY;

    /**
     * @param paths the paths, separated by ';'; null for none
     */
    AdditionalInput(String paths) {
        this.paths = (paths != null) ? paths.split(";") : new String[0]; //$NON-NLS-1$
    }

    @Override
    public String[] getPaths() {
        return paths.clone();
    }

    @Override
    public int getKind() {
        return kind;
    }

    @Override
    public void setKind(int kind) {
        this.kind = kind;
    }
}
