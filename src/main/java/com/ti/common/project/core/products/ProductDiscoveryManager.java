/*
 * Finds installed products by reading product manifests from a set of search directories, and
 * keeps in-memory indexes of descriptors, product types and products, merging in answers from
 * participants supplied by delegate factories. Lookups go through private index getters that call
 * initialize, so the first query triggers discovery. Refresh and rediscover run discovery again,
 * then let each participant refresh, then refresh the codegen tool discovery manager and notify
 * listeners. Discovery reads descriptors through a serialized on-disk cache: a cache loaded
 * unchanged limits the search to directories it already knows, while a fresh one forces the full
 * search path. Static helpers compute default install locations, export locations inside a product
 * and macro-based portable paths.
 */
package com.ti.common.project.core.products;

import com.ti.common.core.XTIPath;
import com.ti.common.core.internal.BaseTITracing;
import com.ti.common.core.internal.CommonCorePlugin;
import com.ti.common.core.internal.ExternalReferenceParser;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.CommonProjectCorePreferences;
import com.ti.common.project.core.internal.CommonProjectCoreTracing;
import com.ti.common.project.core.internal.IProjectCoreDelegateFactory;
import com.ti.common.project.core.internal.resexplorer.ResourceExplorerBreadcrumbFileReader;
import com.ti.common.project.core.internal.tools.ADiscoveryManager;
import com.ti.common.project.core.products.reader.ProductDescriptor;
import com.ti.common.project.core.products.reader.ProductManifestReader;
import com.ti.common.project.core.products.reader.ProductManifestReader.ProductManifest;
import com.ti.common.project.core.util.CTIProjectCoreUtils;
import com.ti.common.project.core.variables.ProductPathVariableResolver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.osgi.framework.Bundle;

/**
 * This class performs discovery of product installations, based on the Product Manifest Format.
 */
@SuppressWarnings("nls")
public final class ProductDiscoveryManager extends ADiscoveryManager {
    /**
     * Serializable map from product directory to descriptor, written to and read from a file
     * located through the IDE services; only the index survives serialization, since toBePersisted
     * is transient.
     */
    private static class ProductDescriptorCache implements Serializable {
        private static final long serialVersionUID = 1L;

        private static final String CACHE_FILE_NAME = "productDescriptor.cache";

        /**
         * May return null when no readable cache file exists, in which case load starts with an
         * empty cache.
         */
        private static File findCacheFile_forReading() {
            return CommonCorePlugin.getDefault().getIDEServices()
                    .findFile_forReading(CACHE_FILE_NAME, CommonProjectCorePlugin.getDefault().getBundle());
        }

        /**
         * Used both for the cache file and for its sibling .log file.
         */
        private static File getCacheFile_forWriting(String cacheFileName) {
            return CommonCorePlugin.getDefault().getIDEServices().getFile_forWriting(cacheFileName,
                    CommonProjectCorePlugin.getDefault().getBundle());
        }

        /**
         * Returns a usable cache in every case: either a loaded one, or a new empty one when no
         * file exists, the plugin runs in clean or initialize mode, reading fails or the stored
         * index is empty. A loaded instance comes back with toBePersisted false, because
         * deserialization does not run field initializers for transient fields. It therefore
         * counts as not stale until something is registered or unregistered.
         */
        public static synchronized ProductDescriptorCache load() {
            ProductDescriptorCache instance = null;

            File cacheFile = findCacheFile_forReading();

            if (cacheFile != null && !CommonCorePlugin.inCleanMode() && !CommonCorePlugin.inInitializeMode()) {
                FileInputStream in = null;
                ObjectInputStream is = null;
                try {
                    is = new ObjectInputStream(new BufferedInputStream(in = new FileInputStream(cacheFile)));
                    instance = (ProductDescriptorCache)is.readObject();

                    // An empty stored index is treated like no cache; the new instance that
                    // replaces it is stale, which forces a full search.
                    if (instance.index.isEmpty()) {
                        instance = null;
                    }
                } catch (InvalidClassException x) {
                    // A serialization class mismatch is dropped without logging, unlike the other
                    // read errors below.
                    instance = null;
                    /* ignore; the cache is rebuilt */
                } catch (Exception x) {
                    instance = null;
                    CommonProjectCorePlugin.log(x);
                } finally {
                    // The file is closed even when the stream header cannot be read.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException x) {
                            /* nothing can be done */
                        }
                    }
                }
            }

            if (instance == null) {
                instance = new ProductDescriptorCache();
            }

