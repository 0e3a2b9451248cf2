package com.ti.common.project.core.products;

import com.ti.common.project.core.Version;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.List;

/**
 * Test fixtures: product folders with manifests, and the start of the plug-in over a folder.
 */
public final class TestProducts {
    private TestProducts() {
    }

    /** Points the install and instance areas into <code>root</code>. */
    public static void setAreas(File root) {
        System.setProperty("osgi.install.area", new File(root, "install").getPath());
        System.setProperty("osgi.instance.area", new File(root, "instance").getPath());
    }

    /** The plug-in's state folder below the instance area. */
    public static File stateFolder(File root) {
        return new File(root, "instance/.metadata/.plugins/com.ti.common.project.core");
    }

    /** Writes <code>json</code> (with ' for ") as the product.json of <code>dir</code>. */
    public static File manifest(File dir, String json) throws IOException {
        dir.mkdirs();
        Files.writeString(new File(dir, "product.json").toPath(), json.replace('\'', '"'));
        return dir;
    }

    public static Version v(String version) {
        return Version.parse(version);
    }

    /** The versions of the products, in their order. */
    public static List<String> versions(Iterable<? extends IProduct> products) {
        List<String> versions = new LinkedList<String>();
        for (IProduct product : products) {
            versions.add(product.getVersion().toString());
        }
        return versions;
    }
}
