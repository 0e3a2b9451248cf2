package com.ti.common.project.core.util;

import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.settings.AConfigurationSettings;
import com.ti.common.project.core.internal.tools.IToolChainPropertyProvider;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Static helpers shared by the project core: quoting, macro references, tools, options, tool
 * chains, configurations and URIs.
 */
@SuppressWarnings("nls")
public final class CTIProjectCoreUtils {
    private CTIProjectCoreUtils() {
    }

    public static IToolChainPropertyProvider getToolChainPropertyProvider(IToolChain toolChain) {
        return CommonProjectCorePlugin.getDefault().getProjectCoreInterfaceFactory().getToolChainPropertyProvider(toolChain);
    }

    //---- products ----

    public static String createMacroRef(String name) {
        return "${" + name + "}";
    }

    //---- options ----

    public static String unquote(String string) {
        if (string != null && string.length() >= 2 && string.charAt(0) == '"' && string.charAt(string.length() - 1) == '"') {
            return string.substring(1, string.length() - 1);
        }
        return string;
    }

    public static String[] unquote(String[] strings) {
        if (strings == null) {
            return null;
        }
        String[] unquoted = new String[strings.length];
        for (int i = 0; i < strings.length; ++i) {
            unquoted[i] = unquote(strings[i]);
        }
        return unquoted;
    }

    /**
     * @return the string in double quotes, unless it is quoted already
     */
    public static String quote(String string) {
        if (string.length() >= 2 && string.charAt(0) == '"' && string.charAt(string.length() - 1) == '"') {
            return string;
        }
        return '"' + string + '"';
    }

    public static int countQuotes(String string) {
        int count = 0;
        for (int i = 0; i < string.length(); ++i) {
            if (string.charAt(i) == '"') {
                ++count;
            }
        }
        return count;
    }

    public static ITool getRootSuperClass(ITool tool) {
        while (tool.getSuperClass() != null) {
            tool = tool.getSuperClass();
        }
        return tool;
    }

    public static IOption getRootSuperClass(IOption option) {
        while (option.getSuperClass() != null) {
            option = option.getSuperClass();
        }
        return option;
    }

    /**
     * @return the tool itself or its nearest superclass that is an extension element; null when none
     */
    public static ITool getExtensionSuperClass(ITool tool) {
        for (ITool t = tool; t != null; t = t.getSuperClass()) {
            if (t.isExtensionElement()) {
                return t;
            }
        }
        return null;
    }

    /**
     * @return from the tool's extension superclass up, the nearest tool that holds options of its
     *         own; the extension superclass when none does
     */
    public static ITool getOptionDefiningSuperClass(ITool tool) {
        ITool extensionTool = getExtensionSuperClass(tool);
        for (ITool t = extensionTool; t != null; t = t.getSuperClass()) {
            for (IOption option : t.getOptions()) {
                if (option.getOptionHolder() == t) {
                    return t;
                }
            }
        }
        return extensionTool;
    }

    /**
     * @return the configuration of the tool, through its tool chain or resource info; null when none
     */
    public static IConfiguration getConfiguration(ITool tool) {
        IBuildObject parent = tool.getParent();
        if (parent instanceof IToolChain) {
            return ((IToolChain) parent).getParent();
        } else if (parent instanceof IResourceInfo) {
            return ((IResourceInfo) parent).getParent();
        }
        return null;
    }

    /**
     * @return the tool chain of the configuration's tool version; null when it has none
     */
    public static ICommonTypes.ToolChain getToolChain(IConfiguration configuration) {
        IToolChainPropertyProvider properties = getToolChainPropertyProvider(configuration.getToolChain());
        Version toolVersion = (properties != null) ? properties.getToolVersion() : null;
        return (toolVersion != null) ? toolVersion.toolChain : null;
    }

    /**
     * @return the tool chain's tool whose root superclass id names an archiver; null when none
     */
    public static ITool getArchiverTool(IToolChain toolChain) {
        for (ITool tool : toolChain.getTools()) {
            if (getRootSuperClass(tool).getId().toLowerCase(Locale.ENGLISH).contains("archiver")) {
                return tool;
            }
        }
        return null;
    }

    /**
     * @return the tool's option whose id, numeric tags stripped, ends with '.' and the tag; null when none
     */
    public static IOption getOptionByTag(ITool tool, String tag) {
        String suffix = '.' + tag;
        for (IOption option : tool.getOptions()) {
            String id = option.getId();
            int i;
            while ((i = id.lastIndexOf('.')) != -1 && i + 1 < id.length() && Character.isDigit(id.charAt(i + 1))) {
                id = id.substring(0, i);
            }
            if (id.endsWith(suffix)) {
                return option;
            }
        }
        return null;
    }

