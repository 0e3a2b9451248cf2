package com.ti.common.project.core;

import com.ti.common.core.ICommonTypes.ToolChain;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An immutable class to represent product/package versions.
 */
//
// CACHABLE
//
public class Version implements Serializable, Comparable<Version>
{
	private static final long serialVersionUID = 1L;

	//--------------------------------------------------------------------------
	// Constants
	//--------------------------------------------------------------------------

	protected static final String STR_SEP = "."; //$NON-NLS-1$
	protected static final String STR_EMPTY = ""; //$NON-NLS-1$
	protected static final String STR_ZERO_VERSION = "0.0"; //$NON-NLS-1$

	//--------------------------------------------------------------------------
	// Static Definitions
	//--------------------------------------------------------------------------

	protected static class Qualifier implements Serializable, Comparable<Qualifier>
	{
		private static final long serialVersionUID = 1L;

		protected final String string;

		protected Qualifier(String string)
		{
			// Normalizing "." to empty makes "1.2.3." equal to "1.2.3".
			if (string == null || string.equals(STR_SEP))
				string = STR_EMPTY;
			this.string = string;
		}

		@Override
		public String toString()
		{
			return string;
		}

		@Override
		public int compareTo(Qualifier other)
		{
			// A plain qualifier lets the subclass decide and negates the result, so both orders
			// agree. The subclass must not call compareTo back on the plain qualifier, or the two
			// calls recurse.
			if (this.getClass() == Qualifier.class && other.getClass() != Qualifier.class)
			{
				// Use derived class to compare...
				return (-1) * other.compareTo(this);
			}
			return (string.compareTo(other.string));
		}

		@Override
		public int hashCode()
		{
			return (string.hashCode());
		}

		@Override
		public boolean equals(Object obj)
		{
			if (obj == this)
				return (true);
			else if (obj instanceof Qualifier == false)
				return (false);
			Qualifier that = (Qualifier) obj;
			// Only the text counts, so plain and derived qualifiers with the same text are equal
			// and hash alike.
			return ((this.string.equals(that.string)));
		}
	}

	//--------------------------------------------------------------------------
	// Static Data
	//--------------------------------------------------------------------------

	private static final Map<String, Version> cache = new HashMap<String, Version>();
	private static final String PROP__SUPPORTS_NEWER_VERSIONS = "SUPPORTS_NEWER_VERSIONS"; //$NON-NLS-1$
	private static final String PROP__SUPPORTS_NEWER_VERSIONS_UPTO = "SUPPORTS_NEWER_VERSIONS_UPTO"; //$NON-NLS-1$

	private static final ToolChain DEFAULT_TOOL_CHAIN = ToolChain.TI;
	/**
	 * This must stay below the cache and DEFAULT_TOOL_CHAIN declarations, because parse() uses
	 * both while ZERO is being built. "0.0" is non-empty and parses, so the empty or error paths
	 * that return ZERO, which is still null at this point, are never taken here.
	 */
	public static final Version ZERO = parse(STR_ZERO_VERSION);

	//--------------------------------------------------------------------------
	// Public Data
	//--------------------------------------------------------------------------

	public final int major;
	public final int minor;
	public final int micro;
	public final String qualifier;

	public final ToolChain toolChain;
	public final String vendor;

	// The raw string as input in via a parse() request. May be {@code null} if
	// the version was instantiated internally.
	public final String rawVersionString;

	//--------------------------------------------------------------------------
	// Private Data
	//--------------------------------------------------------------------------

	// The parsed qualifier, equivalent to String qualifier...
	private final Qualifier parsedQualifier;

	// Version specific properties. This is a late initialized map; it is null
	// until the first property is set.
	private final Map<String, Serializable> properties;

	//--------------------------------------------------------------------------
	// Support Methods
	//--------------------------------------------------------------------------

