package com.ti.common.project.core.templates;

/**
 * Initializes a new project created from an {@link IProjectTemplate}.
 */
public interface IProjectInitializer
{
}
