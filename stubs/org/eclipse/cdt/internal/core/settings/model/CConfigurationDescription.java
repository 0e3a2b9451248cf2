// Stand-in for the CDT core (the host), not CDT's code.
package org.eclipse.cdt.internal.core.settings.model;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;

/**
 * The description of a build configuration; the managed build keeps the configuration that it
 * describes as its data.
 */
public class CConfigurationDescription implements ICConfigurationDescription {
    private final ICProjectDescription projectDescription;

    private final Object configurationData;

    public CConfigurationDescription(ICProjectDescription projectDescription, Object configurationData) {
        this.projectDescription = projectDescription;
        this.configurationData = configurationData;
    }

    @Override
    public ICProjectDescription getProjectDescription() {
        return projectDescription;
    }

    public Object getConfigurationData() {
        return configurationData;
    }
}
