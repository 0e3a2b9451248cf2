// Stand-in for the CDT managed build (the host), not CDT's code.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.internal.core.settings.model.CConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IFileInfo;
import org.eclipse.cdt.managedbuilder.core.IFolderInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * A build configuration of a project, made from an extension tool chain: its own tool chain holds
 * instances of that tool chain's tools, and its folder and file infos hold instances of the tools
 * of the info of their nearest parent folder.
 */
public class Configuration extends BuildObject implements IConfiguration {
    private final ManagedProject managedProject;

    private final ToolChain toolChain;

    private final FolderInfo rootFolderInfo;

    private final List<ResourceInfo> resourceInfos = new ArrayList<ResourceInfo>();

    private final ICConfigurationDescription description;

    private String artifactName = ""; //$NON-NLS-1$

    private String artifactExtension = ""; //$NON-NLS-1$

    private boolean dirty;

    public Configuration(ManagedProject managedProject, ToolChain extensionToolChain, String name) {
        super(childId(extensionToolChain.getId()), name);
        this.managedProject = managedProject;
        this.toolChain = new ToolChain(this, extensionToolChain);
        this.rootFolderInfo = new FolderInfo(this, toolChain);
        resourceInfos.add(rootFolderInfo);
        IProject project = managedProject.getOwner().getProject();
        this.description = new CConfigurationDescription(CoreModel.getDefault().createProjectDescription(project), this);
        managedProject.addConfiguration(this);
    }

    public ICConfigurationDescription getDescription() {
        return description;
    }

    @Override
    public IResource getOwner() {
        return managedProject.getOwner();
    }

    @Override
    public IManagedProject getManagedProject() {
        return managedProject;
    }

    @Override
    public IToolChain getToolChain() {
        return toolChain;
    }

    @Override
    public ITool[] getTools() {
        return toolChain.getTools();
    }

    @Override
    public ITool[] getToolsBySuperClassId(String id) {
        List<ITool> tools = new ArrayList<ITool>();
        for (ITool tool : getTools()) {
            for (ITool t = tool; t != null; t = t.getSuperClass()) {
                if (t.getId().equals(id)) {
                    tools.add(tool);
                    break;
                }
            }
        }
        return tools.toArray(new ITool[tools.size()]);
    }

    @Override
    public IResourceInfo[] getResourceInfos() {
        return resourceInfos.toArray(new IResourceInfo[resourceInfos.size()]);
    }

    @Override
    public IFolderInfo getRootFolderInfo() {
        return rootFolderInfo;
    }

    @Override
    public IResourceInfo getResourceInfo(IPath path, boolean exactPath) {
        ResourceInfo nearest = null;
        for (ResourceInfo info : resourceInfos) {
            if (info.getPath().equals(path)) {
                return info;
            }
            if (!exactPath && info != rootFolderInfo && info.getPath().isPrefixOf(path)
                && (nearest == null || info.getPath().segmentCount() > nearest.getPath().segmentCount())) {
                nearest = info;
            }
        }
        if (exactPath) {
            return null;
        }
        return (nearest != null) ? nearest : rootFolderInfo;
    }

    @Override
    public void removeResourceInfo(IPath path) {
        IResourceInfo info = getResourceInfo(path, true);
        if (info != rootFolderInfo) {
            resourceInfos.remove(info);
        }
    }

    @Override
    public IFolderInfo createFolderInfo(IPath path) {
        FolderInfo info = new FolderInfo(this, path, getResourceInfo(path, false).getTools());
        resourceInfos.add(info);
        return info;
    }

    @Override
    public IFileInfo createFileInfo(IPath path) {
        ResourceConfiguration info = new ResourceConfiguration(this, path, getResourceInfo(path, false).getTools());
        resourceInfos.add(info);
        return info;
    }

    @Override
    public IResourceConfiguration[] getResourceConfigurations() {
        List<IResourceConfiguration> fileInfos = new ArrayList<IResourceConfiguration>();
        for (ResourceInfo info : resourceInfos) {
            if (info instanceof IResourceConfiguration) {
                fileInfos.add((IResourceConfiguration) info);
            }
        }
        return fileInfos.toArray(new IResourceConfiguration[fileInfos.size()]);
    }

    @Override
    public String getArtifactName() {
        return artifactName;
    }

    @Override
    public void setArtifactName(String name) {
        this.artifactName = name;
    }

    @Override
    public String getArtifactExtension() {
        return artifactExtension;
    }

    @Override
    public void setArtifactExtension(String extension) {
        this.artifactExtension = extension;
    }

    @Override
    public IBuilder getBuilder() {
        return toolChain.getBuilder();
    }

    @Override
    public IBuilder getEditableBuilder() {
        return toolChain.getEditableBuilder();
    }

    /**
     * Reports only this configuration's own flag in this stub, unlike CDT's configuration, which
     * also answers true when its tool chain or one of its resource infos is dirty.
     */
    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void setDirty(boolean isDirty) {
        this.dirty = isDirty;
    }
}
