/*
 * Initializes a newly created CDT managed-build configuration, either from scratch or from an
 * existing configuration, and records every problem in a ModelChangeLogger. Each of the four
 * phases (pre-initialize, configuration structure, build options, post-initialize) first runs a
 * subclass hook and then every AConfigurationInitializerDelegate the plugin returns for the target
 * configuration. Options move from a source tool to a target tool in one of two ways. If the
 * plugin has migration rules for the pair, rule conditions are matched against the source tool's
 * parsed flags and the tagged target options are set. Otherwise each explicitly set option is
 * copied by id, converted by the subclass or an AOptionCopierDelegate. The logger field exists
 * only while initialize or initializeFromExisting runs, and static helpers split and rebuild
 * dot-separated option ids.
 */
package com.ti.common.project.core.internal.initializer;

import com.ti.common.core.ICommonTypes;
import com.ti.common.core.internal.CommonCorePlugin;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.CommonProjectCoreMessages;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.model.ModelChangeLogger;
import com.ti.common.project.core.internal.options.ToolArgumentParser;
import com.ti.common.project.core.internal.settings.AConfigurationSettings;
import com.ti.common.project.core.internal.tools.IToolChainPropertyProvider;
import com.ti.common.project.core.products.ProductReference;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.util.CDataUtil;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IAdditionalInput;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IFileInfo;
import org.eclipse.cdt.managedbuilder.core.IFolderInfo;
import org.eclipse.cdt.managedbuilder.core.IInputType;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOutputType;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Builder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.osgi.util.NLS;

/**
 * Subclasses must supply the configuration structure, the three build-option hooks and the
 * canonicalized source tool flags. Every other hook has a default that does nothing, returns true,
 * or passes the id, value or literal through unchanged.
 */
public abstract class AConfigurationInitializer
{
    /**
     * A rule condition naming one of these flags, when the source tool has no such flag, makes the
     * rule simply not match instead of being reported as invalid. The check compares against the
     * raw flag lower-cased with the English locale, so "--ENDIAN=BIG" also counts.
     */
    private static final Set<String> KNOWN_CANONICALIZED_TOOL_FLAGS =
        new HashSet<String>(
            Arrays
                .asList("--endian=little",
                    "--endian=big"));

    /**
     * When one of these three tags is a rule's only goal, no target option is set. Instead the
     * source setting is logged as unmapped with error, warning or remark severity respectively.
     */
    private static final String TAG__UNMAPPED_ERROR = "UNMAPPED_ERROR";

    private static final String TAG__UNMAPPED_WARNING = "UNMAPPED_WARNING";

    private static final String TAG__UNMAPPED_REMARK = "UNMAPPED_REMARK";

    protected final ICConfigurationDescription configurationDescription;

    protected final ICProjectDescription projectDescription;

    protected final IConfiguration configuration;

    protected final IProject project;

    protected final IManagedBuildInfo buildInfo;

    /**
     * Set at the start of initialize and initializeFromExisting and nulled in their finally
     * blocks. Every log method checks it for null, so messages logged outside those two calls, for
     * example through the public copyBuildOptions, are silently dropped.
     */
    private ModelChangeLogger logger;

    /**
     * Creates an initializer for the given (new) CDT configuration description.
     * 
     * @param configurationDescription the new CDT configuration description
     */
    protected AConfigurationInitializer(final ICConfigurationDescription configurationDescription)
    {
        // The managed configuration, project and build info are all derived from the CDT
        // description, so the description must already belong to a project.
        this.configurationDescription = configurationDescription;
        this.projectDescription = configurationDescription.getProjectDescription();
        this.configuration = ManagedBuildManager.getConfigurationForDescription(configurationDescription);
        this.project = projectDescription.getProject();
        this.buildInfo = CTIProjectCoreUtils.getBuildInfo(project);
    }

    /**
     * Creates an initializer for the given managed build configuration.
     * 
     * @param configuration the managed build configuration
     */
    @Deprecated
    protected AConfigurationInitializer(final IConfiguration configuration)
    {
        // Works in the opposite direction from the other constructor: the CDT description is
        // looked up from the managed configuration, and the project description is read through
        // CoreModel for the owning project.
        this.configuration = configuration;
        this.project = configuration.getOwner().getProject();
        this.configurationDescription = ManagedBuildManager.getDescriptionForConfiguration(configuration);
        this.projectDescription = CoreModel.getDefault().getProjectDescription(project);
        this.buildInfo = CTIProjectCoreUtils.getBuildInfo(project);
    }

    public final void initialize(final Map<String, Object> args)
    {
        // The logger is bound to the project that owns the configuration's managed project, not to
        // the project field.
        logger = new ModelChangeLogger(configuration.getManagedProject().getOwner().getProject());
        try
        {
            // A null source configuration marks a fresh configuration. The copy flag passed next
            // is irrelevant here, because a null source always takes the new-project branch of the
            // build-option phase.
            internalPreInitialize(args, null);
            internalInitializeConfiguration(args, null);
            internalInitializeBuildOptions(args, null, false);
            internalPostInitialize(args, null);
            // The configuration is only marked dirty if no phase throws. Any exception is logged
            // and swallowed, so this method gives its caller no sign of failure.
            configuration.setDirty(true);
        }
        catch (Exception x)
        {
            logger.logError(x);
        }
        finally
        {
            logger.dispose();
            logger = null;
        }
    }

    /**
     * Returns true at once, without touching the configuration, when the requested tool chain
     * differs from the existing one and no target tool has migration rules for the existing tool
     * chain. Otherwise the result is true only if the logger recorded no problems, and it is false
     * when an exception escaped a phase.
     */
    public final boolean initializeFromExisting(final IConfiguration existingConfiguration,
                                                final boolean copyBuildOptions,
                                                final Map<String, Object> args)
    {
        // Check compatibility with provided tool chain
        if (CTIInitializerCommand.getToolChain(args) != null &&
            CTIInitializerCommand.getToolChain(args) != CTIProjectCoreUtils.getToolChain(existingConfiguration) &&
            !canMigrateBuildOptions(existingConfiguration))
            return true;

        logger = new ModelChangeLogger(configuration.getManagedProject().getOwner().getProject());
        boolean success = false;
        try
        {
            // When pre-initialization declines, the structure, build-option and post phases are
            // skipped. The configuration is still marked dirty and the logger is still checked for
            // problems.
            final boolean proceed = internalPreInitialize(args, existingConfiguration);
            if (proceed)
            {
                internalInitializeConfiguration(args, existingConfiguration);
                internalInitializeBuildOptions(args, existingConfiguration, copyBuildOptions);
                internalPostInitialize(args, existingConfiguration);
            }
            configuration.setDirty(true);
            // Problems logged by rule migration or option copying, not just exceptions, make the
            // result false.
            success = !logger.problemsFound();
        }
        catch (Exception x)
        {
            logger.logError(x);
        }
        finally
        {
            logger.dispose();
            logger = null;
        }
        return success;
    }

    /**
     * Rules are looked up by the id of each target tool's option-defining super class, paired with
     * the source tool chain. A single target tool with a non-null rule set is enough to return
     * true.
     */
    private boolean canMigrateBuildOptions(IConfiguration existingConfiguration)
    {
        final ICommonTypes.ToolChain sourceToolChain = CTIProjectCoreUtils.getToolChain(existingConfiguration);
        for (ITool targetTool : configuration.getTools())
        {
            final String targetToolId = CTIProjectCoreUtils.getOptionDefiningSuperClass(targetTool).getId();
            if (CommonProjectCorePlugin.getDefault().getOptionMigrationRules(targetToolId, sourceToolChain) != null)
                return true;
        }
        return false;
    }

