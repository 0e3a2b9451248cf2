// Stand-in for the maker's common core plug-in (com.ti.common.core), which no registry serves:
// a serializable status (severity, plug-in id, code, message, no children).
package com.ti.common.core;

import java.io.Serializable;

import org.eclipse.core.runtime.IStatus;

public class XTIStatus implements IStatus, Serializable {

    private static final long serialVersionUID = 1L;

    private final int severity;
    private final String pluginId;
    private final int code;
    private final String message;

    public XTIStatus(int severity, String pluginId, int code, String message) {
        this.severity = severity;
        this.pluginId = pluginId;
        this.code = code;
        this.message = message;
    }

    @Override
    public IStatus[] getChildren() {
        return new IStatus[0];
    }

    @Override
    public int getCode() {
        return code;
    }

    /**
     * Never holds an exception or children, unlike an Eclipse Status, which can carry an exception
     * and, as a MultiStatus, children.
     */
    @Override
    public Throwable getException() {
        return null;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String getPlugin() {
        return pluginId;
    }

    @Override
    public int getSeverity() {
        return severity;
    }

    @Override
    public boolean isMultiStatus() {
        return false;
    }

    @Override
    public boolean isOK() {
        return severity == OK;
    }

    @Override
    public boolean matches(int severityMask) {
        return (severity & severityMask) != 0;
    }

    @Override
    public String toString() {
        return "XTIStatus " + severity + ": " + pluginId + " code=" + code + " " + message; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }
}
