/*
 * Checks that each of the three callbacks accepts exactly one of a C, a C++ and an assembly file
 * name, and rejects the other two.
 */
package com.ti.common.project.core.internal.options;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SourceSpecificOptionApplicabilityTest {

    @Test
    void eachCallbackAppliesOnlyToItsSourceType() {
        String[] files = { "main.c", "main.cpp", "boot.asm" };
        SourceSpecificOptionApplicability[] callbacks = { new SourceSpecificOptionApplicability_C(),
            new SourceSpecificOptionApplicability_Cpp(), new SourceSpecificOptionApplicability_Asm() };
        // callbacks[i] is paired with files[i], so the list of accepted names must hold only that
        // one file.
        for (int i = 0; i < callbacks.length; ++i) {
            List<String> applicable = new ArrayList<String>();
            for (String file : files) {
                if (callbacks[i].isApplicableTo(file)) {
                    applicable.add(file);
                }
            }
            // The callback's class name labels any failure.
            assertEquals(List.of(files[i]), applicable, callbacks[i].getClass().getSimpleName());
        }
    }
}
