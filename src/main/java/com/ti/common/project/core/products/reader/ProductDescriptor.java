/*
 * Holds the data of one product while it is read: identity fields fixed at construction, plus
 * optional attributes filled in through setters. Only id and version decide equals and hashCode.
 * compareTo orders for display by looking each id up in ProductDiscoveryManager.INSTANCE and
 * comparing type names, then type ids, then versions with the highest first. Status is final, so a
 * descriptor stays DISCOVERED or READY for its whole life, and a change of state needs a new
 * instance. Each optional attribute is null until its setter runs, and setters keep the passed
 * object itself, not a copy.
 */
package com.ti.common.project.core.products.reader;

import com.ti.common.core.XTIPath;
import com.ti.common.core.XTIStatus;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.products.IProduct;
import com.ti.common.project.core.products.IProductType;
import com.ti.common.project.core.products.ProductDiscoveryManager;
import com.ti.common.project.core.products.ProductReference;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Intermediate storage for the data of an {@link IProduct}. A product descriptor carries a
 * {@link Status} of DISCOVERED or READY.
 */
public class ProductDescriptor implements Serializable, Comparable<ProductDescriptor>
{
    private static final long serialVersionUID = 1L;
    
    
    /**
     * Makes a sorted copy of the input set. Does not modify the input set.
     */
    public static Set<ProductDescriptor> sort(Set<ProductDescriptor> input)
    {
        // Sorting a copied list applies compareTo, and the LinkedHashSet keeps that order on
        // iteration; the input set is left as it was.
        List<ProductDescriptor> list = new LinkedList<>(input);
        Collections.sort(list);
        return new LinkedHashSet<>(list);
    }

    
    /**
     * Recorded once in the final style field; nothing in this class branches on it.
     */
    public enum Style { P2, JSON, OTHER }
    
    
    public enum Status
    {
        /** The initial state of a product descriptor. */
        DISCOVERED,

        /** The final state of a product descriptor. */
        READY; 
    }
    
    
//******************************************
// Constructor and getters
//******************************************
    
    
    public ProductDescriptor(String id, String name, Version version, XTIPath location, Style style, Status status)
    {
        // No argument is checked: id and version must be non-null for hashCode, equals and
        // compareTo, and name must be non-null whenever the manager finds no type for id, since
        // compareTo then compares it directly.
        this.id = id;
        this.name = name;
        this.version = version;
        this.location = location;
        this.style = style;
        this.status = status;
    }
    
    
    public @Override int hashCode()
    {
        // Name, location, style, status and the optional attributes are left out, so two
        // descriptors read from different locations with the same id and version are equal, and a
        // hashed set keeps only one of them.
        return id.hashCode() ^ version.hashCode();
    }
    
    public @Override boolean equals(Object obj)
    {
        if (this == obj)  return true;
        if (obj == null)  return false;
        if (!(obj instanceof ProductDescriptor))  return false;
        ProductDescriptor other = (ProductDescriptor) obj;
        if (id.equals(other.id) && version.equals(other.version))  return true;
        return false;
    }
    
    public @Override int compareTo(ProductDescriptor other)
    {
        // Works on local copies, so the lookup never overwrites the stored id or name; the public,
        // non-final name therefore affects ordering only when no type is found for id.
        String this_id = id;
        String this_name = name;
        // When the manager finds a type, that type's own id and name replace the stored ones, so
        // the ordering follows the discovered type rather than the raw strings.
        IProductType this_type = ProductDiscoveryManager.INSTANCE.getProductType(id);
        if (this_type != null)
        {
            this_id = this_type.getId();
        	this_name = this_type.getName();
        }
        
        String other_id = other.id;
        String other_name = other.name;
        IProductType other_type = ProductDiscoveryManager.INSTANCE.getProductType(other.id);
        if (other_type != null)
        {
            other_id = other_type.getId();
            other_name = other_type.getName();
        }
        
        // Names compare ignoring case, so "abc" sorts before "ABD"; ids decide, case-sensitively,
        // only when the names tie.
        int result = this_name.compareToIgnoreCase(other_name);
        
        if (result == 0) 
        {
	        result = this_id.compareTo(other_id);
	        if (result == 0)
	        {
	        	// The operands are swapped so that, for equal name and id, the version that
	        	// Version.compareTo ranks higher comes first.
	        	result = other.version.compareTo(version);
	        }
        }

        return result;
    }
    
    
    /**
     * The product type id of this product.
     */
    public final String id;
    
