/*
 * Stand-in for the host's compiler integration: the code generation tool discovery manager that
 * the host hands on through its interface factory (getCodegenToolDiscoveryManager()).
 *
 * How it is created and started: one shared instance, INSTANCE; the host's part calls
 * INSTANCE.start(context) with the plug-in's BundleContext once CommonProjectCorePlugin has
 * started, and HostInterfaceFactory.getCodegenToolDiscoveryManager() returns INSTANCE.
 * getTools() answers the tools found by the last refresh (the example prints them).
 *
 * One tool type: a folder holding a tool.properties file with a "version" key. One definition,
 * which takes any version of the default tool chain. Besides the discovery path, it searches the
 * folders of the transient product discovery search path (the example's folders) and the folders
 * directly inside them.
 */
package host;

import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.tools.AToolDiscoveryManager;
import com.ti.common.project.core.products.ProductDiscoveryManager;
import com.ti.common.project.core.tools.AToolDefinition;
import com.ti.common.project.core.tools.AToolDescriptor;
import com.ti.common.project.core.tools.AToolType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.BundleContext;

public class HostCodegenToolDiscoveryManager extends AToolDiscoveryManager {
    public static final HostCodegenToolDiscoveryManager INSTANCE = new HostCodegenToolDiscoveryManager();

    private static final String TOOL_PROPERTIES_FILE = "tool.properties"; //$NON-NLS-1$
    private static final String KEY_VERSION = "version"; //$NON-NLS-1$

    /** A folder holding tool.properties with a version key */
    private static class CodegenToolType extends AToolType {
        @Override
        public ToolProperties readToolProperties(File toolDirectory) {
            File file = new File(toolDirectory, TOOL_PROPERTIES_FILE);
            if (!file.isFile()) {
                return null;
            }
            Properties properties = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                return null;
            }
            String version = properties.getProperty(KEY_VERSION);
            if (version == null) {
                return null;
            }
            return new ToolProperties(version);
        }
    }

    private static class CodegenToolDefinition extends AToolDefinition {
        CodegenToolDefinition(AToolType toolType) {
            // ZERO, of the default tool chain, is equivalent to any version of that tool chain
            super(toolType, Version.ZERO);
        }
    }

    private static class CodegenTool extends AToolDescriptor {
        CodegenTool(Version version, IPath location, AToolDefinition definition) {
            super(version, location, definition);
        }
    }

    private final AToolType toolType = new CodegenToolType();
    private final AToolDefinition toolDefinition = new CodegenToolDefinition(toolType);
    private final Set<AToolDescriptor> tools = new LinkedHashSet<AToolDescriptor>();

    public void start(BundleContext context) {
        initialize(context);
    }

    /** The tools found by the last refresh, in the order found */
    public synchronized Set<AToolDescriptor> getTools() {
        return Collections.unmodifiableSet(new LinkedHashSet<AToolDescriptor>(tools));
    }

    @Override
    protected String getToolPropertiesCacheFileName() {
        return "codegenTools.cache"; //$NON-NLS-1$
    }

    @Override
    protected Set<? extends AToolType> getToolTypes() {
        return Collections.singleton(toolType);
    }

    @Override
    protected Set<? extends AToolDefinition> getToolDefinitions(AToolType type) {
        return (type == toolType) ? Collections.singleton(toolDefinition) : Collections.<AToolDefinition>emptySet();
    }

    @Override
    protected Set<IPath> getDynamicDiscoveryPath() {
        Set<IPath> locations = new LinkedHashSet<IPath>();
        for (File folder : ProductDiscoveryManager.INSTANCE.getTransientProductDiscoverySearchPath()) {
            locations.add(Path.fromOSString(folder.getAbsolutePath()));
        }
        return locations;
    }

    @Override
    protected void doRefresh(IProgressMonitor monitor) {
        tools.clear();
        super.doRefresh(monitor);
    }

    @Override
    protected AToolDescriptor registerTool(Version toolVersion, IPath toolLocation, AToolDefinition definition) {
        CodegenTool tool = new CodegenTool(toolVersion, toolLocation, definition);
        tools.add(tool);
        return tool;
    }

    @Override
    protected AToolDescriptor registerUnsupportedTool(Version toolVersion, IPath toolLocation, AToolDefinition definition) {
        // kept apart from the supported tools: not listed by getTools()
        return new CodegenTool(toolVersion, toolLocation, definition);
    }
}
