/*
 * Reads the `product.json` file in a product's folder and turns each product it declares into a
 * `ProductDescriptor`. `readManifest` parses the file into a JSON tree. It binds each product
 * element to a `JsonProduct` through the shared Gson instance and hands it to `toDescriptor`.
 * `toDescriptor` resolves every path against the folder, copies the lists and maps into ordered
 * sets and maps, and sets a validation status from the version and from the locations that do not
 * exist. The one instance holds no state that changes per read.
 */
package com.ti.common.project.core.products.reader;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ti.common.core.XTIPath;
import com.ti.common.core.XTIStatus;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.products.IProduct.HelpTocFileDescriptor;
import com.ti.common.project.core.products.ProductReference;

import java.io.File;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;

/**
 * Reads the product manifest, <code>product.json</code> in a product's folder: one product object
 * or an array of them.
 */
@SuppressWarnings("nls")
public final class ProductManifestReader {
    /**
     * The constructor is private, so this is the only instance.
     */
    public static final ProductManifestReader INSTANCE = new ProductManifestReader();

    public static final String MANIFEST_FILE_NAME = "product.json";

    /**
     * The products that one manifest declares.
     */
    public static final class ProductManifest {
        /**
         * A read-only view of the list that `readManifest` built, in the order of the manifest.
         */
        private final List<ProductDescriptor> products;

        ProductManifest(List<ProductDescriptor> products) {
            this.products = Collections.unmodifiableList(products);
        }

        public List<ProductDescriptor> getProducts() {
            return products;
        }
    }

    /** One product object of the manifest, as Gson fills it. */
    private static final class JsonProduct {
        /**
         * Gson fills these fields by name from the JSON keys; a missing key leaves its field null.
         */
        String id;
        String name;
        String version;
        String rootMacroName;
        List<String> legacyIds;
        List<String> deprecatedRootMacroNames;
        /**
         * A manifest without this key leaves it false, so the product is primary.
         */
        boolean secondary;
        String location;
        List<String> toolLocations;
        List<String> resourceLocations;
        List<String> sourceLookupPath;
        List<String> docsLocations;
        String sysConfigManifest;
        List<String> compilerSymbols;
        List<String> compilerIncludePath;
        List<String> linkerLibraries;
        List<String> linkerLibraryPath;
        Map<String, String> exportLocations;
        Map<String, String> deprecatedExportLocations;
        Map<String, String> properties;
        List<JsonHelpTocFile> helpTocFiles;
        List<JsonDependency> dependencies;
    }

    private static final class JsonHelpTocFile {
        String location;
        boolean primary;
    }

    private static final class JsonDependency {
        String id;
        String version;
    }

    /**
     * Reused for every element of every manifest read.
     */
    private final Gson gson = new Gson();

    private ProductManifestReader() {
    }

