/*
 * Starts the host with two delegate-factory contributions and checks that the plug-in creates them
 * in contribution order. It also checks that the plug-in keeps the resulting list and gathers
 * configuration initializer delegates from the factories, leaving out null answers. The OSGi
 * install and instance areas point into a JUnit temporary directory that is shared by the whole
 * class.
 */
package com.ti.common.project.core.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ti.common.project.core.internal.initializer.AConfigurationInitializerDelegate;
import com.ti.common.project.core.products.ProductDiscoveryManager;

import java.io.File;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.IDEHost;

/**
 * The host starts the plug-in with the delegate factories that this test contributes.
 */
class CommonProjectCorePluginTest {
    @TempDir
    static File root;

    /** Contributed first: hands out no delegate */
    public static class NoDelegateFactory implements IProjectCoreDelegateFactory {
        @Override
        public ProductDiscoveryManager.IParticipant getProductDiscoveryParticipant() {
            return null;
        }

        @Override
        public AConfigurationInitializerDelegate getConfigurationInitializerDelegate(IConfiguration configuration) {
            return null;
        }
    }

    /** Contributed second: hands out a delegate for each configuration */
    public static class DelegateFactory extends NoDelegateFactory {
        @Override
        public AConfigurationInitializerDelegate getConfigurationInitializerDelegate(IConfiguration configuration) {
            // An empty anonymous subclass whose enclosing class is DelegateFactory; the test uses
            // this to tell which factory produced a delegate.
            return new AConfigurationInitializerDelegate() {
            };
        }
    }

    @BeforeAll
    static void start() throws Exception {
        // The install and workspace areas are placed under the temporary root before the host is
        // started.
        System.setProperty("osgi.install.area", new File(root, "install").getPath());
        System.setProperty("osgi.instance.area", new File(root, "workspace").getPath());
        // The XML lists NoDelegateFactory first, and the index checks below depend on that order.
        IDEHost.start("<plugin><extension point='com.ti.common.project.core.delegateFactories'>"
                + "<factory class='" + NoDelegateFactory.class.getName() + "'/>"
                + "<factory class='" + DelegateFactory.class.getName() + "'/></extension></plugin>");
    }

    @Test
    void startsWithTheContributedFactories() {
        CommonProjectCorePlugin plugin = CommonProjectCorePlugin.getDefault();

        // created once, in registry order
        List<IProjectCoreDelegateFactory> factories = plugin.getDelegateFactories();
        assertEquals(2, factories.size());
        assertInstanceOf(NoDelegateFactory.class, factories.get(0));
        assertInstanceOf(DelegateFactory.class, factories.get(1));
        // A second call returns the identical list, so the factories are created only once.
        assertSame(factories, plugin.getDelegateFactories());

        // the null answer of the first factory is left out
        IConfiguration configuration = ManagedBuildManager.createConfiguration(
                ResourcesPlugin.getWorkspace().getRoot().getProject("p"), new ToolChain("t.toolchain", "T"), "Debug");
        // Both factories are asked for configuration p/Debug; the null from NoDelegateFactory is
        // absent, which leaves exactly one delegate.
        List<AConfigurationInitializerDelegate> delegates = plugin.getConfigurationInitializerDelegates(configuration);
        assertEquals(1, delegates.size());
        assertEquals(DelegateFactory.class, delegates.get(0).getClass().getEnclosingClass());
    }
}
