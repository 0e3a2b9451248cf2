// Stand-in for the maker's common core plug-in (com.ti.common.core), which no registry serves:
// a small working replacement of its common types, with the members this project calls.
package com.ti.common.core;

import java.util.Locale;

public interface ICommonTypes {

    /** The maker's code generation tool chains. */
    enum ToolChain {
        TI, TICLANG;

        /** The constant of that name, ignoring case; an unknown name throws IllegalArgumentException. */
        public static ToolChain fromString(String name) {
            return valueOf(name.toUpperCase(Locale.ROOT));
        }

        public String toDisplayString() {
            return name();
        }
    }
}
