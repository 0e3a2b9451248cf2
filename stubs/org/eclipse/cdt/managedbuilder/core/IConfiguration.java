// Stand-in for the CDT managed build (the host), not CDT's code.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public interface IConfiguration extends IBuildObject {
    IResource getOwner();

    IManagedProject getManagedProject();

    IToolChain getToolChain();

    ITool[] getTools();

    /**
     * @return its tools that have the given id or a superclass with that id
     */
    ITool[] getToolsBySuperClassId(String id);

    /**
     * @return the root folder info first, then the folder and file infos
     */
    IResourceInfo[] getResourceInfos();

    IFolderInfo getRootFolderInfo();

    /**
     * @return the info of that path; unless exactPath, else the info of its nearest parent folder
     */
    IResourceInfo getResourceInfo(IPath path, boolean exactPath);

    void removeResourceInfo(IPath path);

    IFolderInfo createFolderInfo(IPath path);

    IFileInfo createFileInfo(IPath path);

    IResourceConfiguration[] getResourceConfigurations();

    String getArtifactName();

    void setArtifactName(String name);

    String getArtifactExtension();

    void setArtifactExtension(String extension);

    IBuilder getBuilder();

    IBuilder getEditableBuilder();

    boolean isDirty();

    void setDirty(boolean isDirty);
}
