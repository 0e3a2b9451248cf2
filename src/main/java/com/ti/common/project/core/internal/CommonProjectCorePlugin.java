/*
 * Plug-in activator that keeps the running instance in a static field between start and stop, and
 * reads the contributions to its extension points lazily, caching each result in an instance field
 * under the instance lock. Delegate factories are created from the delegateFactories
 * contributions, the single interface factory from the first interfaceFactory contribution that
 * instantiates, and getConfigurationInitializerDelegates asks each factory for a delegate. Option
 * migration rules are grouped by target tool and source tool chain, and option tags map
 * command-line text to tags, cached per tool id. The static log helpers go through getDefault, so
 * they need the plug-in started.
 */
package com.ti.common.project.core.internal;

import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.internal.initializer.AConfigurationInitializerDelegate;
import com.ti.common.project.core.internal.options.ToolArgumentParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The plug-in's start class: the shared instance, its log, and the contributions made to its
 * extension points.
 */
public class CommonProjectCorePlugin extends Plugin {
    /**
     * Also the namespace under which getContributions looks up the extension points, and the
     * plugin id put on every status.
     */
    public static final String PLUGIN_ID = "com.ti.common.project.core"; //$NON-NLS-1$

    private static final String EXTPT__INTERFACE_FACTORY = "interfaceFactory"; //$NON-NLS-1$

    private static final String EXTPT__DELEGATE_FACTORIES = "delegateFactories"; //$NON-NLS-1$

    private static final String ATTR__CLASS = "class"; //$NON-NLS-1$

    /**
     * Set in start and cleared in stop; outside that window getDefault answers null.
     */
    private static CommonProjectCorePlugin plugin;

    /**
     * Null until the first getDelegateFactories call, then the same list for the life of the
     * instance, so contributions added later are not seen.
     */
    private List<IProjectCoreDelegateFactory> delegateFactories;

    private IProjectCoreInterfaceFactory interfaceFactory;

    @Override
    public void start(BundleContext context) throws Exception {
        // The bundle is started before the instance becomes reachable through getDefault.
        super.start(context);
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Cleared first, so getDefault answers null while the bundle shuts down.
        plugin = null;
        super.stop(context);
    }

    public static CommonProjectCorePlugin getDefault() {
        return plugin;
    }

    public static IStatus createStatus(int severity, int code, String message, Throwable e) {
        return new Status(severity, PLUGIN_ID, code, message, e);
    }

    public static void log(Throwable e) {
        // Uses the throwable's own message as the log message, so e must not be null.
        log(e.getMessage(), e);
    }

    public static void log(String message, Throwable e) {
        // Always logged as ERROR with code 0; getDefault must be non-null here, so this only works
        // while the plug-in is started.
        getDefault().getLog().log(createStatus(IStatus.ERROR, 0, message, e));
    }

    public synchronized List<IProjectCoreDelegateFactory> getDelegateFactories() {
        // A contribution whose class cannot be created is logged and left out, so the list can be
        // shorter than the contributions or empty.
        if (delegateFactories == null) {
            delegateFactories = new ArrayList<IProjectCoreDelegateFactory>();
            for (IConfigurationElement element : getContributions(EXTPT__DELEGATE_FACTORIES)) {
                try {
                    // createExecutableExtension instantiates the class named by the class
                    // attribute; the cast requires that class to implement the factory interface.
                    delegateFactories.add((IProjectCoreDelegateFactory) element.createExecutableExtension(ATTR__CLASS));
                } catch (CoreException e) {
                    log(e);
                }
            }
        }
        return delegateFactories;
    }

    public synchronized IProjectCoreInterfaceFactory getProjectCoreInterfaceFactory() {
        if (interfaceFactory == null) {
            // The first contribution that instantiates wins and the rest are ignored; if none
            // does, the field stays null and the lookup is repeated on the next call.
            for (IConfigurationElement element : getContributions(EXTPT__INTERFACE_FACTORY)) {
                try {
                    interfaceFactory = (IProjectCoreInterfaceFactory) element.createExecutableExtension(ATTR__CLASS);
                    break;
                } catch (CoreException e) {
                    log(e);
                }
            }
        }
        return interfaceFactory;
    }

    /**
     * The result keeps contribution order and drops the factories that answer null for this
     * configuration.
     */
    public List<AConfigurationInitializerDelegate> getConfigurationInitializerDelegates(IConfiguration configuration) {
        List<AConfigurationInitializerDelegate> delegates = new ArrayList<AConfigurationInitializerDelegate>();
        for (IProjectCoreDelegateFactory factory : getDelegateFactories()) {
            AConfigurationInitializerDelegate delegate = factory.getConfigurationInitializerDelegate(configuration);
            if (delegate != null) {
                delegates.add(delegate);
            }
        }
        return delegates;
    }

    private static IConfigurationElement[] getContributions(String extensionPointId) {
        return Platform.getExtensionRegistry().getConfigurationElementsFor(PLUGIN_ID, extensionPointId);
    }

    private static final String EXTPT__OPTION_MIGRATION_RULES = "optionMigrationRules"; //$NON-NLS-1$

    private Map<String, Set<OptionMigrationRule>> optionMigrationRules;

