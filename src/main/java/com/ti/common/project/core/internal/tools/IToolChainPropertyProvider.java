package com.ti.common.project.core.internal.tools;

import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;

/**
 * The properties of a tool chain, answered per tool chain by the interface factory.
 */
public interface IToolChainPropertyProvider {
    OutputTypeReference getOutputType();

    String getDeviceFamily();

    String getDeviceVariant();

    String getDeviceId();

    String getDevicePartNumber();

    boolean isRealDevice();

    String getEndianness();

    Version getToolVersion();

    String getOutputFormat();
}
