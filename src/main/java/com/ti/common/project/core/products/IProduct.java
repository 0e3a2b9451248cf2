/*
 * Defines what a discovered product is and supplies the pieces that build one: a base
 * implementation Impl that holds the product's type, version, location and build data; an Adapter
 * that wraps a product and forwards each IProduct call to it; and a default details provider that
 * groups product data into labeled maps. Impl answers most getters from package-private fields and
 * turns a null field into an empty collection on first read. For tool locations, contributed macro
 * names and the details provider, Impl first asks an installed Adapter's doGet hooks. Export
 * locations are discovered lazily when none were set, and deprecated names are mapped onto current
 * ones by matching paths. Products are equal when type and version match, and COMPARATOR sorts
 * them by type, then newest version first.
 */
package com.ti.common.project.core.products;

import com.ti.common.core.XTIPath;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.CommonProjectCoreMessages;
import com.ti.common.project.core.variables.ProductPathVariableResolver;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;

/**
 * A discovered product. See {@link ProductReference} for a product dependency.
 *
 */
public interface IProduct {
    
    /**
     * Gets the product type.
     */
    public IProductType getType();

    /**
     * Gets the product version.
     */
    public Version getVersion();

    /**
     * Gets the location of the product.
     */
    public IPath getLocation();

    /**
     * Gets the tool locations of the product.
     */
    public Set<IPath> getToolLocations();

    /**
     * Gets the resource locations of the product.
     */
    public Set<IPath> getResourceLocations();

    /**
     * Gets the path for source lookup.
     */
    public Set<IPath> getSourceLookupPath();

    /**
     * Gets the compiler include path.
     */
    public Set<String> getCompilerIncludePath();

    /**
     * Compiler include path macro name.
     */
    public String getCompilerIncludePathMacroName();

    /**
     * Compiler symbols and options.
     */
    public Set<String> getCompilerSymbols();

    /**
     * Compiler symbols and options macro name.
     */
    public String getCompilerSymbolsMacroName();

    /**
     * Set of paths to be treated as linker library paths.
     */
    public Set<String> getLinkerLibraryPath();

    /**
     * Linker library paths macro name.
     */
    public String getLinkerLibraryPathMacroName();

    /**
     * Set of libraries to be included in the link.
     */
    public Set<String> getLinkerLibraries();

    /**
     * Set of libraries to be included in the link macro name.
     */
    public String getLinkerLibrariesMacroName();

    /**
     * System Configuration Manifest, or <code>null</code> if not specified.
     */
    public IPath getSysConfigManifest();

    /**
     * System Configuration Manifest macro name.
     */
    public String getSysConfigManifestMacroName();

    /**
     * Map of canonicalized export variable names to paths.
     */
    public Map<String, IPath> getExportLocations();

    /**
     * Map of deprecated canonicalized variable names to paths.
     */
    public Map<String, IPath> getDeprecatedExportLocations();

    /**
     * Map of deprecated canonicalized variable names to their current equivalent.
     */
    public Map<String, String> getDeprecatedVariableMapping(boolean includeBuildVariables);

    /**
     * Returns the set of canonicalized names contributed by this product. Includes the product's root variable, build
     * variables, export variables, and deprecated variables.
     */
    public Set<String> getContributedMacroNames();

    /**
     * Gets the map of string properties.
     */
    public Map<String, String> getProperties();

    /**
     * Gets the list of help toc file descriptors.
     */
    public List<HelpTocFileDescriptor> getHelpTocFiles();

    /**
     * Gets the list of documentation locations.
     */
    public List<IPath> getDocsLocations();

    /**
     * Gets the set of product dependencies.
     */
    public Set<ProductReference> getDependencies();

    /**
     * Returns the error associated with the product, or <code>null</code> if none.
     */
    public String getError();

    /**
     * Returns the warning associated with the product, or <code>null</code> if none.
     */
    public String getWarning();

    /**
     * Sets the adapter.
     */
    public void setAdapter(Adapter adapter);

    /**
     * Gets the adapter.
     */
    public Adapter getAdapter();

    /**
     * Gets the details provider for this product.
     */
    public IDetailsProvider getDetailsProvider();