            return instance;
        }

        /**
         * Keyed by each product's own location, not by the search directory that led to it;
         * LinkedHashMap keeps registration order for the log listing.
         */
        private final Map<File, ProductDescriptor> index = new LinkedHashMap<File, ProductDescriptor>();

        /**
         * True for a new cache and after each change; store writes only while it is set and clears
         * it after a successful write.
         */
        private transient boolean toBePersisted = true;

        /**
         * Writes the whole cache, then, when logEntry is given, a companion log listing the entry,
         * the product count and each directory with its version. Any exception is logged and ends
         * the call.
         */
        public synchronized void store(String logEntry) {
            if (!toBePersisted) {
                return;
            }

            File cacheFile = getCacheFile_forWriting(CACHE_FILE_NAME);

            if (cacheFile == null) {
                return;
            }

            ObjectOutputStream os_cache = null;
            PrintWriter os_log = null;
            try {
                os_cache = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(cacheFile)));
                os_cache.writeObject(this);

                // Cleared right after the object is written and before the optional log, so a log
                // failure does not make the next call rewrite the cache.
                toBePersisted = false;

                if (logEntry != null) {
                    os_log =
                            new PrintWriter(new BufferedOutputStream(new FileOutputStream(getCacheFile_forWriting(CACHE_FILE_NAME + ".log"))));

                    os_log.println(logEntry);
                    os_log.println();
                    os_log.println(MessageFormat.format("Discovered a total of {0} products:", index.size()));
                    for (Entry<File, ProductDescriptor> e : index.entrySet()) {
                        os_log.println(MessageFormat.format("\t{0} : {1}", e.getKey(), e.getValue().version));
                    }
                }
            } catch (Exception x) {
                CommonProjectCorePlugin.log(x);

                return;
            } finally {
                if (os_cache != null) {
                    try {
                        os_cache.close();
                    } catch (IOException x) {
                        /* nothing can be done */
                    }
                }

                if (os_log != null) {
                    os_log.close();
                }
            }
        }

        /**
         * Stale means the cache is new or has changed since it was loaded or stored;
         * getProductDiscoverySearchPath uses this to choose between the cached directory list and
         * the full search path.
         */
        public boolean isStale() {
            return toBePersisted;
        }

        /**
         * Replaces any descriptor already held for this directory.
         */
        public void register(File productDirectory, ProductDescriptor productDescriptor) {
            index.put(productDirectory, productDescriptor);

            toBePersisted = true;
        }

        public void unregister(File productDirectory) {
            index.remove(productDirectory);

            toBePersisted = true;
        }

        /**
         * Returns a snapshot copy, so later register or unregister calls do not change a set
         * already handed out.
         */
        public Set<File> getRegisteredProductDirectories() {
            return Collections.unmodifiableSet(new LinkedHashSet<File>(index.keySet()));
        }

        public ProductDescriptor getProductDescriptor(File productDirectory) {
            return index.get(productDirectory);
        }
    }

    /**
     * Extension point through which delegate factories add their own product types, products and
     * install logic. The manager calls participants in registration order and, for single-answer
     * lookups, takes the first non-null result.
     */
    public static interface IParticipant {
        /**
         * No-op base: every lookup answers null or empty, and every method taking a monitor only
         * finishes it.
         */
        static class Impl implements IParticipant {
            @Override
            public Set<String> getLegacyProductDiscoveryPathSetting() {
                return null;
            }

            @Override
            public void rediscover(IProgressMonitor monitor, boolean inNonIntrusiveMode) {
                if (monitor != null) {
                    monitor.done();
                }
            }

            @Override
            public void refresh(IProgressMonitor monitor) {
                if (monitor != null) {
                    monitor.done();
                }
            }

            @Override
            public Set<? extends IProductType> getProductTypes() {
                // Returns an empty set rather than null because the manager's getProductTypes adds
                // this result without a null check.
                return Collections.emptySet();
            }

            @Override
            public IProductType getProductType(String id) {
                return null;
            }

            @Override
            public Set<? extends IProduct> getProducts(IProductType type) {
                // A null result is skipped by the manager's getProducts.
                return null;
            }

            @Override
            public IProduct getProduct(IProductType type, Version version) {
                return null;
            }

            @Override
            public IProduct findOwnerProduct(Bundle bundle) {
                return null;
            }

            @Override
            public Version findSupportedVersion(IProductType type, Version version) {
                return null;
            }

            @Override
            public Version getHighestAvailableVersion(IProductType type, boolean limitToCCSDeliveredToolsOnly) {
                return null;
            }

            @Override
            public Set<ProductDescriptor> getAllDiscoveredProductDescriptors() {
                return null;
            }

            @Override
            public Map<ProductReference, File> resolveMissingProducts(Set<ProductReference> products) {
                return null;
            }

            @Override
            public boolean install(Set<IPath> discoveryPath, Map<IPath, FileFilter> discoveryFilters,
                    IProgressMonitor monitor) throws CoreException {
                if (monitor != null) {
                    monitor.done();
                }

                // False means no restart is requested; the manager ORs these results across
                // participants.
                return false;
            }

            @Override
            public boolean uninstall(Set<IProduct> products, IProgressMonitor monitor) throws CoreException {
                if (monitor != null) {
                    monitor.done();
                }

                return false;
            }

            @Override
            public void postProcessDeclaredProductDescriptor(ProductDescriptor descriptor) {
                /* no-op */
            }

            @Override
            public void initializeDeclaredProduct(IProduct.Impl product, ProductDescriptor descriptor) {
                /* no-op */
            }
        }

        Set<String> getLegacyProductDiscoveryPathSetting();

        /**
         * Called by rediscover right after refresh for the same participant.
         */
        void rediscover(IProgressMonitor monitor, boolean inNonIntrusiveMode);

        void refresh(IProgressMonitor monitor);

        Set<? extends IProductType> getProductTypes();

        IProductType getProductType(String id);

        Set<? extends IProduct> getProducts(IProductType type);

        IProduct getProduct(IProductType type, Version version);

        IProduct findOwnerProduct(Bundle bundle);

        Version findSupportedVersion(IProductType type, Version version);

        Version getHighestAvailableVersion(IProductType type, boolean limitToCCSDeliveredToolsOnly);

        Set<ProductDescriptor> getAllDiscoveredProductDescriptors();

        Map<ProductReference, File> resolveMissingProducts(Set<ProductReference> products);

        /**
         * The manager passes only locations without a product manifest, only when restart requests
         * are allowed, and always with a null filter map.
         */
        boolean install(Set<IPath> discoveryPath, Map<IPath, FileFilter> discoveryFilters, IProgressMonitor monitor)
                throws CoreException;

        boolean uninstall(Set<IProduct> products, IProgressMonitor monitor) throws CoreException;

        /**
         * Called for each descriptor read from a manifest, before it is indexed and cached, so
         * changes made here are stored in the cache too.
         */
        void postProcessDeclaredProductDescriptor(ProductDescriptor descriptor);

        /**
         * Called after the manager has copied all descriptor data into the product, just before
         * the product is indexed.
         */
        void initializeDeclaredProduct(IProduct.Impl product, ProductDescriptor descriptor);
    }

    /**
     * Created at class load; its constructor asks the plugin's delegate factories for participants
     * at that moment only.
     */
    public static final ProductDiscoveryManager INSTANCE = new ProductDiscoveryManager();

    /**
     * Insertion order is factory order, which sets precedence in first-answer lookups.
     */
    private final Set<IParticipant> participants = new LinkedHashSet<IParticipant>();

    /**
     * Product id to version to descriptor; cleared and refilled on every discovery run, and it
     * also holds descriptors of secondary products.
     */
    private final Map<String, Map<Version, ProductDescriptor>> discoveredProductDescriptorIndex =
            new HashMap<String, Map<Version, ProductDescriptor>>();

    /**
     * Id to type; a type's legacy ids map to the same type object, so one type can appear under
     * several keys.
     */
    private final Map<String, IProductType> declaredProductTypeIndex = new HashMap<String, IProductType>();

    /**
     * Declared products per type, built only from non-secondary descriptors.
     */
    private final Map<IProductType, Set<IProduct>> declaredProductIndex = new HashMap<IProductType, Set<IProduct>>();

    /**
     * Extra directories appended to the computed search path until they are replaced.
     */
    private final Set<File> transientProductDiscoverySearchPath = new LinkedHashSet<File>();

    /**
     * Null until the first discovery run, which either loads it from disk or creates it new.
     */
    private ProductDescriptorCache productDescriptorCache;

    /**
     * Set while discovery runs, so re-entrant initialize calls from the index getters return at
     * once instead of recursing.
     */
    private boolean isInitializing;

    /**
     * Set even when discovery throws, so the getters never retry discovery on their own.
     */
    private boolean isInitialized;

    /**
     * Factories that return a null participant are skipped.
     */
    private ProductDiscoveryManager() {
        for (IProjectCoreDelegateFactory delegate : CommonProjectCorePlugin.getDefault().getDelegateFactories()) {
            IParticipant participant = delegate.getProductDiscoveryParticipant();
            if (participant != null) {
                participants.add(participant);
            }
        }
    }

    /**
     * With autodiscovery enabled, the on-disk cache is discarded and every directory is searched.
     * Otherwise the stored cache is reused and, if unchanged, limits the search to the directories
     * it holds.
     */
    public synchronized void initialize() {
        if (isInitializing || isInitialized) {
            return;
        }

        initializeDeclaredProducts(CommonProjectCorePreferences.isAutodiscoveryEnabled(), null);
    }

    /**
     * Returns, for each discovered id starting with idPrefix, that id with the prefix cut off,
     * mapped to its descriptors ordered newest version first. For example, with prefix com.x. the
     * id com.x.sdk is returned as sdk. The outer order follows HashMap iteration and is
     * unspecified.
     */
    public Map<String, Map<Version, ProductDescriptor>> findDiscoveredProductDescriptors(String idPrefix) {
        Map<String, Map<Version, ProductDescriptor>> descriptorMap =
                new LinkedHashMap<String, Map<Version, ProductDescriptor>>();

        for (Entry<String, Map<Version, ProductDescriptor>> e : getDiscoveredProductDescriptorIndex().entrySet()) {
            if (!e.getKey().startsWith(idPrefix)) {
                continue;
            }

            List<Version> versions_sorted = new LinkedList<Version>(e.getValue().keySet());
            /* sort product versions in descending order */
            Collections.sort(versions_sorted);
            Collections.reverse(versions_sorted);

            Map<Version, ProductDescriptor> descriptors_sorted = new LinkedHashMap<Version, ProductDescriptor>();
            for (Version version : versions_sorted) {
                descriptors_sorted.put(version, e.getValue().get(version));
            }

            descriptorMap.put(e.getKey().substring(idPrefix.length()), descriptors_sorted);
        }

        return descriptorMap;
    }

    /**
     * Merges types from the declared index and from all participants, sorts them with
     * IProductType.COMPARATOR, then puts them in a LinkedHashSet that keeps that order and drops
     * repeats, such as a type also stored under its legacy ids.
     */
    public Set<IProductType> getProductTypes() {
        List<IProductType> types = new LinkedList<IProductType>();

        types.addAll(getDeclaredProductTypeIndex().values());

        for (IParticipant participant : participants) {
            types.addAll(participant.getProductTypes());
        }

        Collections.sort(types, IProductType.COMPARATOR);

        return new LinkedHashSet<IProductType>(types);
    }

    /**
     * Declared types win over participant types, and a legacy id resolves to the type that
     * replaced it.
     */
    public IProductType getProductType(String id) {
        IProductType type = getDeclaredProductTypeIndex().get(id);
        if (type != null) {
            return type;
        }

        for (IParticipant participant : participants) {
            type = participant.getProductType(id);

            if (type != null) {
                return type;
            }
        }

        return null;
    }

    /**
     * Returns the indexed instance for the type's id, falling back to the argument itself when
     * nothing is registered.
     */
    public IProductType resolveProductType(IProductType type) {
        IProductType resolvedType = getProductType(type.getId());

        if (resolvedType != null) {
            return resolvedType;
        } else {
            return type;
        }
    }

    /**
     * Maps a legacy id to the current id of the type that lists it; unknown ids come back
     * unchanged.
     */
    public String resolveProductTypeId(String typeId) {
        IProductType resolvedType = getProductType(typeId);

        if (resolvedType != null) {
            return resolvedType.getId();
        } else {
            return typeId;
        }
    }

    /**
     * If the given type object is not a key of the declared index, the type registered for its id
     * is tried, so a legacy or foreign instance still finds the declared products. Participant
     * results are added, null ones skipped, and the whole list is sorted with IProduct.COMPARATOR.
     */
    public Set<IProduct> getProducts(IProductType type) {
        List<IProduct> products = new LinkedList<IProduct>();

        Set<IProduct> declaredProducts = getDeclaredProductIndex().get(type);
        if (declaredProducts == null && type != null) {
            declaredProducts = getDeclaredProductIndex().get(getProductType(type.getId()));
        }
        if (declaredProducts != null) {
            products.addAll(declaredProducts);
        }

        for (IParticipant participant : participants) {
            Set<? extends IProduct> participantProducts = participant.getProducts(type);

            if (participantProducts != null) {
                products.addAll(participantProducts);
            }
        }

        Collections.sort(products, IProduct.COMPARATOR);

        return new LinkedHashSet<IProduct>(products);
    }

    /**
     * Picks one product of the type for the version, in stages. When the requested micro part is
     * -1, it takes the first product equivalent without micro. Next comes an exact equals match,
     * then the nearest neighbours of the version. Returns null for null arguments or when no
     * product exists.
     */
    public IProduct getProduct(IProductType type, Version version) {
        if (type == null || version == null) {
            return null;
        }

        List<IProduct> products = new LinkedList<IProduct>();

        Set<IProduct> declaredProducts = getDeclaredProductIndex().get(type);
        if (declaredProducts == null && type != null) {
            declaredProducts = getDeclaredProductIndex().get(getProductType(type.getId()));
        }
        if (declaredProducts != null) {
            products.addAll(declaredProducts);
        }

        for (IParticipant participant : participants) {
            IProduct participantProduct = participant.getProduct(type, version);

            if (participantProduct != null) {
                products.add(participantProduct);
            }
        }

        if (products.isEmpty()) {
            return null;
        }

        // The sort order decides which of several matches each stage below returns.
        Collections.sort(products, IProduct.COMPARATOR);

        if (version.micro == -1) {
            /* no micro version given; accept the first equivalent version */
            for (IProduct product : products) {
                if (product.getVersion().isEquivalentTo(version, false)) {
                    return product;
                }
            }
        }

        for (IProduct product : products) {
            if (product.getVersion().equals(version)) {
                return product;
            }
        }

        /* try settling for 'similar versions' */
        IProduct newerProduct = null;
        // newerProduct ends as the last product before the first one older than the requested
        // version, and olderProduct as that first older one; the walk stops there.
        IProduct olderProduct = null;
        for (IProduct product : products) {
            if (product.getVersion().isOlderThan(version)) {
                olderProduct = product;

                break;
            }

            newerProduct = product;
        }

        // Only these two neighbours, newer first, take part in the checks that follow.
        products = new LinkedList<IProduct>();

        if (newerProduct != null) {
            products.add(newerProduct);
        }
        if (olderProduct != null) {
            products.add(olderProduct);
        }

        // Equivalence with true is tried on both neighbours before equivalence with false, and
        // then general compatibility, so a closer kind of match on either side wins over a looser
        // one.
        for (IProduct product : products) {
            if (product.getVersion().isEquivalentTo(version, true)) {
                return product;
            }
        }
        for (IProduct product : products) {
            if (product.getVersion().isEquivalentTo(version, false)) {
                return product;
            }
        }
        for (IProduct product : products) {
            if (product.getVersion().isCompatibleWith(version)) {
                return product;
            }
        }

        // As a last resort the newer neighbour is returned when it is not older than the request;
        // if only an older neighbour exists, nothing is returned.
        if (!products.isEmpty()) {
            IProduct highestVersionedProduct = products.iterator().next();

            if (!highestVersionedProduct.getVersion().isOlderThan(version)) {
                return highestVersionedProduct;
            }
        }

        return null;
    }

    /**
     * Returns the first product in sorted order that lies under the IDE install location, else the
     * first product overall, else null.
     */
    public IProduct getHighestVersionedPreferredProduct(IProductType type) {
        if (type == null) {
            return null;
        }

        List<IProduct> products = new LinkedList<IProduct>();

        Set<IProduct> declaredProducts = getDeclaredProductIndex().get(type);
        if (declaredProducts == null && type != null) {
            declaredProducts = getDeclaredProductIndex().get(getProductType(type.getId()));
        }
        if (declaredProducts != null) {
            products.addAll(declaredProducts);
        }

        for (IParticipant participant : participants) {
            Set<? extends IProduct> participantProducts = participant.getProducts(type);

            if (participantProducts != null) {
                products.addAll(participantProducts);
            }
        }

        if (products.isEmpty()) {
            return null;
        }

        Collections.sort(products, IProduct.COMPARATOR);

        IPath ideInstallLocation = getIDEInstallLocation();

        for (IProduct product : products) {
            if (ideInstallLocation.isPrefixOf(product.getLocation())) {
                return product;
            }
        }

        if (!products.isEmpty()) {
            return products.iterator().next();
        }

        return null;
    }

    /**
     * Takes the first non-null answer from participants; declared products are not consulted.
     */
    public IProduct findOwnerProduct(Bundle bundle) {
        for (IParticipant participant : participants) {
            IProduct product = participant.findOwnerProduct(bundle);

            if (product != null) {
                return product;
            }
        }

        return null;
    }

    /**
     * Scans types and products in their sorted orders and returns the first product whose
     * location, or any of whose tool locations, is a prefix of the given path. The first match
     * wins even if a later product is nested deeper.
     */
    public IProduct findOwnerProduct(IPath location) {
        IProduct ownerProduct = null;

        for (IProductType type : getProductTypes()) {
            for (IProduct product : getProducts(type)) {
                if (product.getLocation().isPrefixOf(location)) {
                    ownerProduct = product;
                } else {
                    for (IPath toolLocation : product.getToolLocations()) {
                        if (toolLocation.isPrefixOf(location)) {
                            ownerProduct = product;

                            break;
                        }
                    }
                }

                if (ownerProduct != null) {
                    break;
                }
            }

            if (ownerProduct != null) {
                break;
            }
        }

        return ownerProduct;
    }

    /**
     * When no product owns the location yet, installs the location and all its ancestors, then
     * searches again. For /a/b/c the search path is /a/b/c, /a/b, /a.
     */
    public IProduct registerOwnerProduct(IPath location) {
        IProduct ownerProduct = findOwnerProduct(location);

        if (ownerProduct != null) {
            return ownerProduct;
        }

        try {
            Set<IPath> searchPath = new LinkedHashSet<IPath>();

            IPath path = location;

            // Stops when no segments remain, so an empty path is not added.
            while (path.segmentCount() > 0) {
                searchPath.add(path);

                path = path.removeLastSegments(1);
            }

            // With restart requests off, only ancestors holding a product manifest are added to
            // the discovery path, and participants are not asked.
            install(searchPath, false, null);
        } catch (CoreException x) {
            CommonProjectCorePlugin.log(x);
        }

        return findOwnerProduct(location);
    }

    /**
     * Tries the limited search first, and falls back to all products when that yields null or
     * ZERO.
     */
    public Version getHighestPreferredVersion(IProductType type) {
        /* try CCS-shipped products first: */
        Version version = getHighestAvailableVersion(type, true);
        if (version != null && version != Version.ZERO) {
            return version;
        }

        /* settle for anything: */
        return getHighestAvailableVersion(type, false);
    }

    public Version getHighestAvailableVersion(IProductType type) {
        return getHighestAvailableVersion(type, false);
    }

    /**
     * A participant answer other than null or ZERO wins, in participant order. Otherwise the
     * version of the first product from getProducts is returned, skipping products outside the IDE
     * install location when the limiting flag is set. Returns ZERO when no product qualifies.
     */
    public Version getHighestAvailableVersion(IProductType type, boolean limitToCCSDeliveredToolsOnly) {
        for (IParticipant participant : participants) {
            Version highestVersion = participant.getHighestAvailableVersion(type, limitToCCSDeliveredToolsOnly);

            if (highestVersion != null && highestVersion != Version.ZERO) {
                return highestVersion;
            }
        }

        IPath ideInstallLocation = getIDEInstallLocation();

        for (IProduct product : this.getProducts(type)) {
            if (limitToCCSDeliveredToolsOnly && !ideInstallLocation.isPrefixOf(product.getLocation())) {
                continue;
            }

            // Returns on the first qualifying product, so the result depends on the
            // IProduct.COMPARATOR order used by getProducts.
            return product.getVersion();
        }

        return Version.ZERO;
    }

    /**
     * Union of all participants' legacy settings in participant order; null settings are skipped.
     */
    @Override
    protected Set<String> getLegacyDiscoveryPathSetting() {
        Set<String> legacySetting = new LinkedHashSet<String>();

        for (IParticipant participant : participants) {
            Set<String> setting = participant.getLegacyProductDiscoveryPathSetting();

            if (setting != null) {
                legacySetting.addAll(setting);
            }
        }

        return legacySetting;
    }

    /**
     * Returns the live set, so callers can change it directly.
     */
    public Set<File> getTransientProductDiscoverySearchPath() {
        return transientProductDiscoverySearchPath;
    }

    /**
     * Null clears the transient path.
     */
    public void setTransientProductDiscoverySearchPath(Set<File> searchPath) {
        transientProductDiscoverySearchPath.clear();

        if (searchPath != null) {
            transientProductDiscoverySearchPath.addAll(searchPath);
        }
    }

    /**
     * Requires productDescriptorCache to be assigned, as discovery does before calling it. While
     * the cache is not stale, this returns only the directories the cache holds and skips
     * computing the discovery path. Otherwise it uses the full path with inactive locations
     * omitted.
     */
    public Set<File> getProductDiscoverySearchPath() {
        Set<File> productDiscoverySearchPath = null;

        if (!productDescriptorCache.isStale()) {
            productDiscoverySearchPath = productDescriptorCache.getRegisteredProductDirectories();
        } else {
            productDiscoverySearchPath = getProductDiscoverySearchPath(true);
        }

        return productDiscoverySearchPath;
    }

    /**
     * toSearchPath, inherited from the base class, turns the paths into directories; the transient
     * directories are appended after them.
     */
    public Set<File> getProductDiscoverySearchPath(boolean omitInactiveLocations) {
        Set<File> searchPath = toSearchPath(getProductDiscoveryPath(omitInactiveLocations));

        searchPath.addAll(getTransientProductDiscoverySearchPath());

        return searchPath;
    }

    public Set<IPath> getProductDiscoveryPath() {
        return getProductDiscoveryPath(true);
    }

    /**
     * Combines the configured discovery path entries with directories named in the
     * extensionSiteDiscoveryPath property of external reference files. When asked, it then removes
     * locations that fall under an inactive install location.
     */
    public Set<IPath> getProductDiscoveryPath(boolean omitInactiveLocations) {
        Set<IPath> productDiscoveryPath = new LinkedHashSet<IPath>();
        // Holds only the configured entries. The filter below accepts these, not extension site
        // directories, as the deeper locations that override an inactive one.
        Set<IPath> productDiscoveryPath_raw = new LinkedHashSet<IPath>();

        for (PathEntry pathEntry : getDiscoveryPath()) {
            productDiscoveryPath.add(pathEntry.path);
            productDiscoveryPath_raw.add(pathEntry.path);
        }

        for (File file : ExternalReferenceParser.getReferenceFiles()) {
            String extensionSiteDiscoveryPath = ExternalReferenceParser.getReferenceFilePropertyValue(file, "extensionSiteDiscoveryPath");

            if (extensionSiteDiscoveryPath == null || extensionSiteDiscoveryPath.isEmpty()) {
                continue;
            }

            // The property is a semicolon-separated list. Entries that are not existing
            // directories are dropped, and kept ones are canonicalized so they compare equal to
            // other canonical paths.
            for (String entry : extensionSiteDiscoveryPath.split(";")) {
                try {
                    File dir = new File(entry);

                    if (dir.isDirectory()) {
                        productDiscoveryPath.add(Path.fromOSString(dir.getCanonicalPath()));
                    }
                } catch (IOException x) {
                    continue;
                }
            }
        }

        // omit products from inactive install locations
        if (omitInactiveLocations) {
            Set<IPath> productDiscoveryPath_filtered = new LinkedHashSet<IPath>();

            Set<IPath> inactiveLocations = new HashSet<IPath>();

            for (PathEntry inactivePathEntry : getInactiveDiscoveryPathEntries()) {
                inactiveLocations.add(inactivePathEntry.path);
            }

            // Example: with /opt/tools inactive and /opt/tools/sdk configured, /opt/tools/sdk/x
            // has deepest inactive prefix /opt/tools with two segments. The configured
            // /opt/tools/sdk has three segments and contains it, so it is kept; /opt/tools/other
            // would be dropped.
            nextLocation: for (IPath location : productDiscoveryPath) {
                if (inactiveLocations.contains(location)) {
                    continue nextLocation;
                }

                // if this location is located at an inactive location...
                IPath deepestInactivePrefix = null;
                for (IPath inactiveLocation : inactiveLocations) {
                    if (inactiveLocation.isPrefixOf(location)) {
                        // Among nested inactive locations, the one with the most segments is kept.
                        if (deepestInactivePrefix == null || deepestInactivePrefix.segmentCount() < inactiveLocation.segmentCount()) {
                            deepestInactivePrefix = inactiveLocation;
                        }
                    }
                }

                // ...ignore it unless a deeper discovery location
                // contains it
                if (deepestInactivePrefix != null) {
                    boolean skipLocation = true;

                    for (IPath discoveryLocation : productDiscoveryPath_raw) {
                        if (discoveryLocation.isPrefixOf(location) &&
                                discoveryLocation.segmentCount() > deepestInactivePrefix.segmentCount()) {
                            skipLocation = false;

                            break;
                        }
                    }

                    if (skipLocation) {
                        continue nextLocation;
                    }
                }

                productDiscoveryPath_filtered.add(location);
            }

            productDiscoveryPath = productDiscoveryPath_filtered;
        }

        return productDiscoveryPath;
    }

    /**
     * Adds the static product install locations after the base class defaults.
     */
    @Override
    public Set<IPath> getDefaultDiscoveryPath() {
        Set<IPath> defaultPath = new LinkedHashSet<IPath>();

        defaultPath.addAll(super.getDefaultDiscoveryPath());
        defaultPath.addAll(getProductInstallLocations());

        return defaultPath;
    }

    /**
     * Exposes the base class default path without the product install locations.
     */
    public Set<IPath> super_getDefaultDiscoveryPath() {
        return super.getDefaultDiscoveryPath();
    }

    /**
     * The work is split as one unit for declared products, one per participant and one for the
     * codegen tool refresh.
     */
    @Override
    public void refresh(IProgressMonitor monitor) {
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }
        monitor.beginTask("", 2 + participants.size());
        try {
            discoverDeclaredProducts(new SubProgressMonitor(monitor, 1 /* auto-discovered declared products */));

            for (IParticipant participant : participants) {
                participant.refresh(new SubProgressMonitor(monitor, 1));
            }

            CommonProjectCorePlugin.getDefault().getProjectCoreInterfaceFactory().getCodegenToolDiscoveryManager().refresh(new SubProgressMonitor(monitor, 1));
        } finally {
            // Listeners are told in the finally block, so they hear of the refresh even when a
            // step throws.
            notifyListeners();

            monitor.done();
        }
    }

    /**
     * Same order as refresh, but each participant is refreshed and then rediscovered, hence two
     * units per participant.
     */
    @Override
    public void rediscover(IProgressMonitor monitor, boolean inNonIntrusiveMode) {
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }
        monitor.beginTask("", 2 + 2 * participants.size());
        try {
            discoverDeclaredProducts(new SubProgressMonitor(monitor, 1 /* auto-discovered declared products */));

            for (IParticipant participant : participants) {
                participant.refresh(new SubProgressMonitor(monitor, 1));
                participant.rediscover(new SubProgressMonitor(monitor, 1), inNonIntrusiveMode);
            }

            CommonProjectCorePlugin.getDefault().getProjectCoreInterfaceFactory().getCodegenToolDiscoveryManager().refresh(new SubProgressMonitor(monitor, 1));
        } finally {
            notifyListeners();

            monitor.done();
        }
    }

    /**
     * Each index getter calls initialize first, so the first lookup runs discovery. During
     * discovery the call returns at once and the partly built index is seen.
     */
    private Map<String, Map<Version, ProductDescriptor>> getDiscoveredProductDescriptorIndex() {
        initialize();

        return discoveredProductDescriptorIndex;
    }

    private Map<String, IProductType> getDeclaredProductTypeIndex() {
        initialize();

        return declaredProductTypeIndex;
    }

    private Map<IProductType, Set<IProduct>> getDeclaredProductIndex() {
        initialize();

        return declaredProductIndex;
    }

    /**
     * Always purges the cache, so every directory on the full search path is searched again.
     */
    private synchronized void discoverDeclaredProducts(IProgressMonitor monitor) {
        // refresh and rediscover discover as initialize does: a nested initialize returns at once,
        // and the manager is left initialized.
        initializeDeclaredProducts(true, monitor);
    }

    /**
     * Purging replaces the cache with an empty one before the search.
     */
    private synchronized void initializeDeclaredProducts(boolean purgeCache, IProgressMonitor monitor) {
        isInitializing = true;
        try {
            discoverDeclaredProducts(purgeCache, monitor);
        } finally {
            isInitializing = false;
            isInitialized = true;
        }
    }

    /**
     * Fills the indexes in two passes. First, every directory on the search path yields
     * descriptors, taken from the cache or read from its manifest, into the discovered index. Then
     * each non-secondary descriptor becomes a type entry and a product. The cache is stored and
     * the monitor finished in the finally block whatever happens.
     */
    @SuppressWarnings("boxing")
    private synchronized void discoverDeclaredProducts(boolean purgeCache, IProgressMonitor monitor) {
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }

        if (purgeCache) {
            productDescriptorCache = new ProductDescriptorCache();
        }

        // A cache is loaded from disk only when none is held, so a cache from an earlier run is
        // kept across non-purging calls.
        if (productDescriptorCache == null) {
            productDescriptorCache = ProductDescriptorCache.load();
        }

        // Must run after the cache is set, because the search path depends on whether the cache is
        // stale.
        Set<File> productDiscoverySearchPath = getProductDiscoverySearchPath();
        monitor.beginTask("", productDiscoverySearchPath.size());

        long start = System.currentTimeMillis();
        try {
            final Set<ProductDescriptor> discoveredProductDescriptors = new LinkedHashSet<ProductDescriptor>();

            // Cleared before the loop, so the discovered index holds only this run's results.
            discoveredProductDescriptorIndex.clear();

            for (File dir : productDiscoverySearchPath) {
                try {
                    if (dir.exists()) {
                        // A cache hit needs the directory to equal a stored product location,
                        // since entries are registered under each descriptor's location rather
                        // than under the searched directory.
                        ProductDescriptor productDescriptor = productDescriptorCache.getProductDescriptor(dir);
                        if (productDescriptor == null) {
                            // A manifest may declare several products. Each is post-processed by
                            // all participants, indexed and then cached, so the cached copy
                            // includes participant changes.
                            ProductManifest manifest = ProductManifestReader.INSTANCE.readManifest(dir);

                            if (manifest != null) {
                                for (ProductDescriptor pd : manifest.getProducts()) {
                                    /* post-process product descriptor */
                                    for (IParticipant participant : participants) {
                                        participant.postProcessDeclaredProductDescriptor(pd);
                                    }
                                    processDiscoveredDeclaredProduct(pd, discoveredProductDescriptors);
                                    productDescriptorCache.register(pd.location.toFile(), pd);
                                }
                            }
                        } else {
                            processDiscoveredDeclaredProduct(productDescriptor, discoveredProductDescriptors);
                        }
                    } else {
                        // A directory that no longer exists is removed from the cache, which marks
                        // the cache stale so it is rewritten.
                        productDescriptorCache.unregister(dir);
                    }
                } catch (Exception x) {
                    // A failure in one directory is logged and the search moves on to the next.
                    CommonProjectCorePlugin.log(x);
                }

                monitor.worked(1);
            }

            // Both declared indexes are rebuilt from scratch from this run's descriptors.
            declaredProductTypeIndex.clear();
            declaredProductIndex.clear();

            for (ProductDescriptor pd : discoveredProductDescriptors) {
                // Secondary descriptors stay in the discovered index but get no type or product
                // here.
                if (pd.isSecondary()) {
                    continue;
                }

                ProductType productType = new ProductType(pd.id, pd.name, pd.getRootMacroName());
                productType.setDeprecatedRootMacroNames(pd.getDeprecatedRootMacroNames());
                productType.setContributingProductVersion(pd.version);
                productType.setLegacyIds(pd.getLegacyIds());

                // Looks up the current type for this id, from this run's index or from
                // participants; initialize returns at once because isInitializing is set.
                IProductType indexedProductType = getProductType(productType.getId());

                // A new type replaces the indexed one when none exists or the indexed type came
                // from an older product version, so the newest descriptor decides names, macros
                // and legacy ids. Products already filed under a key equal to the new type move to
                // the new entry.
                if (indexedProductType == null || indexedProductType.getContributingProductVersion().isOlderThan(productType.getContributingProductVersion())) {
                    indexedProductType = productType;

                    Set<IProduct> indexedProducts = declaredProductIndex.remove(indexedProductType);
                    if (indexedProducts == null) {
                        indexedProducts = new HashSet<IProduct>();
                    }

                    declaredProductTypeIndex.put(indexedProductType.getId(), indexedProductType);

                    // Each legacy id is pointed at the new type, and products filed under the type
                    // that id resolved to before are merged in.
                    for (String legacyId : indexedProductType.getLegacyIds()) {
                        Set<IProduct> legacyProducts = declaredProductIndex.remove(getProductType(legacyId));
                        if (legacyProducts != null) {
                            indexedProducts.addAll(legacyProducts);
                        }

                        declaredProductTypeIndex.put(legacyId, indexedProductType);
                    }

                    declaredProductIndex.put(indexedProductType, indexedProducts);
                }

                // When the indexed type was kept, the product is filed under it; the set is
                // created if missing.
                Set<IProduct> indexedProducts = declaredProductIndex.get(indexedProductType);
                if (indexedProducts == null) {
                    declaredProductIndex.put(indexedProductType, indexedProducts = new HashSet<IProduct>());
                }

                // The product carries the type built from its own descriptor, which may differ
                // from the type it is filed under when the indexed type was kept.
                Product product = new Product(productType, pd.version, pd.location);
                product.toolLocations = pd.getToolLocations();
                product.resourceLocations = pd.getResourceLocations();
                product.sourceLookupPath = pd.getSourceLookupPath();
                product.compilerSymbols = pd.getCompilerSymbols();
                product.compilerIncludePath = pd.getCompilerIncludePath();
                product.linkerLibraries = pd.getLinkerLibraries();
                product.linkerLibraryPath = pd.getLinkerLibraryPath();
                product.sysConfigManifest = pd.getSysConfigManifest();
                product.properties = pd.getProperties();
                product.helpTocFiles = pd.getHelpTocFiles();
                product.docsLocations = pd.getDocsLocations();
                product.dependencies = pd.getDependencies();
                product.validationStatus = pd.getValidationStatus();
                product.setExportLocations(pd.getExportLocations());
                product.setDeprecatedExportLocations(pd.getDeprecatedExportLocations());

                /* let delegates initialize the product object */
                for (IParticipant participant : participants) {
                    participant.initializeDeclaredProduct(product, pd);
                }

                indexedProducts.add(product);
            }
        } finally {
            // Runs even when discovery throws, so the timing is logged and a changed cache is
            // still written.
            long totalDiscoveryTime = System.currentTimeMillis() - start;

            // store writes only when the cache is stale, so an unchanged loaded cache is not
            // rewritten.
            productDescriptorCache.store(MessageFormat.format("Total product discovery time: {0} ms", totalDiscoveryTime));

            if (CommonProjectCoreTracing.TRACE__PRODUCT_DISCOVERY) {
                BaseTITracing.trace(getClass(), "done searching for products: {0}", new Object[] { totalDiscoveryTime });
            }

            monitor.done();
        }
    }

    /**
     * Records a descriptor in the run's set and under its id and version. A later descriptor with
     * the same id and version replaces the earlier one in the index.
     */
    private void processDiscoveredDeclaredProduct(ProductDescriptor productDescriptor,
            final Set<ProductDescriptor> discoveredProductDescriptors) {
        discoveredProductDescriptors.add(productDescriptor);

        Map<Version, ProductDescriptor> productDescriptors = discoveredProductDescriptorIndex.get(productDescriptor.id);
        if (productDescriptors == null) {
            discoveredProductDescriptorIndex.put(productDescriptor.id, productDescriptors = new HashMap<Version, ProductDescriptor>());
        }
        productDescriptors.put(productDescriptor.version, productDescriptor);

        if (CommonProjectCoreTracing.TRACE__PRODUCT_DISCOVERY) {
            BaseTITracing.trace(getClass(), "product found [{0} v{1} - {2}]",
                    new Object[] { productDescriptor.id, productDescriptor.version, productDescriptor.location });
        }
    }

    /**
     * Union of this manager's discovered descriptors and those of all participants, ordered by
     * ProductDescriptor.sort.
     */
    public Set<ProductDescriptor> getAllDiscoveredProductDescriptors() {
        Set<ProductDescriptor> discoveredProductDescriptors = new HashSet<ProductDescriptor>();

        for (Map<Version, ProductDescriptor> descriptorMap : getDiscoveredProductDescriptorIndex().values()) {
            for (ProductDescriptor descriptor : descriptorMap.values()) {
                discoveredProductDescriptors.add(descriptor);
            }
        }

        for (IParticipant participant : participants) {
            Set<ProductDescriptor> participantResults = participant.getAllDiscoveredProductDescriptors();

            if (participantResults != null) {
                discoveredProductDescriptors.addAll(participantResults);
            }
        }

        return ProductDescriptor.sort(discoveredProductDescriptors);
    }

    /**
     * Merges participant answers in participant order; a later participant overwrites an earlier
     * one's file for the same reference.
     */
    public Map<ProductReference, File> resolveMissingProducts(Set<ProductReference> products) {
        Map<ProductReference, File> resolvedProducts = new LinkedHashMap<ProductReference, File>();

        for (IParticipant participant : participants) {
            Map<ProductReference, File> participantResults = participant.resolveMissingProducts(products);

            if (participantResults != null) {
                resolvedProducts.putAll(participantResults);
            }
        }

        return resolvedProducts;
    }

    /**
     * Delegates with restart requests allowed.
     */
    public boolean install(IPath location, IProgressMonitor monitor) throws CoreException {
        return install(Collections.singleton(location), monitor);
    }

    public boolean install(Set<IPath> locations, IProgressMonitor monitor) throws CoreException {
        return install(locations, true, monitor);
    }

    /**
     * Locations that hold a product manifest are not installed as given; instead, the locations of
     * the products their manifest declares are added to the discovery path. The others go to
     * participants, but only when allowRestartRequest is true. Returns true if any participant
     * asked for a restart.
     */
    public boolean install(Set<IPath> locations, boolean allowRestartRequest, IProgressMonitor monitor)
            throws CoreException {
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }

        Set<IPath> declaredProductLocations = new LinkedHashSet<IPath>();
        Set<IPath> remainingLocations = new LinkedHashSet<IPath>();
        for (IPath location : locations) {
            ProductManifest manifest = ProductManifestReader.INSTANCE.readManifest(location.toFile());

            if (manifest != null) {
                for (ProductDescriptor pd : manifest.getProducts()) {
                    declaredProductLocations.add(pd.location);
                }
            } else {
                remainingLocations.add(location);
            }
        }

        // One unit per declared product location plus one per participant.
        monitor.beginTask("", declaredProductLocations.size() + participants.size());

        boolean restartNeeded = false;
        try {
            if (!declaredProductLocations.isEmpty()) {
                addToDiscoveryPath(declaredProductLocations, new SubProgressMonitor(monitor, declaredProductLocations.size()));
            }

            if (!remainingLocations.isEmpty() && allowRestartRequest) {
                for (IParticipant participant : participants) {
                    // All participants receive the same remaining set, and each gets one monitor
                    // unit.
                    restartNeeded |= participant.install(remainingLocations, null, new SubProgressMonitor(monitor, 1));
                }
            }

            return restartNeeded;
        } finally {
            monitor.done();
        }
    }

    /**
     * Every participant is asked, and a single true result makes the return value true.
     */
    public boolean uninstall(Set<IProduct> products, IProgressMonitor monitor) throws CoreException {
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }
        monitor.beginTask("", participants.size());

        boolean restartNeeded = false;
        try {
            for (IParticipant participant : participants) {
                restartNeeded |= participant.uninstall(products, new SubProgressMonitor(monitor, 1));
            }

            return restartNeeded;
        } finally {
            monitor.done();
        }
    }

    /**
     * Collects directories where products are usually installed: the breadcrumb reader's
     * directories that exist, then fixed per-platform folders under the system drive, program
     * files or home directory. The per-platform folders are added whether or not they exist, and
     * each is canonicalized.
     */
    public static Set<IPath> getProductInstallLocations() {
        Set<IPath> locations = new LinkedHashSet<IPath>();

        try {
            /* external references */
            for (IPath location : ResourceExplorerBreadcrumbFileReader.INSTANCE.getProductDiscoveryPath()) {
                if (location.toFile().isDirectory()) {
                    locations.add(location);
                }
            }

            if (Platform.OS_WIN32.equals(Platform.getOS())) {
                /* primary location */
                String systemDriveEnvVar = System.getenv("SystemDrive");

                if (systemDriveEnvVar != null) {
                    // A bare drive value such as C: is drive-relative, not absolute, so a trailing
                    // separator is added to make it a root that passes the isAbsolute check.
                    if (!systemDriveEnvVar.endsWith(System.getProperty("file.separator"))) {
                        systemDriveEnvVar = systemDriveEnvVar.concat(System.getProperty("file.separator"));
                    }

                    IPath systemDriveDirPath = Path.fromOSString(systemDriveEnvVar);
                    if (!systemDriveDirPath.isEmpty() && systemDriveDirPath.isAbsolute()) {
                        locations.add(Path.fromOSString(systemDriveDirPath.append("TI").toFile().getCanonicalPath()));
                    }
                }

                /* secondary location */
                String programFilesEnvVar = System.getenv("ProgramFiles");

                if (programFilesEnvVar != null) {
                    IPath programFilesDirPath = Path.fromOSString(programFilesEnvVar);
                    if (!programFilesDirPath.isEmpty() && programFilesDirPath.isAbsolute()) {
                        locations.add(Path.fromOSString(programFilesDirPath.append("Texas Instruments").toFile().getCanonicalPath()));
                    }
                }
            } else if (Platform.OS_LINUX.equals(Platform.getOS())) {
                /* primary location */
                String homeEnvVar = System.getenv("HOME");

                if (homeEnvVar != null) {
                    if (!homeEnvVar.endsWith(System.getProperty("file.separator"))) {
                        homeEnvVar = homeEnvVar.concat(System.getProperty("file.separator"));
                    }

                    IPath homeDirPath = Path.fromOSString(homeEnvVar);
                    if (!homeDirPath.isEmpty() && homeDirPath.isAbsolute()) {
                        locations.add(Path.fromOSString(homeDirPath.append("ti").toFile().getCanonicalPath()));
                    }
                }
            } else if (Platform.OS_MACOSX.equals(Platform.getOS())) {
                /* alternate location */
                String homeEnvVar = System.getenv("HOME");

                if (homeEnvVar != null) {
                    if (!homeEnvVar.endsWith(System.getProperty("file.separator"))) {
                        homeEnvVar = homeEnvVar.concat(System.getProperty("file.separator"));
                    }

                    IPath homeDirPath = Path.fromOSString(homeEnvVar);
                    if (!homeDirPath.isEmpty() && homeDirPath.isAbsolute()) {
                        locations.add(Path.fromOSString(homeDirPath.append("ti").toFile().getCanonicalPath()));
                    }
                }

                /* primary location */
                locations.add(Path.fromOSString(Path.fromOSString("/Applications/ti").toFile().getCanonicalPath()));
            }
        } catch (IOException x) {
            /* ignored; return what was collected so far */
        }

        return locations;
    }

    /**
     * Maps a macro name to the highest-versioned folder of each package found in the product's
     * products subfolder. Returns an empty map when that folder is missing or holds no folder
     * whose name has the form name, separator, version.
     */
    public static Map<String, IPath> discoverProductExportLocations(IProduct product) {
        final Map<String, IPath> exportLocations = new LinkedHashMap<String, IPath>();

        IPath productsDirPath = product.getLocation().append("products"); //$NON-NLS-1$
        if (!productsDirPath.toFile().isDirectory()) {
            return exportLocations;
        }

        /* index installed ware packages */
        final Map<String, List<File>> wareIndex = new LinkedHashMap<String, List<File>>();

        // Group 1 is the package name: letters, digits, hyphens and underscores not followed by a
        // digit. The match then needs an underscore or hyphen followed by a digit. For my_lib_1_2,
        // group 1 is my_lib and the version part is 1_2.
        final Pattern pattern = Pattern.compile("((?:(?:[a-zA-Z0-9\\-])|(?:_(?!\\d)))*)[_\\-]\\d.*"); //$NON-NLS-1$
        for (File subdir : productsDirPath.toFile().listFiles()) {
            if (!subdir.isDirectory()) {
                continue;
            }

            Matcher matcher = pattern.matcher(subdir.getName());

            if (!matcher.matches()) {
                continue;
            }

            // Folders sharing one name, such as my_lib_1_2 and my_lib_1_3, are grouped under that
            // name.
            String wareName = matcher.group(1);

            List<File> wareDirs = wareIndex.get(wareName);
            if (wareDirs == null) {
                wareIndex.put(wareName, wareDirs = new LinkedList<File>());
            }

            wareDirs.add(subdir);
        }

        if (wareIndex.isEmpty()) {
            return exportLocations;
        }

        /* use the highest 'wareVersion' available */
        for (Entry<String, List<File>> e : wareIndex.entrySet()) {
            String wareName = e.getKey();
            List<File> wareDirs = e.getValue();

            // Directories are ranked by the versions in their names, highest first, then by their
            // names in reverse string order, and only the first is exported. For example, w_1_10
            // wins over w_1_9.
            Collections.sort(wareDirs, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    // Cuts off the name and one separator character, so the version text begins at
                    // the digit the pattern required.
                    int result = Version.parse(o2.getName().substring(wareName.length() + 1))
                            .compareTo(Version.parse(o1.getName().substring(wareName.length() + 1)));
                    return (result != 0) ? result : o2.getName().compareTo(o1.getName());
                }
            });

            // ProductPathVariableResolver turns the package name into a variable name for this
            // product.
            String wareMacroName = ProductPathVariableResolver.canonicalizeVariableName(wareName, product, true);
            File wareDir = wareDirs.get(0);

            exportLocations.put(wareMacroName, productsDirPath.append(wareDir.getName()));
        }

        return exportLocations;
    }

    /**
     * Rewrites a path into a macro-relative form when it lies in the product. A relative path is
     * first taken against the product location. Then the first export location containing the path
     * wins, else the product type's root macro is used. For example, with export macro M at P,
     * P/a/b becomes a reference to M followed by a/b. Paths outside the product, and null, come
     * back as they are.
     */
    public static IPath toPortablePath(IPath path, IProduct product) {
        if (path == null) {
            return path;
        }

        if (!path.isAbsolute()) {
            path = product.getLocation().append(path);
        }

        if (product.getLocation().isPrefixOf(path)) {
            /* location/export macros take precedence over the product root macro */
            for (Entry<String, IPath> e : product.getExportLocations().entrySet()) {
                // The first export entry in the map's iteration order that contains the path is
                // used, even if a later one is deeper.
                if (e.getValue().isPrefixOf(path)) {
                    return XTIPath.fromOSString(CTIProjectCoreUtils.createMacroRef(e.getKey())).append(path.makeRelativeTo(e.getValue()));
                }
            }

            /* settle for the product root macro */
            return XTIPath.fromOSString(CTIProjectCoreUtils.createMacroRef(product.getType().getRootMacroName())).append(path.makeRelativeTo(product.getLocation()));
        }

        /* the path is outside the product installation location; no transformation can be done */
        return path;
    }

    /**
     * Concrete type for declared products, built from each non-secondary descriptor.
     */
    private static class ProductType extends IProductType.Impl {
        public ProductType(String id, String name, String rootMacroName) {
            super(id, name, rootMacroName);
        }
    }

    /**
     * Declared products already exist on disk, so they report that no installation is needed.
     */
    private static class Product extends IProduct.Impl {
        public Product(IProductType type, Version version, IPath location) {
            super(type, version, location);
        }

        @Override
        public boolean requiresInstallation() {
            return false;
        }
    }
}
