/*
 * Drives AConfigurationInitializer against a managed-build model set up in start: TI, TICLANG and
 * GNU tool chains, each with a compiler tool, plus one delegate factory and option migration rules
 * from TI to the TICLANG compiler. The first test records the order of initializer hooks and
 * delegate callbacks for a new configuration and for one copied from an existing configuration,
 * then checks what the copy carried over. The second test migrates a TI configuration to TICLANG
 * by the rules and checks both the resulting option values and the entries written to the project
 * log. Both tests share the static steps list and tool chains filled in start.
 */
package com.ti.common.project.core.internal.initializer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.IProjectCoreDelegateFactory;
import com.ti.common.project.core.internal.options.ToolArgumentParser;
import com.ti.common.project.core.internal.settings.AConfigurationSettings;
import com.ti.common.project.core.internal.tools.IToolChainPropertyProvider;
import com.ti.common.project.core.products.ProductDiscoveryManager;
import com.ti.common.project.core.products.ProductReference;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import host.HostInterfaceFactory;
import host.IDEHost;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IAdditionalInput;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IFileInfo;
import org.eclipse.cdt.managedbuilder.core.IFolderInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Builder;
import org.eclipse.cdt.managedbuilder.internal.core.Option;
import org.eclipse.cdt.managedbuilder.internal.core.Tool;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Initialization of a configuration, new and from an existing one, and migration of build options between tool chains by rules. */
class AConfigurationInitializerTest {
    /**
     * Ids of the TI and TICLANG compiler tools; T is also the migration rules' targetTool, and
     * option ids are built from them, such as S + ".OPT_LEVEL.2".
     */
    static final String S = "x.y.z.tools.TI_20.2.compiler", T = "x.y.z.tools.TICLANG_3.2.compiler";

    /**
     * Filled by both the Initializer hooks and the Factory delegate, so one list shows how their
     * calls interleave; each test clears it before a run it checks.
     */
    static final List<String> steps = new ArrayList<String>();

    /**
     * Id of the GNU compiler; the copier delegate in the first test rewrites S-based option ids
     * into G-based ones.
     */
    static final String G = "x.gnu.compiler";

    /**
     * Created in start and shared by both tests; ti holds the S tool, ticlang the T tool and gnu
     * the G tool.
     */
    static ToolChain ti, ticlang, gnu;

    /** Records its steps; the device gives the compiler two defines. */
    static class Initializer extends AConfigurationInitializer {
        /**
         * Passes the configuration's managed build description to the base class, whose
         * configuration field the hooks then use.
         */
        Initializer(IConfiguration configuration) {
            super(ManagedBuildManager.getDescriptionForConfiguration(configuration));
        }

        @Override
        protected void doCollectInitializerArguments(IConfiguration s_configuration, Map<String, Object> args) {
            steps.add("collect");
        }

        @Override
        protected boolean doPreInitialize(Map<String, Object> args, IConfiguration s_configuration) {
            steps.add("pre");
            return true;
        }

        @Override
        protected void doInitializeConfiguration(Map<String, ?> args, IConfiguration s_configuration) {
            steps.add("configuration");
        }

        @Override
        protected void doInitializeDeviceSpecifiedBuildOptions(Map<String, ?> args) {
            // The device step gives the compiler the DEFINE values a and b; later copies merge
            // onto these, which is why each copied list ends in a, b.
            steps.add("device");
            set(configuration.getToolChain().getTools()[0], "DEFINE", new String[] { "a", "b" });
        }

        /**
         * Runs only for a new configuration; when copying from an existing one, d.copy appears in
         * its place in the step order.
         */
        @Override
        protected void doInitializeNewProjectBuildOptions(Map<String, ?> args) {
            steps.add("new");
        }

        @Override
        protected void doInitializeRemainingBuildOptions(Map<String, ?> args, IConfiguration s_configuration) {
            steps.add("remaining");
        }

        @Override
        protected void doPostInitialize(Map<String, ?> args, IConfiguration s_configuration) {
            steps.add("post");
        }

