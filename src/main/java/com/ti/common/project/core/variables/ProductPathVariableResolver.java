package com.ti.common.project.core.variables;

import com.ti.common.project.core.products.IProduct;

import java.util.Locale;

/**
 * Builds the names of the variables (macros) that products contribute.
 */
@SuppressWarnings("nls")
public final class ProductPathVariableResolver {
    private static final String ROOT_SUFFIX = "_ROOT";

    private ProductPathVariableResolver() {
    }

    /**
     * Upper case; each run of characters other than letters, digits and '_' becomes one '_'.
     */
    public static String canonicalizeVariableName(String name) {
        return name.replaceAll("[^A-Za-z0-9_]+", "_").toUpperCase(Locale.ENGLISH);
    }

    /**
     * The product type's canonical id, '_', then the canonical name.
     */
    public static String canonicalizeVariableName(String name, IProduct product) {
        return getPrefix(product) + canonicalizeVariableName(name);
    }

    /**
     * With <code>skipIfPrefixed</code>, a name that already starts with the product's prefix is
     * only canonicalized.
     */
    public static String canonicalizeVariableName(String name, IProduct product, boolean skipIfPrefixed) {
        String canonicalName = canonicalizeVariableName(name);
        String prefix = getPrefix(product);

        if (skipIfPrefixed && canonicalName.startsWith(prefix)) {
            return canonicalName;
        }

        return prefix + canonicalName;
    }

    public static String generateDefaultRootMacroName(String typeId) {
        return canonicalizeVariableName(typeId) + ROOT_SUFFIX;
    }

    private static String getPrefix(IProduct product) {
        return canonicalizeVariableName(product.getType().getId()) + '_';
    }
}