	/**
	 * Composes a parseable, standardized version string from string input (
	 * @code rawVersionString) that is not parseable (no standard leading tool
	 *       chain and micro version fields). The result of this method may be
	 *       used as input to {@link #parse(String)}.
	 * @param rawVersionString
	 *            a version string, not necessarily parseable
	 * @param toolChain
	 *            the tool chain to use (cannot be null)
	 * @return a standard parseable version-string
	 */
	public static String composeParseableString(String rawVersionString, ToolChain toolChain, String vendor)
	{
		// Handle special case where first two numbers are separated by "_".
		// Example: 11_2.4.6.7
		while (rawVersionString.matches("[\\d\\.]*\\d+_.*") && !rawVersionString.matches("\\d+\\.\\d+\\.\\d+(\\..*)?"))
			rawVersionString = rawVersionString.replaceFirst("_", "\\."); //$NON-NLS-1$ //$NON-NLS-2$

		// Truncate at first whitespace. Examples:
		// "00.08.09.02ReleaseJ. Company SX Series 02". --> "00.08.09.02Release"
		rawVersionString = rawVersionString.split("\\s+", 2)[0];

		// Replace any colon characters to underscores (second element of split
		// string holds the vendor. For example: "TI_1.1_0_996:Acme Tools"
		rawVersionString = rawVersionString.replace(':', '_');

		// Construct a version-string, using the tool-chain as prefix
		String versionString = toolChain.name() + '_' + rawVersionString;

		// The vendor is appended after the colon replacement, so its own separator survives. For
		// example, TI with "1.1_0_996" and vendor "Acme" gives "TI_1.1_0_996:Acme".
		if (vendor != null)
			versionString += ":" + vendor; //$NON-NLS-1$

		return versionString;
	}

	//--------------------------------------------------------------------------
	// Public Methods
	//--------------------------------------------------------------------------

	/**
	 * Parses an "unstructured" version string into a structured {@link Version
	 * } object using the format:
	 * 
	 * <p>
	 * 
	 * {@code [<tool_chain>_][<major>[.<minor>[.<micro>[<qualifier>]]]][:<vendor>]}
	 * <p>
	 * {@code [<major>[.<minor>[.<micro>[<qualifier>]]]][:<vendor>]}
	 * 
	 * <p>
	 * where:
	 * 
	 * <ul>
	 * <li>{@code <tool_chain> := } a tool chain name
	 * <li>{@code <major> := [0-9]+ }
	 * <li>{@code <minor> := [0-9]+ }
	 * <li>{@code <micro> := [0-9]+ }
	 * <li>{@code <qualifier> := [A-Za-z][0-9A-Za-z\+\-\.]* }
	 * <li>{@code <vendor> := .* }
	 * </ul>
	 */
	public static synchronized Version parse(String versionString)
	{
		if (versionString == null)
			return (null);

		// Trim text, exit early if the string is empty...
		versionString = versionString.trim();
		if (versionString.length() == 0)
			return (ZERO);

		// See if we have one in the row cache
		String cacheKey = versionString;
		// Only parse() touches the cache, and parse() is synchronized, so the plain HashMap needs
		// no other guard. Entries are never removed. The key is the trimmed input, so "1.2" and
		// "1.2.0" are cached separately.
		Version cachedVersion = cache.get(cacheKey);
		if (cachedVersion != null)
		{
			return (cachedVersion);
		}

		String rawVersionString = versionString;

		// Version fields
		int major = 0;
		int minor = 0;
		// -1 means no micro field. equals and hashCode distinguish it from 0, while isOlderThan
		// and compareTo treat it as 0.
		int micro = -1;
		String qualifier = STR_EMPTY;

		// Optional version fields
		ToolChain toolChain = DEFAULT_TOOL_CHAIN;
		String vendor = null;

		Version version = null;
		try
		{
			// Remove leading underscores
			while (!versionString.isEmpty() && versionString.charAt(0) == '_')
				versionString = versionString.substring(1);

			// Version string starts with a tool-chain prefix. Derive tool chain
			// from version string prefix...
			if (!(versionString.isEmpty() || Character.isDigit(versionString.charAt(0))))
			{
				// Obtain tool_chain from version string
				String[] tokens = versionString.split("_", 2); //$NON-NLS-1$
				toolChain = ToolChain.fromString(tokens[0]);
				// A prefix with no underscore, such as "TI", leaves the version at 0.0.
				versionString = (tokens.length == 2) ? tokens[1] : STR_ZERO_VERSION;
			}

			// Both sides of the colon must be non-empty, so "1.2:" keeps its colon and then fails
			// to parse. The vendor is taken before whitespace truncation, so it may contain spaces
			// and further colons.
			if (versionString.matches(".+:.+")) //$NON-NLS-1$
			{
				// Obtain vendor from version string
				String[] tokens = versionString.split(":", 2); //$NON-NLS-1$

				vendor = tokens[1];
				versionString = tokens[0];
			}

			// Truncate at first whitespace. Examples:
			// "00.08.09.02ReleaseJ. Company SX Series 02" --> "00.08.09.02Release"
			// "01.08pdk 3.5.17.44" --> "01.08pdk"
			versionString = versionString.split("\\s+", 2)[0];

			// Handle special case where first two numbers are separated by "_".
			// Example: 11_2.4.6.7
			while (versionString.matches("[\\d\\.]*\\d+_.*") && !versionString.matches("\\d+\\.\\d+\\.\\d+([\\.\\-\\+].*)?"))
				versionString = versionString.replaceFirst("_", "\\."); //$NON-NLS-1$ //$NON-NLS-2$

			// Parse major, minor, and micro versions
			String[] tokens = versionString.split(Pattern.quote(STR_SEP), 3);
			major = Integer.parseInt(tokens[0]);
			if (tokens.length > 1)
				minor = Integer.parseInt(tokens[1]);

			// Parse qualifier and micro version
			if (tokens.length > 2 && !tokens[2].isEmpty())
			{
				Pattern p = Pattern.compile("(\\d+)(.*)?"); //$NON-NLS-1$
				Matcher m = p.matcher(tokens[2]);
				if (m.matches())
				{
					// Extract numeric micro version
					micro = Integer.parseInt(m.group(1));

					// Extract optional qualifier
					qualifier = m.group(2);
					if (qualifier == null)
						qualifier = STR_EMPTY;

					// Handle special cases when <qualifier> is a known
					// object such as
					// a SemanticVersion.
					if (!qualifier.isEmpty() && (qualifier.charAt(0) == '-' || qualifier.charAt(0) == '+'))
					{
						// If this yields no instance, a plain Version is built below.
						version = SemanticVersion.tryCreateInstance(major, minor, micro, qualifier, toolChain, vendor,
								rawVersionString);
					}
				}
				else
				{
					// Non-numeric third field is kept as the qualifier
					qualifier = STR_SEP + tokens[2];
				}
			}

			if (version == null)
			{
				version = new Version(major, minor, micro, new Qualifier(qualifier), toolChain, vendor, rawVersionString);
			}
		}
		catch (Exception e)
		{
			// Any failure, such as a non-numeric or out-of-range major, yields ZERO. Failures are
			// not cached, so a bad string is parsed again on every call.
			return (ZERO);
		}

		// Add to the row cache for later reuse
		cache.put(cacheKey, version);
		return (version);
	}

