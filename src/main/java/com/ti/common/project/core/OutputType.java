package com.ti.common.project.core;

/**
 * The kind of artifact that a configuration builds (an executable, a library...), named by an id.
 */
public class OutputType
{
    private final String id;

    public OutputType(final String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    @Override
    public String toString()
    {
        return id;
    }
}
