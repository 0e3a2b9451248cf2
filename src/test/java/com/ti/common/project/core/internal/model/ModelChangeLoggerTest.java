/*
 * Checks the per-project change log written to LOG_FILE_NAME in the project folder. Plain messages
 * stand alone, while notes, remarks and warnings are grouped under a configuration header and then
 * a tool header. An entry repeated for the same tool is written once. Warnings set problemsFound
 * but notes and remarks do not. A new logger on the same project appends to the file, and a logger
 * whose file cannot be created drops its entries but still counts problems.
 */
package com.ti.common.project.core.internal.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import host.IDEHost;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Tool;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModelChangeLoggerTest {

    @Test
    void writesEntriesOnceUnderConfigurationAndToolHeaders(@TempDir Path tmp) throws Exception {
        System.setProperty("osgi.instance.area", tmp.toString());
        ToolChain tc = new ToolChain("a.b.c.d.tc_1.0", "TC");
        Tool cc = new Tool(tc, null, "a.b.c.d.e_1.0.compiler", "Compiler", true);
        Tool ld = new Tool(tc, null, "a.b.c.d.e_1.0.linker", "Linker", true);
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("p");
        IConfiguration debug = ManagedBuildManager.createConfiguration(project, tc, "Debug");
        IConfiguration release = ManagedBuildManager.createConfiguration(project, tc, "Release");
        // The configuration's own tool instances are looked up through the extension tool ids,
        // since entries are logged against these instances.
        ITool debugCc = debug.getToolsBySuperClassId(cc.getId())[0];
        ITool releaseLd = release.getToolsBySuperClassId(ld.getId())[0];

        ModelChangeLogger logger = new ModelChangeLogger(project);
        logger.logMessage("started");
        logger.logNote(debugCc, "first");
        // Logging "first" again, here and after the Release remark, must not add another entry.
        logger.logNote(debugCc, "first");
        // The CRLF becomes a newline followed by the entry's two-tab indent in the file.
        logger.logRemark(releaseLd, "line1\r\nline2");
        logger.logNote(debugCc, "first");
        assertFalse(logger.problemsFound());
        logger.logWarning(releaseLd, "careful");
        assertTrue(logger.problemsFound());
        logger.dispose();
        // a new logger appends to the same file
        new ModelChangeLogger(project).logMessage("again");

        // Entries end with the platform line separator, and a blank line follows each one.
        String n = System.lineSeparator();
        // Each configuration header is preceded by two extra line breaks, tools are indented one
        // tab and entries two tabs. Debug's duplicate note appears once, and Release's remark and
        // warning share one tool header.
        String expected = "started" + n + n
                + n + n + "!CONFIGURATION: 'Debug' (" + debug.getId() + ") [T]" + n + n
                + "\t!TOOL: '" + debugCc.getName() + "' (" + debugCc.getId() + ")" + n + n
                + "\t\t!NOTE: first" + n + n
                + n + n + "!CONFIGURATION: 'Release' (" + release.getId() + ") [T]" + n + n
                + "\t!TOOL: '" + releaseLd.getName() + "' (" + releaseLd.getId() + ")" + n + n
                + "\t\t!REMARK: line1\n\t\tline2" + n + n
                + "\t\t!WARNING: careful" + n + n
                + "again" + n + n;
        // The workspace root is the temporary folder, so project p's folder is tmp/p.
        String log = Files.readString(tmp.resolve("p").resolve(ModelChangeLogger.LOG_FILE_NAME));
        // Each bracketed run without a newline is replaced by "[T]", so the comparison does not
        // depend on the bracket's contents.
        assertEquals(expected, log.replaceAll("\\[[^\\]\\n]*\\]", "[T]"));

        // a project folder that cannot hold the log: entries are dropped, and problems still counted
        IDEHost.start();
        // A plain file takes the place of the project's folder, so the log file cannot be created
        // under it.
        Files.writeString(tmp.resolve("blocked"), "");
        ModelChangeLogger blocked = new ModelChangeLogger(ResourcesPlugin.getWorkspace().getRoot().getProject("blocked"));
        blocked.logWarning(debugCc, "careful");
        assertTrue(blocked.problemsFound());
    }
}
