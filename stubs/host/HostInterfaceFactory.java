/*
 * Stand-in for the host's contribution to the plug-in's interfaceFactory extension point (made by
 * IDEHost): hands on the host's compiler integration, its codegen tool discovery manager and the
 * properties of its tool chains.
 */
package host;

import com.ti.common.project.core.internal.IProjectCoreInterfaceFactory;
import com.ti.common.project.core.internal.tools.AToolDiscoveryManager;
import com.ti.common.project.core.internal.tools.IToolChainPropertyProvider;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IToolChain;

public class HostInterfaceFactory implements IProjectCoreInterfaceFactory {
    private static final Map<String, IToolChainPropertyProvider> toolChainProperties =
            new HashMap<String, IToolChainPropertyProvider>();

    /**
     * Sets the properties of the tool chain of that id and of the tool chains derived from it
     * (null removes them).
     */
    public static synchronized void setToolChainProperties(String toolChainId, IToolChainPropertyProvider properties) {
        toolChainProperties.put(toolChainId, properties);
    }

    @Override
    public AToolDiscoveryManager getCodegenToolDiscoveryManager() {
        return HostCodegenToolDiscoveryManager.INSTANCE;
    }

    /**
     * The properties set for the tool chain or for its nearest superclass; null when none.
     */
    @Override
    public IToolChainPropertyProvider getToolChainPropertyProvider(IToolChain toolChain) {
        synchronized (HostInterfaceFactory.class) {
            for (IToolChain tc = toolChain; tc != null; tc = tc.getSuperClass()) {
                IToolChainPropertyProvider properties = toolChainProperties.get(tc.getId());
                if (properties != null) {
                    return properties;
                }
            }
        }
        return null;
    }
}
