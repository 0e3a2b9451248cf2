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
 * The manifest's rules: ids, versions, paths relative to the manifest's folder, validation, and
 * files that are absent or malformed.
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
        File docs = new File(root, "docs");
        docs.mkdirs();
        File dir = manifest(new File(root, "m"), "[{'name':'no id'}, {'id':'a','version':'one'},"
                + "{'id':'b','version':'1.2.3','location':'sub','toolLocations':['tools','gone'],'docsLocations':['" + docs + "'],"
                + "'exportLocations':{'x':'lib'},'helpTocFiles':[{'location':'toc.xml','primary':true}],"
                + "'dependencies':[{'id':'a','version':'2.0'}]}]");
        new File(dir, "tools").mkdirs();

        List<ProductDescriptor> products = READER.readManifest(dir).getProducts();
        assertEquals(2, products.size());

        ProductDescriptor a = products.get(0);
        assertSame(Version.ZERO, a.version);
        assertEquals(IStatus.ERROR, a.getValidationStatus().getSeverity());
        assertEquals(dir.getPath(), a.location.toOSString());

        ProductDescriptor b = products.get(1);
        assertEquals(ProductDescriptor.Style.JSON, b.style);
        assertEquals(ProductDescriptor.Status.READY, b.status);
        assertEquals(new File(dir, "sub").getPath(), b.location.toOSString());
        assertEquals(new File(dir, "lib").getPath(), b.getExportLocations().get("x").toOSString());
        assertEquals(docs.getPath(), b.getDocsLocations().get(0).toOSString());
        assertTrue(b.getHelpTocFiles().get(0).isPrimary);
        assertEquals("a:2.0", b.getDependencies().iterator().next().toString());
        String warning = b.getValidationStatus().getMessage();
        assertEquals(IStatus.WARNING, b.getValidationStatus().getSeverity());
        assertTrue(warning.contains(new File(dir, "gone").getPath()), warning);
        assertFalse(warning.contains(new File(dir, "tools").getPath()), warning);

        assertNull(READER.readManifest(new File(root, "none")));
        assertNull(READER.readManifest(manifest(new File(root, "bad"), "{'id': ")));
        assertNull(READER.readManifest(manifest(new File(root, "typo"), "{'id':'c','legacyIds':'c.old'}")));
    }
}
