package com.ti.common.project.core.tools;

import com.ti.common.project.core.Version;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IPath;

/**
 * A discovered tool: its version, its location and the tool definition it was matched to.
 */
public
abstract class AToolDescriptor
{
    /**
     * Makes a copy of the input set ordered by version, newest first. Does not modify the input
     * set.
     */
    public static
    Set<AToolDescriptor>
    sort(Set<? extends AToolDescriptor> tools)
    {
        List<AToolDescriptor> list = new LinkedList<AToolDescriptor>(tools);
        Collections.sort(list, new Comparator<AToolDescriptor>() {
            @Override
            public int compare(AToolDescriptor t1, AToolDescriptor t2)
            {
                return t2.getVersion().compareTo(t1.getVersion());
            }
        });
        return new LinkedHashSet<AToolDescriptor>(list);
    }

    private final Version         version;
    private final IPath           location;
    private final AToolDefinition definition;

    protected AToolDescriptor(Version version, IPath location, AToolDefinition definition)
    {
        this.version = version;
        this.location = location;
        this.definition = definition;
    }

    public
    Version
    getVersion()
    {
        return version;
    }

    public
    IPath
    getLocation()
    {
        return location;
    }

    public
    AToolDefinition
    getDefinition()
    {
        return definition;
    }
}
