/*
 * Refers to a product by a type id string and a Version, and resolves that pair against
 * ProductDiscoveryManager.INSTANCE on demand instead of holding the product. The lookup methods
 * share one pattern: the inherited placeholder's id short-circuits to local constants; otherwise
 * the type is looked up, then the product for that type and version. Equality, hashing and
 * ordering all go through the resolved type id, so each of them calls the manager. Status text
 * comes at three levels, getError, getWarning and getInfo, and each returns null when nothing
 * applies.
 */
package com.ti.common.project.core.products;

import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.CommonProjectCoreMessages;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

/**
 * Serializable reference to a product ({@link IProduct}), stored as a product type id and a version.
 */
public final class ProductReference implements Serializable, Comparable<ProductReference>
{
    private static final long serialVersionUID = 1L;
    
    
    /**
     * Returns a sorted copy of the given set. Does not modify the input set.
     */
    public static Set<ProductReference> sort(Set<ProductReference> productReferences)
    {
        // Copying into a list lets Collections.sort apply compareTo, and the LinkedHashSet then
        // keeps that sorted order on iteration, which a plain HashSet would lose.
        List<ProductReference> list = new LinkedList<>(productReferences);
        Collections.sort(list);
        
        return new LinkedHashSet<>(list);
    }
    
    
    /**
     * Neither argument is checked, but toString, equals, hashCode and compareTo dereference
     * version and every lookup dereferences typeId, so both must be non-null.
     */
    public ProductReference(String productTypeId, Version version)
    {
        this.typeId = productTypeId;
        this.version = version;
    }
    
    
    /**
     * Copies only the product's type id and version and does not keep the product object, so later
     * lookups go back through the discovery manager.
     */
    public ProductReference(IProduct product)
    {
        this.typeId = product.getType().getId(); 
        this.version = product.getVersion();
    }
    

    /**
     * The flag takes part in equals, hashCode and compareTo, so set it before the reference goes
     * into a hashed or sorted collection; once set, it cannot be cleared.
     */
    public void setIsInherited()
    {
        isInherited = true;
    }
    
    public boolean isInherited()
    {
        return isInherited;
    }
    
    
    @Override
    public String toString()
    {
        // Example: type id "abc" with a version printing as "1.0" and the flag set gives "abc:1.0
        // [inherited]".
        return typeId + ':' + version.toString() + (isInherited ? " [inherited]" : "");
    }
    
    
    public String toDisplayString()
    {
        // Fills the message with the type's display name, or the raw id when no type is found, and
        // with the found product's version, or the stored version when no product is found.
        return NLS.bind(
                CommonProjectCoreMessages.productReference_displayString, 
                getProductTypeDisplayName(), 
                getResolvedVersion()
        );
    }
    
    
//******************************************
// Conform to Hashable and Comparable
//******************************************

    @Override public int hashCode() {
        // XORs the same three parts that equals compares, so equal references hash alike; two raw
        // ids that resolve to one type id give the same hash.
        return getResolvedTypeId().hashCode() ^ version.hashCode() ^ Boolean.valueOf(isInherited).hashCode();
    }
    @Override public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (!(obj instanceof ProductReference)) return false;
        ProductReference other = (ProductReference) obj;
        if (getResolvedTypeId().equals(other.getResolvedTypeId()) && version.equals(other.version) && isInherited == other.isInherited) return true;
        return false;
    } @Override public int compareTo(ProductReference other) {
        // Orders by resolved type id ascending, then by version descending because the operands
        // are swapped, so the highest version of a type comes first; remaining ties put inherited
        // references before non-inherited ones.
        int result = getResolvedTypeId().compareTo(other.getResolvedTypeId());
        if (result == 0) result = other.version.compareTo(version);
        if (result == 0 && isInherited != other.isInherited) result = (isInherited ? -1 : +1);
        return result;
    }
    
    
