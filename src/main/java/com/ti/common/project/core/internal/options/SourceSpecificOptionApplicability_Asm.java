package com.ti.common.project.core.internal.options;

import com.ti.common.core.internal.CommonCorePlugin;

/**
 * SourceSpecificOptionApplicability_Asm is an option applicability callback 
 * used for all assembly options.
 */
public class SourceSpecificOptionApplicability_Asm extends SourceSpecificOptionApplicability {

    @Override
    public boolean isApplicableTo (String sourceFileName) {
        // This is decided by the CDT content type, so any extension mapped to assembly source
        // matches.
        return CommonCorePlugin.isFileOfContentType(sourceFileName, "org.eclipse.cdt.core.asmSource"); //$NON-NLS-1$
    }

}
