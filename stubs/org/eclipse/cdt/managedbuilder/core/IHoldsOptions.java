// Stand-in for the CDT managed build (the host), not CDT's code.
package org.eclipse.cdt.managedbuilder.core;

public interface IHoldsOptions extends IBuildObject {
    /**
     * @return the options of its own and those of its superclasses that it does not override
     */
    IOption[] getOptions();

    /**
     * @return the option whose id, or the id of one of its superclasses, is the given id; null when none
     */
    IOption getOptionBySuperClassId(String id);
}
