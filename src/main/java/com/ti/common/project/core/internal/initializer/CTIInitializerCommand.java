package com.ti.common.project.core.internal.initializer;

import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.products.ProductReference;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The arguments of a configuration initializer: their keys, and helpers that read them from an
 * arguments map.
 */
public final class CTIInitializerCommand
{
    public static final String ARG__OUTPUT_TYPE = "outputType"; //$NON-NLS-1$

    public static final String ARG__DEVICE_FAMILY = "deviceFamily"; //$NON-NLS-1$

    public static final String ARG__DEVICE_VARIANT = "deviceVariant"; //$NON-NLS-1$

    public static final String ARG__DEVICE_ID = "deviceId"; //$NON-NLS-1$

    public static final String ARG__DEVICE_PART_NUMBER = "devicePartNumber"; //$NON-NLS-1$

    public static final String ARG__IS_REAL_DEVICE = "isRealDevice"; //$NON-NLS-1$

    public static final String ARG__ENDIANNESS = "endianness"; //$NON-NLS-1$

    public static final String ARG__TOOL_VERSION = "toolVersion"; //$NON-NLS-1$

    public static final String ARG__OUTPUT_FORMAT = "outputFormat"; //$NON-NLS-1$

    /** A Set of ProductReference. */
    public static final String ARG__PRODUCTS = "products"; //$NON-NLS-1$

    /** A Boolean: append the existing configuration's products to the new ones. */
    public static final String ARG__APPEND_SETTINGS = "appendSettings"; //$NON-NLS-1$

    /** A Boolean: give the build options fresh defaults instead of copying them. */
    public static final String ARG__REINITIALIZE_SETTINGS = "reinitializeSettings"; //$NON-NLS-1$

    private CTIInitializerCommand()
    {
    }

    /**
     * @return a new, mutable arguments map holding the given values
     */
    public static Map<String, Object> createArguments(final OutputTypeReference outputType, final String deviceFamily,
                                                      final String deviceVariant, final String deviceId, final String devicePartNumber,
                                                      final boolean isRealDevice, final String endianness, final Version toolVersion,
                                                      final String outputFormat)
    {
        final Map<String, Object> args = new HashMap<>();
        args.put(ARG__OUTPUT_TYPE, outputType);
        args.put(ARG__DEVICE_FAMILY, deviceFamily);
        args.put(ARG__DEVICE_VARIANT, deviceVariant);
        args.put(ARG__DEVICE_ID, deviceId);
        args.put(ARG__DEVICE_PART_NUMBER, devicePartNumber);
        args.put(ARG__IS_REAL_DEVICE, isRealDevice);
        args.put(ARG__ENDIANNESS, endianness);
        args.put(ARG__TOOL_VERSION, toolVersion);
        args.put(ARG__OUTPUT_FORMAT, outputFormat);
        return args;
    }

    /**
     * @return the tool chain of the tool version argument; null without a tool version
     */
    public static ICommonTypes.ToolChain getToolChain(final Map<String, ?> args)
    {
        final Version toolVersion = (Version) args.get(ARG__TOOL_VERSION);
        return toolVersion != null ? toolVersion.toolChain : null;
    }

    public static OutputTypeReference getOutputType(final Map<String, ?> args)
    {
        return (OutputTypeReference) args.get(ARG__OUTPUT_TYPE);
    }

    @SuppressWarnings("unchecked")
    public static Set<ProductReference> getProducts(final Map<String, ?> args)
    {
        return (Set<ProductReference>) args.get(ARG__PRODUCTS);
    }

    public static boolean getAppendSettings(final Map<String, ?> args)
    {
        return Boolean.TRUE.equals(args.get(ARG__APPEND_SETTINGS));
    }

    public static boolean getReinitializeSettings(final Map<String, ?> args)
    {
        return Boolean.TRUE.equals(args.get(ARG__REINITIALIZE_SETTINGS));
    }
}
