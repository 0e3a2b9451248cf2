package com.ti.common.project.core.internal;

/**
 * The plug-in's settings, read from system properties named after the plug-in id.
 */
public final class CommonProjectCorePreferences {
    /** Whether every start reads all product and tool locations again instead of the caches. */
    public static final String PROP__AUTODISCOVERY = CommonProjectCorePlugin.PLUGIN_ID + ".autodiscovery"; //$NON-NLS-1$

    private CommonProjectCorePreferences() {
    }

    public static boolean isAutodiscoveryEnabled() {
        return Boolean.parseBoolean(System.getProperty(PROP__AUTODISCOVERY, Boolean.TRUE.toString()));
    }
}