    public static String composeOptionId(ITool tool, String tag) {
        return tool.getId() + '.' + tag;
    }

    /**
     * @return the command-line text that the option gives for the value: a boolean its command when
     *         true, an enumerated option the value's enum command, a string its command and the
     *         value, a list entry its command and the entry; empty when it gives none
     */
    public static String generateOptionPreviewString(IOption option, String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        String command = (option.getCommand() != null) ? option.getCommand() : "";
        try {
            switch (option.getValueType()) {
            case IOption.BOOLEAN:
                return Boolean.parseBoolean(value) ? command : "";
            case IOption.ENUMERATED:
                for (String valueId : option.getApplicableValues()) {
                    if (valueId.equals(value) || valueId.endsWith('.' + value)) {
                        String enumCommand = option.getEnumCommand(valueId);
                        return (enumCommand != null) ? enumCommand : "";
                    }
                }
                return "";
            default:
                return command + value;
            }
        } catch (BuildException e) {
            return "";
        }
    }

    /**
     * @return the command-line text that the option gives for its current value on the tool, the
     *         entries of a list separated by spaces
     */
    public static String generateOptionPreviewString(ITool tool, IOption option) {
        IOption toolOption = tool.getOptionBySuperClassId(option.getId());
        if (toolOption != null) {
            option = toolOption;
        }
        try {
            switch (option.getBasicValueType()) {
            case IOption.BOOLEAN:
                return generateOptionPreviewString(option, Boolean.toString(option.getBooleanValue()));
            case IOption.STRING_LIST:
                StringBuilder sb = new StringBuilder();
                for (String entry : option.getBasicStringListValue()) {
                    String preview = generateOptionPreviewString(option, entry);
                    if (!preview.isEmpty()) {
                        sb.append(preview).append(' ');
                    }
                }
                return sb.toString().trim();
            default:
                return generateOptionPreviewString(option, option.getStringValue());
            }
        } catch (BuildException e) {
            return "";
        }
    }

    /**
     * @return the previews of the options' current values on the tool, separated by spaces
     */
    public static String generateOptionPreviewString(ITool tool, IOption[] options) {
        StringBuilder sb = new StringBuilder();
        for (IOption option : options) {
            String preview = generateOptionPreviewString(tool, option);
            if (!preview.isEmpty()) {
                sb.append(preview).append(' ');
            }
        }
        return sb.toString().trim();
    }

    //---- initializer and settings ----

    /** The settings of each configuration, dropped with the configuration. */
    private static final Map<IConfiguration, AConfigurationSettings> configurationSettings = new WeakHashMap<IConfiguration, AConfigurationSettings>();

    /**
     * @return the one settings object of the configuration
     */
    public static synchronized AConfigurationSettings getConfigurationSettings(IConfiguration configuration) {
        AConfigurationSettings settings = configurationSettings.get(configuration);
        if (settings == null) {
            configurationSettings.put(configuration, settings = new AConfigurationSettings());
        }
        return settings;
    }

    public static Map<IProject, AConfigurationSettings.ConfigurationReference> getDependencies(IConfiguration configuration) {
        return getConfigurationSettings(configuration).getDependencies();
    }

    public static void setDependencies(Map<IProject, AConfigurationSettings.ConfigurationReference> dependencies, IConfiguration configuration) {
        getConfigurationSettings(configuration).setDependencies(dependencies);
    }

    public static IManagedBuildInfo getBuildInfo(IProject project) {
        return ManagedBuildManager.getBuildInfo(project);
    }

    /**
     * @return the ids of the root superclasses of the tool chain's tools, in the order of the tools
     */
    public static Set<String> getSupportedToolBaseIds(IToolChain toolChain) {
        Set<String> baseIds = new LinkedHashSet<String>();
        for (ITool tool : toolChain.getTools()) {
            baseIds.add(getRootSuperClass(tool).getId());
        }
        return baseIds;
    }

    /**
     * @return the tool chain's tools whose root superclass has the given id
     */
    public static ITool[] getToolsByBaseId(IToolChain toolChain, String baseId) {
        List<ITool> tools = new ArrayList<ITool>();
        for (ITool tool : toolChain.getTools()) {
            if (getRootSuperClass(tool).getId().equals(baseId)) {
                tools.add(tool);
            }
        }
        return tools.toArray(new ITool[tools.size()]);
    }