	/**
	 * ZERO is tested by identity, so ZERO's serialized form reads back as ZERO itself.
	 */
	private Object readResolve()
	{
		return (equals(ZERO) && STR_ZERO_VERSION.equals(rawVersionString) && properties == null ? ZERO : this);
	}

	protected Version(int major, int minor, int micro, Qualifier qualifier, ToolChain toolChain, String vendor,
			String rawVersionString)
	{
		this(major, minor, micro, qualifier, toolChain, vendor, rawVersionString, null);
	}

	private Version(Version other)
	{
		// This starts with an empty map instead of copying other's properties. It is only reached
		// when other has none.
		this(other.major, other.minor, other.micro, other.parsedQualifier, other.toolChain, other.vendor,
				other.rawVersionString, new LinkedHashMap<String, Serializable>());
	}

	private Version(int major, int minor, int micro, Qualifier qualifier, ToolChain toolChain, String vendor,
			String rawVersionString, Map<String, Serializable> properties)
	{
		this.major = major;
		this.minor = minor;
		this.micro = micro;
		this.parsedQualifier = qualifier;
		this.qualifier = qualifier.string;
		this.toolChain = toolChain;
		this.vendor = vendor;
		this.rawVersionString = rawVersionString;
		this.properties = properties;
	}

	/**
	 * setProperty may return a new instance, so callers must use the returned version.
	 */
	public Version setSupportsNewerVersions(boolean supportsNewerVersions)
	{
		// Set the newer-versions properties...
		Version customVersion = this;
		customVersion = customVersion.setProperty(PROP__SUPPORTS_NEWER_VERSIONS, supportsNewerVersions);
		// Clearing the limit keeps the two modes exclusive. The stored null reads back like an
		// absent property.
		customVersion = customVersion.setProperty(PROP__SUPPORTS_NEWER_VERSIONS_UPTO, null);
		return (customVersion);
	}

