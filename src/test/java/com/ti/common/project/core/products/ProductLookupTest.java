/*
 * Checks how ProductDiscoveryManager looks up products by version and by location over four
 * manifests of com.y.sdk: 1.0.0, 1.1.0 and 1.1.3 under the install area, and 2.0.0 in a folder
 * given only as the transient search path. The host starts with a plugin.xml fragment that
 * contributes Factory to the delegateFactories extension point, so the manager gets a participant
 * that resolves each missing product to the temporary root. setAreas has to run before
 * IDEHost.start. The transient path has to be set before refresh(null), or 2.0.0 would not be
 * discovered.
 */
package com.ti.common.project.core.products;

import static com.ti.common.project.core.products.TestProducts.manifest;
import static com.ti.common.project.core.products.TestProducts.v;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.IProjectCoreDelegateFactory;
import com.ti.common.project.core.internal.initializer.AConfigurationInitializerDelegate;
import com.ti.common.project.core.products.reader.ProductDescriptor;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.IDEHost;

/**
 * Lookup over four versions of one type, three under the install location and one on the
 * transient search path, with a participant that resolves missing products.
 */
class ProductLookupTest {
    private static ProductDiscoveryManager PDM;

    @TempDir
    static File root;

    /** Contributed through delegateFactories: resolves each missing product to the root. */
    public static class Factory implements IProjectCoreDelegateFactory {
        @Override
        public ProductDiscoveryManager.IParticipant getProductDiscoveryParticipant() {
            // Overrides only resolveMissingProducts; everything else comes from IParticipant.Impl.
            return new ProductDiscoveryManager.IParticipant.Impl() {
                @Override
                public Map<ProductReference, File> resolveMissingProducts(Set<ProductReference> products) {
                    Map<ProductReference, File> resolved = new LinkedHashMap<ProductReference, File>();
                    for (ProductReference product : products) {
                        // Only references without an installed product go into the map, so the
                        // com.y.sdk 1.1.0 reference is left out of the result checked at the end.
                        if (product.getProduct() == null) {
                            resolved.put(product, root);
                        }
                    }
                    return resolved;
                }
            };
        }

        @Override
        public AConfigurationInitializerDelegate getConfigurationInitializerDelegate(IConfiguration configuration) {
            // No configuration initializer is contributed.
            return null;
        }
    }

    @BeforeAll
    static void start() throws Exception {
        File install = new File(root, "install");
        // The declared tool location points into the root and is never created, yet
        // findOwnerProduct later maps a file below it to 1.0.0.
        manifest(new File(install, "s100"), "{'id':'com.y.sdk','version':'1.0.0','toolLocations':['" + root + "/tools100']}");
        manifest(new File(install, "s110"), "{'id':'com.y.sdk','version':'1.1.0'}");
        manifest(new File(install, "s113"), "{'id':'com.y.sdk','version':'1.1.3'}");
        // Outside the install area, so this product is found only through the transient search
        // path set below.
        File s200 = manifest(new File(root, "s200"), "{'id':'com.y.sdk','version':'2.0.0'}");
        TestProducts.setAreas(root);
        // The extension registers Factory by class name, so the manager picks up the participant
        // when the host starts.
        IDEHost.start("<plugin><extension point='com.ti.common.project.core.delegateFactories'><factory class='"
                + Factory.class.getName() + "'/></extension></plugin>");
        PDM = ProductDiscoveryManager.INSTANCE;
        PDM.setTransientProductDiscoverySearchPath(Collections.singleton(s200));
        PDM.refresh(null);
    }

    @Test
    void findsProductsByVersionAndLocation() {
        IProductType type = PDM.getProductType("com.y.sdk");
        // Listed from the newest version to the oldest.
        assertEquals(Arrays.asList("2.0.0", "1.1.3", "1.1.0", "1.0.0"), TestProducts.versions(PDM.getProducts(type)));

        assertEquals(v("1.1.0"), PDM.getProduct(type, v("1.1.0")).getVersion()); // exact
        // "1.1" has no micro part, so it matches the highest 1.1.x, which is 1.1.3.
        assertEquals(v("1.1.3"), PDM.getProduct(type, v("1.1")).getVersion()); // equivalent, no micro
        // 1.1.1 is not installed, and 1.1.3 is the nearest newer version with the same major and
        // minor.
        assertEquals(v("1.1.3"), PDM.getProduct(type, v("1.1.1")).getVersion()); // equivalent, nearest newer
        // 1.5.0 is newer than every 1.x, so the highest older 1.x (1.1.3) is taken as compatible.
        assertEquals(v("1.1.3"), PDM.getProduct(type, v("1.5.0")).getVersion()); // compatible older
        // Nothing older exists, so the nearest newer version, 1.0.0, is used.
        assertEquals(v("1.0.0"), PDM.getProduct(type, v("0.5.0")).getVersion()); // the nearest newer
        // Only versions older than 3.0.0 exist, none of them 3.x, so no product is compatible.
        assertNull(PDM.getProduct(type, v("3.0.0"))); // only older ones, none compatible

        assertEquals(v("2.0.0"), PDM.getHighestAvailableVersion(type));
        // Preferred versions are limited to the install location, which leaves out 2.0.0 from the
        // transient path.
        assertEquals(v("1.1.3"), PDM.getHighestPreferredVersion(type)); // under the install location
        assertEquals(v("1.1.3"), PDM.getHighestVersionedPreferredProduct(type).getVersion());
        // An unknown type gives Version.ZERO, not null.
        assertEquals(Version.ZERO, PDM.getHighestAvailableVersion(new IProductType.Impl("com.y.none", null, null) {}));

        assertEquals(v("1.1.0"), PDM.findOwnerProduct(new Path(root.getPath()).append("install/s110/lib/a.lib")).getVersion());
        assertEquals(v("1.0.0"), PDM.findOwnerProduct(new Path(root.getPath()).append("tools100/bin/cl")).getVersion());
        // No product folder or tool location contains this path, so there is no owner.
        assertNull(PDM.findOwnerProduct(new Path(root.getPath()).append("elsewhere")));

        Map<String, Map<Version, ProductDescriptor>> descriptors = PDM.findDiscoveredProductDescriptors("com.y.");
        // Keyed by what follows the "com.y." prefix ("sdk"), with the versions of each id from
        // newest to oldest.
        assertEquals(Arrays.asList(v("2.0.0"), v("1.1.3"), v("1.1.0"), v("1.0.0")), Arrays.asList(descriptors.get("sdk").keySet().toArray()));
        assertEquals(4, PDM.getAllDiscoveredProductDescriptors().size());

        ProductReference missing = new ProductReference("com.y.none", v("1.0"));
        Set<ProductReference> references = new LinkedHashSet<ProductReference>(
                Arrays.asList(new ProductReference("com.y.sdk", v("1.1.0")), missing));
        // The manager passes the references to the participant, so only the missing reference
        // comes back, mapped to the root.
        assertEquals(Collections.singletonMap(missing, root), PDM.resolveMissingProducts(references));
    }
}
