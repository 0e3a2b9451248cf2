// Stand-in for the CDT core (the host), not CDT's code.
package org.eclipse.cdt.core.settings.model.util;

public class CDataUtil {
    /**
     * @return the entries joined by the separator; null for a null array
     */
    public static String arrayToString(String[] array, String separator) {
        return array != null ? String.join(separator, array) : null;
    }
}