	public Version setSupportsNewerVersionsUpto(Version versionLimit)
	{
		// Set the newer-versions properties...
		Version customVersion = this;
		customVersion = customVersion.setProperty(PROP__SUPPORTS_NEWER_VERSIONS, Boolean.FALSE);
		// Forcing the flag to FALSE keeps this mode exclusive with setSupportsNewerVersions.
		customVersion = customVersion.setProperty(PROP__SUPPORTS_NEWER_VERSIONS_UPTO, versionLimit);
		return (customVersion);
	}

	public boolean isEquivalentTo(Version other)
	{
		return isEquivalentTo(other, false);
	}

	/**
	 * Determines if two versions are considered equivalent or equal. Versions
	 * are only comparable if they exist within the same tool chain domain and
	 * have the same vendor.
	 * 
	 * For example:
	 * 
	 * <pre>
	 *     Match
	 *     "00.01" == "00.01.03"
	 *     "00.01" == "00.01.03.04"
	 * </pre>
	 * 
	 * @param other
	 *            the version to be evaluated equivalence
	 * @param strictMode
	 *            if {@code true}, major, minor and micro versions must match
	 * 
	 * @return {@code true} if both versions match, {@code false} if there is no
	 *         match
	 */
	public boolean isEquivalentTo(Version other, boolean strictMode)
	{
		if (other == null)
			return (false);

		// Tool chain must match
		if (this.toolChain != other.toolChain)
			return (false);

		// If this version has a vendor...
		if (this.vendor != null)
		{
			// ...it must equal other version's vendor
			if (this.vendor.equals(other.vendor) == false)
				return (false);
		}
		// ...or if this vendor is null and other is not
		else if (other.vendor != null) return (false);

		// Always equivalent if either is the ZERO version...
		if (this != ZERO && other != ZERO)
		{
			// Strict mode requires exact major, minor, and micro match
			if (strictMode)
			{
				return (this.major == other.major && this.minor == other.minor && this.micro == other.micro);
			}

			//////////////////
			// Special properties
			//////////////////

			// Any newer version is accepted
			if (supportsNewerVersions())
			{
				// Only use major.minor.micro in this test...
				Version other_trimmed = other.getBasicEquivalent(true);
				// Equal versions are not "older", so they fall through to the major/minor test.
				// Trimming other drops its qualifier and vendor, which isOlderThan ignores anyway.
				if (this.isOlderThan(other_trimmed))
					return (true);
			}
			else if (other.supportsNewerVersions())
			{
				// Swaps sides so the version holding the property drives the test. Strict mode has
				// already returned above, so only the lenient rules apply.
				return (other.isEquivalentTo(this));
			}

			// Newer versions are accepted up to a limit
			if (supportsNewerVersionsUpto() != null)
			{
				// Only use major.minor.micro in this test...
				Version other_trimmed = other.getBasicEquivalent(true);
				// The limit is exclusive. For example, 1.0.0 limited to 2.0 accepts 1.5.0 here,
				// but 2.0.0 falls through to the major/minor test.
				if (this.isOlderThan(other_trimmed) && other_trimmed.isOlderThan(supportsNewerVersionsUpto()))
					return (true);
			}
			else if (!supportsNewerVersions() && other.supportsNewerVersionsUpto() != null)
			{
				return (other.isEquivalentTo(this));
			}

			//////////////////
			// Non-Strict Mode
			//////////////////

			// Default to non-strict mode
			return this.major == other.major && this.minor == other.minor;
		}
		// This is reached only when either side is the ZERO instance itself, compared by identity,
		// after the tool chain and vendor checks. "0.0.0" or "TI_0.0" parse to other instances and
		// do not get this pass-through.
		return (true);
	}

