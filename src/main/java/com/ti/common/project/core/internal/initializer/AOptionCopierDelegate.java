package com.ti.common.project.core.internal.initializer;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.ITool;

/**
 * Given to {@link AConfigurationInitializer#copyBuildOptions}, it takes over the copying of one
 * tool's options or converts them on the way. By default it copies nothing itself and hands each
 * id and value back unchanged.
 */
public abstract class AOptionCopierDelegate
{
    /**
     * @return true when the options are copied, so the initializer copies nothing more
     */
    public boolean copyBuildOptions(final ITool t_tool, final ITool s_tool, final AConfigurationInitializer initializer)
    {
        return false;
    }

    /**
     * @return the id of the target tool's option for the source option id; null to skip the option
     */
    public String convertOptionId(final String s_optionId, final ITool t_tool)
    {
        return s_optionId;
    }

    /**
     * @return the value to give the target option; null to skip the option
     */
    public Object convertOptionValue(final String s_optionId, final Object value, final ITool t_tool, final ITool s_tool) throws BuildException
    {
        return value;
    }

    public String convertEnumeratedLiteral(final String s_optionId, final String literal, final ITool t_tool)
    {
        return literal;
    }
}
