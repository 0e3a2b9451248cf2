/*
 * Checks that the migrator, given a loaded project description, migrates only projects it applies
 * to and that carry managed build information. The expected order is the project, then each
 * configuration, then each file-level resource configuration. Every callback runs inside exactly
 * one IWorkspace.run, which the stack count taken in each callback shows. Projects that are not
 * applicable, or that have no configurations, produce no callbacks at all.
 */
package com.ti.common.project.core.internal.legacy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Tool;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AImplicitLegacyProjectMigratorTest {

    /** How many IWorkspace.run calls the current thread is in. */
    private static long workspaceRuns() {
        // Counts stack frames of a method named run whose declaring class implements IWorkspace.
        // RETAIN_CLASS_REFERENCE is required, or getDeclaringClass throws. A result of 1 means the
        // caller sits in one workspace operation, not in nested ones.
        return StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).walk(frames -> frames
                .filter(f -> f.getMethodName().equals("run") && IWorkspace.class.isAssignableFrom(f.getDeclaringClass()))
                .count());
    }

    @Test
    void migratesLoadedProjectsItAppliesTo(@TempDir Path tmp) throws Exception {
        // Points the workspace at the temporary folder, so the projects below are created there.
        System.setProperty("osgi.instance.area", tmp.toString());
        ToolChain tc = new ToolChain("a.b.c.d.tc_1.0", "TC");
        new Tool(tc, null, "a.b.c.d.e_1.0.compiler", "Compiler", true);
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        IProject legacy = root.getProject("legacy");
        ManagedBuildManager.createConfiguration(legacy, tc, "Debug");
        // The file info on src/main.c gives Release a resource configuration, which is what
        // produces the "file" step.
        ManagedBuildManager.createConfiguration(legacy, tc, "Release").createFileInfo(new org.eclipse.core.runtime.Path("src/main.c"));
        IProject other = root.getProject("other");
        ManagedBuildManager.createConfiguration(other, tc, "Debug");
        // The name starts with "legacy", so isApplicableTo accepts it, but no configuration is
        // ever created for it.
        IProject plain = root.getProject("legacy-plain");

        List<String> steps = new ArrayList<String>();
        AImplicitLegacyProjectMigrator migrator = new AImplicitLegacyProjectMigrator() {

            @Override
            protected boolean isApplicableTo(IProject project) {
                return project.getName().startsWith("legacy");
            }

            @Override
            protected void migrate(IManagedProject project) {
                steps.add("project " + project.getOwner().getName() + " " + workspaceRuns());
            }

            @Override
            protected boolean migrate(IConfiguration configuration, IManagedProject project) {
                steps.add("configuration " + configuration.getName() + " " + workspaceRuns());
                // Returning false here still lets the file configurations of Release be visited,
                // as the expected list shows.
                return false;
            }

            @Override
            protected boolean migrate(IResourceConfiguration configuration, IManagedProject project) {
                steps.add("file " + configuration.getPath() + " " + workspaceRuns());
                return true;
            }
        };

        migrator.onProjectLoaded(CoreModel.getDefault().getProjectDescription(legacy));
        // Debug comes before Release and the file comes last, each with a workspace-run depth of
        // 1.
        assertEquals(List.of("project legacy 1", "configuration Debug 1", "configuration Release 1", "file src/main.c 1"), steps);

        // not applicable, and without managed build information: left alone
        steps.clear();
        migrator.onProjectLoaded(CoreModel.getDefault().getProjectDescription(other));
        // A freshly created description has no managed build information, so nothing is migrated
        // even though the name matches.
        migrator.onProjectLoaded(CoreModel.getDefault().createProjectDescription(plain));
        assertEquals(List.of(), steps);
    }
}
