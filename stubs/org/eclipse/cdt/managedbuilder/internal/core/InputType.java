// Stand-in for the CDT managed build (the host), not CDT's code.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IAdditionalInput;
import org.eclipse.cdt.managedbuilder.core.IInputType;

public class InputType extends BuildObject implements IInputType {
    private final IInputType superClass;

    private final List<IAdditionalInput> additionalInputs = new ArrayList<IAdditionalInput>();

    InputType(IInputType superClass, String id, String name) {
        super(id, name);
        this.superClass = superClass;
    }

    /**
     * @return its own additional inputs, else its superclass's
     */
    @Override
    public IAdditionalInput[] getAdditionalInputs() {
        if (additionalInputs.isEmpty() && superClass != null) {
            return superClass.getAdditionalInputs();
        }
        return additionalInputs.toArray(new IAdditionalInput[additionalInputs.size()]);
    }

    @Override
    public IAdditionalInput createAdditionalInput(String paths) {
        AdditionalInput additionalInput = new AdditionalInput(paths);
        additionalInputs.add(additionalInput);
        return additionalInput;
    }
}
