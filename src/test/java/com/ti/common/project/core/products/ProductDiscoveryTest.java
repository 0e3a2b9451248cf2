package com.ti.common.project.core.products;

import static com.ti.common.project.core.products.TestProducts.manifest;
import static com.ti.common.project.core.products.TestProducts.stateFolder;
import static com.ti.common.project.core.products.TestProducts.versions;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.common.project.core.internal.CommonProjectCorePreferences;
import com.ti.common.project.core.internal.tools.ADiscoveryManager.PathEntry;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.IDEHost;

/**
 * A first start (in a JVM of its own) discovers the products and writes the cache; this
 * JVM is the second start, with autodiscovery off, so it reads the cache.
 */
class ProductDiscoveryTest {
    private static ProductDiscoveryManager PDM;

    @TempDir
    static File root;

    static File install;

    /** The first start, which refreshes as the example does; it exits with the number of SDK products. */
    public static void main(String[] args) throws Exception {
        IDEHost.start();
        ProductDiscoveryManager.INSTANCE.refresh(null);
        System.exit(ProductDiscoveryManager.INSTANCE.getProducts(ProductDiscoveryManager.INSTANCE.getProductType("com.x.sdk")).size());
    }

    @BeforeAll
    static void startTwice() throws Exception {
        install = new File(root, "install");
        manifest(new File(install, "p1"), "{'id':'com.x.sdk','name':'SDK 2.0','version':'2.0.0'}");
        manifest(new File(install, "p2"), "{'id':'com.x.sdk','name':'SDK','version':'2.1.0','legacyIds':['com.x.oldsdk'],"
                + "'dependencies':[{'id':'com.x.oldsdk','version':'1.0'},{'id':'com.x.site'}]}");
        // read after p2, whose dependencies are hashed while discovery runs; 0.9.0 lies off the path
        manifest(new File(install, "p3"), "[{'id':'com.x.oldsdk','name':'Old SDK','version':'1.0.0'},"
                + "{'id':'com.x.oldsdk','version':'0.9.0','location':'../../old'},"
                + "{'id':'com.x.addon','version':'1.0.0','secondary':true,'location':'addon'}]");
        new File(root, "old").mkdirs();
        new File(install, "p3/addon").mkdirs();
        // a folder named by the resource explorer's breadcrumb file, one by a reference file
        manifest(new File(root, "crumbs/pc"), "{'id':'com.x.crumb','version':'1.0.0'}");
        manifest(new File(root, "site/ps"), "{'id':'com.x.site','version':'1.0.0'}");
        stateFolder(root).mkdirs();
        Files.writeString(new File(stateFolder(root), "resourceExplorer.breadcrumbs").toPath(), root + "/crumbs\n");
        new File(root, "refs").mkdirs();
        Files.writeString(Paths.get(root.getPath(), "refs", "site.properties"), "extensionSiteDiscoveryPath=" + root + "/site\n");
        System.setProperty("com.ti.common.core.externalReferenceFolder", root + "/refs");
        TestProducts.setAreas(root);

        Process first = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"),
                "-Dosgi.install.area=" + install, "-Dosgi.instance.area=" + root + "/instance",
                "-Dcom.ti.common.core.externalReferenceFolder=" + root + "/refs",
                ProductDiscoveryTest.class.getName()).inheritIO().start();
        assertEquals(4, first.waitFor());

        // changed after the first start: the second reads the cache, not the manifest
        manifest(new File(install, "p1"), "{'id':'com.x.sdk','name':'SDK 2.0','version':'2.0.9'}");
        System.setProperty(CommonProjectCorePreferences.PROP__AUTODISCOVERY, "false");
        IDEHost.start();
        PDM = ProductDiscoveryManager.INSTANCE;
    }

    @Test
    void discoversIndexesCachesAndRegisters() throws Exception {
        String log = Files.readString(new File(stateFolder(root), "productDescriptor.cache.log").toPath());
        assertTrue(log.contains("Discovered a total of 7 products") && log.contains("Total product discovery time"), log);

        Set<String> typeIds = new HashSet<String>();
        for (IProductType type : PDM.getProductTypes()) {
            typeIds.add(type.getId());
        }
        assertEquals(new HashSet<String>(Arrays.asList("com.x.sdk", "com.x.crumb", "com.x.site")), typeIds);

        // the legacy id resolves to the type of the newest contributing version
        IProductType sdk = PDM.getProductType("com.x.oldsdk");
        assertEquals("com.x.sdk", sdk.getId());
        assertEquals("SDK", sdk.getName());
        assertEquals(Arrays.asList("2.1.0", "2.0.0", "1.0.0", "0.9.0"), versions(PDM.getProducts(sdk)));
        Iterator<ProductReference> dependencies = PDM.getProduct(sdk, TestProducts.v("2.1.0")).getDependencies().iterator();
        ProductReference dependency = dependencies.next();
        assertEquals("com.x.sdk", dependency.getResolvedTypeId());
        assertEquals("1.0.0", dependency.getProduct().getVersion().toString());
        // one without a version, read back from the cache, takes the highest with no warning
        assertNull(dependencies.next().getWarning());
        // the secondary product, which has no name, stays a descriptor only
        assertTrue(PDM.findDiscoveredProductDescriptors("com.x.").containsKey("addon"));
        assertEquals(7, PDM.getAllDiscoveredProductDescriptors().size());

        // a product outside the discovery path is found by a file inside it; refresh reads p1 again
        File px = manifest(new File(root, "outside/px"), "{'id':'com.x.ext','version':'3.0.0'}");
        IProduct ext = PDM.registerOwnerProduct(new Path(px.getPath()).append("src/a.c"));
        assertEquals("com.x.ext", ext.getType().getId());
        assertEquals(Arrays.asList("2.1.0", "2.0.9", "1.0.0", "0.9.0"), versions(PDM.getProducts(sdk)));
        // the folder is stored once, however it is named
        PDM.addToDiscoveryPath(Collections.singleton(new Path(px.getPath())), null);
        List<String> stored = Files.readAllLines(new File(stateFolder(root), ProductDiscoveryManager.class.getName() + ".discoveryPath").toPath());
        assertEquals(1, Collections.frequency(stored, "+" + new Path(px.getPath()).toPortableString()), stored.toString());

        // an inactive install location hides what is below it, unless a deeper entry holds it
        IPath installPath = new Path(install.getPath());
        List<PathEntry> path = new ArrayList<PathEntry>();
        for (PathEntry entry : PDM.getDiscoveryPath()) {
            path.add(entry.path.equals(installPath) ? new PathEntry(entry.path, false) : entry);
        }
        path.add(new PathEntry(installPath.append("p3"), true));
        PDM.setDiscoveryPath(path);
        PDM.refresh(null);
        assertNull(PDM.getProductType("com.x.sdk"));
        assertEquals(Arrays.asList("1.0.0", "0.9.0"), versions(PDM.getProducts(PDM.getProductType("com.x.oldsdk"))));
        assertEquals(ext, PDM.findOwnerProduct(new Path(px.getPath())));
        assertEquals(installPath, PDM.getInactiveDiscoveryPathEntries().get(0).path);
    }
}