//******************************************
// Product lookup and messages
//******************************************

    
    public IProduct getProduct()
    {
        // The placeholder id is never sent to the manager; it maps straight to the local
        // placeholder product.
        if (typeId.equals(TYPE_ID__INHERITED))  return PRODUCT__INHERITED;
        
        IProductType productType = getType();
        // When the manager finds no type for the id, this returns null, and getError reports that
        // case.
        if (productType == null)  return null;
        
        return ProductDiscoveryManager.INSTANCE.getProduct(productType, version);
    }
    
    
    public IProductType getType()
    {
        if (typeId.equals(TYPE_ID__INHERITED))  return TYPE__INHERITED;
        return ProductDiscoveryManager.INSTANCE.getProductType(typeId);
    }

    
    public String getResolvedTypeId()
    {
        if (typeId.equals(TYPE_ID__INHERITED))  return TYPE_ID__INHERITED;
        return ProductDiscoveryManager.INSTANCE.resolveProductTypeId(typeId);
    }


    public Version getResolvedVersion()
    {
        IProduct product = getProduct();
        // Falls back to the requested version when no product is found, so callers always get a
        // version; a found product's version may differ from the requested one, which getWarning
        // and getInfo report.
        if (product == null)  return version;
        return product.getVersion(); 
    }

    
    public String getProductTypeDisplayName()
    {
        IProductType productType = getType();
        if (productType == null)  return typeId;  // typeId is used when no product type can be discovered
        
        return productType.getName();
    }
    
    
    public String getError()
    {
        if (typeId.equals(TYPE_ID__INHERITED))  return null;
        
        IProductType productType = getType();
        // For an unknown type the message can only name the raw id; for a known type with no
        // matching product, the same message names the type's display name instead.
        if (productType == null)  return NLS.bind(
                    CommonProjectCoreMessages.productReference_msg_noCompatibleProduct,
                    typeId, 
                    version 
        );
        
        IProduct product = getProduct();
        if (product == null)  return NLS.bind(
                    CommonProjectCoreMessages.productReference_msg_noCompatibleProduct,
                    productType.getName(),  // product type display name 
                    version 
        );
        
        return product.getError();
    }

    
    public String getWarning()
    {
        if (typeId.equals(TYPE_ID__INHERITED))  return null;
        
        IProduct product = getProduct();
        if (product == null)  return null;
        
        // Uses isEquivalentTo rather than equals: a found version that is not equivalent is a
        // warning, while one that is equivalent but not identical falls through to getInfo.
        if (!product.getVersion().isEquivalentTo(version))  return NLS.bind(
                    CommonProjectCoreMessages.productReference_msg_noEquivalentProduct,
                    new Object[] { getType().getName(), version, product.getVersion() } 
        );

        return product.getWarning();
    }

    
    public String getInfo()
    {
        if (typeId.equals(TYPE_ID__INHERITED))  return null;
        
        IProduct product = getProduct();
        if (product == null)  return null;
        
        // Only an unequal found version yields info; an equal version yields null.
        if (!product.getVersion().equals(version))  return NLS.bind(
                    CommonProjectCoreMessages.productReference_msg_noIdenticalProduct,
                    new Object[] { getType().getName(), version, product.getVersion() } 
        );
        
        return null;
    }

    
//******************************************
// Special product references (non-products)
//******************************************
    
    
    private static final String TYPE_ID__INHERITED = "${INHERITED}";
    
    /**
     * Declared before PRODUCT__INHERITED and INHERITED because static fields initialize in textual
     * order; placed below them, it would still be null there, and the INHERITED constructor would
     * fail on product.getType().
     */
    private static final IProductType TYPE__INHERITED = new IProductType.Impl(TYPE_ID__INHERITED, null, null) {
        /* Nothing to override */    
    };
    
    /**
     * Placeholder product with version Version.ZERO and an empty path; it needs no installation
     * and returns a fixed macro name from each macro-name method it overrides.
     */
    private static final IProduct PRODUCT__INHERITED = new IProduct.Impl(TYPE__INHERITED, Version.ZERO, Path.EMPTY) {
        @Override public boolean requiresInstallation() {
            return false;
        }

        @Override
        public String getCompilerIncludePathMacroName() {
            return "INHERITED_INCLUDE_PATH";
        }

        @Override
        public String getLinkerLibraryPathMacroName() {
            return "INHERITED_LIBRARY_PATH";
        }

        @Override
        public String getLinkerLibrariesMacroName() {
            return "INHERITED_LIBRARIES";
        }

        @Override
        public String getCompilerSymbolsMacroName() {
            return "INHERITED_SYMBOLS";
        }

        @Override
        public String getSysConfigManifestMacroName() {
            return "INHERITED_SYSCONFIG_MANIFESTS";
        }
    };
    
    
    /**
     * Special product reference representing a placeholder for inherited values.
     */
    public static final ProductReference INHERITED = new ProductReference(PRODUCT__INHERITED); 

    
//******************************************
// Attributes
//******************************************
    
    /**
     * The product type id, such as a legacy dependency id or a product type label. It is
     * resolved into the actual product type through the {@link ProductDiscoveryManager}.
     */
    public final String typeId;
    
    /**
     * The version of the referenced product.
     */
    public final Version version;
    
    
    /**
     * Indicates that this product reference is inherited.
     */
    private boolean isInherited; 
    
}
