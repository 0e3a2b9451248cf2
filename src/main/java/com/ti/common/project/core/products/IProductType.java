package com.ti.common.project.core.products;

import com.ti.common.project.core.Version;
import com.ti.common.project.core.variables.ProductPathVariableResolver;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A product type.
 *
 */
public interface IProductType {

    public String getId();

    public String getName();

    /**
     * Returns the root variable name for a product's installation location.
     */
    public String getRootMacroName();

    /**
     * Sets the list of deprecated root variable names that are used to point to this product's location.
     */
    public void setDeprecatedRootMacroNames(Set<String> value);

    /**
     * Returns the list of deprecated root variable names that are used to point to this product's location.
     */
    public Set<String> getDeprecatedRootMacroNames();

    /**
     * Sets the version of the product that contributed this product type.
     */
    public void setContributingProductVersion(Version value);

    /**
     * Returns the version of the product that contributed this product type.
     *
     * Note: Default implementation returns <code>Version.ZERO</code> if not set.
     */
    public Version getContributingProductVersion();

    /**
     * Sets the list of legacy IDs for this product type.
     */
    public void setLegacyIds(Set<String> value);

    /**
     * Returns the list of legacy IDs for this product type.
     *
     * @return list of legacy IDs.
     */
    public Set<String> getLegacyIds();

    /**
     * Base implementation of a product type; equality is based on the id.
     */
    public static abstract class Impl implements IProductType {
        protected final String id;

        protected final String name;

        protected final String rootMacroName;

        // defaults to empty set
        Set<String> legacyIds;

        Set<String> deprecatedRootMacroNames;

        Version contributingProductVersion;

        /**
         * A null name falls back to the id. A null root macro name is generated from the id, and a
         * given one is canonicalized, so getRootMacroName is always in canonical form.
         */
        protected Impl(String id, String name, String rootMacroName) {
            this.id = id;
            this.name = (name != null) ? name : id;
            this.rootMacroName = (rootMacroName != null) ?
                    ProductPathVariableResolver.canonicalizeVariableName(rootMacroName) :
                        ProductPathVariableResolver.generateDefaultRootMacroName(id);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getId() {

            return id;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getName() {

            return name;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getRootMacroName() {

            return rootMacroName;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void setDeprecatedRootMacroNames(Set<String> value) {
            // Names are canonicalized and the current root name is dropped, so the root is never
            // listed as its own deprecated alias. Duplicates that canonicalize the same collapse,
            // and first-seen order is kept.
            if (value != null) {
                Set<String> set = new LinkedHashSet<String>();
                for (String deprecatedName : value) {
                    String canonicalizedName = ProductPathVariableResolver.canonicalizeVariableName(deprecatedName);
                    if (!canonicalizedName.equals(getRootMacroName())) {
                        set.add(canonicalizedName);
                    }
                }
                deprecatedRootMacroNames = Collections.unmodifiableSet(set);
            } else {
                deprecatedRootMacroNames = null;
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Set<String> getDeprecatedRootMacroNames() {
            if (deprecatedRootMacroNames == null) {
                deprecatedRootMacroNames = Collections.emptySet();
            }

            return deprecatedRootMacroNames;
        }

        @Override
        public void setContributingProductVersion(Version value) {
            contributingProductVersion = value;
        }

        @Override
        public Version getContributingProductVersion() {
            // Version.ZERO is cached on first read, so "not set" and "set to ZERO" look the same
            // afterwards.
            if (contributingProductVersion == null) {
                contributingProductVersion = Version.ZERO;
            }
            return contributingProductVersion;
        }

        @Override
        public void setLegacyIds(Set<String> value) {
            if (value == null) {
                legacyIds = null;
            } else {
                // The caller's set is wrapped, not copied, so later changes to it show through
                // this view.
                legacyIds = Collections.unmodifiableSet(value);
            }
        }

        @Override
        public Set<String> getLegacyIds() {
            if (legacyIds == null) {
                legacyIds = Collections.emptySet();
            }

            return legacyIds;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int hashCode() {
            // Only the id takes part, matching equals. The name and root macro name are ignored.
            return id.hashCode();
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

            if (obj instanceof IProductType == false) {
                return false;
            }

            IProductType other = (IProductType)obj;
            return id.equals(other.getId());
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            return id;
        }
    }

    /**
     * Orders product types by name (ignoring case), then by id.
     */
    public static final Comparator<IProductType> COMPARATOR = new Comparator<IProductType>() {

        // Both types are resolved first, so the names compared are those of the resolved types,
        // not necessarily the ones passed in.
        public int compare(IProductType o1, IProductType o2) {
            // compare the resolved product types
            o1 = ProductDiscoveryManager.INSTANCE.resolveProductType(o1);
            o2 = ProductDiscoveryManager.INSTANCE.resolveProductType(o2);
            int result = o1.getName().compareToIgnoreCase(o2.getName());
            if (result == 0) {
                // Case-sensitive id comparison breaks ties between names that differ only in case,
                // such as "Abc" and "ABC".
                result = o1.getId().compareTo(o2.getId());
            }

            return result;
        }
    };
}