    /**
     * Starts from the device, output and tool values reported by the existing configuration's tool
     * chain property provider. Every non-null override then replaces the matching key, after which
     * the subclass hook and each delegate may add or change entries in the same map.
     */
    public final Map<String, Object> collectInitializerArguments(final IConfiguration existingConfiguration, final Map<String, Object> overrides)
    {
        final IToolChainPropertyProvider s_tcpp = CTIProjectCoreUtils.getToolChainPropertyProvider(existingConfiguration.getToolChain());
        final Map<String, Object> args =
            CTIInitializerCommand.createArguments(s_tcpp.getOutputType(), s_tcpp.getDeviceFamily(), s_tcpp.getDeviceVariant(),
                s_tcpp.getDeviceId(), s_tcpp.getDevicePartNumber(), s_tcpp.isRealDevice(), s_tcpp.getEndianness(), s_tcpp.getToolVersion(),
                s_tcpp.getOutputFormat());

        // Null override values are skipped, so a null override keeps the value read from the
        // existing configuration instead of erasing it.
        for (final Map.Entry<String, Object> e : overrides.entrySet())
            if (e.getValue() != null)
                args.put(e.getKey(), e.getValue());

        doCollectInitializerArguments(existingConfiguration, args);

        for (final AConfigurationInitializerDelegate delegate : getConfigurationInitializerDelegates())
            delegate.collectInitializerArguments(existingConfiguration, args);

        return args;
    }

    /**
     * Hook for subclasses to add arguments derived from the existing configuration; the default
     * adds nothing.
     */
    protected void doCollectInitializerArguments(final IConfiguration existingConfiguration, final Map<String, Object> out_args)
    {
    }

    /**
     * Copies the tool's own options first, then repeats the copy for every non-root folder or file
     * info the two configurations share by path, so per-resource overrides follow the tool.
     */
    public final void copyBuildOptions(
                                       final ITool t_tool,
                                       final ITool s_tool,
                                       final Map<String, ?> args,
                                       final AOptionCopierDelegate optionCopierDelegate)
    {
        doCopyBuildOptions(t_tool, s_tool, args, optionCopierDelegate);

        // Tools that are not directly owned by a tool chain, such as tools on a resource
        // configuration, get no per-resource pass.
        if (!(s_tool.getParent() instanceof IToolChain) || !(t_tool.getParent() instanceof IToolChain))
            return;

        final IConfiguration s_configuration = ((IToolChain) s_tool.getParent()).getParent();
        final IConfiguration t_configuration = ((IToolChain) t_tool.getParent()).getParent();
        for (final IResourceInfo t_resourceInfo : t_configuration.getResourceInfos())
            if (t_resourceInfo != t_configuration.getRootFolderInfo()) // skip the root folder info
            {
                // Target resource infos with no source info at the same path are left alone, and
                // source-only infos are never visited, because the loop runs over the target's
                // infos.
                final IResourceInfo s_resourceInfo = s_configuration.getResourceInfo(t_resourceInfo.getPath(), true);
                if (s_resourceInfo != null) // NULL => resource unique to source configuration
                    doCopyBuildOptions(t_resourceInfo, s_resourceInfo, t_tool, s_tool, args, optionCopierDelegate);
            }
    }

    /**
     * collectInitializerArguments is given args itself as the override map, so non-null values the
     * caller passed win over those read from the source. The merged result is written back into
     * args, so every later phase and the caller see it.
     */
    private boolean internalPreInitialize(final Map<String, Object> args, final IConfiguration s_configuration)
    {
        if (s_configuration != null) // reinitialize from existing configuration
            args.putAll(collectInitializerArguments(s_configuration, args));

        // The && short-circuits: once the hook or a delegate returns false, the remaining
        // delegates' preInitialize is never called.
        boolean success = doPreInitialize(args, s_configuration);
        for (final AConfigurationInitializerDelegate delegate : getConfigurationInitializerDelegates())
            success = success && delegate.preInitialize(configuration, s_configuration, args, this);
        return success;
    }

    /**
     * Returning false makes initializeFromExisting skip the remaining phases.
     */
    protected boolean doPreInitialize(final Map<String, Object> args, final IConfiguration s_configuration)
    {
        return true;
    }

    /**
     * Runs last, after build options are in place, and finishes the configuration settings object
     * rather than tool options.
     */
    private void internalPostInitialize(final Map<String, ?> args, final IConfiguration s_configuration) throws CoreException
    {
        final OutputTypeReference outputType = CTIInitializerCommand.getOutputType(args);
        final AConfigurationSettings settings = CTIProjectCoreUtils.getConfigurationSettings(configuration);
        final AConfigurationSettings s_settings =
            s_configuration != null ? CTIProjectCoreUtils.getConfigurationSettings(s_configuration) : null;

        // Remaining settings are copied before the output type and products are set, so those two
        // always come from the arguments rather than the source.
        if (s_configuration != null) // reinitialize from existing configuration
            settings.copyRemainingSettingsFrom(s_configuration);

        settings.setOutputType(outputType);
        // A LinkedHashSet keeps the first occurrence in insertion order. With append enabled, the
        // source's own products come first and argument products are added after them without
        // duplicates. With neither present, an empty set is stored.
        final Set<ProductReference> products = new LinkedHashSet<>();
        if (CTIInitializerCommand.getAppendSettings(args) && s_settings != null)
            products.addAll(s_settings.getOwnProducts(true));
        final Set<ProductReference> newProducts = CTIInitializerCommand.getProducts(args);
        if (newProducts != null) // allow override
            products.addAll(newProducts);
        settings.setProducts(products);

        doPostInitialize(args, s_configuration);
        for (final AConfigurationInitializerDelegate delegate : getConfigurationInitializerDelegates())
            delegate.postInitialize(configuration, s_configuration, args, this);
    }

    protected void doPostInitialize(final Map<String, ?> args, final IConfiguration s_configuration)
    {
    }

    @SuppressWarnings("deprecation")
    private void internalInitializeConfiguration(final Map<String, ?> args, final IConfiguration s_configuration) throws Exception
    {
        // Initializing a configuration from itself is rejected, because the next loop removes the
        // very resource infos that would be copied from.
        Assert.isLegal(s_configuration != configuration);

        // Strips every folder and file info except the root. The target starts flat, and resource
        // infos from a source configuration are recreated below.
        for (final IResourceInfo resourceInfo : configuration.getResourceInfos())
            if (resourceInfo != configuration.getRootFolderInfo())
                configuration.removeResourceInfo(resourceInfo.getPath());

        // The subclass hook and the delegates run before the source values are copied. Artifact
        // name, extension, builder settings, dependencies and command line patterns copied
        // afterwards therefore override whatever they set.
        doInitializeConfiguration(args, s_configuration);

        for (final AConfigurationInitializerDelegate delegate : getConfigurationInitializerDelegates())
            delegate.initializeConfiguration(configuration, s_configuration, args, this);

        if (s_configuration != null) // reinitialize from existing configuration
        {
            configuration.setArtifactName(s_configuration.getArtifactName());
            configuration.setArtifactExtension(s_configuration.getArtifactExtension());

            // Builder settings are only copied when the source builder is not an extension
            // element. Otherwise the target keeps its own builder.
            if (!s_configuration.getBuilder().isExtensionElement())
                ((Builder) configuration.getEditableBuilder()).copySettings((Builder) s_configuration.getBuilder(), true);

            final Map<IProject, AConfigurationSettings.ConfigurationReference> dependencies = CTIProjectCoreUtils.getDependencies(s_configuration);
            // Dependencies are only written when the source has some, so an empty source leaves
            // the target's dependencies untouched.
            if (!dependencies.isEmpty())
                CTIProjectCoreUtils.setDependencies(dependencies, configuration);

            // Copy command line patterns
            for (final ITool s_tool : s_configuration.getTools())
            {
                // Tools are paired by root super class id. A pattern is copied only when exactly
                // one target tool matches, and only if the source tool's pattern differs from its
                // super class's, meaning it was changed on the source tool.
                final ITool[] t_tools = configuration.getToolsBySuperClassId(CTIProjectCoreUtils.getRootSuperClass(s_tool).getId());
                if (t_tools != null && t_tools.length == 1)
                {
                    final ITool t_tool = t_tools[0];
                    if (!s_tool.getCommandLinePattern().equals(s_tool.getSuperClass().getCommandLinePattern()))
                        t_tool.setCommandLinePattern(s_tool.getCommandLinePattern());
                }
            }

            // recreate folder and file infos, including custom build steps
            for (final IResourceInfo s_resourceInfo : s_configuration.getResourceInfos())
                if (s_resourceInfo != s_configuration.getRootFolderInfo()) // skip the root folder info
                    if (s_resourceInfo instanceof IFolderInfo)
                    {
                        // The folder info is created without option values; those are copied later
                        // by the per-resource pass in copyBuildOptions.
                        configuration.createFolderInfo(s_resourceInfo.getPath());
                    }
                    else if (s_resourceInfo instanceof IFileInfo)
                    {
                        final IFileInfo s_fileInfo = (IFileInfo) s_resourceInfo;
                        // Only file-level custom build steps are rebuilt here, keeping the source
                        // tool's id, name, command, input types, additional inputs and output
                        // names. Path and output-name arrays are joined with ";" because the
                        // create and set calls take a single string. Other tools on the file are
                        // not recreated.
                        final IFileInfo t_fileInfo = configuration.createFileInfo(s_resourceInfo.getPath());
                        t_fileInfo.setRcbsApplicability(s_fileInfo.getRcbsApplicability());

                        for (final ITool s_rcbsTool : s_fileInfo.getTools())
                            if (s_rcbsTool.getCustomBuildStep())
                            {
                                final ITool t_rcbsTool =
                                    t_fileInfo.createTool(null, s_rcbsTool.getId(), s_rcbsTool.getName(), false);

                                t_rcbsTool.setCustomBuildStep(true);
                                t_rcbsTool.setToolCommand(s_rcbsTool.getToolCommand());

                                for (final IInputType s_rcbsToolInputType : s_rcbsTool.getInputTypes())
                                {
                                    final IInputType t_rcbsToolInputType =
                                        t_rcbsTool.createInputType(null, s_rcbsToolInputType.getId(), s_rcbsToolInputType.getName(), false);
                                    for (final IAdditionalInput s_rcbsToolInputTypeAdditionalInput : s_rcbsToolInputType.getAdditionalInputs())
                                    {
                                        final IAdditionalInput t_rcbsToolInputTypeAdditionalInput =
                                            t_rcbsToolInputType.createAdditionalInput(CDataUtil.arrayToString(s_rcbsToolInputTypeAdditionalInput.getPaths(),
                                                ";"));
                                        t_rcbsToolInputTypeAdditionalInput.setKind(s_rcbsToolInputTypeAdditionalInput.getKind());
                                    }
                                }

                                for (final IOutputType s_rcbsToolOutputType : s_rcbsTool.getOutputTypes())
                                {
                                    final IOutputType t_rcbsToolOutputType =
                                        t_rcbsTool.createOutputType(null, s_rcbsToolOutputType.getId(), s_rcbsToolOutputType.getName(), false);
                                    t_rcbsToolOutputType.setOutputNames(CDataUtil.arrayToString(s_rcbsToolOutputType.getOutputNames(), ";"));
                                }
                            }
                    }
        }
    }

