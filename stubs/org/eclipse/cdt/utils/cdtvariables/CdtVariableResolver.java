// Stand-in for the CDT core (the host), not CDT's code.
package org.eclipse.cdt.utils.cdtvariables;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CdtVariableResolver {
    private static final Pattern MACRO_REFERENCE = Pattern.compile("\\$\\{([^}]*)\\}"); //$NON-NLS-1$

    /**
     * @return the string with each ${NAME} replaced by the substitutor's value of NAME; a reference
     *         that the substitutor has no value for is kept
     */
    public static String resolveToString(String string, IVariableSubstitutor substitutor) {
        Matcher matcher = MACRO_REFERENCE.matcher(string);
        StringBuilder sb = new StringBuilder();
        while (matcher.find()) {
            String value = substitutor.resolveToString(matcher.group(1));
            matcher.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : matcher.group()));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * @param ignoreErrors unused here: references without a value are kept either way
     * @return each value resolved as by resolveToString; null for null values
     */
    public static String[] resolveStringListValues(String[] values, IVariableSubstitutor substitutor, boolean ignoreErrors) {
        if (values == null) {
            return null;
        }
        String[] resolved = new String[values.length];
        for (int i = 0; i < values.length; ++i) {
            resolved[i] = resolveToString(values[i], substitutor);
        }
        return resolved;
    }
}
