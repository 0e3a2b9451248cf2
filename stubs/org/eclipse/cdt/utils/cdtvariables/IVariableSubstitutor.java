// Stand-in for the CDT core (the host), not CDT's code.
package org.eclipse.cdt.utils.cdtvariables;

public interface IVariableSubstitutor {
    /**
     * @return the value of the macro; null when it has none
     */
    String resolveToString(String macroName);
}
