/*
 * Appends log entries to a file in the project's location. Each message is written only once per
 * context, either the shared root context or one tool. When the tool context changes, a
 * configuration header and a tool header are written first. Error and warning entries set a
 * problems flag that callers can query. The file is opened lazily on the first write, and dispose
 * closes it.
 */
package com.ti.common.project.core.internal.model;

import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.resources.IProject;

/**
 * Class used to log actions performed on the project model into a log file
 * in the project location.
 */
public class ModelChangeLogger {

    /**
     * The file sits directly in the directory given by the project's location and is opened in
     * append mode, so earlier entries are kept.
     */
    public static final String LOG_FILE_NAME       = "project.log"; //$NON-NLS-1$

    /**
     * Key in messageCache for messages logged without a tool; tool messages are keyed by the ITool
     * object itself.
     */
    private static final String ROOT_CONTEXT       = "ROOT"; //$NON-NLS-1$

    private static final String FMT__ENTRY         = "!{0}: {1}"; //$NON-NLS-1$

    /**
     * Expands to the configuration name, its id and the current time, e.g. "!CONFIGURATION:
     * 'Debug' (id) [time]".
     */
    private static final String FMT__CONFIGURATION = "!CONFIGURATION: ''{0}'' ({1}) [{2}]"; //$NON-NLS-1$

    private static final String FMT__TOOL          = "\t!TOOL: ''{0}'' ({1})"; //$NON-NLS-1$

    private static final String STR_EMPTY          = ""; //$NON-NLS-1$

    private static final String STR_NEWLINE        = "\n"; //$NON-NLS-1$

    private static final String STR_TAB            = "\t"; //$NON-NLS-1$

    public enum EntryType {
        ERROR, WARNING, REMARK, NOTE, DEBUG
    };

    private final IProject             project;

    /**
     * currentConfiguration and currentTool hold the context of the last printed headers; they are
     * never reset, so once a tool header is printed, later tool-less entries are indented as well.
     */
    private IConfiguration             currentConfiguration;

    private ITool                      currentTool;

    /**
     * Maps a context to the exact texts already logged in it; a repeated text is dropped even if
     * its entry type differs.
     */
    private Map<Object, Set<String>>   messageCache = new HashMap<Object, Set<String>>();

    /**
     * Set by any ERROR or WARNING entry and never cleared.
     */
    private boolean                    problemsFound;

    private PrintWriter                log;

    public ModelChangeLogger(IProject project) {

        this.project = project;
    }

    /**
     * The cache and current context survive disposal, so a later call reopens the file in append
     * mode but still suppresses duplicates and reprints no headers.
     */
    public void dispose() {

        if (log != null) {
            this.log.close();
            this.log = null;
        }
    }

    public boolean problemsFound() {

        return problemsFound;
    }

    public void logError(Throwable throwable) {

        // Throwables bypass the duplicate cache, so the same exception logged twice produces two
        // stack traces.
        logError(throwable, getLogWriter());
    }

    public void logError(String msg) {

        logEntry(msg, EntryType.ERROR);
    }

    public void logWarning(String msg) {

        logEntry(msg, EntryType.WARNING);
    }

    public void logRemark(String msg) {

        logEntry(msg, EntryType.REMARK);
    }

    public void logNote(String msg) {

        logEntry(msg, EntryType.NOTE);
    }

    public void logDebug(String msg) {

        logEntry(msg, EntryType.DEBUG);
    }

    public void logEntry(String msg, EntryType type) {

        if (!cacheContains(msg)) {
            logEntry(msg, type, getLogWriter());
        }
    }

    public void logMessage(String msg) {

        if (!cacheContains(msg)) {
            logMessage(msg, getLogWriter());
        }
    }

    public void logError(ITool tool, Throwable throwable) {

        logError(throwable, getLogWriter(tool));
    }

    public void logError(ITool tool, String msg) {

        logEntry(tool, msg, EntryType.ERROR);
    }

    public void logWarning(ITool tool, String msg) {

        logEntry(tool, msg, EntryType.WARNING);
    }

    public void logRemark(ITool tool, String msg) {

        logEntry(tool, msg, EntryType.REMARK);
    }

    public void logNote(ITool tool, String msg) {

        logEntry(tool, msg, EntryType.NOTE);
    }

