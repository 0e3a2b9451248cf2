/*
 * Turns error, warning and info notifications into Eclipse IStatus objects, drops those below a
 * minimum severity, and prefixes each message by severity. Captured statuses go into the context
 * MultiStatus when one is set, otherwise into the issues list, which getMultiStatus later wraps.
 * Errors are also written to the plugin log, and handleStatus walks a status tree back through the
 * same handlers. New projects are recorded with their origin in notification order.
 */
package com.ti.common.project.core.services;

import com.ti.common.project.core.internal.CommonProjectCoreMessages;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.osgi.util.NLS;

/**
 * A default implementation of an service callback.
 * <p>
 * This implementation will ignore any messages below the specified minimum
 * severity level.
 */
public class CommonServiceCallback extends AServiceCallback
{
    public CommonServiceCallback()
    {
        // IStatus.INFO is the lowest of the three captured severities, so by default every info,
        // warning and error is kept.
        this.minSeverity = IStatus.INFO;
    }

    public CommonServiceCallback(int minSeverity)
    {
        this.minSeverity = minSeverity;
    }

    public void setContextStatus(MultiStatus status)
    {
        this.contextStatus = status;
    }

    public MultiStatus getContextStatus()
    {
        return this.contextStatus;
    }

    @Override
    public void handleNewProject(IProject project, String origin)
    {
        // The LinkedHashMap keeps notification order; a repeated project replaces its origin but
        // keeps its first position.
        newProjects.put(project, origin);
    }

    @Override
    protected void doHandleError(String msg, int code, Object ... args)
    {
        Throwable t = null;

        // For unexpected errors the first argument is taken as the cause, as handleStatus passes
        // it.
        if(ERROR__UNEXPECTED == code) {
            t = (Throwable) args[0];
        }

        // The status code is always 0 here; the incoming code only selects whether a cause is
        // extracted.
        captureStatus(IStatus.ERROR, 0, msg, t);

        // The error is logged even when captureStatus filtered it out by severity.
        CommonProjectCorePlugin.log(msg, t);
    }

    @Override
    public void handleWarning(String msg, int code, Object ... args)
    {
        captureStatus(IStatus.WARNING, 0, msg, null);
    }

    @Override
    public  void handleInfo(String msg, int code, Object ... args)
    {
        captureStatus(IStatus.INFO, 0, msg, null);
    }

    protected final IStatus captureStatus(
            int severity, int code, String msg, Throwable t)
    {
        // Example: with minSeverity WARNING, an INFO status is dropped and null returned, while
        // WARNING and ERROR pass.
        if(minSeverity > severity) {
            return null;
        }

        IStatus status = CommonProjectCorePlugin.createStatus(
                severity, code, decorateMessage(msg, severity), t);

        // While a context status is set, captured statuses bypass issues, so getMultiStatus does
        // not see them.
        if(contextStatus != null) {
            contextStatus.add(status);
        }
        else {
            issues.add(status);
        }

        return status;
    }

    public void handleStatus(IStatus status)
    {
        // Multi-statuses are flattened recursively; the parent's own message is not reported, only
        // its leaves.
        if(status.isMultiStatus())
        {
            IStatus[] children = status.getChildren();
            for(IStatus childStatus : children)
            {
                handleStatus(childStatus);
            }
        }
        else if(status.getSeverity() == IStatus.ERROR &&
                status.getException() != null)
        {
            handleError(status.getMessage(), ERROR__UNEXPECTED,
                    status.getException());
        }
        else if(status.getSeverity() == IStatus.ERROR)
        {
            handleError(status.getMessage(), 0);
        }
        else if(status.getSeverity() == IStatus.WARNING)
        {
            handleWarning(status.getMessage(), 0);
        }
        else if(status.getSeverity() == IStatus.INFO)
        {
            handleInfo(status.getMessage(), 0);
        }
    }

    public MultiStatus getMultiStatus()
    {
        MultiStatus status = new MultiStatus(CommonProjectCorePlugin.PLUGIN_ID,
                0, CommonProjectCoreMessages.reason_seeDetailsBelow, null);
        for(IStatus problem : issues)
        {
            if(problem.isMultiStatus()) {
                // Multi-statuses without children are skipped, so the result carries no empty
                // groups.
                if(problem.getChildren().length == 0) {
                    continue;
                }
            }

            status.add(problem);
        }

        return status;
    }

    protected String decorateMessage(String msg, int severity)
    {
        switch(severity)
        {
            case IStatus.INFO:
                return NLS.bind(CommonProjectCoreMessages.msg_note, msg);
            case IStatus.WARNING:
                return NLS.bind(CommonProjectCoreMessages.msg_warning, msg);
            case IStatus.ERROR:
                return NLS.bind(CommonProjectCoreMessages.msg_error, msg);
        }
        // Severities other than INFO, WARNING and ERROR keep their message undecorated.
        return msg;
    }

    // ---- data
    public final Map<IProject,String> newProjects = new LinkedHashMap<IProject,String>();
    public final List<IStatus> issues = new LinkedList<IStatus>();
    private final int minSeverity;
    protected MultiStatus contextStatus;
}