        /**
         * Supplies the tool's settings as parsed command-line arguments built from the preview
         * string of all its options, such as --opt_level=2 or --define=A, the forms the migration
         * log quotes.
         */
        @Override
        protected List<ToolArgumentParser.Arg> getCanonicalizedToolSettings(ITool tool) {
            return new ToolArgumentParser(CTIProjectCoreUtils.generateOptionPreviewString(tool, tool.getOptions()), tool).parseAll();
        }
    }

    /**
     * Contributed through the delegateFactories extension in start; it has no product discovery
     * participant and hands out a fresh recording delegate for each configuration.
     */
    public static class Factory implements IProjectCoreDelegateFactory {
        @Override
        public ProductDiscoveryManager.IParticipant getProductDiscoveryParticipant() {
            return null;
        }

        @Override
        public AConfigurationInitializerDelegate getConfigurationInitializerDelegate(IConfiguration configuration) {
            return new AConfigurationInitializerDelegate() {
                @Override
                public void collectInitializerArguments(IConfiguration s_configuration, Map<String, Object> args) {
                    steps.add("d.collect");
                }

                @Override
                public boolean preInitialize(IConfiguration cfg, IConfiguration s_cfg, Map<String, Object> args, AConfigurationInitializer i) {
                    steps.add("d.pre");
                    return true;
                }

                @Override
                public void initializeConfiguration(IConfiguration cfg, IConfiguration s_cfg, Map<String, ?> args, AConfigurationInitializer i) {
                    steps.add("d.configuration");
                }

                @Override
                public void initializeBuildOptions(IConfiguration cfg, IConfiguration s_cfg, Map<String, ?> args, AConfigurationInitializer i) {
                    steps.add("d.options");
                }

                @Override
                public void copyBuildOptions(IConfiguration cfg, IConfiguration s_cfg, Map<String, ?> args, AConfigurationInitializer i) {
                    steps.add("d.copy");
                }

                @Override
                public void postInitialize(IConfiguration cfg, IConfiguration s_cfg, Map<String, ?> args, AConfigurationInitializer i) {
                    steps.add("d.post");
                }
            };
        }
    }

    /**
     * Properties registered per tool chain id in start; only the tool version differs between TI
     * and TICLANG, and the output type executable is what the copied Release configuration
     * reports.
     */
    static IToolChainPropertyProvider properties(String toolVersion) {
        return new IToolChainPropertyProvider() {
            public OutputTypeReference getOutputType() { return new OutputTypeReference("executable"); }
            public String getDeviceFamily() { return "family"; }
            public String getDeviceVariant() { return null; }
            public String getDeviceId() { return null; }
            public String getDevicePartNumber() { return null; }
            public boolean isRealDevice() { return true; }
            public String getEndianness() { return "little"; }
            public Version getToolVersion() { return Version.parse(toolVersion); }
            public String getOutputFormat() { return "elf"; }
        };
    }

    /**
     * The option id is the tool id, '.', then the tag; enumValues come in pairs of id suffix and
     * command, so "2", "--opt_level=2" adds value S.OPT_LEVEL.2 with that command. An odd count
     * would fail on the missing command.
     */
    static Option option(Tool tool, String tag, int type, String command, Object defaultValue, String... enumValues) {
        Option option = new Option(tool, tool.getId() + '.' + tag, tag, type, command, defaultValue);
        for (int i = 0; i < enumValues.length; i += 2)
            option.addEnumeratedValue(option.getId() + '.' + enumValues[i], enumValues[i + 1]);
        return option;
    }

    /**
     * Looks an option up by its tag on the given tool, which can also be a folder's tool.
     */
    static IOption option(ITool tool, String tag) {
        return CTIProjectCoreUtils.findOptionByTag(tag, tool);
    }

