package com.ti.common.project.core.internal.legacy;

import com.ti.common.project.core.internal.events.AProjectStateAdapter;
import com.ti.common.project.core.internal.model.AManagedBuildProjectModelVisitor;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Base class for implicit project migrators. Project migration is needed in
 * certain cases when the metadata of a certain project is not consistent with
 * what is expected.
 * <p>
 * Implicit in this case means that the migration is performed in an automatic
 * manner, which happens, when a project is loaded into workspace.
 * <p>
 * Migration steps may be specified for either the entire project, a
 * configuration of the project or a file-specific configuration step. By default
 * no migration steps are performed.
 */
public abstract class AImplicitLegacyProjectMigrator extends AProjectStateAdapter {

    /**
     * Runs the migration
     * 
     * @see IProjectStateListener#onProjectLoaded(ICProjectDescription)
     */
    @Override
    public final void onProjectLoaded(ICProjectDescription projectDescription) throws CoreException {

        // Final, so every loaded project goes through runMigration.
        runMigration(projectDescription.getProject());
    }

    /**
     * Runs the migration
     */
    protected final void runMigration(final IProject project) throws CoreException {

        // test the new project for applicability with this migrator
        if (!isApplicableTo(project)) {
            // Applicability is checked before any lookup or workspace operation.
            return;
        }

        // some projects don't have the managed build configuration
        // so we should check
        final IManagedProject mProject = CTIProjectCoreUtils.getManagedProject(project);

        // Projects without managed build information are skipped without error.
        if (mProject == null) {
            return;
        }

        IWorkspace ws = ResourcesPlugin.getWorkspace();
        // The whole migration runs as one workspace operation under the build rule, so builds wait
        // for it, and AVOID_UPDATE defers resource change notifications until it finishes.
        ws.run(new IWorkspaceRunnable() {

            @Override
            public void run(IProgressMonitor monitor) throws CoreException {

                migrate(mProject);

                // The managed project is looked up again here instead of reusing mProject, and
                // this runs only after migrate(mProject) has returned.
                createProjectModelVisitor().visit(CTIProjectCoreUtils.getManagedProject(project));
            }
        }, ws.getRuleFactory().buildRule(), IWorkspace.AVOID_UPDATE, null);
    }

    abstract protected boolean isApplicableTo(IProject project);

    protected AManagedBuildProjectModelVisitor createProjectModelVisitor() {

        return new AManagedBuildProjectModelVisitor() {

            @Override
            protected boolean visit(IConfiguration configuration, IManagedProject project) throws CoreException {

                return AImplicitLegacyProjectMigrator.this.migrate(configuration, project);
            }

            @Override
            protected boolean visit(IResourceConfiguration res, IManagedProject project) throws CoreException {

                return AImplicitLegacyProjectMigrator.this.migrate(res, project);
            }

        };
    }

    protected void migrate(IManagedProject project) throws CoreException {

    }

    /**
     * By default this does nothing and returns false; the value is handed back to the visitor
     * unchanged.
     */
    protected boolean migrate(IConfiguration configuration, IManagedProject project) throws CoreException {

        return false;
    }

    protected boolean migrate(IResourceConfiguration configuration, IManagedProject project) throws CoreException {

        return false;
    }
}
