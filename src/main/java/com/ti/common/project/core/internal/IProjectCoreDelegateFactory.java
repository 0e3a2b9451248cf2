package com.ti.common.project.core.internal;

import com.ti.common.project.core.internal.initializer.AConfigurationInitializerDelegate;
import com.ti.common.project.core.products.ProductDiscoveryManager;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

/**
 * Contributed through the <code>delegateFactories</code> extension point: hands the project core
 * the delegates of another plug-in. Either answer may be null.
 */
public interface IProjectCoreDelegateFactory {
    ProductDiscoveryManager.IParticipant getProductDiscoveryParticipant();

    AConfigurationInitializerDelegate getConfigurationInitializerDelegate(IConfiguration configuration);
}