    /**
     * @return the first of the tools that has the given id or a superclass with that id; null when none
     */
    public static ITool getFirstToolBySuperClassId(ITool[] tools, String superClassId) {
        for (ITool tool : tools) {
            for (ITool superClass = tool; superClass != null; superClass = superClass.getSuperClass()) {
                if (superClass.getId().equals(superClassId)) {
                    return tool;
                }
            }
        }
        return null;
    }

    /**
     * @return the project's build configuration of that name; null when none
     */
    public static IConfiguration findBuildConfigurationByName(String name, IProject project) {
        IManagedProject managedProject = getManagedProject(project);
        if (managedProject != null) {
            for (IConfiguration configuration : managedProject.getConfigurations()) {
                if (configuration.getName().equals(name)) {
                    return configuration;
                }
            }
        }
        return null;
    }

    /**
     * @return <code>_major.minor</code>, the version part of a tool id's fifth segment
     */
    public static String composeVersionSuffix(Version version) {
        return "_" + version.major + '.' + version.minor;
    }

    /**
     * Sets the option of the tool. A single string given to a string-list option is added to its
     * list; a null value sets nothing.
     * 
     * @return the option that the tool now holds; null when nothing was set
     */
    @SuppressWarnings("unchecked")
    public static IOption setBuildOption(ITool tool, IOption option, Object value) throws BuildException {
        if (value == null) {
            return null;
        }
        IResourceInfo resourceInfo = tool.getParentResourceInfo();
        switch (option.getBasicValueType()) {
        case IOption.BOOLEAN:
            return ManagedBuildManager.setOption(resourceInfo, tool, option, ((Boolean) value).booleanValue());
        case IOption.STRING_LIST:
            List<String> list;
            if (value instanceof List) {
                list = (List<String>) value;
            } else {
                list = new ArrayList<String>((List<String>) option.getValue());
                if (!list.contains(value)) {
                    list.add((String) value);
                }
            }
            return ManagedBuildManager.setOption(resourceInfo, tool, option, list.toArray(new String[list.size()]));
        default:
            return ManagedBuildManager.setOption(resourceInfo, tool, option,
                value instanceof List ? String.join(" ", (List<String>) value) : (String) value);
        }
    }

    /**
     * @return the tool's option of the tag, else of the part of the tag before its first dot
     *         (<code>OPT_LEVEL.2</code> gives the option of <code>OPT_LEVEL</code>); null when none
     */
    public static IOption findOptionByTag(String tag, ITool tool) {
        IOption option = getOptionByTag(tool, tag);
        int dotIndex = tag.indexOf('.');
        if (option == null && dotIndex != -1) {
            option = getOptionByTag(tool, tag.substring(0, dotIndex));
        }
        return option;
    }

    /**
     * @return the id of the option's applicable value that the tag names (<code>OPT_LEVEL.2</code>);
     *         null when none
     */
    public static String findEnumeratedLiteralIdByTag(String tag, IOption option, ITool tool) throws BuildException {
        String id = composeOptionId(getOptionDefiningSuperClass(tool), tag);
        for (String value : option.getApplicableValues()) {
            if (id.equals(option.getEnumeratedId(value))) {
                return id;
            }
        }
        return null;
    }

    /**
     * @return the id of the option's default value, else of its first applicable value; null when none
     */
    public static String findDefaultEnumeratedLiteralId(IOption option, ITool tool) throws BuildException {
        Object defaultValue = option.getDefaultValue();
        if (defaultValue != null) {
            return (String) defaultValue;
        }
        String[] values = option.getApplicableValues();
        return values.length != 0 ? option.getEnumeratedId(values[0]) : null;
    }

    //---- model, services and templates ----

    /**
     * @return the managed project of the project, or <code>null</code> when the project has no
     *         managed build information
     */
    public static IManagedProject getManagedProject(IProject project) {
        IManagedBuildInfo buildInfo = getBuildInfo(project);
        return buildInfo != null ? buildInfo.getManagedProject() : null;
    }

    public static boolean isEmpty(URI uri) {
        return uri.toString().isEmpty();
    }

    /**
     * @return an absolute file URI for an absolute path, otherwise a relative URI; spaces and other
     *         characters are escaped
     */
    public static URI asURI(String pathString) {
        IPath path = new Path(pathString);
        if (path.isAbsolute()) {
            return path.toFile().toURI();
        }
        try {
            return new URI(null, null, path.toString(), null);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
