package com.ti.common.project.core.internal.options;

import com.ti.common.core.XTIPath;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionCommandGenerator;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.internal.core.Tool;
import org.eclipse.cdt.utils.cdtvariables.CdtVariableResolver;
import org.eclipse.cdt.utils.cdtvariables.IVariableSubstitutor;

/**
 * QuotedOptionCommandGenerator - generates option commands by surrounding option values
 * with quotes.
 */
public class QuotedOptionCommandGenerator implements IOptionCommandGenerator {

    /* -------------------------------------------------------------------------------- */
    /* QuotedOptionCommandGenerator.STR_EMPTY                                           */
    /* -------------------------------------------------------------------------------- */
    protected static final String STR_EMPTY = ""; //$NON-NLS-1$

    /* -------------------------------------------------------------------------------- */
    /* QuotedOptionCommandGenerator.generateCommand                                     */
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
        // The Tool type is used below to substitute the quoted value into the option's command
        // template.
        Tool tool = (Tool) holder;
        // Only options browsed as a directory or file are treated as paths and get slash
        // normalization.
        boolean isPathValue = (option.getBrowseType() == IOption.BROWSE_DIR || option.getBrowseType() == IOption.BROWSE_FILE);
        try {
            if (option.getBasicValueType() == IOption.STRING) {
                // option of "string" type
                String stringValue = option.getStringValue();
                // Trimming first makes a whitespace-only value produce no command at all.
                stringValue = stringValue.trim();
                if (stringValue.length() == 0) {
                    // empty string value
                    return STR_EMPTY;
                }
                // The value is unquoted before macro resolution and quoted once afterwards, so an
                // already quoted value is not wrapped twice: '"${DIR}/inc"' becomes ${DIR}/inc, is
                // resolved, then quoted again.
                stringValue = CdtVariableResolver.resolveToString(CTIProjectCoreUtils.unquote(stringValue), macroSubstitutor);
                if (isPathValue) {
                    // Canonicalization runs after resolution, so backslashes coming from macro
                    // values are converted too.
                    stringValue = canonicalizePathValue(stringValue);
                }
                return tool.evaluateCommand(option.getCommand(), CTIProjectCoreUtils.quote(stringValue));
            } else if (option.getBasicValueType() == IOption.STRING_LIST) {
                // option of "string_list" type
                if (option.getValueType() == IOption.LIBRARIES
                        || CTIProjectCoreUtils.getRootSuperClass(option).getId().endsWith(".SCRIPTS")) { //$NON-NLS-1$
                    // library options and script options produce no command here
                    return STR_EMPTY;
                }
                String[] listValue = option.getBasicStringListValue();
                listValue = CTIProjectCoreUtils.unquote(listValue);
                // Entries are unquoted first and then resolved; the resolver may return null,
                // which is handled next.
                listValue = CdtVariableResolver.resolveStringListValues(listValue, macroSubstitutor, true);
                if (null == listValue) {
                    // null value - empty string
                    return STR_EMPTY;
                }
                // create a string consisting of concatenating the substituted option values separated by space
                StringBuilder sb = new StringBuilder();
                // Blank entries are skipped so no command is emitted with an empty quoted value.
                for (String str : listValue) {
                    str = str.trim();
                    if (str.length() == 0) {
                        // empty string value, move on to the next value
                        continue;
                    }
                    if (isPathValue) {
                        str = canonicalizePathValue(str);
                    }
                    // note that a space character is appended after each option value;
                    // if this ends up being used for tools like GCC, it will produce
                    // a series of option value concatenations, separated by a space -
                    // that's exactly how GCC expects to see multiple values for a
                    // an option of "string_list" type
                    sb.append(tool.evaluateCommand(option.getCommand(), CTIProjectCoreUtils.quote(str))).append(' ');
                }
                // When at least one entry was emitted, the result ends with a space; when every
                // entry is blank, it is empty.
                return sb.toString();
            } else {
                // unknown option type
                return STR_EMPTY;
            }
        } catch (Exception x) {
            // Any failure is logged and yields an empty command instead of propagating.
            CommonProjectCorePlugin.log(x);
            return STR_EMPTY;
        }
    }
 
    /* -------------------------------------------------------------------------------- */
    /* QuotedOptionCommandGenerator.canonicalizePathValue                               */
    /* -------------------------------------------------------------------------------- */
    private static String canonicalizePathValue (String pathValue) {
        // Backslashes become forward slashes before the path is parsed, so 'C:\a\b' turns into
        // 'C:/a/b'.
        pathValue = pathValue.replace('\\', '/');
        return XTIPath.fromOSString(CTIProjectCoreUtils.unquote(pathValue)).toString();
    }
    
}