    /**
     * String arrays are turned into Lists before setting; any failure is rethrown unchecked, so
     * the device hook and the tests need no throws clause for it.
     */
    static void set(ITool tool, String tag, Object value) {
        try {
            CTIProjectCoreUtils.setBuildOption(tool, option(tool, tag), value instanceof String[] ? Arrays.asList((String[]) value) : value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The compiler is the first tool of the configuration's tool chain.
     */
    static ITool compiler(IConfiguration configuration) {
        return configuration.getToolChain().getTools()[0];
    }

    /**
     * The workspace and install areas go under the JUnit temporary directory, and all system
     * properties are set before the tool chains and the host are created.
     */
    @BeforeAll
    static void start(@TempDir java.nio.file.Path tmp) throws Exception {
        System.setProperty("osgi.instance.area", tmp.resolve("ws").toString());
        System.setProperty("osgi.install.area", tmp.resolve("install").toString());
        System.setProperty("com.ti.common.core.testMode", "true");
        ti = new ToolChain("x.y.z.toolchain.TI", "TI");
        ticlang = new ToolChain("x.y.z.toolchain.TICLANG", "TICLANG");
        // Each chain's properties carry its own tool version, TI_20.2.0 or TICLANG_3.2.0.
        HostInterfaceFactory.setToolChainProperties(ti.getId(), properties("TI_20.2.0"));
        HostInterfaceFactory.setToolChainProperties(ticlang.getId(), properties("TICLANG_3.2.0"));
        // S and T share base as superclass, while the GNU tool has none, so the GNU copy in the
        // first test crosses to another base.
        Tool base = new Tool(null, null, "x.base.compiler", "Compiler", true);
        Tool s = new Tool(ti, base, S, "TI compiler", true);
        option(s, "OPT_LEVEL", IOption.ENUMERATED, "--opt_level", S + ".OPT_LEVEL.0", "0", "--opt_level=0", "2", "--opt_level=2");
        // PREINCLUDE is a single string on TI but a string list on TICLANG, hence the migrated
        // value List.of("cfg.h").
        option(s, "PREINCLUDE", IOption.STRING, "--preinclude=", null);
        option(s, "SYMDEBUG_NONE", IOption.BOOLEAN, "--symdebug:none", false);
        option(s, "VERBOSE", IOption.BOOLEAN, "--verbose", false);
        option(s, "MISRA", IOption.BOOLEAN, "--check_misra", false);
        option(s, "DEFINE", IOption.STRING_LIST, "--define=", null);
        Tool t = new Tool(ticlang, base, T, "TICLANG compiler", true);
        option(t, "OPT_LEVEL", IOption.ENUMERATED, "-O", T + ".OPT_LEVEL.0", "0", "-O0", "2", "-O2");
        // DEBUG defaults to true, so the effect of the !DEBUG rule shows as false.
        option(t, "DEBUG", IOption.BOOLEAN, "-g", true);
        option(t, "PREINCLUDE", IOption.STRING_LIST, "-include ", null);
        option(t, "VERBOSE", IOption.BOOLEAN, "-v", false);
        option(t, "DEFINE", IOption.STRING_LIST, "-D", null);
        gnu = new ToolChain("x.y.z.toolchain.GNU", "GNU");
        Tool g = new Tool(gnu, null, G, "GNU compiler", true);
        option(g, "DEFINE", IOption.STRING_LIST, "-D", null);
        for (ITool tool : new ITool[] { base, s, t, g })
            ManagedBuildManager.addExtensionTool(tool);

        // Rules from the TI tool chain to the T compiler: the second --opt_level=2 rule is
        // shadowed by the first, !DEBUG yields false, ~VERBOSE does nothing and UNMAPPED_WARNING
        // carries a diagnostic text. --no_such_flag matches no TI flag and is invalid; the second
        // test checks each case in the log.
        IDEHost.start("<plugin><extension point=\"com.ti.common.project.core.delegateFactories\">"
            + "<factory class=\"" + Factory.class.getName() + "\"/></extension>"
            + "<extension point=\"com.ti.common.project.core.optionMigrationRules\">"
            + "<rules targetTool=\"" + T + "\" sourceToolChain=\"TI\">"
            + "<rule source=\"--opt_level=2\" target=\"OPT_LEVEL.2\"/>"
            + "<rule source=\"--opt_level=2\" target=\"OPT_LEVEL.0\"/>"
            + "<rule source=\"--preinclude=\" target=\"PREINCLUDE\"/>"
            + "<rule source=\"--symdebug:none\" target=\"!DEBUG\"/>"
            + "<rule source=\"--verbose\" target=\"~VERBOSE\"/>"
            + "<rule source=\"--check_misra\" target=\"UNMAPPED_WARNING\"><diagnostic text=\"Use the static analyzer.\"/></rule>"
            + "<rule source=\"--no_such_flag\" target=\"DEBUG\"/>"
            + "</rules></extension></plugin>");
    }

    @Test
    void initializesNewAndFromExistingConfiguration() throws Exception {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("copy");
        IConfiguration debug = ManagedBuildManager.createConfiguration(project, ti, "Debug");
        ProductReference p1 = new ProductReference("x.product.a", Version.parse("1.0.0"));
        ProductReference p2 = new ProductReference("x.product.b", Version.parse("2.0.0"));
        // The arguments follow the order of the property getters: output type, family, variant,
        // id, part number, real device, endianness, tool version and format.
        Map<String, Object> args = CTIInitializerCommand.createArguments(new OutputTypeReference("library"), "family", null, null, null,
            true, "little", Version.parse("TI_20.2.0"), "elf");
        args.put(CTIInitializerCommand.ARG__PRODUCTS, Set.of(p1));
        steps.clear();
        // A new configuration has no source, so neither collect step runs; each delegate callback
        // follows its initializer hook, and d.options comes after the remaining options.
        new Initializer(debug).initialize(args);
        assertEquals(List.of("pre", "d.pre", "configuration", "d.configuration", "device", "new", "remaining", "d.options", "post", "d.post"), steps);
        assertTrue(debug.isDirty());

        // the source: options on the compiler and on a folder, a custom build step on a file
        ITool source = compiler(debug);
        set(source, "DEFINE", new String[] { "c", "a" });
        set(source, "PREINCLUDE", "cfg.h");
        source.setCommandLinePattern("${COMMAND} ${FLAGS} ${INPUTS}");
        debug.setArtifactName("app");
        ((Builder) debug.getEditableBuilder()).setCommand("gmake -k");
        set(debug.createFolderInfo(new Path("src")).getTools()[0], "DEFINE", new String[] { "x", "c" });
        IFileInfo file = debug.createFileInfo(new Path("src/gen.txt"));
        file.setRcbsApplicability(IResourceConfiguration.KIND_APPLY_RCBS_TOOL_AS_OVERRIDE);
        ITool rcbs = file.createTool(null, "x.rcbs", "Generate", false);
        rcbs.setCustomBuildStep(true);
        rcbs.setToolCommand("gen ${INPUTS}");
        // The two paths separated by ';' become one additional dependency, which the copy must
        // return as two entries.
        rcbs.createInputType(null, "x.rcbs.in", "In", false).createAdditionalInput("a.txt;b.txt").setKind(IAdditionalInput.KIND_ADDITIONAL_DEPENDENCY);
        // The output names are likewise split at ';' into gen.c and gen.h.
        rcbs.createOutputType(null, "x.rcbs.out", "Out", false).setOutputNames("gen.c;gen.h");
        IProject other = ResourcesPlugin.getWorkspace().getRoot().getProject("other");
        AConfigurationSettings.ConfigurationReference reference = new AConfigurationSettings.ConfigurationReference("other.debug");
        // A project dependency on configuration other.debug; the copy must hold the same reference
        // object.
        CTIProjectCoreUtils.setDependencies(Map.of(other, reference), debug);

        IConfiguration release = ManagedBuildManager.createConfiguration(project, ti, "Release");
        steps.clear();
        // The second product together with ARG__APPEND_SETTINGS true; the copy ends up with p1
        // from the source followed by p2.
        args = new HashMap<String, Object>(Map.of(CTIInitializerCommand.ARG__PRODUCTS, Set.of(p2), CTIInitializerCommand.ARG__APPEND_SETTINGS, true));
        // Returns true here, while the second test shows it returning false once migration warns;
        // the collect steps run first, and d.copy takes the place of the new-project step.
        assertTrue(new Initializer(release).initializeFromExisting(debug, true, args));
        assertEquals(List.of("collect", "d.collect", "pre", "d.pre", "configuration", "d.configuration", "device", "d.copy", "remaining",
            "d.options", "post", "d.post"), steps);

        ITool target = compiler(release);
        // The device step set a, b; the copy puts the source's c, a first and keeps b, the one
        // value not already present.
        assertEquals(List.of("c", "a", "b"), option(target, "DEFINE").getValue());
        assertEquals("cfg.h", option(target, "PREINCLUDE").getValue());
        assertEquals("${COMMAND} ${FLAGS} ${INPUTS}", target.getCommandLinePattern());
        assertEquals("app", release.getArtifactName());
        assertEquals("gmake -k", ((Builder) release.getBuilder()).getCommand());
        ITool folderTool = ((IFolderInfo) release.getResourceInfo(new Path("src"), true)).getTools()[0];
        // The folder's own x, c come first, followed by a, b.
        assertEquals(List.of("x", "c", "a", "b"), option(folderTool, "DEFINE").getValue());
        IFileInfo targetFile = (IFileInfo) release.getResourceInfo(new Path("src/gen.txt"), true);
        assertEquals(IResourceConfiguration.KIND_APPLY_RCBS_TOOL_AS_OVERRIDE, targetFile.getRcbsApplicability());
        ITool targetRcbs = Arrays.stream(targetFile.getTools()).filter(ITool::getCustomBuildStep).findFirst().get();
        assertEquals("gen ${INPUTS}", targetRcbs.getToolCommand());
        IAdditionalInput input = targetRcbs.getInputTypes()[0].getAdditionalInputs()[0];
        assertArrayEquals(new String[] { "a.txt", "b.txt" }, input.getPaths());
        assertEquals(IAdditionalInput.KIND_ADDITIONAL_DEPENDENCY, input.getKind());
        assertArrayEquals(new String[] { "gen.c", "gen.h" }, targetRcbs.getOutputTypes()[0].getOutputNames());

        AConfigurationSettings settings = CTIProjectCoreUtils.getConfigurationSettings(release);
        // Debug was initialized with library in its arguments, yet the copy reports executable.
        assertEquals(new OutputTypeReference("executable"), settings.getOutputType()); // from the source tool chain's properties
        // The own products of the source, p1, followed by the argument's p2, in that order.
        assertEquals(List.of(p1, p2), new ArrayList<ProductReference>(settings.getOwnProducts(false)));
        assertSame(reference, CTIProjectCoreUtils.getDependencies(release).get(other));

        // the folder options also reach a target tool of another base
        IConfiguration gnuDebug = ManagedBuildManager.createConfiguration(project, gnu, "GNU");
        IFolderInfo folder = gnuDebug.createFolderInfo(new Path("src"));
        // Copies from the TI compiler to the GNU compiler; the delegate renames S-based option ids
        // so each one finds its G counterpart.
        new Initializer(gnuDebug).copyBuildOptions(compiler(gnuDebug), source, new HashMap<String, Object>(), new AOptionCopierDelegate() {
            @Override
            public String convertOptionId(String s_optionId, ITool t_tool) {
                return s_optionId.replace(S, G);
            }
        });
        // x and c come from the source folder and a from the source compiler's c, a, with c not
        // repeated.
        assertEquals(List.of("x", "c", "a"), option(folder.getTools()[0], "DEFINE").getValue());
    }

    @Test
    void migratesBuildOptionsByRules() throws Exception {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("migrate");
        IConfiguration debug = ManagedBuildManager.createConfiguration(project, ti, "Debug");
        ITool source = compiler(debug);
        set(source, "OPT_LEVEL", S + ".OPT_LEVEL.2");
        set(source, "PREINCLUDE", "cfg.h");
        set(source, "SYMDEBUG_NONE", true);
        set(source, "VERBOSE", true);
        set(source, "MISRA", true);
        set(source, "DEFINE", new String[] { "A" });

        // The target chain's name follows a double underscore: Debug becomes Debug__TICLANG.
        String name = AConfigurationInitializer.composeConfigurationNameForToolChain(debug, ICommonTypes.ToolChain.TICLANG);
        assertEquals("Debug__TICLANG", name);
        IConfiguration migrated = ManagedBuildManager.createConfiguration(project, ticlang, name);
        IConfiguration earlier = ManagedBuildManager.createConfiguration(project, ti, "Debug__TI(2)");
        // An existing __TI suffix is replaced and the (2) counter is kept.
        assertEquals("Debug__TICLANG(2)", AConfigurationInitializer.composeConfigurationNameForToolChain(earlier, ICommonTypes.ToolChain.TICLANG));

        // Only the target tool version is passed; TICLANG_3.2.0 matches the properties of the
        // ticlang chain.
        Map<String, Object> args = new HashMap<String, Object>(Map.of(CTIInitializerCommand.ARG__TOOL_VERSION, Version.parse("TICLANG_3.2.0")));
        // the unmapped setting and the setting without a rule are warnings
        assertFalse(new Initializer(migrated).initializeFromExisting(debug, true, args));

        ITool target = compiler(migrated);
        // The first --opt_level=2 rule wins, and the later one pointing at OPT_LEVEL.0 is only
        // logged as shadowed.
        assertEquals(T + ".OPT_LEVEL.2", option(target, "OPT_LEVEL").getValue()); // not the shadowed rule's value
        assertEquals(List.of("cfg.h"), option(target, "PREINCLUDE").getValue());
        assertEquals(false, option(target, "DEBUG").getValue());
        // The ~VERBOSE rule did nothing, so VERBOSE was never set on the tool itself and its
        // option still belongs to another holder.
        assertNotSame(target, option(target, "VERBOSE").getOptionHolder());
        // --define=A had no rule and was not migrated, which leaves only the device step's a, b.
        assertEquals(List.of("a", "b"), option(target, "DEFINE").getValue());

        // Migration writes its report to project.log in the project's location.
        String log = Files.readString(project.getLocation().append("project.log").toFile().toPath());
        for (String entry : new String[] {
            "!CONFIGURATION: 'Debug__TICLANG' (",
            "\t!TOOL: 'TICLANG compiler' (" + target.getId() + ")",
            "\t\t!NOTE: The setting \"--opt_level=2\" was migrated as \"-O2\".",
            "\t\t!NOTE: The setting \"--preinclude=cfg.h\" was migrated as \"-include cfg.h\".",
            "\t\t!NOTE: The setting \"--symdebug:none\" was migrated as \"\".",
            "\t\t!WARNING: The setting \"--check_misra\" has no equivalent and was not migrated.\n\t\t\tUse the static analyzer.",
            "\t\t!WARNING: These settings were not migrated:\n\t\t\t\t--define=A",
            "\t\t!DEBUG: These migration rules were shadowed by earlier ones:\n\t\t\t\t--opt_level=2 -> OPT_LEVEL.0",
            "\t\t!DEBUG: These migration rules did nothing:\n\t\t\t\t--verbose -> ~VERBOSE",
            "\t\t!DEBUG: These migration rules are invalid:\n\t\t\t\t--no_such_flag -> DEBUG: Unrecognized source tool flag: --no_such_flag" })
            assertTrue(log.contains(entry), entry + " in\n" + log);
        // Splitting at a newline, two tabs and '!' counts the entries at tool depth: three notes,
        // two warnings and three debug entries make 8, while the CONFIGURATION and TOOL lines have
        // fewer tabs and are not counted.
        assertEquals(8, log.split("\n\t\t!").length - 1, log); // no other entries
    }
}
