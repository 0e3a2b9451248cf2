package com.ti.common.project.core;

import java.io.Serializable;

/**
 * Serializable reference to an output type ({@link OutputType}), stored as its id. Two references
 * are equal when their ids are.
 */
public final class OutputTypeReference implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String id;

    public OutputTypeReference(final String outputTypeId)
    {
        this.id = outputTypeId;
    }

    public String getId()
    {
        return id;
    }

    @Override
    public int hashCode()
    {
        return id.hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
        return obj instanceof OutputTypeReference && id.equals(((OutputTypeReference) obj).id);
    }

    @Override
    public String toString()
    {
        return id;
    }
}