    /**
     * @return the rules contributed through <code>optionMigrationRules</code> for the target tool
     *         and the source tool chain, in contribution order; null when there are none
     */
    public synchronized Set<OptionMigrationRule> getOptionMigrationRules(String targetToolId, ICommonTypes.ToolChain sourceToolChain) {
        if (optionMigrationRules == null) {
            optionMigrationRules = new HashMap<String, Set<OptionMigrationRule>>();
            for (IConfigurationElement rules : getContributions(EXTPT__OPTION_MIGRATION_RULES)) {
                // The key joins the target tool id and the source tool chain name with a colon: a
                // tool T and chain C give "T:C"; a missing attribute puts the text null into the
                // key.
                String key = rules.getAttribute("targetTool") + ':' + rules.getAttribute("sourceToolChain"); //$NON-NLS-1$ //$NON-NLS-2$
                for (IConfigurationElement rule : rules.getChildren("rule")) { //$NON-NLS-1$
                    // Contributions with the same key merge into one set; the set is created on
                    // the first rule, so a contribution without rules adds no key.
                    Set<OptionMigrationRule> set = optionMigrationRules.get(key);
                    if (set == null) {
                        optionMigrationRules.put(key, set = new LinkedHashSet<OptionMigrationRule>());
                    }
                    // OptionMigrationRule does not override equals, so the set keeps every rule,
                    // identical ones included, in contribution order.
                    set.add(new OptionMigrationRule(rule));
                }
            }
        }
        // Checked after the cache is built, so a null chain still loads the rules once.
        if (sourceToolChain == null) {
            return null;
        }
        // The key must have the format built above; name() gives the tool chain's constant name.
        return optionMigrationRules.get(targetToolId + ':' + sourceToolChain.name());
    }

    /**
     * One <code>rule</code> of an <code>optionMigrationRules</code> contribution: the source
     * tool's command-line arguments that it matches (<code>*</code> alone matches any source
     * tool), the tags of the target tool's options that it sets (<code>!</code> unsets,
     * <code>~</code> ignores), and the diagnostics logged with it.
     */
    public static final class OptionMigrationRule {
        public final List<String> sourceCommand;

        public final List<String> targetTags;

        public final List<String> diagnostics;

        OptionMigrationRule(IConfigurationElement rule) {
            // The source attribute, split into arguments by ToolArgumentParser.preParseLine.
            sourceCommand = ToolArgumentParser.preParseLine(rule.getAttribute("source")); //$NON-NLS-1$
            targetTags = new ArrayList<String>();
            // The target attribute must be present; after trim, a blank value splits into a single
            // empty string, which the check below drops, so "  " adds no tag.
            for (String tag : rule.getAttribute("target").trim().split("\\s+")) { //$NON-NLS-1$ //$NON-NLS-2$
                if (!tag.isEmpty()) {
                    targetTags.add(tag);
                }
            }
            diagnostics = new ArrayList<String>();
            for (IConfigurationElement diagnostic : rule.getChildren("diagnostic")) { //$NON-NLS-1$
                // Keeps the text attribute of each diagnostic child in order; a child without text
                // adds null.
                diagnostics.add(diagnostic.getAttribute("text")); //$NON-NLS-1$
            }
        }

        @Override
        public String toString() {
            // Source "-O2" and target "OPT_LEVEL.2" print as "-O2 -> OPT_LEVEL.2".
            return String.join(" ", sourceCommand) + " -> " + String.join(" ", targetTags); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }

    /**
     * Per tool id, the map from command text to tag built by collectOptionTags; filled one tool at
     * a time, on demand.
     */
    private Map<String, Map<String, String>> optionTags;

    /**
     * @return the tag of the extension tool's option whose command is the alias, or of the
     *         enumerated value whose enum command is the alias (<code>OPT_LEVEL</code>,
     *         <code>OPT_LEVEL.2</code>); null when none
     */
    public synchronized String getOptionTag(String toolId, String alias) {
        if (optionTags == null) {
            optionTags = new HashMap<String, Map<String, String>>();
        }
        Map<String, String> tags = optionTags.get(toolId);
        if (tags == null) {
            // An unknown tool id caches an empty map, so it is not looked up again.
            optionTags.put(toolId, tags = collectOptionTags(ManagedBuildManager.getExtensionTool(toolId)));
        }
        return tags.get(alias);
    }

    private static Map<String, String> collectOptionTags(ITool tool) {
        Map<String, String> tags = new HashMap<String, String>();
        if (tool == null) {
            return tags;
        }
        for (IOption option : tool.getOptions()) {
            String optionId = option.getId();
            // The tag is the last dot-separated segment of the option id: a.b.OPT_LEVEL gives
            // OPT_LEVEL.
            String tag = optionId.substring(optionId.lastIndexOf('.') + 1);
            String command = option.getCommand();
            if (command != null && !command.isEmpty()) {
                // When two options share a command, the first in getOptions order keeps it.
                tags.putIfAbsent(command, tag);
            }
            try {
                if (option.getValueType() == IOption.ENUMERATED) {
                    for (String valueId : option.getApplicableValues()) {
                        String enumCommand = option.getEnumCommand(valueId);
                        if (enumCommand != null && !enumCommand.isEmpty()) {
                            // A value id that starts with the option id and a dot keeps the rest:
                            // option a.b.OPT_LEVEL with value a.b.OPT_LEVEL.2 gives 2, so tag
                            // OPT_LEVEL.2; otherwise its last segment is used.
                            String value = valueId.startsWith(optionId + '.') ? valueId.substring(optionId.length() + 1)
                                : valueId.substring(valueId.lastIndexOf('.') + 1);
                            tags.putIfAbsent(enumCommand, tag + '.' + value);
                        }
                    }
                }
            } catch (BuildException e) {
                // A failure while reading one option's values skips its remaining enum commands,
                // but the other options are still collected.
                log(e);
            }
        }
        return tags;
    }
}
