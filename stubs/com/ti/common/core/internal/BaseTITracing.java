// Stand-in for the maker's common core plug-in (com.ti.common.core), which no registry serves:
// its tracing, one line on standard output per trace.
package com.ti.common.core.internal;

import java.text.MessageFormat;

public final class BaseTITracing {

    private BaseTITracing() {
    }

    /** Prints the class's simple name and the message formatted with the arguments. */
    public static void trace(Class<?> origin, String pattern, Object[] args) {
        System.out.println(origin.getSimpleName() + ": " + MessageFormat.format(pattern, args)); //$NON-NLS-1$
    }
}
