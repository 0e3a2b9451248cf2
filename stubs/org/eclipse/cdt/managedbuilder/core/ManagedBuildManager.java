// Stand-in for the CDT managed build (the host), not CDT's code.
package org.eclipse.cdt.managedbuilder.core;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.internal.core.settings.model.CConfigurationDescription;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.cdt.managedbuilder.internal.core.Tool;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.core.resources.IProject;

/**
 * The extension tools that the host's tool-chain definitions (here, the tests) registered, and
 * the managed build information of projects.
 */
public class ManagedBuildManager {
    private static final Map<String, ITool> extensionTools = new HashMap<String, ITool>();

    private static final Map<IProject, IManagedBuildInfo> buildInfos = new HashMap<IProject, IManagedBuildInfo>();

    /**
     * Registers an extension tool; the host's tool-chain definitions (here, the tests) call it.
     */
    public static synchronized void addExtensionTool(ITool tool) {
        extensionTools.put(tool.getId(), tool);
    }

    /**
     * @return the registered extension tool of that id; null when none
     */
    public static synchronized ITool getExtensionTool(String id) {
        return extensionTools.get(id);
    }

    /**
     * Makes a configuration of the project from the extension tool chain, giving the project
     * managed build information first when it has none.
     */
    public static synchronized IConfiguration createConfiguration(IProject project, IToolChain extensionToolChain, String name) {
        IManagedBuildInfo buildInfo = buildInfos.get(project);
        if (buildInfo == null) {
            buildInfos.put(project, buildInfo = new ManagedBuildInfo(project));
        }
        return new Configuration((ManagedProject) buildInfo.getManagedProject(), (ToolChain) extensionToolChain, name);
    }

    /**
     * @return null for a project without managed build information
     */
    public static synchronized IManagedBuildInfo getBuildInfo(IProject project) {
        return buildInfos.get(project);
    }

    public static IConfiguration getConfigurationForDescription(ICConfigurationDescription description) {
        return (IConfiguration) ((CConfigurationDescription) description).getConfigurationData();
    }

    public static ICConfigurationDescription getDescriptionForConfiguration(IConfiguration configuration) {
        return ((Configuration) configuration).getDescription();
    }

    /**
     * Sets the option's value on the holder, a tool: on the option itself when the tool holds it,
     * else on an option of the tool's own whose superclass is that option (made when missing).
     * The configuration of the resource info is marked dirty.
     * 
     * @return the option that the tool now holds
     */
    public static IOption setOption(IResourceInfo resourceInfo, IHoldsOptions holder, IOption option, boolean value) throws BuildException {
        return setOptionValue(resourceInfo, holder, option, Boolean.valueOf(value));
    }

    public static IOption setOption(IResourceInfo resourceInfo, IHoldsOptions holder, IOption option, String value) throws BuildException {
        return setOptionValue(resourceInfo, holder, option, value);
    }

    public static IOption setOption(IResourceInfo resourceInfo, IHoldsOptions holder, IOption option, String[] value) throws BuildException {
        return setOptionValue(resourceInfo, holder, option, Arrays.asList(value));
    }

    private static IOption setOptionValue(IResourceInfo resourceInfo, IHoldsOptions holder, IOption option, Object value) throws BuildException {
        IOption heldOption = ((Tool) holder).setOption(option, value);
        resourceInfo.getParent().setDirty(true);
        return heldOption;
    }
}
