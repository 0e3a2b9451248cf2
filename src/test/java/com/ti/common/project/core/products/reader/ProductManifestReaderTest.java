/*
 * Reads one manifest with three entries and checks which of them become ProductDescriptors and
 * what validation status each one carries, then reads a truncated JSON file. An entry without an
 * id is dropped. An invalid version gives an error. Tool locations that do not exist give a
 * warning.
 */
package com.ti.common.project.core.products.reader;

import static com.ti.common.project.core.products.TestProducts.manifest;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.common.project.core.Version;
import com.ti.common.project.core.products.TestProducts;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.IDEHost;

/**
 * The manifest's error paths: products without an id or with an invalid version, declared
 * locations that do not exist, and malformed files.
 */
class ProductManifestReaderTest {
    private static final ProductManifestReader READER = ProductManifestReader.INSTANCE;

    @TempDir
    static File root;

    @BeforeAll
    static void start() throws Exception {
        TestProducts.setAreas(root);
        IDEHost.start();
    }

    @Test
    void readsValidatesAndRejects() throws Exception {
        // Only "tools" is created below, so "gone" is the one missing location.
        File dir = manifest(new File(root, "m"), "[{'name':'no id'}, {'id':'a','version':'one'},"
                + "{'id':'b','version':'1.2.3','toolLocations':['tools','gone']}]");
        new File(dir, "tools").mkdirs();

        List<ProductDescriptor> products = READER.readManifest(dir).getProducts();
        // Two, because the entry without an id is dropped.
        assertEquals(2, products.size());

        ProductDescriptor a = products.get(0);
        // The invalid version is replaced by the shared Version.ZERO instance, and the status is
        // an error.
        assertSame(Version.ZERO, a.version);
        assertEquals(IStatus.ERROR, a.getValidationStatus().getSeverity());

        ProductDescriptor b = products.get(1);
        String warning = b.getValidationStatus().getMessage();
        assertEquals(IStatus.WARNING, b.getValidationStatus().getSeverity());
        // Relative tool locations are resolved against the manifest's folder, and only the missing
        // one is named in the warning.
        assertTrue(warning.contains(new File(dir, "gone").getPath()), warning);
        assertFalse(warning.contains(new File(dir, "tools").getPath()), warning);

        // A malformed file gives null instead of throwing.
        assertNull(READER.readManifest(manifest(new File(root, "bad"), "{'id': ")));
    }
}