    public void logDebug(ITool tool, String msg) {

        logEntry(tool, msg, EntryType.DEBUG);
    }

    /**
     * Duplicates are tracked per tool, so the same text logged for two different tools is written
     * twice.
     */
    public void logEntry(ITool tool, String msg, EntryType type) {

        if (!cacheContains(msg, tool)) {
            logEntry(msg, type, getLogWriter(tool));
        }
    }

    public void logMessage(ITool tool, String msg) {

        if (!cacheContains(msg, tool)) {
            logMessage(msg, getLogWriter(tool));
        }
    }

    private void logError(Throwable throwable, PrintWriter log) {

        StringWriter w = new StringWriter();
        throwable.printStackTrace(new PrintWriter(w));
        logEntry(w.toString(), EntryType.ERROR, log);
    }

    private void logEntry(String msg, EntryType type, PrintWriter log) {

        // For example, WARNING with "x" becomes "!WARNING: x"; the message is an argument, not
        // part of the pattern, so braces in it are printed as they are.
        logText(MessageFormat.format(FMT__ENTRY, type, msg), log);

        switch (type) {
            case ERROR:
            case WARNING:
                problemsFound = true;
                break;
        }
    }

    private void logMessage(String msg, PrintWriter log) {

        logText(msg, log);
    }

    private void logText(String message, PrintWriter log) {

        String indentStr = STR_EMPTY;

        if (currentTool != null) {
            indentStr += STR_TAB;
            indentStr += STR_TAB;
        }

        // Both two-character line endings are collapsed to "\n" before the next step, otherwise
        // stray carriage returns would remain; a lone "\r" is left unchanged.
        message = message.replaceAll("\\n\\r", STR_NEWLINE); //$NON-NLS-1$
        message = message.replaceAll("\\r\\n", STR_NEWLINE); //$NON-NLS-1$
        // Each newline is followed by the indent so continuation lines line up; with a tool
        // active, "a\r\nb" becomes "\t\ta", "\t\tb", followed by a blank line.
        message = message.replaceAll("\\n", STR_NEWLINE + indentStr); //$NON-NLS-1$

        log.println(indentStr + message);
        log.println();
    }

    private PrintWriter getLogWriter(ITool tool) {

        PrintWriter log = getLogWriter();

        // Tools and configurations are compared by identity; only a change of tool prints headers,
        // and the configuration header is added only when that tool's configuration also differs.
        if (tool == currentTool) {
            // the same tool
            // don't need to print a context line
            // no actions needed
        } else {
            // different tools

            IConfiguration configuration = CTIProjectCoreUtils.getConfiguration(tool);

            if (configuration == currentConfiguration) {
                // the same configuration
                // no actions needed
            } else {
                // different configurations
                // print configuration step

                log.println();
                log.println();

                log.println(MessageFormat.format(FMT__CONFIGURATION, configuration.getName(),
                                                 configuration.getId(), GregorianCalendar.getInstance().getTime().toString()));
                log.println();
                currentConfiguration = configuration;
            }

            log.println(MessageFormat.format(FMT__TOOL, tool.getName(), tool.getId()));
            log.println();
            currentTool = tool;
        }

        return log;
    }

    private PrintWriter getLogWriter() {

        if (log == null) {

            try {
                File logFile = new File(project.getLocation().toString(), LOG_FILE_NAME);
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }
                // Autoflush is on, so each println reaches the file without an explicit flush.
                log = new PrintWriter(new FileWriter(logFile, true), true);
            } catch (Exception x) {
                // On failure log stays null, this call's text is dropped, and the next call tries to
                // open the file again.
                CommonProjectCorePlugin.log(x);
            }
        }
        // Callers never receive null; when opening fails, their text goes to a writer that
        // discards it.
        return (log != null) ? log : new PrintWriter(Writer.nullWriter());
    }

    private boolean cacheContains(String msg) {

        return cacheContains(msg, ROOT_CONTEXT);
    }

    /**
     * Checks and records in one call, so the first call for a text returns false and every later
     * call for the same text and context returns true.
     */
    private boolean cacheContains(String msg, Object context) {

        Set<String> msgs = messageCache.get(context);
        if (msgs == null) {
            msgs = new HashSet<String>();
            messageCache.put(context, msgs);
        }

        if (msgs.contains(msg)) {
            return true;
        }

        msgs.add(msg);

        return false;
    }

}
