package com.ti.common.project.core.internal.build;

import com.ti.common.project.core.internal.CommonProjectCorePlugin;

/**
 * The security policy of builds: whether per-file commands run inside a wrapper that limits the
 * resources they may use.
 */
public final class BuildSecurityPolicy {
    /** System property naming the wrapper command put before each per-file command. */
    public static final String PROP__LIMIT_PER_FILE_RESOURCES = CommonProjectCorePlugin.PLUGIN_ID + ".build.limitPerFileResources"; //$NON-NLS-1$

    public static final BuildSecurityPolicy INSTANCE = new BuildSecurityPolicy();

    private BuildSecurityPolicy() {
    }

    /**
     * @return the wrapper command that builds put before each per-file command when the policy
     *         limits per-file resources; null when it does not
     */
    public String limitPerFileResources() {
        String wrapper = System.getProperty(PROP__LIMIT_PER_FILE_RESOURCES);
        return (wrapper == null || wrapper.trim().isEmpty()) ? null : wrapper;
    }
}