    /**
     * Returns whether this product needs to be installed.
     */
    public boolean requiresInstallation();

    /**
     * Immutable pair of a help toc file location and a primary flag. Both fields are public final
     * and set once in the constructor. The class is Serializable with a fixed serialVersionUID, so
     * serialized forms stay readable as long as the fields are unchanged.
     */
    public static class HelpTocFileDescriptor implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Location of the help toc file.
         */
        public final XTIPath location;

        /**
         * Flag to indicate whether this toc file is primary or not.
         */
        public final boolean isPrimary;

        /**
         * Constructs a descriptor for the specified parameters.
         *
         * @param location
         *            help toc file location
         * @param isPrimary
         *            true if it is primary, false otherwise
         */
        public HelpTocFileDescriptor(XTIPath location, boolean isPrimary) {
            this.location = location;
            this.isPrimary = isPrimary;
        }
    }

    /**
     * Base implementation of a product; equality is based on type and version.
     */
    public static abstract class Impl implements IProduct {
        /**
         * Type, version and location are fixed at construction. Type and version feed equals,
         * hashCode and toString, so they must be non-null or those methods throw
         * NullPointerException.
         */
        protected final IProductType type;

        protected final Version version;

        protected final IPath location;

        /**
         * Code in the same package fills the package-private fields below. Null means not set, and
         * each getter either substitutes an empty collection or returns null, as noted on that
         * getter. The wildcard element types let callers store sets of any IPath subtype, which
         * the getters expose read-only as Set<IPath>.
         */
        Set<? extends IPath> toolLocations;

        Set<? extends IPath> resourceLocations;

        Set<? extends IPath> sourceLookupPath;

        Set<String> compilerIncludePath;

        Set<String> compilerSymbols;

        Set<String> linkerLibraryPath;

        Set<String> linkerLibraries;

        IPath sysConfigManifest;

        Map<String, String> properties;

        List<HelpTocFileDescriptor> helpTocFiles;

        List<? extends IPath> docsLocations;

        Set<ProductReference> dependencies;

        /**
         * Result of validating the product. Only an ERROR or WARNING severity is surfaced, through
         * getError and getWarning.
         */
        IStatus validationStatus;

        /**
         * Maps canonicalized export names to paths. Null means not yet known, which makes
         * getExportLocations run discovery on its next call.
         */
        private Map<String, IPath> exportLocations;

        /**
         * Holds deprecated names after any name already present among the export locations has
         * been removed.
         */
        private Map<String, IPath> deprecatedExportLocations;

        /**
         * Wrapper whose doGet hooks take priority over this object's own values. It is set through
         * setAdapter, including when an Adapter forwards its own setAdapter call here.
         */
        private Adapter adapter;

        /**
         * Default provider, created lazily and cached by the first getDetailsProvider call that
         * gets no provider from an adapter.
         */
        private IDetailsProvider detailsProvider;

        /**
         * Stores only the three identity values; all other data is assigned afterwards through the
         * package-private fields and the setters.
         */
        protected Impl(IProductType type, Version version, IPath location) {
            this.type = type;
            this.version = version;
            this.location = location;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        final public IProductType getType() {

            return type;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        final public Version getVersion() {

            return version;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        final public IPath getLocation() {

            return location;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        final public Set<IPath> getToolLocations() {
            // When an installed adapter's doGetToolLocations returns non-null, that result wins
            // and is returned as is, without the unmodifiable wrapper applied below.
            if (adapter != null) {
                Set<IPath> value = adapter.doGetToolLocations();
                if (value != null) {
                    return value;
                }
            }
            // Replacing null with the shared empty set keeps the field non-null after the first
            // read. The same pattern repeats in the other collection getters.
            if (toolLocations == null) {
                toolLocations = Collections.emptySet();
            }
            return Collections.unmodifiableSet(toolLocations);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        final public Set<IPath> getResourceLocations() {
            // Unlike getToolLocations, this getter consults no adapter hook.
            if (resourceLocations == null) {
                resourceLocations = Collections.emptySet();
            }
            return Collections.unmodifiableSet(resourceLocations);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Set<IPath> getSourceLookupPath() {
            // This getter is not final, so subclasses may replace how the source lookup path is
            // supplied.
            if (sourceLookupPath == null) {
                sourceLookupPath = Collections.emptySet();
            }

            return Collections.unmodifiableSet(sourceLookupPath);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Set<String> getCompilerIncludePath() {
            if (compilerIncludePath == null) {
                compilerIncludePath = Collections.emptySet();
            }

            return Collections.unmodifiableSet(compilerIncludePath);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getCompilerIncludePathMacroName() {
            // For product types whose id starts with "energia" this returns null, and
            // getContributedMacroNames then adds that null to its set. Other types get the name
            // canonicalizeVariableName builds from EXP__INCLUDE_PATH and this product.
            if (getType().getId().startsWith("energia")) { //$NON-NLS-1$
                return null;
            }
            return ProductPathVariableResolver.canonicalizeVariableName(EXP__INCLUDE_PATH, this);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Set<String> getCompilerSymbols() {
            if (compilerSymbols == null) {
                compilerSymbols = Collections.emptySet();
            }

            return Collections.unmodifiableSet(compilerSymbols);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getCompilerSymbolsMacroName() {
            // Same "energia" rule as the include-path macro, applied here to the symbols macro.
            if (getType().getId().startsWith("energia")) { //$NON-NLS-1$
                return null;
            }
            return ProductPathVariableResolver.canonicalizeVariableName(EXP__SYMBOLS, this);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Set<String> getLinkerLibraryPath() {
            if (linkerLibraryPath == null) {
                linkerLibraryPath = Collections.emptySet();
            }

            return Collections.unmodifiableSet(linkerLibraryPath);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getLinkerLibraryPathMacroName() {
            // Same "energia" rule, applied to the library-path macro.
            if (getType().getId().startsWith("energia")) { //$NON-NLS-1$
                return null;
            }
            return ProductPathVariableResolver.canonicalizeVariableName(EXP__LIBRARY_PATH, this);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Set<String> getLinkerLibraries() {
            if (linkerLibraries == null) {
                linkerLibraries = Collections.emptySet();
            }

            return Collections.unmodifiableSet(linkerLibraries);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getLinkerLibrariesMacroName() {
            // Same "energia" rule, applied to the libraries macro.
            if (getType().getId().startsWith("energia")) { //$NON-NLS-1$
                return null;
            }
            return ProductPathVariableResolver.canonicalizeVariableName(EXP__LIBRARIES, this);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public IPath getSysConfigManifest() {
            // Returned as stored, so it is null when no manifest was set; no empty default
            // applies.
            return sysConfigManifest;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getSysConfigManifestMacroName() {
            // Same "energia" rule, applied to the sysconfig manifest macro.
            if (getType().getId().startsWith("energia")) { //$NON-NLS-1$
                return null;
            }
            return ProductPathVariableResolver.canonicalizeVariableName(EXP__SYSCONFIG_MANIFEST, this);
        }

        /**
         * Copies the entries into an insertion-ordered LinkedHashMap, canonicalizing each key for
         * this product with the third argument true, then makes the map read-only. If two raw
         * names canonicalize to the same key, the later entry's path replaces the earlier one.
         * Passing null clears the field, so the next getExportLocations call discovers the
         * locations again.
         */
        void setExportLocations(Map<String, ? extends IPath> locations) {
            if (locations != null) {
                Map<String, IPath> map = new LinkedHashMap<String, IPath>();
                for (Map.Entry<String, ? extends IPath> e : locations.entrySet()) {
                    map.put(ProductPathVariableResolver.canonicalizeVariableName(e.getKey(), this, true), e
                            .getValue());
                }
                exportLocations = Collections.unmodifiableMap(map);
            } else {
                exportLocations = null;
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        final public Map<String, IPath> getExportLocations() {
            // discover locations on demand
            if (exportLocations == null) {
                // The discovery result is cached, so discovery runs once until
                // setExportLocations(null) clears the field. The map handed out is read-only.
                exportLocations = Collections.unmodifiableMap(ProductDiscoveryManager
                        .discoverProductExportLocations(this));
            }

            return exportLocations;
        }

        /**
         * Calls getExportLocations for every entry, which starts discovery if export locations
         * were never set. Setting export locations first therefore decides which export keys these
         * names are compared against. Example: with export key NEW_X present, a deprecated entry
         * that canonicalizes to NEW_X is dropped, while OLD_X is kept.
         */
        void setDeprecatedExportLocations(Map<String, ? extends IPath> locations) {
            // skip names that are already export locations
            if (locations != null) {
                Map<String, IPath> map = new LinkedHashMap<String, IPath>();
                for (Map.Entry<String, ? extends IPath> e : locations.entrySet()) {
                    String canonicalizedName = ProductPathVariableResolver.canonicalizeVariableName(e.getKey(), this,
                            true);
                    if (!getExportLocations().containsKey(canonicalizedName)) {
                        map.put(canonicalizedName, e.getValue());
                    }
                }
                deprecatedExportLocations = Collections.unmodifiableMap(map);
            } else {
                deprecatedExportLocations = null;
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        final public Map<String, IPath> getDeprecatedExportLocations() {
            // Falls back to an empty map when never set or when cleared with null.
            if (deprecatedExportLocations == null) {
                deprecatedExportLocations = Collections.emptyMap();
            }

            return deprecatedExportLocations;
        }

        /**
         * Builds a fresh HashMap from deprecated name to current name, so its iteration order is
         * unspecified and callers may change it. Each deprecated root name maps to the type's
         * current root macro name. Each deprecated export name maps to whichever current export
         * name points at the same path.
         */
        @Override
        final public Map<String, String> getDeprecatedVariableMapping(boolean includeBuildVariables) {
            Map<String, String> map = new HashMap<String, String>();

            // add deprecated root variables
            for (String deprecatedRootMacroName : getType().getDeprecatedRootMacroNames()) {
                map.put(deprecatedRootMacroName, getType().getRootMacroName());
            }

            // invert export variable location map
            Map<IPath, String> reversedExportLocationMap = new HashMap<IPath, String>();
            for (Map.Entry<String, IPath> e : getExportLocations().entrySet()) {
                reversedExportLocationMap.put(e.getValue(), e.getKey());
            }
            // add deprecated export location variables
            for (Map.Entry<String, IPath> e : getDeprecatedExportLocations().entrySet()) {
                // Example: exports {NEW_X -> /p/x} and deprecated {OLD_X -> /p/x} give OLD_X ->
                // NEW_X. A deprecated path that no export shares maps to null.
                map.put(e.getKey(), reversedExportLocationMap.get(e.getValue()));
            }

            return map;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Set<String> getContributedMacroNames() {
            // A non-null result from the adapter replaces the computed set entirely.
            if (adapter != null) {
                Set<String> value = adapter.doGetContributedMacroNames();
                if (value != null) {
                    return value;
                }
            }

            // Collects the root name, the five build macro names, the export names and the
            // deprecated root and export names into a new mutable HashSet. Duplicates collapse,
            // and for "energia" types the null macro names collapse into one null element.
            Set<String> macroNames = new HashSet<String>();
            macroNames.add(getType().getRootMacroName());
            macroNames.add(getCompilerIncludePathMacroName());
            macroNames.add(getLinkerLibraryPathMacroName());
            macroNames.add(getLinkerLibrariesMacroName());
            macroNames.add(getCompilerSymbolsMacroName());
            macroNames.add(getSysConfigManifestMacroName());
            macroNames.addAll(getExportLocations().keySet());
            // Only the keys of the mapping are used here. Building the mapping may itself start
            // export discovery.
            macroNames.addAll(getDeprecatedVariableMapping(true).keySet());

            return macroNames;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        final public Map<String, String> getProperties() {
            // Properties follow the same empty-default pattern and are returned read-only.
            if (properties == null) {
                properties = Collections.emptyMap();
            }

            return Collections.unmodifiableMap(properties);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public List<HelpTocFileDescriptor> getHelpTocFiles() {
            // Returns null rather than an empty list when unset, so callers must check for null;
            // getDocsLocations behaves the same way.
            if (helpTocFiles != null) {
                return Collections.unmodifiableList(helpTocFiles);
            }

            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public List<IPath> getDocsLocations() {
            if (docsLocations != null) {
                return Collections.unmodifiableList(docsLocations);
            }

            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Set<ProductReference> getDependencies() {
            // Unlike help toc files and docs locations, an unset dependency set yields an empty
            // set, while the field itself stays null.
            if (dependencies != null) {
                return Collections.unmodifiableSet(dependencies);
            }

            return Collections.emptySet();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        final public String getError() {
            // Only an ERROR-severity status yields a message. OK, INFO, CANCEL and WARNING give
            // null here, and WARNING is reported by getWarning instead.
            if ((validationStatus != null) && (validationStatus.getSeverity() == IStatus.ERROR)) {
                return validationStatus.getMessage();
            }

            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        final public String getWarning() {
            if ((validationStatus != null) && (validationStatus.getSeverity() == IStatus.WARNING)) {
                return validationStatus.getMessage();
            }

            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        final public void setAdapter(Adapter adapter) {
            // Holds one adapter: a later call replaces it, and null removes it, restoring the
            // Impl's own values for the hooked getters.
            this.adapter = adapter;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        final public Adapter getAdapter() {
            return adapter;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public IDetailsProvider getDetailsProvider() {
            // A non-null provider from the adapter wins and is not cached, so the hook is asked on
            // every call.
            if (adapter != null) {
                IDetailsProvider provider = adapter.doGetDetailsProvider();
                if (provider != null) {
                    return provider;
                }
            }

            // instantiate default provider on demand
            if (detailsProvider == null) {
                detailsProvider = new IDetailsProvider.Default(this);
            }

            return detailsProvider;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int hashCode() {
            // XOR of the type and version hashes, which matches equals, since equals also compares
            // only type and version.
            return type.hashCode() ^ version.hashCode();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }

            if (obj == null) {
                return false;
            }

            // Accepts any IProduct, including an Adapter or another implementation, because only
            // getType and getVersion are compared. Two products at different locations with the
            // same type and version are therefore equal.
            if (obj instanceof IProduct == false) {
                return false;
            }

            IProduct other = (IProduct)obj;
            if (type.equals(other.getType()) && (version.equals(other.getVersion()))) {
                return true;
            }

            return false;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            // Produces the type's string, a colon, then the version's string; for
            // IProductType.Impl the type part is its id.
            return new StringBuilder(type.toString()).append(':').append(version.toString()).toString();
        }
    }

    /**
     * Supplies product data grouped into four labeled maps; Default builds them from the IProduct
     * getters.
     */
    public interface IDetailsProvider {

        public Map<String, Object> getBasicDetails();

        public Map<String, Object> getDeclaredVariables();

        public Map<String, Object> getFileSystemLayout();

        public Map<String, Object> getBuildTimeContributions();

        /**
         * Each method returns a new LinkedHashMap keyed by label strings from
         * CommonProjectCoreMessages, so entries keep the order they were put in. Values are the
         * raw getter results and may be null, for example docs locations or the sysconfig manifest
         * when unset.
         */
        public static class Default implements IDetailsProvider {
            protected final IProduct product;

            /**
             * Protected constructor: Impl.getDetailsProvider creates instances, and subclasses may
             * extend the class.
             */
            protected Default(IProduct product) {
                this.product = product;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public Map<String, Object> getBasicDetails() {
                // The dependencies value comes from getDependencies, so it is an empty set rather
                // than null when no dependencies are set.
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                map.put(CommonProjectCoreMessages.productDetailsProvider_lbl_installLocation, product.getLocation());
                map
                .put(CommonProjectCoreMessages.productDetailsProvider_lbl_productTypeId, product.getType().getId());
                map.put(CommonProjectCoreMessages.productDetailsProvider_lbl_dependencies, product.getDependencies());
                return map;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public Map<String, Object> getDeclaredVariables() {
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                map.put(CommonProjectCoreMessages.productDetailsProvider_lbl_rootDirectory, product.getType()
                        .getRootMacroName());
                // Reading export locations here may start on-demand discovery in Impl.
                map.put(CommonProjectCoreMessages.productDetailsProvider_lbl_exportedLocations, product
                        .getExportLocations());
                return map;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public Map<String, Object> getFileSystemLayout() {
                // Docs locations may be null here, because getDocsLocations returns null when
                // unset.
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                map.put(CommonProjectCoreMessages.productDetailsProvider_lbl_documentsLocations,
                        product.getDocsLocations());
                map.put(CommonProjectCoreMessages.productDetailsProvider_lbl_resourceLocations, product
                        .getResourceLocations());
                map.put(CommonProjectCoreMessages.productDetailsProvider_lbl_toolLocations, product.getToolLocations());
                return map;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public Map<String, Object> getBuildTimeContributions() {
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                map.put(CommonProjectCoreMessages.productDetailsProvider_lbl_compilerIncludePath, product
                        .getCompilerIncludePath());
                map.put(CommonProjectCoreMessages.productDetailsProvider_lbl_compilerSymbols, product
                        .getCompilerSymbols());
                map.put(CommonProjectCoreMessages.productDetailsProvider_lbl_linkerLibraryPath, product
                        .getLinkerLibraryPath());
                map.put(CommonProjectCoreMessages.productDetailsProvider_lbl_linkerLibraries, product
                        .getLinkerLibraries());
                map.put(CommonProjectCoreMessages.productDetailsProvider_lbl_sysConfigManifest, product
                        .getSysConfigManifest());
                return map;
            }
        }
    }

    /**
     * Wraps another product and forwards each IProduct call to it. Most forwarders are final,
     * leaving getSysConfigManifest, its macro name, getDependencies and getDetailsProvider open to
     * override. To change tool locations, contributed macro names or the details provider,
     * override the protected doGet hooks and install the adapter with setAdapter on an Impl, which
     * then calls those hooks.
     */
    public abstract static class Adapter implements IProduct {
        protected final IProduct delegate;

        /**
         * Wraps the given product.
         */
        public Adapter(IProduct delegate) {
            this.delegate = delegate;
        }

        @Override
        public final IProductType getType() {
            return delegate.getType();
        }

        @Override
        public final Version getVersion() {
            return delegate.getVersion();
        }

        @Override
        public final IPath getLocation() {
            return delegate.getLocation();
        }

        /**
         * This adapter's doGetToolLocations takes effect only when the adapter is installed on the
         * delegate Impl, because the Impl calls the hook, not this method.
         */
        @Override
        public final Set<IPath> getToolLocations() {
            return delegate.getToolLocations();
        }

        @Override
        public final Set<IPath> getResourceLocations() {
            return delegate.getResourceLocations();
        }

        @Override
        public final Set<IPath> getSourceLookupPath() {
            return delegate.getSourceLookupPath();
        }

        @Override
        public final Set<String> getCompilerIncludePath() {
            return delegate.getCompilerIncludePath();
        }

        @Override
        public final String getCompilerIncludePathMacroName() {
            return delegate.getCompilerIncludePathMacroName();
        }

        @Override
        public final Set<String> getCompilerSymbols() {
            return delegate.getCompilerSymbols();
        }

        @Override
        public final String getCompilerSymbolsMacroName() {
            return delegate.getCompilerSymbolsMacroName();
        }

        @Override
        public final Set<String> getLinkerLibraryPath() {
            return delegate.getLinkerLibraryPath();
        }

        @Override
        public final String getLinkerLibraryPathMacroName() {
            return delegate.getLinkerLibraryPathMacroName();
        }

        @Override
        public final Set<String> getLinkerLibraries() {
            return delegate.getLinkerLibraries();
        }

        @Override
        public final String getLinkerLibrariesMacroName() {
            return delegate.getLinkerLibrariesMacroName();
        }

        @Override
        public IPath getSysConfigManifest() {
            return delegate.getSysConfigManifest();
        }

        @Override
        public String getSysConfigManifestMacroName() {
            return delegate.getSysConfigManifestMacroName();
        }

        @Override
        public final Map<String, IPath> getExportLocations() {
            return delegate.getExportLocations();
        }

        @Override
        public final Map<String, IPath> getDeprecatedExportLocations() {
            return delegate.getDeprecatedExportLocations();
        }

        @Override
        public final Map<String, String> getDeprecatedVariableMapping(boolean includeBuildVariables) {
            return delegate.getDeprecatedVariableMapping(includeBuildVariables);
        }

        @Override
        public final Set<String> getContributedMacroNames() {
            return delegate.getContributedMacroNames();
        }

        @Override
        public final Map<String, String> getProperties() {
            return delegate.getProperties();
        }

        @Override
        public final List<HelpTocFileDescriptor> getHelpTocFiles() {
            return delegate.getHelpTocFiles();
        }

        @Override
        public final List<IPath> getDocsLocations() {
            return delegate.getDocsLocations();
        }

        @Override
        public Set<ProductReference> getDependencies() {
            return delegate.getDependencies();
        }

        @Override
        public final String getError() {
            return delegate.getError();
        }

        @Override
        public final String getWarning() {
            return delegate.getWarning();
        }

        /**
         * Forwards to the delegate, so calling setAdapter on an adapter installs the given adapter
         * on the wrapped product, not on this wrapper.
         */
        @Override
        public final void setAdapter(Adapter adapter) {
            delegate.setAdapter(adapter);
        }

        @Override
        public final Adapter getAdapter() {
            return delegate.getAdapter();
        }

        @Override
        public IDetailsProvider getDetailsProvider() {
            return delegate.getDetailsProvider();
        }

        @Override
        public final boolean requiresInstallation() {
            return delegate.requiresInstallation();
        }

        /**
         * hashCode and equals forward to the delegate, so an adapter and its delegate hash and
         * compare alike. The delegate also equals the adapter, since Impl.equals compares only
         * type and version.
         */
        @Override
        public final int hashCode() {
            return delegate.hashCode();
        }

        @Override
        public final boolean equals(Object obj) {
            return delegate.equals(obj);
        }

        @Override
        public final String toString() {
            return delegate.toString();
        }

        /**
         * Optional override called by {@link Impl#getToolLocations()}; its result is used if non-<code>null</code>.
         */
        protected Set<IPath> doGetToolLocations() {
            return null;
        }

        /**
         * Optional override called by {@link Impl#getContributedMacroNames()}; its result is used if
         * non-<code>null</code>.
         */
        protected Set<String> doGetContributedMacroNames() {
            return null;
        }

        /**
         * Optional override called by {@link Impl#getDetailsProvider()}; its result is used if non-<code>null</code>.
         */
        protected IDetailsProvider doGetDetailsProvider() {
            return null;
        }
    }

    /**
     * Orders products by type, then by descending version.
     */
    public static final Comparator<IProduct> COMPARATOR = new Comparator<IProduct>() {

        // Type order comes from IProductType.COMPARATOR, which resolves each type through
        // ProductDiscoveryManager and then compares names ignoring case, then ids.
        public int compare(IProduct o1, IProduct o2) {

            int result = IProductType.COMPARATOR.compare(o1.getType(), o2.getType());
            if (result == 0) {
                // Operands are swapped so higher versions sort first. Example: with o1 at 2.0 and
                // o2 at 1.5, 1.5 compared to 2.0 is negative, so 2.0 comes first.
                result = o2.getVersion().compareTo(o1.getVersion());
            }

            return result;
        }
    };

    /**
     * These suffixes are passed, together with a product, to canonicalizeVariableName by the Impl
     * macro-name getters to form the product's build macro names.
     */
    public static final String EXP__INCLUDE_PATH = "INCLUDE_PATH"; //$NON-NLS-1$

    public static final String EXP__LIBRARY_PATH = "LIBRARY_PATH"; //$NON-NLS-1$

    public static final String EXP__LIBRARIES = "LIBRARIES"; //$NON-NLS-1$

    public static final String EXP__SYMBOLS = "SYMBOLS"; //$NON-NLS-1$

    public static final String EXP__SYSCONFIG_MANIFEST = "SYSCONFIG_MANIFEST"; //$NON-NLS-1$
}