    /**
     * Subclass hook that builds the target configuration's structure. It runs after non-root
     * resource infos are removed and before anything is copied from the source.
     */
    protected abstract void doInitializeConfiguration(Map<String, ?> args, IConfiguration s_configuration) throws Exception;

    /**
     * Device-specified options are always applied first, and the remaining-options hook plus every
     * delegate always run last. In between, a null source or the reinitialize flag loads
     * new-project defaults. Otherwise a false copy flag leaves options as they are, and only a
     * true flag copies from the source.
     */
    private void internalInitializeBuildOptions(final Map<String, ?> args, final IConfiguration s_configuration, final boolean copyBuildOptions)
    {
        doInitializeDeviceSpecifiedBuildOptions(args);
        if (s_configuration == null || CTIInitializerCommand.getReinitializeSettings(args))
            // new project or reinitialized settings
            doInitializeNewProjectBuildOptions(args);
        else if (!copyBuildOptions || CTIInitializerCommand.getReinitializeSettings(args))
            // reinitializing from existing configuration
            ;
        else
            // requires knowledge of build settings for all other tool sets
            internalCopyBuildOptions(args, s_configuration);

        doInitializeRemainingBuildOptions(args, s_configuration);
        for (final AConfigurationInitializerDelegate delegate : getConfigurationInitializerDelegates())
            delegate.initializeBuildOptions(configuration, s_configuration, args, this);
    }

    /**
     * Hook for options derived from the device arguments; it runs for every kind of
     * initialization.
     */
    protected abstract void doInitializeDeviceSpecifiedBuildOptions(Map<String, ?> args);

    protected abstract void doInitializeNewProjectBuildOptions(Map<String, ?> args);

    protected abstract void doInitializeRemainingBuildOptions(Map<String, ?> args, final IConfiguration s_configuration);

    /**
     * Tools are paired by base id and then by position. With two source tools and one target tool
     * of the same base id, only the first pair is copied. A base id missing on either side is
     * skipped, and delegates run after all tool pairs.
     */
    private void internalCopyBuildOptions(final Map<String, ?> args, final IConfiguration s_configuration)
    {
        final IConfiguration t_configuration = configuration;
        final IToolChain s_toolChain = s_configuration.getToolChain();
        final IToolChain t_toolChain = t_configuration.getToolChain();
        for (final String toolBaseId : CTIProjectCoreUtils.getSupportedToolBaseIds(t_toolChain))
        {
            final ITool[] s_tools = CTIProjectCoreUtils.getToolsByBaseId(s_toolChain, toolBaseId);
            final ITool[] t_tools = CTIProjectCoreUtils.getToolsByBaseId(t_toolChain, toolBaseId);
            if (s_tools.length == 0 || t_tools.length == 0)
                continue;
            for (int i = 0; i < Math.min(s_tools.length, t_tools.length); i++)
                copyBuildOptions(t_tools[i], s_tools[i], args, null);
        }

        for (final AConfigurationInitializerDelegate delegate : getConfigurationInitializerDelegates())
            delegate.copyBuildOptions(configuration, s_configuration, args, this);
    }

    /**
     * The superclass walk starts at the resource tool's super class, so a resource tool counts as
     * relevant only if s_parentTool is one of its ancestors, not the tool itself. Each relevant
     * tool is paired with the first target resource tool under the target parent's root super
     * class id, and then the four-argument tool-level overload is called.
     */
    protected final void doCopyBuildOptions(
                                            final IResourceInfo t_resourceInfo,
                                            final IResourceInfo s_resourceInfo,
                                            final ITool t_parentTool,
                                            final ITool s_parentTool,
                                            final Map<String, ?> args,
                                            final AOptionCopierDelegate optionCopierDelegate)
    {
        ITool[] s_tools = s_resourceInfo.getTools();
        // Folder infos use their filtered tool list instead of getTools.
        if (s_resourceInfo instanceof IFolderInfo)
            s_tools = ((IFolderInfo) s_resourceInfo).getFilteredTools();

        ITool[] t_tools = t_resourceInfo.getTools();
        if (t_resourceInfo instanceof IFolderInfo)
            t_tools = ((IFolderInfo) t_resourceInfo).getFilteredTools();

        for (ITool s_restool : s_tools)
        {
            boolean isToolRelevant = false;
            for (ITool s_sc = s_restool.getSuperClass(); s_sc != null; s_sc = s_sc.getSuperClass())
                if (s_sc == s_parentTool)
                {
                    isToolRelevant = true;
                    break;
                }

            if (isToolRelevant)
            {
                final String parentTool_baseId = CTIProjectCoreUtils.getRootSuperClass(t_parentTool).getId();
                ITool t_restool = CTIProjectCoreUtils.getFirstToolBySuperClassId(t_tools, parentTool_baseId);
                if (t_restool != null)
                    doCopyBuildOptions(t_restool, s_restool, args, optionCopierDelegate);
            }
        }
    }

