// Stand-in for the CDT managed build (the host), not CDT's code.
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;

public abstract class BuildObject implements IBuildObject {
    private static int lastNumber;

    private final String id;

    private final String name;

    protected BuildObject(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * @return the id of a new instance of the element of that id: the id followed by ".<number>"
     */
    protected static synchronized String childId(String superClassId) {
        return superClassId + '.' + ++lastNumber;
    }
}
