package com.ti.common.project.core.services;

import org.eclipse.core.resources.IProject;

/**
 * An abstract implementation of an {@link IServiceCallback}.
 */
public abstract class AServiceCallback implements IServiceCallback {

    @Override
    public void handleNewProject(IProject project, String origin) {
        // nothing to do
    }

    /**
     * Final so that every error sets the hasErrors flag; subclasses override doHandleError
     * instead.
     */
    @Override
    public final void handleError(String msg, int code, Object ... args) {
        doHandleError(msg, code, args);
        // The flag is set only after doHandleError returns, so an exception thrown there leaves
        // hasErrors unchanged for that error.
        hasErrors=true;
    }

    /**
     * Actual error handler for sub-classes to implement. This is not the
     * method from which the client will receive errors. Rather, errors are fed
     * to {@link IServiceCallback#handleError(String, int, Object...)} which will
     * forward each error to this method while tracking that errors were
     * received.
     * <p>
     * By default, do nothing.
     */
    protected void doHandleError(String msg, int code, Object ... args) {
        // nothing to do
    }

    @Override
    public void handleWarning(String msg, int code, Object ... args) {
        // nothing to do
    }

    @Override
    public  void handleInfo(String msg, int code, Object ... args) {
        // nothing to do
    }

    @Override
    public  void handleEvent(int type, Object ... args) {
        // nothing to do
    }

    @Override
    public final boolean hasErrors() {
        return hasErrors;
    }

    /**
     * This is never reset; once an error arrives it stays true for the life of the callback.
     */
    private boolean hasErrors;
}
