/*
 * Checks the messages and ordering of ProductReference, and the details of one installed product,
 * Y SDK 1.1.3. The product's folder holds products/ subfolders, from which export location macros
 * are derived. A second product, com.y.bad, has the invalid version "one" so that its own error
 * shows through a reference. A reference reports an error when no compatible product is installed,
 * a warning when an older compatible version stands in, and only info when a version with the same
 * major and minor stands in. The IProduct.Adapter part sets an adapter on the shared product and
 * removes it again at the end.
 */
package com.ti.common.project.core.products;

import static com.ti.common.project.core.products.TestProducts.manifest;
import static com.ti.common.project.core.products.TestProducts.v;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.common.project.core.internal.CommonProjectCoreMessages;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.IDEHost;

/**
 * References to a product and the product's details (macro names, export locations,
 * portable paths, details provider, adapter).
 */
class ProductReferenceTest {
    private static ProductDiscoveryManager PDM;

    @TempDir
    static File root;

    static IProduct sdk;

    @BeforeAll
    static void start() throws Exception {
        File install = new File(root, "install");
        // Declares a deprecated root macro name and a deprecated export location "old ware" that
        // points to the same folder as products/ware_2_00.
        File dir = manifest(new File(install, "sdk"), "{'id':'com.y.sdk','name':'Y SDK','version':'1.1.3',"
                + "'deprecatedRootMacroNames':['y sdk install'],'deprecatedExportLocations':{'old ware':'products/ware_2_00'}}");
        // Two ware versions and two other-lib versions, where 3.10.0 must rank above 3.9.0 by
        // number, not by text; "nomatch" has no version suffix and is expected to give no macro.
        for (String ware : new String[] { "ware_1_00", "ware_2_00", "other-lib_3.9.0", "other-lib_3.10.0", "nomatch" }) {
            new File(dir, "products/" + ware).mkdirs();
        }
        // The version "one" does not parse, so this product carries an error.
        manifest(new File(install, "bad"), "{'id':'com.y.bad','name':'Bad','version':'one'}");
        TestProducts.setAreas(root);
        IDEHost.start();
        PDM = ProductDiscoveryManager.INSTANCE;
        // Fetched once and shared; the adapter set on it later is removed at the end of the test.
        sdk = PDM.getProduct(PDM.getProductType("com.y.sdk"), v("1.1.3"));
    }

