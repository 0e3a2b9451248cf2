package com.ti.common.project.core.internal.options;

import com.ti.common.core.internal.CommonCorePlugin;

/**
 * SourceSpecificOptionApplicability_C is an option applicability callback 
 * used for all ANSI C options.
 */
public class SourceSpecificOptionApplicability_C extends SourceSpecificOptionApplicability {

    @Override
    public boolean isApplicableTo(String sourceFileName) {
        // This is decided by the CDT content type, so any extension mapped to C source matches.
        return CommonCorePlugin.isFileOfContentType(sourceFileName, "org.eclipse.cdt.core.cSource"); //$NON-NLS-1$
    }

}
