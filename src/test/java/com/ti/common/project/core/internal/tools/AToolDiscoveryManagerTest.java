/*
 * Checks tool discovery through a subclass of AToolDiscoveryManager whose one tool type reads a
 * version from a "tool" file in each folder below a temporary discovery root. On the first start
 * each version is matched against the fixed definitions 3.0 and 2.1, or against a definition built
 * for major version 5, and the register callbacks record every result in `found`. That start also
 * writes a cache file and its log. A second manager with the same cache name and autodiscovery off
 * is expected to reuse only the cached folders without reading them, until refresh(null) searches
 * the root again.
 */
package com.ti.common.project.core.internal.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.common.core.internal.CommonCorePlugin;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.CommonProjectCorePreferences;
import com.ti.common.project.core.tools.AToolDefinition;
import com.ti.common.project.core.tools.AToolDescriptor;
import com.ti.common.project.core.tools.AToolType;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.core.runtime.IPath;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AToolDiscoveryManagerTest {

    @TempDir
    static Path areas;

    @TempDir
    Path tools;

    @BeforeAll
    static void startHost() throws Exception {
        // Both properties are set before IDEHost.start so that the host takes its install and
        // instance areas from the temporary folder.
        System.setProperty("osgi.install.area", areas.resolve("install").toString());
        System.setProperty("osgi.instance.area", areas.resolve("instance").toString());
        host.IDEHost.start();
    }

    /** The caller's part: tools are folders holding a "tool" file with their version. */
    static class Manager extends AToolDiscoveryManager {
        final String cacheFileName;
        final IPath root;
        /**
         * The test's tool type returns null for a folder without a readable "tool" file, so such a
         * folder (here "empty") never reaches registration.
         */
        final AToolType type = new AToolType() {
            @Override
            public ToolProperties readToolProperties(File dir) {
                // Counted before the file check, so every folder visited adds one; the restart
                // check at the end relies on this to prove that no folder was read.
                reads++;
                try {
                    File file = new File(dir, "tool");
                    // trim drops surrounding whitespace, so a version written with a trailing
                    // newline still parses the same.
                    return file.isFile() ? new ToolProperties(Files.readString(file.toPath()).trim()) : null;
                } catch (IOException x) {
                    return null;
                }
            }
        };
        /**
         * With these definitions the test expects 2.1.3 and 2.4.0 to match 2.1, and 7.0.0 to match
         * nothing.
         */
        final Set<AToolDefinition> definitions = Set.of(new Definition(type, "3.0"), new Definition(type, "2.1"));
        /** folder name: tool version -> definition version, or "unsupported" */
        final Map<String, String> found = new TreeMap<String, String>();
        int reads;

        Manager(String cacheFileName, Path root) {
            this.cacheFileName = cacheFileName;
            // Converts the NIO path to an Eclipse IPath through its OS string, the form the
            // discovery path uses.
            this.root = org.eclipse.core.runtime.Path.fromOSString(root.toString());
        }

        void start() {
            // initialize takes the plug-in's bundle context, so the host from startHost must
            // already be running.
            initialize(CommonProjectCorePlugin.getDefault().getBundle().getBundleContext());
        }

        @Override protected String getToolPropertiesCacheFileName() { return cacheFileName; }
        @Override protected Set<? extends AToolType> getToolTypes() { return Set.of(type); }
        /**
         * Every tool type is given the same two definitions, whatever type is asked for.
         */
        @Override protected Set<? extends AToolDefinition> getToolDefinitions(AToolType toolType) { return definitions; }
        @Override protected Set<IPath> getDynamicDiscoveryPath() { return Set.of(root); }

        @Override
        protected AToolDefinition loadToolDefinition(Version toolVersion, IPath toolDirectory, AToolType toolType) {
            // Called for a version with no fixed definition: 5.0.1 gets a new 5.0.1 definition,
            // while 7.0.0 gets null and is then expected to go to registerUnsupportedTool.
            return toolVersion.major == 5 ? new Definition(toolType, "5.0.1") : null;
        }

        @Override
        protected AToolDescriptor registerTool(Version version, IPath location, AToolDefinition definition) {
            // Keyed by the folder's last segment, so the assertions can compare by folder name
            // whatever the order of discovery.
            found.put(location.lastSegment(), version + " -> " + definition.getVersion());
            return new Tool(version, location, definition);
        }

        @Override
        protected AToolDescriptor registerUnsupportedTool(Version version, IPath location, AToolDefinition definition) {
            found.put(location.lastSegment(), version + " -> unsupported");
            return new Tool(version, location, definition);
        }
    }

    static class Definition extends AToolDefinition {
        Definition(AToolType type, String version) {
            super(type, Version.parse(version));
        }
    }

    static class Tool extends AToolDescriptor {
        Tool(Version version, IPath location, AToolDefinition definition) {
            super(version, location, definition);
        }
    }

    /**
     * With a null version the folder is created empty, which the tool type treats as no tool.
     */
    private void tool(String folder, String version) throws IOException {
        Files.createDirectories(tools.resolve(folder));
        if (version != null) {
            Files.writeString(tools.resolve(folder).resolve("tool"), version);
        }
    }

    private static File stateFile(String name) {
        // The test looks state files up through the IDE services by name; a non-null result is
        // taken to mean that discovery wrote the file.
        return CommonCorePlugin.getDefault().getIDEServices().findFile_forReading(name, CommonProjectCorePlugin.getDefault().getBundle());
    }

    @Test
    void refreshMatchesToolsToDefinitionsAndWritesCacheAndLog() throws Exception {
        tool("equivalent", "2.1.3");
        tool("loaded", "5.0.1");
        tool("compatible", "2.4.0");
        tool("unsupported", "7.0.0");
        tool("empty", null);

        // Both managers use the same cache name, so the restarted one reads what this one wrote.
        Manager manager = new Manager("tools.cache", tools);
        manager.start();

        assertEquals(Map.of("equivalent", "2.1.3 -> 2.1",
                            "loaded", "5.0.1 -> 5.0.1",
                            "compatible", "2.4.0 -> 2.1",
                            "unsupported", "7.0.0 -> unsupported"), manager.found);
        assertTrue(stateFile("tools.cache") != null);
        String log = Files.readString(stateFile("tools.cache.log").toPath());
        // Four, not five: the empty folder yields no properties and is not counted.
        assertTrue(log.contains("Discovered a total of 4 tools:"), log);
        assertTrue(log.contains(tools.resolve("loaded") + " : 5.0.1"), log);

        // a later start without autodiscovery rescans only the cached folders and drops missing ones
        Files.delete(tools.resolve("unsupported").resolve("tool"));
        // The file is deleted first because Files.delete fails on a directory that is not empty.
        Files.delete(tools.resolve("unsupported"));
        tool("added", "2.1.2");
        // Cleared in the finally block so that autodiscovery stays off only for this one start.
        System.setProperty(CommonProjectCorePreferences.PROP__AUTODISCOVERY, "false");
        Manager restarted = new Manager("tools.cache", tools);
        try {
            restarted.start();
        } finally {
            System.clearProperty(CommonProjectCorePreferences.PROP__AUTODISCOVERY);
        }

        // the cached folders are matched again without reading them; the new one is not searched
        assertEquals(Map.of("equivalent", "2.1.3 -> 2.1",
                            "loaded", "5.0.1 -> 5.0.1",
                            "compatible", "2.4.0 -> 2.1"), restarted.found);
        // Zero reads shows that the cached properties were used; "added" was never searched, and
        // the deleted folder has been dropped.
        assertEquals(0, restarted.reads);
        assertTrue(Files.readString(stateFile("tools.cache.log").toPath()).contains("Discovered a total of 3 tools:"));

        // a public refresh searches the whole path again
        restarted.refresh(null);
        // refresh(null) reads the root again, so "added" (2.1.2) now matches 2.1.
        assertEquals(Map.of("equivalent", "2.1.3 -> 2.1",
                            "loaded", "5.0.1 -> 5.0.1",
                            "compatible", "2.4.0 -> 2.1",
                            "added", "2.1.2 -> 2.1"), restarted.found);
    }
}
