/*
 * Holds the plug-in's translatable texts as public static String fields that Eclipse NLS fills
 * once, when the class is first loaded, from the properties bundle named by BUNDLE_NAME. Each
 * field receives the value of the key spelled exactly like it, so renaming a field without
 * renaming its key in the properties file leaves the field without its text.
 */
package com.ti.common.project.core.internal;

import org.eclipse.osgi.util.NLS;

/**
 * The plug-in's messages, read from <code>messages.properties</code> beside this class.
 */
public class CommonProjectCoreMessages extends NLS {
    /**
     * Base name of the bundle in dotted form, without the .properties extension; it must stay in
     * step with this class's package and the file's name beside it.
     */
    private static final String BUNDLE_NAME = "com.ti.common.project.core.internal.messages"; //$NON-NLS-1$

    /**
     * Severity words and a fallback reason shared by the diagnostics of the plug-in.
     */
    public static String msg_note;
    public static String msg_warning;
    public static String msg_error;
    public static String reason_seeDetailsBelow;

    public static String productReference_displayString;
    public static String productReference_msg_noCompatibleProduct;
    public static String productReference_msg_noEquivalentProduct;
    public static String productReference_msg_noIdenticalProduct;

    public static String productDetailsProvider_lbl_installLocation;
    public static String productDetailsProvider_lbl_productTypeId;
    public static String productDetailsProvider_lbl_dependencies;
    public static String productDetailsProvider_lbl_rootDirectory;
    public static String productDetailsProvider_lbl_exportedLocations;
    public static String productDetailsProvider_lbl_documentsLocations;
    public static String productDetailsProvider_lbl_resourceLocations;
    public static String productDetailsProvider_lbl_toolLocations;
    public static String productDetailsProvider_lbl_compilerIncludePath;
    public static String productDetailsProvider_lbl_compilerSymbols;
    public static String productDetailsProvider_lbl_linkerLibraryPath;
    public static String productDetailsProvider_lbl_linkerLibraries;
    public static String productDetailsProvider_lbl_sysConfigManifest;

    public static String aConfigurationInitializer_msg_unresolvedTargetToolOption;
    public static String aConfigurationInitializer_msg_unrecognizedSourceToolFlag;
    public static String aConfigurationInitializer_msg_unrecognizedTargetToolOptionTag;
    public static String aConfigurationInitializer_msg_incompatibleOptionTypes;
    public static String aConfigurationInitializer_msg_settingUnmapped;
    public static String aConfigurationInitializer_msg_defaultMigrated;
    public static String aConfigurationInitializer_msg_settingMigrated;
    public static String aConfigurationInitializer_msg_settingMigrated_long;
    public static String aConfigurationInitializer_msg_settingsNotMigrated;
    public static String aConfigurationInitializer_msg_defaultsNotMigrated;
    public static String aConfigurationInitializer_msg_migrationRulesShadowed;
    public static String aConfigurationInitializer_msg_migrationRulesIgnored;
    public static String aConfigurationInitializer_msg_migrationRulesInvalid;

    static {
        // Runs once at class load, before any field can be read; a key missing from the bundle
        // does not fail the load, since NLS then gives the field a placeholder text instead of
        // leaving it null.
        NLS.initializeMessages(BUNDLE_NAME, CommonProjectCoreMessages.class);
    }

    /**
     * Never instantiated; all access is through the static fields.
     */
    private CommonProjectCoreMessages() {
    }
}