    /**
     * Three strategies are tried in order. First come the plugin's migration rules for this target
     * tool and source tool chain; migrateBuildOptions always returns true, so any non-null rule
     * set ends processing. Next comes the option copier delegate, if it reports that it handled
     * the copy. Only then are options copied one by one.
     */
    protected void doCopyBuildOptions(final ITool t_tool, final ITool s_tool, final Map<String, ?> args, final AOptionCopierDelegate optionCopierDelegate)
    {
        final String targetToolId = CTIProjectCoreUtils.getOptionDefiningSuperClass(t_tool).getId();
        final ICommonTypes.ToolChain sourceToolChain = CTIProjectCoreUtils.getToolChain(CTIProjectCoreUtils.getConfiguration(s_tool));
        final Set<CommonProjectCorePlugin.OptionMigrationRule> migrationRules =
            CommonProjectCorePlugin.getDefault().getOptionMigrationRules(targetToolId, sourceToolChain);
        if (migrationRules != null && migrateBuildOptions(t_tool, s_tool, args, migrationRules))
            return;

        if (optionCopierDelegate != null && optionCopierDelegate.copyBuildOptions(t_tool, s_tool, this))
            return;

        try
        {
            for (IOption s_option : s_tool.getOptions())
                if (s_option.getOptionHolder() == s_tool) // ignore inherited options
                {
                    final IOption s_baseOption = CTIProjectCoreUtils.getRootSuperClass(s_option);
                    // The id is normalized to the root super class id with trailing numeric
                    // segments removed, then converted. A null converted id means the option has
                    // no counterpart and is skipped silently.
                    final String s_optionId = stripNumericTags(s_baseOption.getId());
                    final String t_id = convertOptionId(s_option, s_optionId, t_tool, s_tool, optionCopierDelegate);
                    if (t_id == null)
                        continue;

                    final IOption t_option = t_tool.getOptionBySuperClassId(t_id);
                    if (t_option == null)
                    {
                        // A converted id that the target tool does not know is logged as a
                        // warning, and copying continues with the next option.
                        logWarning(t_tool, NLS.bind(CommonProjectCoreMessages.aConfigurationInitializer_msg_unresolvedTargetToolOption, t_id));
                        continue;
                    }

                    final Object originalValue = s_option.getValue();
                    try
                    {
                        Object copiedValue = convertOptionValue(t_option, s_option, s_optionId, originalValue, t_tool, s_tool,
                            optionCopierDelegate);

                        // A null converted value skips the option and leaves the target's current
                        // value.
                        if (copiedValue == null)
                            continue;
                        else if (t_option.getBasicValueType() == IOption.STRING_LIST && copiedValue instanceof List)
                        {
                            // preserve uniqueness
                            Set<String> newValue = new LinkedHashSet<>();
                            newValue.addAll((List<String>) t_option.getValue());
                            newValue.addAll((List<String>) copiedValue);

                            if (originalValue instanceof List)
                            {
                                // preserve order
                                Set<String> reorderedNewValue = new LinkedHashSet<>();
                                for (final String originalElement : (List<String>) originalValue)
                                    if (newValue.contains(originalElement))
                                    {
                                        reorderedNewValue.add(originalElement);
                                        newValue.remove(originalElement);
                                    }
                                reorderedNewValue.addAll(newValue);
                                newValue = reorderedNewValue;
                            }
                            copiedValue = new LinkedList<>(newValue);
                        }

                        // Enumerated literal ids are translated only when both options are
                        // enumerated; the copied value is then cast to String.
                        if (t_option.getValueType() == IOption.ENUMERATED && s_option.getValueType() == IOption.ENUMERATED)
                            copiedValue =
                                convertEnumeratedLiteral(t_option, s_option, s_optionId, (String) copiedValue, t_tool, s_tool, optionCopierDelegate);

                        CTIProjectCoreUtils.setBuildOption(t_tool, t_option, copiedValue);
                    }
                    catch (BuildException be)
                    {
                        // A BuildException only skips the current option. Any other exception ends
                        // the loop for the whole tool and is logged below.
                        logError(t_tool, be);
                    }
                }
        }
        catch (Exception x)
        {
            logError(t_tool, x);
        }
    }

    /**
     * When an option copier delegate is supplied, it fully replaces the subclass hook for id
     * conversion, and the same holds for value and literal conversion below.
     */
    private String convertOptionId(final IOption s_option, final String s_optionId, final ITool t_tool, final ITool s_tool,
                                   final AOptionCopierDelegate optionCopierDelegate)
    {
        if (optionCopierDelegate != null)
            return optionCopierDelegate.convertOptionId(s_optionId, t_tool);
        return doConvertOptionId(s_option, s_optionId, t_tool, s_tool);
    }

    private Object convertOptionValue(final IOption t_option, final IOption s_option, final String s_optionId, final Object value,
                                      final ITool t_tool, final ITool s_tool, final AOptionCopierDelegate optionCopierDelegate) throws BuildException
    {
        if (optionCopierDelegate != null)
            return optionCopierDelegate.convertOptionValue(s_optionId, value, t_tool, s_tool);
        return doConvertOptionValue(t_option, s_option, s_optionId, value, t_tool, s_tool);
    }

    protected String convertEnumeratedLiteral(final IOption t_option, final IOption s_option, final String s_optionId,
                                              final String literal, final ITool t_tool, final ITool s_tool,
                                              final AOptionCopierDelegate optionCopierDelegate)
    {
        if (optionCopierDelegate != null)
            return optionCopierDelegate.convertEnumeratedLiteral(s_optionId, literal, t_tool);
        return doConvertEnumeratedLiteral(t_option, s_option, s_optionId, literal, t_tool, s_tool);
    }

    /**
     * Default keeps the normalized source id, so the target must define an option with the same
     * super class id.
     */
    protected String doConvertOptionId(final IOption s_option, final String s_optionId, final ITool t_tool, final ITool s_tool)
    {
        return s_optionId;
    }

    /**
     * Default returns the source value unchanged.
     */
    protected Object doConvertOptionValue(final IOption t_option, final IOption s_option, final String s_optionId,
                                          final Object value, final ITool t_tool, final ITool s_tool) throws BuildException
    {
        return value;
    }

    /**
     * Default keeps the literal id unchanged.
     */
    protected String doConvertEnumeratedLiteral(final IOption t_option, final IOption s_option, final String s_optionId,
                                                final String literal, final ITool t_tool, final ITool s_tool)
    {
        return literal;
    }

