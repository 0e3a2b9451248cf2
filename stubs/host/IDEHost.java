/*
 * Stand-in for the IDE's start-up: what OSGi and the extension registry do for the plug-in in the
 * IDE, done in one plain JVM. It sets the launcher's system properties when absent, builds the
 * extension registry from the plug-in's plugin.xml and the host's contributions, starts an
 * embedded Equinox framework holding a bundle named after the plug-in, and starts the plug-in and
 * the host's compiler integration with that bundle's context. main(String[]) is the example.
 */
package host;

import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.products.IProduct;
import com.ti.common.project.core.products.IProductType;
import com.ti.common.project.core.products.ProductDiscoveryManager;
import com.ti.common.project.core.tools.AToolDescriptor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryStrategy;
import org.eclipse.osgi.launch.EquinoxFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

public final class IDEHost {
    /** The host's own contributions: its compiler integration's interface factory */
    private static final String HOST_CONTRIBUTIONS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" //$NON-NLS-1$
            + "<plugin>\n" //$NON-NLS-1$
            + "   <extension point=\"" + CommonProjectCorePlugin.PLUGIN_ID + ".interfaceFactory\">\n" //$NON-NLS-1$ //$NON-NLS-2$
            + "      <factory class=\"" + HostInterfaceFactory.class.getName() + "\"/>\n" //$NON-NLS-1$ //$NON-NLS-2$
            + "   </extension>\n" //$NON-NLS-1$
            + "</plugin>\n"; //$NON-NLS-1$

    private static final Object MASTER_TOKEN = new Object();

    private static Framework framework;

    private IDEHost() {
    }

    public static synchronized void start(String... contributions) throws Exception {
        if (framework != null) {
            return;
        }

        // 1. the launcher's system properties
        File temp = Files.createTempDirectory("idehost").toFile(); //$NON-NLS-1$
        String os = System.getProperty("os.name").toLowerCase(Locale.ROOT); //$NON-NLS-1$
        setPropertyWhenAbsent("osgi.os", os.startsWith("windows") ? "win32" : os.startsWith("mac") ? "macosx" : os); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        setPropertyWhenAbsent("osgi.install.area", new File(temp, "install").getPath()); //$NON-NLS-1$ //$NON-NLS-2$
        setPropertyWhenAbsent("osgi.instance.area", new File(temp, "workspace").getPath()); //$NON-NLS-1$ //$NON-NLS-2$

        // 2. the extension registry: the plug-in's plugin.xml, the host's and the extra contributions
        IExtensionRegistry registry = RegistryFactory.createRegistry(new RegistryStrategy(null, null), MASTER_TOKEN, null);
        try (InputStream in = IDEHost.class.getResourceAsStream("/plugin.xml")) { //$NON-NLS-1$
            if (in == null) {
                throw new IllegalStateException("plugin.xml is not on the class path"); //$NON-NLS-1$
            }
            addContribution(registry, in, CommonProjectCorePlugin.PLUGIN_ID);
        }
        addContribution(registry, HOST_CONTRIBUTIONS, "host"); //$NON-NLS-1$
        for (int i = 0; i < contributions.length; i++) {
            addContribution(registry, contributions[i], "host.contribution" + i); //$NON-NLS-1$
        }
        RegistryFactory.setDefaultRegistryProvider(() -> registry);

        // 3. an embedded framework with a bundle named after the plug-in (a jar holding a manifest)
        Map<String, String> config = new HashMap<String, String>();
        config.put(Constants.FRAMEWORK_STORAGE, new File(temp, "osgi").getPath()); //$NON-NLS-1$
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        config.put("osgi.framework.activeThreadType", "daemon"); // the JVM may end with the framework up //$NON-NLS-1$ //$NON-NLS-2$
        framework = new EquinoxFactory().newFramework(config);
        framework.start();
        Bundle bundle = framework.getBundleContext().installBundle(CommonProjectCorePlugin.PLUGIN_ID,
                new ByteArrayInputStream(createBundle(CommonProjectCorePlugin.PLUGIN_ID)));
        bundle.start();

        // 4. the plug-in, then the host's compiler integration
        new CommonProjectCorePlugin().start(bundle.getBundleContext());
        HostCodegenToolDiscoveryManager.INSTANCE.start(bundle.getBundleContext());
    }

    private static void setPropertyWhenAbsent(String key, String value) {
        if (System.getProperty(key) == null) {
            System.setProperty(key, value);
        }
    }

    private static void addContribution(IExtensionRegistry registry, String pluginXml, String contributor) {
        addContribution(registry, new ByteArrayInputStream(pluginXml.getBytes(StandardCharsets.UTF_8)), contributor);
    }

    private static void addContribution(IExtensionRegistry registry, InputStream pluginXml, String contributor) {
        if (!registry.addContribution(pluginXml, ContributorFactorySimple.createContributor(contributor), false,
                contributor, null, MASTER_TOKEN)) {
            throw new IllegalArgumentException("the contribution of " + contributor + " is not valid"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    private static byte[] createBundle(String symbolicName) throws Exception {
        Manifest manifest = new Manifest();
        Attributes attributes = manifest.getMainAttributes();
        attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0"); //$NON-NLS-1$
        attributes.putValue(Constants.BUNDLE_MANIFESTVERSION, "2"); //$NON-NLS-1$
        attributes.putValue(Constants.BUNDLE_SYMBOLICNAME, symbolicName);
        attributes.putValue(Constants.BUNDLE_VERSION, "1.0.0"); //$NON-NLS-1$
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        new JarOutputStream(jar, manifest).close();
        return jar.toByteArray();
    }

    /**
     * The example: discovers the products and tools in the folders given and prints them.
     */
    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.out.println("usage: IDEHost <product folder>...  (prints the products of the folders, each holding a product.json, and the tools found in them)"); //$NON-NLS-1$
            return;
        }

        start();

        Set<File> searchPath = new LinkedHashSet<File>();
        for (String arg : args) {
            searchPath.add(new File(arg).getAbsoluteFile());
        }
        ProductDiscoveryManager.INSTANCE.setTransientProductDiscoverySearchPath(searchPath);
        ProductDiscoveryManager.INSTANCE.refresh(null);

        for (IProductType type : ProductDiscoveryManager.INSTANCE.getProductTypes()) {
            System.out.println("product type " + type.getId() + " (" + type.getName() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            for (IProduct product : ProductDiscoveryManager.INSTANCE.getProducts(type)) {
                System.out.println("  " + type.getId() + " " + product.getVersion() + " at " + product.getLocation()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                if (product.getError() != null) {
                    System.out.println("    error: " + product.getError()); //$NON-NLS-1$
                } else if (product.getWarning() != null) {
                    System.out.println("    warning: " + product.getWarning()); //$NON-NLS-1$
                }
            }
        }
        for (AToolDescriptor tool : HostCodegenToolDiscoveryManager.INSTANCE.getTools()) {
            System.out.println("tool " + tool.getVersion() + " at " + tool.getLocation()); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // as the IDE does on exit: the plug-in's bundle stops first, while the plug-in is up, so its
        // listeners run; then the plug-in; then the framework
        CommonProjectCorePlugin plugin = CommonProjectCorePlugin.getDefault();
        BundleContext context = plugin.getBundle().getBundleContext();
        plugin.getBundle().stop();
        plugin.stop(context);
        framework.stop();
        framework.waitForStop(0);
    }
}
