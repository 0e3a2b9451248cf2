// Stand-in for the CDT managed build (the host), not CDT's code.
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IOutputType;

public class OutputType extends BuildObject implements IOutputType {
    private final IOutputType superClass;

    private String[] outputNames;

    OutputType(IOutputType superClass, String id, String name) {
        super(id, name);
        this.superClass = superClass;
    }

    @Override
    public String[] getOutputNames() {
        if (outputNames == null && superClass != null) {
            return superClass.getOutputNames();
        }
        return (outputNames != null) ? outputNames.clone() : null;
    }

    @Override
    public void setOutputNames(String names) {
        this.outputNames = (names != null) ? names.split(";") : null; //$NON-NLS-1$
    }
}