    /**
     * Options explicitly set on the source tool are separated from the defaults found in its
     * canonicalized flags. Each rule is then evaluated: every condition must match, after which
     * each goal option on the target is set, unset or ignored, and the result is logged. Leftover
     * explicit settings are reported as not migrated, with debug reports on defaults and rules in
     * diagnostic modes. Always returns true, even after an exception, so callers never fall back
     * to plain copying once rules exist.
     */
    public final boolean migrateBuildOptions(final ITool t_tool,
                                             final ITool s_tool,
                                             final Map<String, ?> args,
                                             final Set<CommonProjectCorePlugin.OptionMigrationRule> migrationRules)
    {
        try
        {
            // store source tool's settings and defaults
            final Set<IOption> initialSourceToolSettings = new LinkedHashSet<>();
            final Set<IOption> migratedSourceToolSettings = new LinkedHashSet<>();
            final Map<IOption, List<ToolArgumentParser.Arg>> initialSourceToolDefaults_recognized = new LinkedHashMap<>();
            final Map<ToolArgumentParser.Arg, ToolArgumentParser.Arg> initialSourceToolDefaults_all = new LinkedHashMap<>();
            final Set<ToolArgumentParser.Arg> migratedSourceToolDefaults = new LinkedHashSet<>();
            final Map<CommonProjectCorePlugin.OptionMigrationRule, String> invalidMigrationRules = new LinkedHashMap<>();
            final BuildOptionMigrationDelegate delegate = new BuildOptionMigrationDelegate(t_tool);
            // A source tool whose parent is a resource configuration is file-scoped, and rules
            // apply to it only through explicit settings.
            final boolean isSourceToolFileScoped = s_tool.getParent() instanceof IResourceConfiguration;
            for (final IOption s_option : s_tool.getOptions())
                if (s_option.getOptionHolder() == s_tool) // do not consider inherited defaults
                    initialSourceToolSettings.add(s_option);
            // A canonicalized flag whose option is unknown, or not explicitly set, is treated as a
            // default. Each such Arg maps to itself, so a lookup with an equal parsed Arg returns
            // the stored one carrying the tool's actual value. Recognized defaults are also
            // grouped per option, because one option may appear as several flags.
            for (final ToolArgumentParser.Arg s_arg : getCanonicalizedToolSettings(s_tool))
            {
                // go with the explicitly set tool options over defaults
                final IOption s_option = s_arg.getOption();
                if (s_option == null || !initialSourceToolSettings.contains(s_option))
                {
                    initialSourceToolDefaults_all.put(s_arg, s_arg);
                    if (s_option != null)
                    {
                        List<ToolArgumentParser.Arg> s_args = initialSourceToolDefaults_recognized.get(s_option);
                        if (s_args == null)
                            initialSourceToolDefaults_recognized.put(s_option, s_args = new LinkedList<ToolArgumentParser.Arg>());
                        s_args.add(s_arg);
                    }
                }
            }

            // process migration rules
            for (final CommonProjectCorePlugin.OptionMigrationRule migrationRule : migrationRules)
            {
                // evaluate rule applicability (logically ANDing all rule conditions)
                boolean migrationRuleMatching = true;
                boolean migrationRuleHandled = false;
                boolean migrationRuleFailed = false;
                boolean anySourceToolSettingsMatch = false;
                final Set<ToolArgumentParser.Arg> ruleConditions = new LinkedHashSet<>();
                final Map<String, IOption> ruleGoals = new LinkedHashMap<>();
                // Clears the per-rule record of changed options, which the logging step uses to
                // decide whether the rule produced a note.
                delegate.setCurrentRule(migrationRule);

                // parse the rule's conditions using the source tool options
                if (migrationRule.sourceCommand.size() == 1 && "*".equals(migrationRule.sourceCommand.get(0)))
                {
                    // rule is applicable to source tool even without any explicitly matched options
                    migrationRuleMatching = true;
                }
                else
                    for (ToolArgumentParser.Arg s_arg : new ToolArgumentParser(migrationRule.sourceCommand, s_tool).parseAll())
                    {
                        // A flag with no option that is not among the defaults is unknown to the
                        // source tool. A known canonicalized flag then just fails the match, while
                        // any other flag marks the rule invalid.
                        final IOption s_option = s_arg.getOption();
                        if (s_option == null && !initialSourceToolDefaults_all.containsKey(s_arg))
                        {
                            if (KNOWN_CANONICALIZED_TOOL_FLAGS.contains(s_arg.getRawFlagString().toLowerCase(Locale.ENGLISH)))
                            {
                                migrationRuleMatching = false;
                                break;
                            }
                            invalidMigrationRules.put(migrationRule,
                                NLS.bind(CommonProjectCoreMessages.aConfigurationInitializer_msg_unrecognizedSourceToolFlag, s_arg.getRawFlagString()));
                            migrationRuleFailed = true;
                            break;
                        }
                        else if (!initialSourceToolSettings.contains(s_option) && !initialSourceToolDefaults_recognized.containsKey(s_option) &&
                            !initialSourceToolDefaults_all.containsKey(s_arg))
                        {
                            migrationRuleMatching = false;
                            break;
                        }
                        else
                        {
                            if (initialSourceToolSettings.contains(s_option))
                                anySourceToolSettingsMatch = true;
                            if (initialSourceToolDefaults_all.containsKey(s_arg))
                                s_arg = initialSourceToolDefaults_all.get(s_arg); // set default value
                            ruleConditions.add(s_arg);
                        }
                    }

                // for file-scoped source tools, the rule applies only if it matches an explicit source tool setting
                if (isSourceToolFileScoped && !anySourceToolSettingsMatch)
                    migrationRuleMatching = false;

                // parse rule's goals
                if (migrationRuleMatching && !migrationRuleFailed)
                {
                    // The prefix is stripped only for the lookup. The encoded tag stays the map
                    // key, so the goal loop below can still see "~" or "!". Unmapped tags map to
                    // null, clang-tidy tags are dropped from the goals, and any other unresolved
                    // tag marks the rule invalid.
                    for (final String t_encodedOptionTag : migrationRule.targetTags)
                    {
                        String t_optionTag = t_encodedOptionTag;
                        if (t_encodedOptionTag.startsWith("~") || t_encodedOptionTag.startsWith("!"))
                            // ~: ignore the target option
                            // !: unset the target option
                            t_optionTag = t_encodedOptionTag.substring(1);
                        final IOption t_option = CTIProjectCoreUtils.findOptionByTag(t_optionTag, t_tool);
                        if (t_option != null)
                            ruleGoals.put(t_encodedOptionTag, t_option);
                        else if (t_optionTag.equals(TAG__UNMAPPED_ERROR) || t_optionTag.equals(TAG__UNMAPPED_WARNING) ||
                            t_optionTag.equals(TAG__UNMAPPED_REMARK))
                            ruleGoals.put(t_encodedOptionTag, null); // used by logging below
                        else if (t_optionTag.startsWith("CLANG_TIDY_CHECKERS"))
                            // ignore tags specific to clang-tidy
                        {}
                        else
                        {
                            invalidMigrationRules.put(migrationRule,
                                NLS.bind(CommonProjectCoreMessages.aConfigurationInitializer_msg_unrecognizedTargetToolOptionTag, t_optionTag));
                            migrationRuleFailed = true;
                            break;
                        }
                    }

                    // resolve the rule's goals into corresponding target tool options, matching setting on option type
                    if (migrationRuleMatching && !migrationRuleFailed)
                    {
                        // handle two easy cases: 1 match in source, 1 match in target
                        if (ruleConditions.size() == 1 && ruleGoals.size() == 1)
                        {
                            final ToolArgumentParser.Arg ruleCondition = ruleConditions.iterator().next();
                            final IOption s_option = ruleCondition.getOption();
                            final IOption t_option = ruleGoals.values().iterator().next();
                            if (s_option != null && t_option != null)
                                if (s_option.getBasicValueType() == IOption.STRING &&
                                    (t_option.getBasicValueType() == IOption.STRING || t_option.getBasicValueType() == IOption.STRING_LIST))
                                {
                                    // handle STRING -> STRING/STRING_LIST
                                    if (initialSourceToolSettings.contains(s_option))
                                        delegate.migrate(t_option, s_option.getValue());
                                    else if (initialSourceToolDefaults_recognized.containsKey(s_option))
                                    {
                                        final List<ToolArgumentParser.Arg> s_args = initialSourceToolDefaults_recognized.get(s_option);
                                        if (s_args.size() != 1) // assume STRING_LIST option in source
                                        {
                                            final List<String> listValue = new LinkedList<>();
                                            for (final ToolArgumentParser.Arg s_arg : s_args)
                                                listValue.add(s_arg.getValue());
                                            delegate.migrate(t_option, listValue);
                                        }
                                        else
                                            delegate.migrate(t_option, s_args.get(0).getValue());
                                    }
                                    migrationRuleHandled = true;
                                }
                                else if (s_option.getBasicValueType() == IOption.STRING_LIST && t_option.getBasicValueType() == IOption.STRING_LIST)
                                {
                                    // handle STRING_LIST
                                    if (initialSourceToolSettings.contains(s_option))
                                        delegate.migrate(t_option, s_option.getValue());
                                    else if (initialSourceToolDefaults_recognized.containsKey(s_option))
                                    {
                                        final List<ToolArgumentParser.Arg> s_args = initialSourceToolDefaults_recognized.get(s_option);
                                        if (s_args.size() != 1) // assume STRING_LIST option in source
                                        {
                                            final List<String> listValue = new LinkedList<>();
                                            for (final ToolArgumentParser.Arg s_arg : s_args)
                                                listValue.add(s_arg.getValue());
                                            delegate.migrate(t_option, listValue);
                                        }
                                        else
                                            delegate.migrate(t_option, s_args.get(0).getValue());
                                    }
                                    migrationRuleHandled = true;
                                }
                        }

                        // General path: every condition must match the source's current value,
                        // where a condition with a null value matches any value. Then every goal
                        // is applied. A rule that fails or stops matching moves on to the next
                        // rule without logging.
                        if (!migrationRuleHandled)
                        {
                            // handle other possible matching cases

                            // evaluate matching of all source tool settings/default options
                            for (final ToolArgumentParser.Arg ruleCondition : ruleConditions)
                            {
                                final IOption s_option = ruleCondition.getOption();
                                if (initialSourceToolSettings.contains(s_option))
                                {
                                    switch (s_option.getBasicValueType())
                                    {
                                        case IOption.BOOLEAN:
                                            // An explicitly set BOOLEAN matches only when it is
                                            // true. A BOOLEAN that is present only as a default
                                            // always matches, in the defaults branch below.
                                            migrationRuleMatching = s_option.getBooleanValue();
                                            break;
                                        // For example, an explicitly set enumerated option with
                                        // value "x" matches a condition whose value is "x" or null
                                        // and fails any other.
                                        case IOption.ENUMERATED:
                                            migrationRuleMatching = s_option.getStringValue().equals(ruleCondition.getValue()) ||
                                                ruleCondition.getValue() == null;
                                            break;
                                        case IOption.STRING:
                                            migrationRuleMatching = s_option.getStringValue().equals(ruleCondition.getValue()) ||
                                                ruleCondition.getValue() == null;
                                            break;
                                        case IOption.STRING_LIST:
                                            migrationRuleMatching = ((List<String>) s_option.getValue()).contains(ruleCondition.getValue()) ||
                                                ruleCondition.getValue() == null;
                                            break;
                                        default:
                                            invalidMigrationRules.put(migrationRule, CommonProjectCoreMessages.aConfigurationInitializer_msg_incompatibleOptionTypes);
                                            migrationRuleFailed = true;
                                            break;
                                    }
                                }
                                else if (initialSourceToolDefaults_recognized.containsKey(s_option))
                                {
                                    // Several default flags for one option are treated as a list,
                                    // leaving the string value empty. A single flag is treated as
                                    // a string, leaving the list empty.
                                    final List<ToolArgumentParser.Arg> s_args = initialSourceToolDefaults_recognized.get(s_option);
                                    String s_stringValue = "";
                                    List<String> s_listValue = new LinkedList<String>();
                                    if (s_args.size() != 1) // assume STRING_LIST option in source
                                        for (final ToolArgumentParser.Arg s_arg : s_args)
                                            s_listValue.add(s_arg.getValue());
                                    else
                                        s_stringValue = s_args.get(0).getValue();

                                    switch (s_option.getBasicValueType())
                                    {
                                        // A boolean that appears only among default flags matches
                                        // regardless of the condition's value.
                                        case IOption.BOOLEAN:
                                            migrationRuleMatching = true;
                                            break;
                                        case IOption.ENUMERATED:
                                            migrationRuleMatching = s_stringValue.equals(ruleCondition.getValue()) ||
                                                ruleCondition.getValue() == null;
                                            break;
                                        case IOption.STRING:
                                            migrationRuleMatching = s_stringValue.equals(ruleCondition.getValue()) ||
                                                ruleCondition.getValue() == null;
                                            break;
                                        case IOption.STRING_LIST:
                                            migrationRuleMatching = s_listValue.contains(ruleCondition.getValue()) ||
                                                ruleCondition.getValue() == null;
                                            break;
                                        default:
                                            invalidMigrationRules.put(migrationRule, CommonProjectCoreMessages.aConfigurationInitializer_msg_incompatibleOptionTypes);
                                            migrationRuleFailed = true;
                                            break;
                                    }
                                }
                                else
                                    migrationRuleMatching = initialSourceToolDefaults_all.containsKey(ruleCondition);

                                // exit enclosing loop if matching is known to be false
                                if (!migrationRuleMatching || migrationRuleFailed)
                                    break;
                            }
                            if (!migrationRuleMatching || migrationRuleFailed)
                                continue; // check next rule

                            // migrate all target tool options
                            for (String t_encodedOptionTag : ruleGoals.keySet())
                            {
                                // Goals mapped to null, which are the unmapped tags, set nothing
                                // and fall straight through to the loop checks.
                                final IOption t_option = ruleGoals.get(t_encodedOptionTag);
                                String t_optionTag = t_encodedOptionTag;
                                // A "~" goal changes nothing and only records the rule as a no-op
                                // for debug reporting.
                                final boolean ignore = t_encodedOptionTag.startsWith("~");
                                if (ignore)
                                {
                                    delegate.noopRules.add(migrationRule);
                                    continue;
                                }
                                boolean unset = false;
                                if (t_encodedOptionTag.startsWith("!"))
                                {
                                    unset = true;
                                    t_optionTag = t_encodedOptionTag.substring(1);
                                }

                                // Setting a goal makes a boolean true, an enumerated option take
                                // the literal found by tag, and a string or list take the text
                                // after the tag's first dot. With the "!" prefix they become
                                // false, the default literal, an empty string or an empty list.
                                if (t_option != null)
                                    switch (t_option.getBasicValueType())
                                    {
                                        case IOption.BOOLEAN:
                                            delegate.migrate(t_option, !unset);
                                            break;
                                        case IOption.ENUMERATED:
                                            delegate.migrate(t_option, unset ? CTIProjectCoreUtils.findDefaultEnumeratedLiteralId(t_option, t_tool)
                                                : CTIProjectCoreUtils.findEnumeratedLiteralIdByTag(t_optionTag, t_option, t_tool));
                                            break;
                                        case IOption.STRING:
                                            // extractOptionValue returns the trimmed text after
                                            // the first dot, for example "abc" for a tag "X.abc",
                                            // or null when there is none.
                                            delegate.migrate(t_option, unset ? "" : extractOptionValue(t_optionTag));
                                            break;
                                        case IOption.STRING_LIST:
                                            delegate.migrate(t_option, unset ? Collections.emptyList() : extractOptionValue(t_optionTag));
                                            break;
                                        default:
                                            invalidMigrationRules.put(migrationRule, CommonProjectCoreMessages.aConfigurationInitializer_msg_incompatibleOptionTypes);
                                            migrationRuleFailed = true;
                                            break;
                                    }

                                // exit enclosing loop if matching is known to be false
                                if (!migrationRuleMatching || migrationRuleFailed)
                                    break;
                            }
                            if (!migrationRuleMatching || migrationRuleFailed)
                                continue; // check next rule

                            // Reached only after every condition matched and every goal was
                            // applied without an invalid type.
                            migrationRuleHandled = true;
                        }

                        // log migration result messages
                        if (migrationRuleHandled && !migrationRuleFailed)
                        {
                            // Explicit conditions are marked migrated so they are left out of the
                            // not-migrated warning. Default conditions are marked migrated for the
                            // debug report. Both kinds are added to the setting preview, but only
                            // defaults go into the default preview.
                            final StringBuilder sb_message = new StringBuilder();
                            final StringBuilder sb_sourceToolDefault = new StringBuilder();
                            final StringBuilder sb_sourceToolSetting = new StringBuilder();
                            final StringBuilder sb_targetToolSetting = new StringBuilder();

                            for (final ToolArgumentParser.Arg ruleCondition : ruleConditions)
                            {
                                final IOption s_option = ruleCondition.getOption();
                                if (initialSourceToolSettings.contains(s_option))
                                {
                                    sb_sourceToolSetting.append(CTIProjectCoreUtils.generateOptionPreviewString(s_tool, s_option) + ' ');
                                    migratedSourceToolSettings.add(s_option);
                                }
                                else if (initialSourceToolDefaults_recognized.containsKey(s_option))
                                {
                                    final List<ToolArgumentParser.Arg> s_args = initialSourceToolDefaults_recognized.get(s_option);
                                    for (final ToolArgumentParser.Arg s_arg : s_args)
                                    {
                                        sb_sourceToolDefault.append(s_arg.getPreviewString() + ' ');
                                        sb_sourceToolSetting.append(s_arg.getPreviewString() + ' ');
                                        migratedSourceToolDefaults.add(s_arg);
                                    }
                                }
                                else
                                {
                                    sb_sourceToolDefault.append(ruleCondition.getPreviewString() + ' ');
                                    sb_sourceToolSetting.append(ruleCondition.getPreviewString() + ' ');
                                    migratedSourceToolDefaults.add(ruleCondition);
                                }
                            }

                            ModelChangeLogger.EntryType entryType = ModelChangeLogger.EntryType.NOTE;
                            // A single unmapped goal produces a message at that tag's severity.
                            // Otherwise a note is logged only when the delegate really changed a
                            // target option, so a rule whose goals were all shadowed, ignored or
                            // no-ops logs nothing.
                            if (ruleGoals.size() == 1 && ruleGoals.keySet().iterator().next().equals(TAG__UNMAPPED_ERROR))
                            {
                                sb_message.append(NLS.bind(CommonProjectCoreMessages.aConfigurationInitializer_msg_settingUnmapped, sb_sourceToolSetting.toString().trim()));
                                entryType = ModelChangeLogger.EntryType.ERROR;
                            }
                            else if (ruleGoals.size() == 1 && ruleGoals.keySet().iterator().next().equals(TAG__UNMAPPED_WARNING))
                            {
                                sb_message.append(NLS.bind(CommonProjectCoreMessages.aConfigurationInitializer_msg_settingUnmapped, sb_sourceToolSetting.toString().trim()));
                                entryType = ModelChangeLogger.EntryType.WARNING;
                            }
                            else if (ruleGoals.size() == 1 && ruleGoals.keySet().iterator().next().equals(TAG__UNMAPPED_REMARK))
                            {
                                sb_message.append(NLS.bind(CommonProjectCoreMessages.aConfigurationInitializer_msg_settingUnmapped, sb_sourceToolSetting.toString().trim()));
                                entryType = ModelChangeLogger.EntryType.REMARK;
                            }
                            else if (!delegate.migratedOptionsForCurrentRule.isEmpty())
                            {

                                sb_targetToolSetting.append(CTIProjectCoreUtils.generateOptionPreviewString(t_tool,
                                    delegate.migratedOptionsForCurrentRule.toArray(new IOption[delegate.migratedOptionsForCurrentRule.size()])));
                                // Equal previews mean every condition came from defaults, giving
                                // the default-migrated message. Otherwise the short form is used
                                // only when both previews are under 50 characters, for example 30
                                // and 20, and the long form is used for 50 or more.
                                if (sb_sourceToolSetting.toString().equals(sb_sourceToolDefault.toString()))
                                    sb_message.append(
                                        NLS.bind(CommonProjectCoreMessages.aConfigurationInitializer_msg_defaultMigrated, sb_sourceToolSetting.toString().trim(),
                                            sb_targetToolSetting));
                                else if (sb_sourceToolSetting.length() < 50 && sb_targetToolSetting.length() < 50)
                                    sb_message.append(
                                        NLS.bind(CommonProjectCoreMessages.aConfigurationInitializer_msg_settingMigrated, sb_sourceToolSetting.toString().trim(),
                                            sb_targetToolSetting));
                                else
                                    sb_message.append(
                                        NLS.bind(CommonProjectCoreMessages.aConfigurationInitializer_msg_settingMigrated_long, sb_sourceToolSetting.toString().trim(),
                                            sb_targetToolSetting));
                            }

                            if (sb_message.length() != 0)
                            {
                                // Each of the rule's diagnostics is appended on its own
                                // tab-indented line below the message.
                                for (final String diagnostic : migrationRule.diagnostics)
                                    sb_message.append(MessageFormat.format("\n\t{0}", diagnostic));
                                logEntry(t_tool, sb_message.toString(), entryType);
                            }
                        }
                    }
                }
            }

            // handle any remaining, non-generic tool options
            doMigrateBuildOptions(t_tool, s_tool, args, migrationRules);

            // bucket the source tool options for reporting
            final Set<IOption> nonMigratedSourceToolSettings = new LinkedHashSet<>();
            nonMigratedSourceToolSettings.addAll(initialSourceToolSettings);
            nonMigratedSourceToolSettings.removeAll(migratedSourceToolSettings);

            if (!nonMigratedSourceToolSettings.isEmpty())
            {
                final StringBuilder sb = new StringBuilder();
                for (final IOption s_option : nonMigratedSourceToolSettings)
                {
                    final String optionCommand = CTIProjectCoreUtils.generateOptionPreviewString(s_tool, s_option);
                    if (!optionCommand.isEmpty())
                        sb.append(optionCommand + ' ');
                }
                final String settings = sb.toString().trim();

                if (!settings.isEmpty())
                    logWarning(t_tool, NLS.bind(CommonProjectCoreMessages.aConfigurationInitializer_msg_settingsNotMigrated, "\n\t\t" + settings));
            }

            // The following reports go to the debug log, and only in debug, development or test
            // mode. Unused defaults are not reported for file-scoped tools.
            if (!isSourceToolFileScoped && (CommonCorePlugin.inDebugMode() || CommonCorePlugin.inDevelopmentMode() || CommonCorePlugin.inTestMode()))
            {
                final Set<ToolArgumentParser.Arg> nonMigratedSourceToolDefaults = new LinkedHashSet<>();
                nonMigratedSourceToolDefaults.addAll(initialSourceToolDefaults_all.keySet());
                nonMigratedSourceToolDefaults.removeAll(migratedSourceToolDefaults);

                if (!nonMigratedSourceToolDefaults.isEmpty())
                {
                    StringBuilder sb = new StringBuilder();
                    for (final ToolArgumentParser.Arg s_arg : nonMigratedSourceToolDefaults)
                        sb.append(s_arg.getRawFlagString() + ' ');
                    logDebug(t_tool, NLS.bind(CommonProjectCoreMessages.aConfigurationInitializer_msg_defaultsNotMigrated, "\n\t\t" + sb));
                }
            }

            // report on shadowed rules
            if ((CommonCorePlugin.inDebugMode() || CommonCorePlugin.inDevelopmentMode() || CommonCorePlugin.inTestMode()) && !delegate.shadowedRules.isEmpty())
            {
                final StringBuilder sb = new StringBuilder();
                for (final CommonProjectCorePlugin.OptionMigrationRule rule : delegate.shadowedRules)
                    sb.append(MessageFormat.format("\n\t\t{0}", rule));
                logDebug(t_tool, NLS.bind(CommonProjectCoreMessages.aConfigurationInitializer_msg_migrationRulesShadowed, sb));
            }

            // report on no-op rules
            if ((CommonCorePlugin.inDebugMode() || CommonCorePlugin.inDevelopmentMode() || CommonCorePlugin.inTestMode()) && !delegate.noopRules.isEmpty())
            {
                final StringBuilder sb = new StringBuilder();
                for (final CommonProjectCorePlugin.OptionMigrationRule rule : delegate.noopRules)
                    sb.append(MessageFormat.format("\n\t\t{0}", rule));
                logDebug(t_tool, NLS.bind(CommonProjectCoreMessages.aConfigurationInitializer_msg_migrationRulesIgnored, sb));
            }

            if (CommonCorePlugin.inDebugMode() || CommonCorePlugin.inDevelopmentMode() || CommonCorePlugin.inTestMode())
                if (!invalidMigrationRules.isEmpty())
                {
                    final StringBuilder sb = new StringBuilder();
                    for (final Map.Entry<CommonProjectCorePlugin.OptionMigrationRule, String> e : invalidMigrationRules.entrySet())
                        sb.append(MessageFormat.format("\n\t\t{0}: {1}", e.getKey(), e.getValue()));
                    logDebug(t_tool, NLS.bind(CommonProjectCoreMessages.aConfigurationInitializer_msg_migrationRulesInvalid, sb));
                }
        }
        catch (final Exception e)
        {
            // Any exception is logged against the target tool, and processing of the remaining
            // rules and reports for this tool stops.
            logError(t_tool, e);
        }
        return true;
    }

