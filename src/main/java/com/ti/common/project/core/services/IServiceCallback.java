package com.ti.common.project.core.services;

import org.eclipse.core.resources.IProject;

/**
 * Receives the errors, warnings, information, new projects and events reported while a service
 * runs.
 */
public interface IServiceCallback
{
    /**
     * Notification of new error.
     *
     * @param message
     * @param code
     * @param args
     */
    void handleError(String message, int code, Object ... args);

    /**
     * Notification of new warning.
     *
     * @param message
     * @param code
     * @param args
     */
    void handleWarning(String message, int code, Object ... args);

    /**
     * Notification of new informational message.
     *
     * @param message
     * @param code
     * @param args
     */
    void handleInfo(String message, int code, Object ... args);


    /**
     * Notification of new project created.
     *
     * @param project
     * @param origin
     */
    void handleNewProject(IProject project, String origin);

    /**
     * Notification of a specific event. This callback needs to know what to
     * do with the provided arguments.
     *
     * @param code
     * @param args
     */
    void handleEvent(int code, Object ... args);

    /**
     * @return <code>true</code> if this callback received an error.
     */
    boolean hasErrors();

    /**
     * Errors reported with this code are expected to carry the Throwable as args[0];
     * CommonServiceCallback casts it without checking.
     */
    final static int ERROR__UNEXPECTED   = -1;

    /**
     * Informative message including detailed information.
     */
    final static int INFO__DETAILED = -100;

}
