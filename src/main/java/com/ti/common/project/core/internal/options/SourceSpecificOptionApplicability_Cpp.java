package com.ti.common.project.core.internal.options;

import com.ti.common.core.internal.CommonCorePlugin;

/**
 * SourceSpecificOptionApplicability_Cpp is an option applicability callback 
 * for C++ options.
 */
public class SourceSpecificOptionApplicability_Cpp extends SourceSpecificOptionApplicability {

    @Override
    public boolean isApplicableTo (String sourceFileName) {
        // This is decided by the CDT content type, so any extension mapped to C++ source matches.
        return CommonCorePlugin.isFileOfContentType(sourceFileName, "org.eclipse.cdt.core.cxxSource"); //$NON-NLS-1$
    }

}
