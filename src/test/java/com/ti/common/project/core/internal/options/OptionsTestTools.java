package com.ti.common.project.core.internal.options;

import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.tools.IToolChainPropertyProvider;

import java.nio.file.Path;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Option;
import org.eclipse.cdt.managedbuilder.internal.core.Tool;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Starts the host and builds a TI tool chain whose compiler (derived from the TI base compiler)
 * has a boolean, an enumerated, a string and a string-list option, beside an archiver; then a
 * configuration of it.
 */
final class OptionsTestTools {
    final ToolChain toolChain = new ToolChain("a.b.c.d.tc_7.4", "TI");
    final Tool compiler;
    final Tool archiver;
    final IConfiguration configuration;

    OptionsTestTools(Path tmp) throws Exception {
        System.setProperty("osgi.os", "linux");
        System.setProperty("osgi.instance.area", tmp.resolve("ws").toUri().toString());
        System.setProperty("osgi.install.area", tmp.resolve("install").toUri().toString());
        host.IDEHost.start();
        Tool base = new Tool(null, null, "com.ti.ccstudio.buildDefinitions.baseCompilerTool", "Base compiler", true);
        compiler = new Tool(toolChain, base, "a.b.c.d.e_7.4.compiler", "Compiler", true);
        String t = compiler.getId();
        new Option(compiler, t + ".DEBUG", "Debug", IOption.BOOLEAN, "-g", false);
        Option opt = new Option(compiler, t + ".OPT_LEVEL", "Optimization", IOption.ENUMERATED, "--opt_level", t + ".OPT_LEVEL.off");
        opt.addEnumeratedValue(t + ".OPT_LEVEL.off", "");
        opt.addEnumeratedValue(t + ".OPT_LEVEL.2", "--opt_level=2");
        opt.addEnumeratedValue(t + ".OPT_LEVEL.3", "--opt_level=3");
        new Option(compiler, t + ".DEFINE", "Define", IOption.STRING, "--define=", null);
        new Option(compiler, t + ".INCLUDE_PATH", "Include", IOption.STRING_LIST, "--include_path=", null)
            .setBrowseType(IOption.BROWSE_DIR);
        archiver = new Tool(toolChain, null, "a.b.c.d.e_7.4.archiver", "Archiver", true);
        new Option(archiver, archiver.getId() + ".OUTPUT_FILE", "Output", IOption.STRING, "-o", null);
        for (ITool tool : new ITool[] { base, compiler, archiver }) {
            ManagedBuildManager.addExtensionTool(tool);
        }
        setToolVersion("TI_7.4.0");
        configuration = ManagedBuildManager.createConfiguration(ResourcesPlugin.getWorkspace().getRoot().getProject("p"), toolChain, "Debug");
    }

    /** @return the configuration's instance of the extension tool */
    ITool tool(ITool extensionTool) {
        return configuration.getToolsBySuperClassId(extensionTool.getId())[0];
    }

    /** @return the option of the tool that derives from the extension tool's option of that tag */
    static IOption option(ITool tool, String tag) {
        return tool.getOptionBySuperClassId(tool.getSuperClass().getId() + '.' + tag);
    }

    /** Sets the tool version of the tool chain, which selects the tool chain kind (TI, TICLANG). */
    void setToolVersion(String version) {
        final Version toolVersion = Version.parse(version);
        host.HostInterfaceFactory.setToolChainProperties(toolChain.getId(), new IToolChainPropertyProvider() {
            public OutputTypeReference getOutputType() { return null; }
            public String getDeviceFamily() { return null; }
            public String getDeviceVariant() { return null; }
            public String getDeviceId() { return null; }
            public String getDevicePartNumber() { return null; }
            public boolean isRealDevice() { return false; }
            public String getEndianness() { return null; }
            public Version getToolVersion() { return toolVersion; }
            public String getOutputFormat() { return null; }
        });
    }
}
