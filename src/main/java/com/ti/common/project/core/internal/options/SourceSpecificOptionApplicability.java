package com.ti.common.project.core.internal.options;

/**
 * SourceSpecificOptionApplicability is the base of the option applicability callbacks that
 * decide by the kind of source file whether an option applies.
 */
public abstract class SourceSpecificOptionApplicability {

    /**
     * @param   sourceFileName - name of the source file
     * @return  true if the option applies to the given source file
     */
    public abstract boolean isApplicableTo (String sourceFileName);

}