    /**
     * Hook for tool-specific migration beyond the generic rules; by default it does nothing.
     */
    protected void doMigrateBuildOptions(final ITool t_tool,
                                         final ITool s_tool,
                                         final Map<String, ?> args,
                                         final Set<CommonProjectCorePlugin.OptionMigrationRule> migrationRules) throws Exception
    {
    }

    /**
     * Must return the source tool's complete flag set as parsed Args. Flags whose option is
     * explicitly set on the tool are ignored as defaults by migrateBuildOptions.
     */
    protected abstract List<ToolArgumentParser.Arg> getCanonicalizedToolSettings(final ITool tool) throws Exception;

    /**
     * Returns the last segment after numeric segments are stripped. For "a.b.c.d.e.f.g.123" the
     * tokens become [a, b, c, d, e.f, g, 123], then [a, b, c, d, e.f, g], giving "g".
     */
    protected static String extractOptionTag(final String id)
    {
        final List<String> tokens = splitString(stripNumericTags(id));
        return tokens.get(tokens.size() - 1);
    }

    protected static String extractOptionValue(final String optionTag)
    {
        if (optionTag == null)
            return null;
        // Only the first dot splits the tag. "X.a.b" gives "a.b", while "X", "X." and "X. " give
        // null.
        final int i_dot = optionTag.indexOf('.');
        if (i_dot != -1)
        {
            String value = optionTag.substring(i_dot + 1).trim();
            if (!value.isEmpty())
                return value;
        }
        return null;
    }