    /**
     * The name of this product, as given at construction.
     */
   	public String name;
   	
    /**
     * Like id, this is final and takes part in equals, hashCode and compareTo.
     */
    public final Version version;
    
    public final Style style;
    
    public final Status status;
    
    /** The file or other resource that contains this product descriptor. */
    public final XTIPath location;
    
    
    /**
     * Always returns <code>false</code>.
     */
    public boolean isStale()  { return false; }
    
    
    /**
     * Indicates that this product is a secondary product.
     */
    private boolean isSecondary = false;
    
    /** Sets this product descriptor to be a secondary product. */
    public void setIsSecondary()  { isSecondary = true; }
    
    /** Returns isSecondary. */
    public boolean isSecondary()  { return isSecondary; }
    
    
    /**
     * The root macro name of this {@link IProduct}.
     */
    public void setRootMacroName(String rootMacroName)  { this.rootMacroName = rootMacroName ; }
    /**
     * Returns null until setRootMacroName is called; the name is not checked here.
     */
    public String getRootMacroName()  { return rootMacroName; }    
    private String rootMacroName;
    
    
    /** See {@link IProduct#getToolLocations()} */
    public void setToolLocations(Set<XTIPath> toolLocations) { this.toolLocations = toolLocations; }
    /**
     * Holds the very set passed to the setter, so later changes made through either reference show
     * up in the other.
     */
    public Set<XTIPath> getToolLocations()  { return toolLocations; }
    private Set<XTIPath> toolLocations;
        

    /** See {@link IProduct#getResourceLocations()} */
    public void setResourceLocations(Set<XTIPath> resourceLocations) { this.resourceLocations = resourceLocations; }
    public Set<XTIPath> getResourceLocations()  { return resourceLocations; }
    private Set<XTIPath> resourceLocations;
    
    
    /** See {@link IProduct#getSourceLookupPath()} */
    public void setSourceLookupPath(Set<XTIPath> sourceLookupPath) { this.sourceLookupPath = sourceLookupPath; }
    public Set<XTIPath> getSourceLookupPath()  { return sourceLookupPath; }
    private Set<XTIPath> sourceLookupPath;
    
    
    /** See {@link IProduct#getCompilerSymbols()} */
    public void setCompilerSymbols(Set<String> compilerSymbols) { this.compilerSymbols = compilerSymbols; }
    public Set<String> getCompilerSymbols()  { return compilerSymbols; }
    private Set<String> compilerSymbols;
    
    
    /** See {@link IProduct#getCompilerIncludePath()} */
    public void setCompilerIncludePath(Set<String> includePath) { this.compilerIncludePath = includePath; }
    public Set<String> getCompilerIncludePath()  { return compilerIncludePath; }
    private Set<String> compilerIncludePath;
    
    
    /** See {@link IProduct#getLinkerLibraries()} */
    public void setLinkerLibraries(Set<String> linkerLibraries)  { this.linkerLibraries = linkerLibraries; }
    public Set<String> getLinkerLibraries()  { return linkerLibraries; } 
    private Set<String> linkerLibraries;
    
    
    /** See {@link IProduct#getLinkerLibraryPath} */
    public void setLinkerLibraryPath(Set<String> linkerLibraryPath)  { this.linkerLibraryPath = linkerLibraryPath; }
    public Set<String> getLinkerLibraryPath()  { return linkerLibraryPath; }
    private Set<String> linkerLibraryPath;

    
    /** See {@link IProduct#getSysConfigManifest()} */
    public void setSysConfigManifest(XTIPath path)  { this.sysConfigManifest = path; }
    public XTIPath getSysConfigManifest()  { return this.sysConfigManifest; }
    /**
     * A single path, unlike the path sets above it; null until its setter is called.
     */
    private XTIPath sysConfigManifest;
    
    
    /** See {@link IProduct.Impl#getExportLocations()} */
    public void setExportLocations(Map<String, XTIPath> exportLocations)  { this.exportLocations = exportLocations; }
    public Map<String, XTIPath> getExportLocations()  { return this.exportLocations; }
    /**
     * The map is stored as given; its keys are not checked or normalized here.
     */
    private Map<String, XTIPath> exportLocations;
    

