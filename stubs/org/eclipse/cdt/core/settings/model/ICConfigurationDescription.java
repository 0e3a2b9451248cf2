// Stand-in for the CDT core (the host), not CDT's code.
package org.eclipse.cdt.core.settings.model;

public interface ICConfigurationDescription {
    ICProjectDescription getProjectDescription();
}
