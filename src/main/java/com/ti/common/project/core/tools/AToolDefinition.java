package com.ti.common.project.core.tools;

import com.ti.common.project.core.Version;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * The definition (the host's description) of one version of a tool type, to which discovered tools
 * are matched.
 */
public
abstract class AToolDefinition
{
    /**
     * Makes a copy of the input set ordered by version, oldest first. Does not modify the input
     * set.
     */
    public static
    Set<AToolDefinition>
    sort(Set<? extends AToolDefinition> toolDefinitions)
    {
        List<AToolDefinition> list = new LinkedList<AToolDefinition>(toolDefinitions);
        Collections.sort(list, new Comparator<AToolDefinition>() {
            @Override
            public int compare(AToolDefinition d1, AToolDefinition d2)
            {
                return d1.getVersion().compareTo(d2.getVersion());
            }
        });
        return new LinkedHashSet<AToolDefinition>(list);
    }

    private final AToolType toolType;
    private final Version   version;

    protected AToolDefinition(AToolType toolType, Version version)
    {
        this.toolType = toolType;
        this.version = version;
    }

    public
    AToolType
    getToolType()
    {
        return toolType;
    }

    public
    Version
    getVersion()
    {
        return version;
    }

    /**
     * Whether this definition accepts the specified tool, compatible by version, for a request
     * of the specified version. Accepts by default.
     */
    public
    boolean
    validateAsCompatible(AToolDescriptor tool, Version toolVersion)
    {
        return true;
    }

    /**
     * Whether this definition accepts the specified tool, for a request of the specified
     * version, when no better match exists. By default, a tool not older than the request.
     */
    public
    boolean
    validateAsLastResort(AToolDescriptor tool, Version toolVersion)
    {
        return !tool.getVersion().isOlderThan(toolVersion);
    }
}