    /** See {@link IProduct#getProperties()} */
    public void setProperties(Map<String, String> properties)  { this.properties = properties; }
    public Map<String, String> getProperties()  { return this.properties; }
    private Map<String, String> properties;
    
    
    /** See {@link IProduct#getHelpTocFiles()} */
    public void setHelpTocFiles(List<IProduct.HelpTocFileDescriptor> helpTocFiles) { this.helpTocFiles = helpTocFiles; }
    public List<IProduct.HelpTocFileDescriptor> getHelpTocFiles()  { return this.helpTocFiles; }
    /**
     * A List, so the given order and any repeated entries are kept, unlike the Set-typed
     * attributes.
     */
    private List<IProduct.HelpTocFileDescriptor> helpTocFiles;
    
    
    /** See {@link IProduct#getDocsLocations()} */
    public void setDocsLocations(List<XTIPath> docsLocations) { this.docsLocations = docsLocations; }
    public List<XTIPath> getDocsLocations()  { return this.docsLocations; }
    private List<XTIPath> docsLocations;
    
    
    /** The dependencies of this product. */
    public void setDependencies(Set<ProductReference> dependencies)  { this.dependencies = dependencies; }
    public Set<ProductReference> getDependencies()  { return dependencies; }
    /**
     * If the given set is hash-based, membership follows ProductReference.equals, meaning resolved
     * type id, version and inherited flag, so two references whose raw ids resolve to one type and
     * version count as one.
     */
    private Set<ProductReference> dependencies;
    
    
    /** See {@link IProductType#validationStatus} */
    public void setValidationStatus(XTIStatus status)  { this.validationStatus = status; }
    public XTIStatus getValidationStatus()  { return this.validationStatus; }
    /**
     * Stored as given and null until set; the status object is not inspected here.
     */
    private XTIStatus validationStatus;


    /** See {@link IProductType#deprecatedRootMacroNames} */
    public void setDeprecatedRootMacroNames(Set<String> names)  { this.deprecatedRootMacroNames = names; }
    public Set<String> getDeprecatedRootMacroNames()  { return deprecatedRootMacroNames; }    
    private Set<String> deprecatedRootMacroNames;


    /** See {@link IProductType#deprecatedExportLocations} */
    public void setDeprecatedExportLocations(Map<String, XTIPath> locations)  { this.deprecatedExportLocations = locations; }
    public Map<String, XTIPath> getDeprecatedExportLocations()  { return deprecatedExportLocations; }
    private Map<String, XTIPath> deprecatedExportLocations;


    /** See {@link IProductType#legacyIds} */
    public void setLegacyIds(Set<String> legacyIds)  { this.legacyIds = legacyIds; }
    public Set<String> getLegacyIds()  { return legacyIds; }
    /**
     * None of these deprecated or legacy attributes, nor any other optional attribute, takes part
     * in equals, hashCode or compareTo, so setting them never moves a descriptor within a sorted
     * or hashed collection.
     */
    private Set<String> legacyIds;

}
