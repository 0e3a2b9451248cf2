package com.ti.common.project.core.internal.services;

import com.ti.common.project.core.templates.IProjectTemplate;

import java.net.URI;

/**
 * Base of the project services.
 */
public abstract class AProjectService {

    /**
     * Resolves the location of a template file where standard resolution does not.
     */
    public interface IResolver {

        /**
         * @param fileData
         *            the template file
         * @param preResolution
         *            <code>true</code> when asked before standard resolution,
         *            <code>false</code> when asked after it failed
         * @return the resolved location, or <code>null</code> if not resolved
         */
        URI resolveLocation(IProjectTemplate.FileData fileData, boolean preResolution);
    }
}