    @Test
    void referencesReportTheirProductsAndProductsTheirDetails() {
        ProductReference unknown = new ProductReference("com.z.none", v("1.0.0"));
        // The type is unknown, so the message names it by its id.
        assertEquals("No product com.z.none compatible with version 1.0.0 is installed.", unknown.getError());
        assertNull(unknown.getWarning());
        assertEquals("com.z.none (1.0.0)", unknown.toDisplayString());

        ProductReference missing = new ProductReference("com.y.sdk", v("3.0.0"));
        // The type is known, so the message uses its name "Y SDK" instead of the id.
        assertEquals("No product Y SDK compatible with version 3.0.0 is installed.", missing.getError());

        ProductReference near = new ProductReference("com.y.sdk", v("1.1.0"));
        assertNull(near.getWarning());
        // 1.1.0 is replaced by 1.1.3, which has the same major and minor, so the reference reports
        // only info, with no warning.
        assertEquals("Product Y SDK version 1.1.0 is not installed exactly; version 1.1.3 is used.", near.getInfo());
        assertEquals("Y SDK (1.1.3)", near.toDisplayString());

        ProductReference compatible = new ProductReference("com.y.sdk", v("1.4.0"));
        // 1.4.0 is replaced by the older 1.1.3, which counts as a warning.
        assertEquals("Product Y SDK version 1.4.0 is not installed; version 1.1.3 is used instead.", compatible.getWarning());
        // A reference built from the product itself matches exactly and reports no info.
        assertNull(new ProductReference(sdk).getInfo());

        // the product's own error (its manifest has no valid version) comes through
        assertTrue(new ProductReference("com.y.bad", v("1.0")).getError().contains("com.y.bad"));

        assertNull(ProductReference.INHERITED.getError());
        assertEquals("INHERITED_INCLUDE_PATH", ProductReference.INHERITED.getProduct().getCompilerIncludePathMacroName());
        // Sorted by id first (com.y.sdk before com.z.none), then newest version first (3.0.0
        // before 1.1.0).
        assertEquals(Arrays.asList(missing, near, unknown), Arrays.asList(ProductReference.sort(
                new LinkedHashSet<ProductReference>(Arrays.asList(unknown, missing, near))).toArray()));
        // an inherited reference goes first, and compares equal to an equal one
        ProductReference inherited = new ProductReference("com.y.sdk", v("1.1.0"));
        inherited.setIsInherited();
        ProductReference inheritedToo = new ProductReference("com.y.sdk", v("1.1.0"));
        inheritedToo.setIsInherited();
        // An inherited reference sorts before a plain one with the same id and version.
        assertTrue(inherited.compareTo(near) < 0 && near.compareTo(inherited) > 0);
        assertEquals(0, inherited.compareTo(inheritedToo));

        IPath location = sdk.getLocation();
        IPath ware2 = location.append("products/ware_2_00");
        // Macro names are the type id in upper case plus the folder's base name, with "-" turned
        // into "_" and the version suffix dropped; each name points to the folder with the highest
        // version, for example other-lib_3.10.0.
        assertEquals(Map.of("COM_Y_SDK_WARE", ware2, "COM_Y_SDK_OTHER_LIB", location.append("products/other-lib_3.10.0")),
                ProductDiscoveryManager.discoverProductExportLocations(sdk));

        // "y sdk install" becomes Y_SDK_INSTALL and maps to the root macro; "old ware" maps to
        // COM_Y_SDK_WARE because its folder is the one that macro points to.
        assertEquals(Map.of("Y_SDK_INSTALL", "COM_Y_SDK_ROOT", "COM_Y_SDK_OLD_WARE", "COM_Y_SDK_WARE"),
                sdk.getDeprecatedVariableMapping(true));
        // The fixed per-product macros, both export macros and both deprecated names, ten in all.
        assertEquals(new HashSet<String>(Arrays.asList("COM_Y_SDK_ROOT", "COM_Y_SDK_INCLUDE_PATH", "COM_Y_SDK_LIBRARY_PATH",
                "COM_Y_SDK_LIBRARIES", "COM_Y_SDK_SYMBOLS", "COM_Y_SDK_SYSCONFIG_MANIFEST", "COM_Y_SDK_WARE",
                "COM_Y_SDK_OTHER_LIB", "Y_SDK_INSTALL", "COM_Y_SDK_OLD_WARE")), sdk.getContributedMacroNames());

        // A path below an export location is written with that location's macro, not with the root
        // macro.
        assertEquals("${COM_Y_SDK_WARE}/lib/a.lib", ProductDiscoveryManager.toPortablePath(ware2.append("lib/a.lib"), sdk).toString());
        // A relative path is taken as relative to the product root.
        assertEquals("${COM_Y_SDK_ROOT}/docs/x.pdf", ProductDiscoveryManager.toPortablePath(new Path("docs/x.pdf"), sdk).toString());
        IPath outside = new Path(root.getPath()).append("elsewhere");
        // A path outside the product comes back as the same object, unchanged.
        assertSame(outside, ProductDiscoveryManager.toPortablePath(outside, sdk));

        assertEquals(location, sdk.getDetailsProvider().getBasicDetails().get(CommonProjectCoreMessages.productDetailsProvider_lbl_installLocation));

        final Set<IPath> tools = Collections.singleton(location.append("bin"));
        IProduct.Adapter adapter = new IProduct.Adapter(sdk) {
            @Override
            protected Set<IPath> doGetToolLocations() {
                return tools;
            }
        };
        // Setting the adapter through the adapter is expected to reach the wrapped product, which
        // then answers getToolLocations from doGetToolLocations.
        adapter.setAdapter(adapter);
        assertEquals(tools, sdk.getToolLocations());
        assertEquals(sdk, adapter);
        // Removed again so that the shared product keeps no adapter.
        sdk.setAdapter(null);
    }
}
