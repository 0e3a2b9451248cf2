package com.ti.common.project.core.internal;

/**
 * The plug-in's tracing switches, read once from system properties named after the plug-in id;
 * all are off by default.
 */
public final class CommonProjectCoreTracing {
    public static final boolean TRACE__PRODUCT_DISCOVERY =
            Boolean.getBoolean(CommonProjectCorePlugin.PLUGIN_ID + ".trace.productDiscovery"); //$NON-NLS-1$

    public static final boolean TRACE__TOOL_DISCOVERY =
            Boolean.getBoolean(CommonProjectCorePlugin.PLUGIN_ID + ".trace.toolDiscovery"); //$NON-NLS-1$

    private CommonProjectCoreTracing() {
    }
}
