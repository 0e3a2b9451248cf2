/*
 * Checks how CommonServiceCallback gathers statuses at or above a minimum severity into its issues
 * list. Notes get a "Note: " prefix, warnings "Warning: " and errors "Error: ". Multi-statuses
 * passed to handleStatus are flattened, and their parts below the minimum are dropped. While a
 * context status is set, new statuses go to it and not to the issues. getMultiStatus wraps the
 * issues, skipping empty multi-statuses, and handleNewProject records each project with its
 * template.
 */
package com.ti.common.project.core.services;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.common.project.core.internal.CommonProjectCorePlugin;

import java.nio.file.Path;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommonServiceCallbackTest {

    @TempDir
    static Path tmp;

    @BeforeAll
    static void startHost() throws Exception {
        // Set before the host starts so that the workspace lives in the temporary folder.
        System.setProperty("osgi.instance.area", tmp.resolve("ws").toString());
        System.setProperty("osgi.install.area", tmp.resolve("install").toString());
        host.IDEHost.start();
    }

    private static IStatus status(int severity, String msg, Throwable t) {
        return new Status(severity, CommonProjectCorePlugin.PLUGIN_ID, msg, t);
    }

    private static String[] messages(IStatus[] statuses) {
        String[] texts = new String[statuses.length];
        for (int i = 0; i < statuses.length; i++) {
            texts[i] = statuses[i].getMessage();
        }
        return texts;
    }

    @Test
    void gathersStatusesAtOrAboveTheMinimum() {
        // The default minimum keeps notes.
        CommonServiceCallback byDefault = new CommonServiceCallback();
        byDefault.handleInfo("a note", 0);
        assertEquals("Note: a note", byDefault.issues.get(0).getMessage());

        // With WARNING as the minimum, the note below is dropped.
        CommonServiceCallback callback = new CommonServiceCallback(IStatus.WARNING);
        callback.handleInfo("a note", 0);
        callback.handleWarning("a warning", 0);
        assertFalse(callback.hasErrors());

        Exception boom = new IllegalStateException("boom");
        boom.setStackTrace(new StackTraceElement[0]); // the plug-in logs it: keep the output short
        // The error carries its exception, which is kept on the stored status, and makes hasErrors
        // true.
        callback.handleError("an error", IServiceCallback.ERROR__UNEXPECTED, boom);
        assertTrue(callback.hasErrors());

        // a multi-status is flattened, also a nested one; the note inside is dropped
        MultiStatus nested = new MultiStatus(CommonProjectCorePlugin.PLUGIN_ID, 0, "nested", null);
        nested.add(status(IStatus.ERROR, "inner error", boom));
        MultiStatus multi = new MultiStatus(CommonProjectCorePlugin.PLUGIN_ID, 0, "outer", null);
        multi.add(status(IStatus.INFO, "inner note", null));
        multi.add(status(IStatus.WARNING, "inner warning", null));
        multi.add(nested);
        // Only the inner warning and the inner error are added; the outer and nested containers
        // themselves are not kept.
        callback.handleStatus(multi);

        // while a context status is set, statuses go there
        MultiStatus context = new MultiStatus(CommonProjectCorePlugin.PLUGIN_ID, 0, "context", null);
        callback.setContextStatus(context);
        callback.handleWarning("in context", 0);
        // After the reset, statuses go to the issues again, and the context warning never appears
        // there.
        callback.setContextStatus(null);
        assertArrayEquals(new String[] { "Warning: in context" }, messages(context.getChildren()));

        String[] kept = { "Warning: a warning", "Error: an error", "Warning: inner warning", "Error: inner error" };
        assertArrayEquals(kept, messages(callback.issues.toArray(new IStatus[0])));
        // The flattened inner error is fourth and still holds its exception.
        assertSame(boom, callback.issues.get(3).getException());

        // multi-statuses added to the issues directly: empty ones are skipped
        callback.issues.add(new MultiStatus(CommonProjectCorePlugin.PLUGIN_ID, 0, "empty", null));
        callback.issues.add(context);
        // The empty multi-status is skipped and the context one is added as a single child, so
        // there is one more child than kept; the severity is ERROR because of the errors kept.
        MultiStatus all = callback.getMultiStatus();
        assertEquals("See the details below.", all.getMessage());
        assertEquals(IStatus.ERROR, all.getSeverity());
        assertEquals(kept.length + 1, all.getChildren().length);
        assertSame(context, all.getChildren()[kept.length]);

        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("p");
        // getProject returns a handle without creating the project, so no workspace resources are
        // needed.
        callback.handleNewProject(project, "template");
        assertEquals(Map.of(project, "template"), callback.newProjects);
    }
}
