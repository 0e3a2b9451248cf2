package com.ti.common.project.core.internal;

import com.ti.common.project.core.internal.tools.AToolDiscoveryManager;
import com.ti.common.project.core.internal.tools.IToolChainPropertyProvider;

import org.eclipse.cdt.managedbuilder.core.IToolChain;

/**
 * Contributed once, through the <code>interfaceFactory</code> extension point, by the plug-in that
 * integrates the code generation tools.
 */
public interface IProjectCoreInterfaceFactory {
    AToolDiscoveryManager getCodegenToolDiscoveryManager();

    IToolChainPropertyProvider getToolChainPropertyProvider(IToolChain toolChain);
}