    /**
     * Replaces the version part of the joined fifth token, keeping the name before its first
     * underscore. For "a.b.c.d.tool_1.2.opt" the token "tool_1.2" becomes "tool" followed by the
     * suffix composed for the version. The token must therefore contain an underscore.
     */
    protected static String replaceOptionVersion(final String id, final Version version)
    {
        final List<String> tokens = splitString(id);
        final int versionedTokenIndex = getVersionedTokenIndex(tokens);
        if (versionedTokenIndex == -1)
            return id;

        final String token = tokens.get(versionedTokenIndex);
        final String tokenName = token.substring(0, token.indexOf('_'));

        tokens.set(versionedTokenIndex, tokenName + CTIProjectCoreUtils.composeVersionSuffix(version));
        return mergeTokens(tokens);
    }

    protected static String stripNumericTags( final String id )
    {
        final List<String> tokens = splitString(id);
        // Drops trailing segments that start with a digit, one at a time, and stops at the first
        // segment that does not. For example, "a.b.c.d.e.f.g.12.3" becomes "a.b.c.d.e.f.g".
        while (Character.isDigit(tokens.get(tokens.size() - 1).charAt(0)))
            tokens.remove(tokens.size() - 1);
        return mergeTokens(tokens);
    }

    protected static List<String> splitString(final String string)
    {
        // Segments at positions 4 and 5 are always joined back into one token with their dot, so a
        // versioned segment such as "tool_1.2" stays whole. Callers must pass ids with at least
        // six segments.
        final List<String> tokens = new ArrayList<>(Arrays.asList(string.split("\\.")));
        final int versionedTokenIndex = getVersionedTokenIndex(tokens);
        if (versionedTokenIndex != -1)
        {
             tokens.set(versionedTokenIndex, tokens.get(versionedTokenIndex) + '.' + tokens.get(versionedTokenIndex + 1));
             tokens.remove(versionedTokenIndex + 1);
        }
        return tokens;
    }

