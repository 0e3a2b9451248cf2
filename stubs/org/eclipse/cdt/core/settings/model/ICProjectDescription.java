// Stand-in for the CDT core (the host), not CDT's code.
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.resources.IProject;

public interface ICProjectDescription {
    IProject getProject();
}