	/**
	 * Determines if two versions are considered compatible (backwards
	 * compatible). Versions are only comparable if they exist within the same
	 * tool chain domain.
	 * 
	 * @param other
	 *            the version to be evaluated for compatibility
	 * 
	 * @return {@code true} if this version is compatible with the other
	 *         version, {@code false} otherwise.
	 */
	public boolean isCompatibleWith(Version other)
	{
		if (other == null)
			return (false);

		// Tool chain must match
		if (this.toolChain != other.toolChain)
			return (false);

		// Both have micro versions. Vendors must be consistent...
		if (this.micro != -1 && other.micro != -1)
		{
			// If this version has a vendor...
			if (this.vendor != null)
			{
				// ...it must equal other version's vendor
				if (other.vendor != null)
				{
					// Vendors are checked only when both versions have a micro field. Otherwise
					// vendors are ignored here.
					if (this.vendor.equals(other.vendor) == false)
						return (false);
				}
				else if (!other.isOlderThan(this)) return (false);
			}
			// ...or if this vendor is null and other is not
			else if (other.vendor != null &&
					!this.isOlderThan(other)) return (false);
		}

		// A vendor mismatch can only have passed the checks above through the older-than
		// exceptions. isEquivalentTo requires equal vendors again, so such pairs succeed only
		// through the major test.
		if (this.isEquivalentTo(other))
		{
			return (true);
		}

		// Compatible regardless of micro version...
		if (this.major == other.major)
			return (true);

		return (false);
	}

	public boolean isOlderThan(Version that)
	{
		if (that == null)
			return (false);

		// A missing micro version counts as 0
		int this_micro = this.micro < 0 ? 0 : this.micro;
		int that_micro = that.micro < 0 ? 0 : that.micro;
		if (this.major >= that.major &&
				(this.major != that.major || this.minor >= that.minor) &&
				(this.major != that.major || this.minor != that.minor || this_micro >= that_micro) &&
				(this.major != that.major || this.minor != that.minor || this_micro != that_micro || this.parsedQualifier.compareTo(that.parsedQualifier) >= 0))
			return (false);

		return (true);
	}

	public Version getBasicEquivalent()
	{
		return getBasicEquivalent(false);
	}

	public Version getBasicEquivalent(boolean strictMode)
	{
		// Results go through parse(), so they are cached, property-free and without vendor.
		// Without a micro field, strict mode gives the same result as non-strict.
		if (strictMode && this.micro >= 0)
		{
			// Lop off qualifier
			return parse(MessageFormat.format("{0}_{1}.{2}.{3}", this.toolChain, Integer.toString(major), //$NON-NLS-1$
					Integer.toString(minor), Integer.toString(micro)));
		}
		// Lop off micro version and qualifier
		return parse(MessageFormat.format("{0}_{1}.{2}", this.toolChain, Integer.toString(major), Integer.toString(minor))); //$NON-NLS-1$
	}

	public Version getBasicCompatible()
	{
		// Lop off micro version, minor version, and qualifier
		return parse(MessageFormat.format("{0}_{1}", this.toolChain, Integer.toString(major))); //$NON-NLS-1$
	}

	public Version increment(int dMajor, int dMinor)
	{
		// Each field is clamped at 0, and minor is not reset when major changes. For example, 3.4
		// with (1, 0) gives 4.4, and with (0, -10) gives 3.0. Micro, qualifier and vendor are
		// dropped.
		return parse(MessageFormat.format("{0}_{1}.{2}", toolChain, Integer.toString(Math.max(major + dMajor, 0)), //$NON-NLS-1$
				Integer.toString(Math.max(minor + dMinor, 0))));
	}

	@Override
	public String toString()
	{
		String version = MessageFormat.format("{0}.{1}", Integer.toString(major), Integer.toString(minor)); //$NON-NLS-1$

		if (micro >= 0)
			version = version + STR_SEP + Integer.toString(micro);
		if (qualifier.length() != 0)
			version = version + qualifier;

		// Append a tool chain prefix to non-default versions (use '_' as
		// separator)
		if (toolChain != DEFAULT_TOOL_CHAIN)
			version = composeParseableString(version, this.toolChain, this.vendor);

		// The vendor and tool chain appear only for non-default tool chains, so a
		// default-tool-chain version with a vendor does not round-trip through parse().
		return (version);
	}

	public String toDisplayString()
	{
		return toDisplayString(false);
	}

