// Stand-in for the CDT managed build (the host), not CDT's code.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.utils.cdtvariables.IVariableSubstitutor;

public interface IOptionCommandGenerator {
    /**
     * @return the command-line text of the option; null to let the build generate it
     */
    String generateCommand(IOption option, IVariableSubstitutor macroSubstitutor);
}
