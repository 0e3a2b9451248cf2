// Stand-in for the CDT core (the host), not CDT's code.
package org.eclipse.cdt.core.model;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescription;
import org.eclipse.core.resources.IProject;

public class CoreModel {
    private static final CoreModel INSTANCE = new CoreModel();

    private final Map<IProject, ICProjectDescription> descriptions = new HashMap<IProject, ICProjectDescription>();

    public static CoreModel getDefault() {
        return INSTANCE;
    }

    /**
     * @return null for a project without a description
     */
    public synchronized ICProjectDescription getProjectDescription(IProject project) {
        return descriptions.get(project);
    }

    /**
     * @return the project's description, made when it has none
     */
    public synchronized ICProjectDescription createProjectDescription(IProject project) {
        ICProjectDescription description = descriptions.get(project);
        if (description == null) {
            descriptions.put(project, description = new CProjectDescription(project));
        }
        return description;
    }
}
