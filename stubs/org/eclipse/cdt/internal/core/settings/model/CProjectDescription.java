// Stand-in for the CDT core (the host), not CDT's code.
package org.eclipse.cdt.internal.core.settings.model;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;

public class CProjectDescription implements ICProjectDescription {
    private final IProject project;

    public CProjectDescription(IProject project) {
        this.project = project;
    }

    @Override
    public IProject getProject() {
        return project;
    }
}