    /**
     * Static, so the helpers in this class always use this value even if a subclass declares a
     * method with the same signature.
     */
    protected static int getVersionedTokenIndex(final List<String> tokens)
    {
        return 4;
    }

    protected static String mergeTokens(final List<String> tokens)
    {
        StringBuffer buf = new StringBuffer();
        for (final String token : tokens)
            buf.append(token + '.');
        // Joins tokens with dots and drops the final trailing dot. An empty list yields an empty
        // string.
        return buf.length() == 0 ? buf.toString() : buf.substring(0, buf.length() - 1);
    }

    /**
     * Appends "__" plus the new tool chain name to the configuration name. If the name already
     * ends in "__" plus the current tool chain name, optionally followed by "(n)", that part is
     * replaced. For example, with current OLD and new NEW, "Debug" and "Debug__OLD(3)" both give
     * "Debug__NEW", and "Debug__NEW__OLD" gives "Debug__NEW".
     */
    public static String composeConfigurationNameForToolChain(final IConfiguration existingConfiguration, final ICommonTypes.ToolChain newToolChain)
    {
        final String configurationName = existingConfiguration.getName();

        String newNameBase = configurationName + "__" + newToolChain.name();
        final ICommonTypes.ToolChain currentToolChain = CTIProjectCoreUtils.getToolChain(existingConfiguration);
        final IProject project = existingConfiguration.getOwner().getProject();
        final Pattern pattern = Pattern.compile(MessageFormat.format("(.*)__\\Q{0}\\E(?:\\(\\d+\\))?", currentToolChain.name()));
        final Matcher matcher = pattern.matcher(configurationName);
        if (matcher.matches())
        {
            newNameBase = matcher.group(1);
            if (!newNameBase.endsWith("__" + newToolChain.name()))
                newNameBase += "__" + newToolChain.name();
        }

        int i = 1;
        String newName = newNameBase;
        // The counter is incremented before use, so the first name tried after a clash is
        // "Debug__NEW(2)", then "(3)", and so on, until no configuration in the project has that
        // name.
        while (CTIProjectCoreUtils.findBuildConfigurationByName(newName, project) != null)
            newName = newNameBase + '(' + ++i + ')';
        return newName;
    }

    /**
     * All log methods forward to the logger only while an initialization is running and drop the
     * message otherwise, so subclasses and delegates may call them at any time.
     */
    public void logError(final ITool tool, final Throwable t)
    {
        if (logger != null)
            logger.logError(tool, t);
    }

    public void logError(final ITool tool, final String msg)
    {
        if (logger != null)
            logger.logError(tool, msg);
    }

    public void logWarning(final ITool tool, String msg)
    {
        if (logger != null)
            logger.logWarning(tool, msg);
    }

    public void logRemark(final ITool tool, String msg)
    {
        if (logger != null)
            logger.logRemark(tool, msg);
    }

    public void logNote(final ITool tool, String msg)
    {
        if (logger != null)
            logger.logNote(tool, msg);
    }

    public void logDebug(final ITool tool, String msg)
    {
        if (logger != null)
            logger.logDebug(tool, msg);
    }

    public void logEntry(final ITool tool, String msg, final ModelChangeLogger.EntryType type)
    {
        if (logger != null)
            logger.logEntry(tool, msg, type);
    }

    public void logMessage(final ITool tool, String msg)
    {
        if (logger != null)
            logger.logMessage(tool, msg);
    }

    /**
     * Fetched again from the plugin at each call, for this configuration, so every phase loop sees
     * the plugin's current list.
     */
    private List<AConfigurationInitializerDelegate> getConfigurationInitializerDelegates()
    {
        return CommonProjectCorePlugin.getDefault().getConfigurationInitializerDelegates(configuration);
    }

    /**
     * Created once per migrateBuildOptions call and shared by all of its rules. It applies target
     * option values and keeps the rule bookkeeping used by the logging and debug reports.
     */
    private class BuildOptionMigrationDelegate
    {
        private final ITool targetTool;

        /**
         * Base ids of every target option set by any rule so far. It lets an earlier rule keep its
         * value when a later rule targets the same non-list option.
         */
        private final Set<String> allMigratedOptionBaseIDs = new HashSet<String>();

        public final Set<IOption> migratedOptionsForCurrentRule = new LinkedHashSet<IOption>();

        public final Set<CommonProjectCorePlugin.OptionMigrationRule> shadowedRules = new LinkedHashSet<CommonProjectCorePlugin.OptionMigrationRule>();

        public final Set<CommonProjectCorePlugin.OptionMigrationRule> noopRules = new LinkedHashSet<CommonProjectCorePlugin.OptionMigrationRule>();

        private CommonProjectCorePlugin.OptionMigrationRule currentRule;

        public BuildOptionMigrationDelegate(final ITool targetTool)
        {
            this.targetTool = targetTool;
        }

        public void setCurrentRule(final CommonProjectCorePlugin.OptionMigrationRule migrationRule)
        {
            this.currentRule = migrationRule;
            // The per-rule set must be cleared here, because the logging step reads it to decide
            // whether the current rule changed anything.
            migratedOptionsForCurrentRule.clear();
        }

        public void migrate(final IOption targetOption, final Object value) throws BuildException
        {
            // The first rule to set a non-list option wins. For example, if rule A sets a boolean
            // and rule B later targets the same base id, B is recorded as shadowed and the value
            // stays. String-list options may be set by every rule.
            if (!allMigratedOptionBaseIDs.contains(targetOption.getBaseId()) || targetOption.getBasicValueType() == IOption.STRING_LIST)
            {
                allMigratedOptionBaseIDs.add(targetOption.getBaseId());
                final IOption migratedTargetToolOption =
                    CTIProjectCoreUtils.setBuildOption(targetTool, targetOption, value);
                // Only an option held by the target tool itself counts as migrated. A null or
                // inherited result records the rule as a no-op instead.
                if (migratedTargetToolOption != null && migratedTargetToolOption.getOptionHolder() == targetTool) // ignore
                                                                                                                  // inherited
                                                                                                                  // options
                    migratedOptionsForCurrentRule.add(migratedTargetToolOption);
                else
                    noopRules.add(currentRule);
            }
            else
                shadowedRules.add(currentRule);
        }
    }

}