    /**
     * Returns the manifest of the folder, or null when it holds none. A malformed file is logged and
     * read as no manifest.
     */
    public ProductManifest readManifest(File folder) {
        File file = new File(folder, MANIFEST_FILE_NAME);
        // No file gives null, which differs from a manifest that declares no usable product.
        if (!file.isFile()) {
            return null;
        }

        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            // The whole file is parsed before anything is converted, so a syntax error anywhere
            // discards every product in it.
            JsonElement root = JsonParser.parseReader(reader);
            // The absolute folder path is the base that every relative path in the manifest is
            // resolved against.
            IPath folderPath = Path.fromOSString(folder.getAbsolutePath());

            List<JsonElement> elements = new LinkedList<JsonElement>();
            if (root.isJsonArray()) {
                root.getAsJsonArray().forEach(elements::add);
            } else {
                elements.add(root);
            }

            List<ProductDescriptor> products = new LinkedList<ProductDescriptor>();
            for (JsonElement element : elements) {
                // An element that is not a JSON object makes Gson throw, and the catch below then
                // drops the whole manifest, not only that element.
                JsonProduct jp = gson.fromJson(element, JsonProduct.class);
                // a product without an id is left out
                if (jp == null || jp.id == null || jp.id.isEmpty()) {
                    continue;
                }
                products.add(toDescriptor(jp, folderPath));
            }

            // This may be empty when every element lacks an id.
            return new ProductManifest(products);
        } catch (Exception x) {
            CommonProjectCorePlugin.log(MessageFormat.format("Malformed product manifest {0}", file), x);

            return null;
        }
    }

    private ProductDescriptor toDescriptor(JsonProduct jp, IPath folder) {
        List<String> problems = new LinkedList<String>();
        XTIStatus status = null;

        Version version = (jp.version != null) ? Version.parse(jp.version) : Version.ZERO;
        // parse answers ZERO for what it cannot read
        if (jp.version == null || (version == Version.ZERO && !jp.version.trim().equals("0.0"))) {
            // An unreadable text such as `abc` parses to the identical `ZERO` object and is marked
            // an error. A text that trims to `0.0` is spared, since zero is what it says.
            status = new XTIStatus(IStatus.ERROR, CommonProjectCorePlugin.PLUGIN_ID, 0,
                    MessageFormat.format("Product {0} has a missing or invalid version: {1}", jp.id, jp.version));
        }

        // Without a location, the manifest's own folder is the product's location.
        XTIPath location = (jp.location != null) ? toPath(jp.location, folder) : XTIPath.fromOSString(folder.toOSString());

        // a product without a name is known by its id, as a product type is
        ProductDescriptor pd = new ProductDescriptor(jp.id, (jp.name != null) ? jp.name : jp.id, version, location, ProductDescriptor.Style.JSON,
                ProductDescriptor.Status.READY);

        if (jp.secondary) {
            pd.setIsSecondary();
        }
        pd.setRootMacroName(jp.rootMacroName);
        pd.setLegacyIds(toStringSet(jp.legacyIds));
        pd.setDeprecatedRootMacroNames(toStringSet(jp.deprecatedRootMacroNames));
        pd.setToolLocations(toPathSet(jp.toolLocations, folder, problems));
        pd.setResourceLocations(toPathSet(jp.resourceLocations, folder, problems));
        // A null list of missing paths is passed here, so source lookup entries that do not exist
        // give no warning.
        pd.setSourceLookupPath(toPathSet(jp.sourceLookupPath, folder, null));
        // Set only when the key is present; the ordered set becomes a list in the same order.
        if (jp.docsLocations != null) {
            pd.setDocsLocations(new LinkedList<XTIPath>(toPathSet(jp.docsLocations, folder, problems)));
        }
        if (jp.sysConfigManifest != null) {
            pd.setSysConfigManifest(toPath(jp.sysConfigManifest, folder));
        }
        pd.setCompilerSymbols(toStringSet(jp.compilerSymbols));
        pd.setCompilerIncludePath(toStringSet(jp.compilerIncludePath));
        pd.setLinkerLibraries(toStringSet(jp.linkerLibraries));
        pd.setLinkerLibraryPath(toStringSet(jp.linkerLibraryPath));
        pd.setExportLocations(toPathMap(jp.exportLocations, folder));
        pd.setDeprecatedExportLocations(toPathMap(jp.deprecatedExportLocations, folder));
        if (jp.properties != null) {
            // Copied so the descriptor keeps its own ordered map apart from Gson's.
            pd.setProperties(new LinkedHashMap<String, String>(jp.properties));
        }

        if (jp.helpTocFiles != null) {
            List<HelpTocFileDescriptor> helpTocFiles = new LinkedList<HelpTocFileDescriptor>();
            for (JsonHelpTocFile toc : jp.helpTocFiles) {
                helpTocFiles.add(new HelpTocFileDescriptor(toPath(toc.location, folder), toc.primary));
            }
            pd.setHelpTocFiles(helpTocFiles);
        }

        if (jp.dependencies != null) {
            Set<ProductReference> dependencies = new LinkedHashSet<ProductReference>();
            for (JsonDependency dependency : jp.dependencies) {
                // A dependency without a version refers to `ZERO`, and unlike the product's own
                // version this raises no status.
                dependencies.add(new ProductReference(dependency.id,
                        (dependency.version != null) ? Version.parse(dependency.version) : Version.ZERO));
            }
            pd.setDependencies(dependencies);
        }

        // The version error takes precedence. A product with a bad version and missing tool
        // folders reports only the version error.
        if (status == null && !problems.isEmpty()) {
            status = new XTIStatus(IStatus.WARNING, CommonProjectCorePlugin.PLUGIN_ID, 0,
                    MessageFormat.format("Product {0} declares locations that do not exist: {1}", jp.id, String.join(", ", problems)));
        }
        // The status stays null when the version is valid and every checked location exists.
        pd.setValidationStatus(status);

        return pd;
    }

    /** A path relative to the manifest's folder unless absolute. */
    private static XTIPath toPath(String pathString, IPath folder) {
        // For example, `bin` in folder `/opt/p` becomes `/opt/p/bin`, while an absolute `/usr/x`
        // is kept as it is.
        IPath path = Path.fromOSString(pathString);
        if (!path.isAbsolute()) {
            path = folder.append(path);
        }
        return XTIPath.fromOSString(path.toOSString());
    }

    /** Collects the missing locations into <code>missing</code> when it is given. */
    private static Set<XTIPath> toPathSet(List<String> pathStrings, IPath folder, List<String> missing) {
        // An absent key gives null rather than an empty set, so the setter receives null.
        if (pathStrings == null) {
            return null;
        }

        Set<XTIPath> paths = new LinkedHashSet<XTIPath>();
        for (String pathString : pathStrings) {
            XTIPath path = toPath(pathString, folder);
            // Existence is checked on disk for each entry as written. A repeated entry is kept
            // once in the set but reported once per occurrence.
            if (missing != null && !path.toFile().exists()) {
                missing.add(path.toOSString());
            }
            paths.add(path);
        }
        return paths;
    }

    private static Map<String, XTIPath> toPathMap(Map<String, String> pathStrings, IPath folder) {
        if (pathStrings == null) {
            return null;
        }

        Map<String, XTIPath> paths = new LinkedHashMap<String, XTIPath>();
        // Keys keep the manifest's order; each value is resolved like any other path.
        for (Map.Entry<String, String> e : pathStrings.entrySet()) {
            paths.put(e.getKey(), toPath(e.getValue(), folder));
        }
        return paths;
    }

    private static Set<String> toStringSet(List<String> strings) {
        // Duplicates collapse to their first occurrence, and the rest keep the order of the list.
        return (strings != null) ? new LinkedHashSet<String>(strings) : null;
    }
}
