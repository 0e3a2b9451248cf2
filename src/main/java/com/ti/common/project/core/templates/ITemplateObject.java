/*
 * Read-only accessors for a template object's id, name, description, contributing bundle, named
 * properties and parent groups.
 */
package com.ti.common.project.core.templates;

import java.util.Set;

import org.osgi.framework.Bundle;

public interface ITemplateObject
{
    public String getId();
    public String getName();
    public String getDescription();
    public Bundle getContributingBundle();
    public String getProperty(String name);
    public Set<String> getParentGroups();

}
