package com.ti.common.project.core.tools;

import com.ti.common.project.core.Version;

import java.io.File;
import java.io.Serializable;

/**
 * A kind of tool that an {@linkplain com.ti.common.project.core.internal.tools.AToolDiscoveryManager}
 * looks for in the directories of its discovery path.
 */
public
abstract class AToolType
{
    /*
     * ======== ToolProperties ========
     */
    /**
     * What a tool type read from a tool directory. Instances are persisted in the tool properties
     * cache, so a later start need not read the directory again.
     */
    public static
    class ToolProperties  implements Serializable
    {
        private static final long serialVersionUID = 1L;

        /** The version text read from the tool directory */
        public final String version;

        public ToolProperties(String version)
        {
            this.version = version;
        }
    }

    /**
     * <i>[Called from the control thread.]</i>
     * <p>
     * Reads the tool properties of the specified directory, or returns <code>null</code> when the
     * directory holds no tool of this type.
     */
    public abstract
    ToolProperties
    readToolProperties(File toolDirectory);

    /**
     * <i>[Called from the control thread.]</i>
     * <p>
     * Returns the tool version this type recognizes in the specified properties, or
     * <code>null</code> when it recognizes none.
     */
    public
    Version
    testForRecognizedToolVersion(ToolProperties toolProperties)
    {
        // parse yields ZERO for text it cannot parse, which is no recognized version.
        Version toolVersion = Version.parse(toolProperties.version);
        if (toolVersion == null || toolVersion == Version.ZERO) {
            return null;
        }

        return toolVersion;
    }
}
