package com.ti.common.project.core.internal.settings;

import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.products.ProductReference;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;

/**
 * The project core's own settings of one configuration: its output type, its products and the
 * configurations of other projects that it depends on. There is one per configuration, got with
 * {@link CTIProjectCoreUtils#getConfigurationSettings(IConfiguration)}.
 */
public class AConfigurationSettings
{
    /**
     * Names a configuration of another project, by the configuration's id.
     */
    public static final class ConfigurationReference
    {
        public final String configurationId;

        public ConfigurationReference(final String configurationId)
        {
            this.configurationId = configurationId;
        }

        @Override
        public String toString()
        {
            return configurationId;
        }
    }

    private OutputTypeReference outputType;

    /** May hold the {@link ProductReference#INHERITED} placeholder. */
    private Set<ProductReference> products = new LinkedHashSet<>();

    private Map<IProject, ConfigurationReference> dependencies = new LinkedHashMap<>();

    public OutputTypeReference getOutputType()
    {
        return outputType;
    }

    public void setOutputType(final OutputTypeReference outputType)
    {
        this.outputType = outputType;
    }

    /**
     * @param includeInherited whether to include the {@link ProductReference#INHERITED} placeholder
     *            when it is set
     * @return the products set on this configuration
     */
    public Set<ProductReference> getOwnProducts(final boolean includeInherited)
    {
        final Set<ProductReference> result = new LinkedHashSet<>(products);
        if (!includeInherited)
            result.remove(ProductReference.INHERITED);
        return result;
    }

    public void setProducts(final Set<ProductReference> products)
    {
        this.products = new LinkedHashSet<>(products);
    }

    public Map<IProject, ConfigurationReference> getDependencies()
    {
        return new LinkedHashMap<>(dependencies);
    }

    public void setDependencies(final Map<IProject, ConfigurationReference> dependencies)
    {
        this.dependencies = new LinkedHashMap<>(dependencies);
    }

    /**
     * Takes every setting of the given configuration.
     */
    public void copyRemainingSettingsFrom(final IConfiguration configuration)
    {
        final AConfigurationSettings s_settings = CTIProjectCoreUtils.getConfigurationSettings(configuration);
        setOutputType(s_settings.outputType);
        setProducts(s_settings.products);
        setDependencies(s_settings.dependencies);
    }
}