	public String toDisplayString(boolean showDetails)
	{
		// A bare non-default tool chain shows only the tool chain name
		if (major == 0 && minor == 0 && micro == -1 && toolChain != DEFAULT_TOOL_CHAIN)
			return (toolChain.toDisplayString());

		String version = MessageFormat.format("{0}.{1}", Integer.toString(major), Integer.toString(minor)); //$NON-NLS-1$

		if (micro >= 0)
			version = version + STR_SEP + Integer.toString(micro);
		if (qualifier.length() != 0)
			version = version + qualifier;

		// Prefix the tool chain display name and append the vendor
		if (showDetails)
		{
			version = toolChain.toDisplayString() + " v" + version; //$NON-NLS-1$
			if (this.vendor != null)
				version += MessageFormat.format(" ({0})", this.vendor); //$NON-NLS-1$
		}

		return (version);
	}

	@Override
	public int hashCode()
	{
		// Equal versions hash alike. For example, 1.2.3 contributes 16777216 + 131072 + 768 before
		// the qualifier and tool chain hashes, and a missing micro adds -256.
		int hashcode = (major << 24) + (minor << 16) + (micro << 8) + parsedQualifier.hashCode() + toolChain.hashCode();

		if (this.vendor != null)
			hashcode += this.vendor.hashCode();

		return (hashcode);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
			return (true);
		else if (obj instanceof Version == false)
			return (false);

		Version that = (Version) obj;
		// Properties are ignored, so a version carrying newer-version flags equals and hashes like
		// its plain counterpart.
		boolean equals = this.major == that.major && this.minor == that.minor && this.micro == that.micro &&
				this.parsedQualifier.equals(that.parsedQualifier) && this.toolChain == that.toolChain;

		if (this.vendor != null)
			equals = equals && this.vendor.equals(that.vendor);
		else
			equals = equals && that.vendor == null;

		return (equals);
	}

	@Override
	public int compareTo(Version that)
	{
		int result;
		if (that == this)
			return (0);

		// Compare tool chain values, first...
		result = this.toolChain.compareTo(that.toolChain);
		// Tool chain order is reversed, so an enum constant declared earlier sorts after later
		// ones.
		if (result != 0)
			return (result * -1);

		result = this.major - that.major;
		if (result != 0)
			return (result);

		result = this.minor - that.minor;
		if (result != 0)
			return (result);

		int this_micro = this.micro < 0 ? 0 : this.micro;
		int that_micro = that.micro < 0 ? 0 : that.micro;
		result = this_micro - that_micro;
		if (result != 0)
			return (result);

		result = this.parsedQualifier.compareTo(that.parsedQualifier);
		if (result != 0)
			return (result);

		// Compare the vendor string...
		if (this.vendor != null)
		{
			// Vendor order is also reversed, and a null vendor sorts before any vendor.
			if (that.vendor != null)
				return (that.vendor.compareTo(this.vendor));
			else
				return 1;
		}
		else
		{
			if (that.vendor != null)
				return -1;
			else
				return (0);
		}
	}

	//////////////////////////////////
	// Private Methods
	//////////////////////////////////

	/**
	 * A convenience property used to flag "this" potentially derived version as
	 * allowing newer versions.
	 */
	private boolean supportsNewerVersions()
	{
		// Only the Boolean.TRUE instance counts. Autoboxing of true, as in
		// setSupportsNewerVersions, yields that instance.
		return ((getProperty(PROP__SUPPORTS_NEWER_VERSIONS) == Boolean.TRUE) ? true : false);
	}

	private Version supportsNewerVersionsUpto()
	{
		// Any non-Version value stored under this name throws ClassCastException here.
		return ((Version) getProperty(PROP__SUPPORTS_NEWER_VERSIONS_UPTO));
	}

	//////////////////////////////////
	// Properties
	//////////////////////////////////

	/**
	 * Sets/updates a property value for this version. If this version has no
	 * properties yet, a new {@link Version} object holding the property is
	 * produced; otherwise this version is updated.
	 * 
	 * @param name
	 *            a non-null property name
	 * @param value
	 *            a serializable value (may be null)
	 * 
	 * @return the version holding the property
	 */
	public Version setProperty(String name, Serializable value)
	{
		Version customVersion = this;

		// See if we need to clone myself in order to add a property
		if (customVersion.properties == null)
			customVersion = new Version(this);

		customVersion.properties.put(name, value);

		return (customVersion);
	}

	/**
	 * Returns the given named property value.
	 * 
	 * @param name
	 *            the non-null property name
	 * 
	 * @return the named property value or <code>null</code> if no objects are
	 *         registered.
	 */
	public Object getProperty(String name)
	{
		if (properties == null)
			return (null);

		return (properties.get(name));
	}

}
