package com.ti.common.project.core.internal.options;

import com.ti.common.project.core.internal.CommonProjectCorePlugin;

import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionCommandGenerator;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.utils.cdtvariables.CdtVariableResolver;
import org.eclipse.cdt.utils.cdtvariables.IVariableSubstitutor;

/**
 * ValueOptionCommandGenerator - generates option commands by prefixing option value
 * with option command string.
 */
public class ValueOptionCommandGenerator implements IOptionCommandGenerator {

    /* -------------------------------------------------------------------------------- */
    /* ValueOptionCommandGenerator.STR_EMPTY                                            */
    /* -------------------------------------------------------------------------------- */
    protected static final String STR_EMPTY = ""; //$NON-NLS-1$

    /* -------------------------------------------------------------------------------- */
    /* ValueOptionCommandGenerator.generateCommand                                      */
    /* -------------------------------------------------------------------------------- */
    /*
     * (non-Javadoc)
     * @see org.eclipse.cdt.managedbuilder.core.IOptionCommandGenerator#generateCommand(org.eclipse.cdt.managedbuilder.core.IOption,
     * org.eclipse.cdt.utils.cdtvariables.IVariableSubstitutor)
     */
    @Override
    public String generateCommand (IOption option, IVariableSubstitutor macroSubstitutor) {
        IHoldsOptions holder = option.getOptionHolder();
        if (false == holder instanceof ITool) {
            // option with no tool
            return null;
        }
        try {
            // Unsupported options return null, while a supported option with an empty value, or
            // one that fails, returns an empty string.
            if (option.getBasicValueType() != IOption.STRING) {
                // only string options are supported
                return null;
            }
            if (false == "com.ti.ccstudio.project.ui.ValueOptionEditor".equals(option.getFieldEditorId())) { //$NON-NLS-1$
                // we only support options declaring this option field editor
                return null;
            }
            // The extra argument is expected to hold an entry like 'command=-D;'.
            String command = extractStringArg(option.getFieldEditorExtraArgument(), "command"); //$NON-NLS-1$
            if (command == null) {
                // we only support options declaring this 'command' option argument
                return null;
            }
            String stringValue = option.getStringValue();
            stringValue = stringValue.trim();
            if (stringValue.length() == 0) {
                // empty string value
                return STR_EMPTY;
            }
            // Macros are resolved before the prefix test, so a value that expands to a full
            // command is used as-is.
            stringValue = CdtVariableResolver.resolveToString(stringValue, macroSubstitutor);
            // With command '-D', the value '-DFOO' is kept unchanged, and 'FOO' becomes '-DFOO'.
            if (false == stringValue.startsWith(command)) {
                // value does not start with command, compose command from value with discreet argument
                stringValue = composeCommand(command, stringValue);
            }
            return stringValue;
        } catch (Exception x) {
            CommonProjectCorePlugin.log(x);
            return STR_EMPTY;
        }
    }

    /* -------------------------------------------------------------------------------- */
    /* ValueOptionCommandGenerator.extractStringArg                                     */
    /*                                                                                  */
    /* returns null if not found                                                        */
    /* -------------------------------------------------------------------------------- */
    private static String extractStringArg (String metaData, String argName) {
        // The name is found as a plain substring, so the first key containing it is used. The
        // value runs from the next '=' to the next ';', so 'command=--opt;' gives '--opt'. Without
        // a closing ';', the result is null.
        int i = metaData.indexOf(argName);
        if (i == -1) {
            return null;
        }
        int start = metaData.indexOf('=', i);
        if (start == -1) {
            return null;
        }
        int end = metaData.indexOf(';', start);
        if (end <= start) {
            return null;
        }
        return metaData.substring(start + 1, end);
    }

    /* -------------------------------------------------------------------------------- */
    /* ValueOptionCommandGenerator.composeCommand                                       */
    /* -------------------------------------------------------------------------------- */
    /**
     * Attempts to append parameter to the option switch so that it can be passed as argument.
     * This method will insert equals ('=') separator if the command starts with '--' prefix.<div>
     * Example #1: command '--preferred_version' and value '.h'. The result
     * is command '--preferred_version=.h'.</div><div>
     * Example #2: command '-D' and value 'MY_DEFINE'. The result
     * is command '-DMY_DEFINE'.</div>
     * 
     * @return The most likely command string for the Option value 
     */
    private static String composeCommand (String command, String parameter) {
        // A parameter that is null or blank yields the bare command.
        if (parameter == null || parameter.trim().length() == 0) {
            // Return the command alone if no parameter is specified
            return command;
        }
        // Only long options get '=': '--opt' with 'x' gives '--opt=x', while '-D' with 'x' gives
        // '-Dx'.
        if (command.startsWith("--")) {  //$NON-NLS-1$
            command += "="; //$NON-NLS-1$
        }
        return command + parameter;
    }

}
