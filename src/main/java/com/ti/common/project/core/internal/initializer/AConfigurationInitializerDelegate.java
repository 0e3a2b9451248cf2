package com.ti.common.project.core.internal.initializer;

import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.runtime.CoreException;

/**
 * Hooks that another plug-in adds to each step of {@link AConfigurationInitializer}; the delegate
 * factories hand them out per configuration. Each hook does nothing by default. The existing
 * configuration is null when a new configuration is initialized.
 */
public abstract class AConfigurationInitializerDelegate
{
    public void collectInitializerArguments(final IConfiguration existingConfiguration, final Map<String, Object> args)
    {
    }

    /**
     * @return false to skip the remaining steps of initializeFromExisting
     */
    public boolean preInitialize(final IConfiguration configuration, final IConfiguration existingConfiguration,
                                 final Map<String, Object> args, final AConfigurationInitializer initializer)
    {
        return true;
    }

    public void initializeConfiguration(final IConfiguration configuration, final IConfiguration existingConfiguration,
                                        final Map<String, ?> args, final AConfigurationInitializer initializer)
    {
    }

    public void initializeBuildOptions(final IConfiguration configuration, final IConfiguration existingConfiguration,
                                       final Map<String, ?> args, final AConfigurationInitializer initializer)
    {
    }

    public void copyBuildOptions(final IConfiguration configuration, final IConfiguration existingConfiguration,
                                 final Map<String, ?> args, final AConfigurationInitializer initializer)
    {
    }

    public void postInitialize(final IConfiguration configuration, final IConfiguration existingConfiguration,
                               final Map<String, ?> args, final AConfigurationInitializer initializer) throws CoreException
    {
    }
}
