package com.ti.common.project.core;

import com.ti.common.core.ICommonTypes.ToolChain;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A {@link Version} whose qualifier is a semantic-version pre-release ({@code -beta.2}) and/or build
 * metadata ({@code +build.5}), ordered by semantic-version precedence.
 */
public class SemanticVersion extends Version
{
	private static final long serialVersionUID = 1L;

	// Pre-release identifiers: numeric ones without leading zeros, or alphanumeric ones
	private static final String PRE_RELEASE_ID = "(?:0|[1-9]\\d*|\\d*[A-Za-z\\-][0-9A-Za-z\\-]*)"; //$NON-NLS-1$
	private static final String BUILD_ID = "[0-9A-Za-z\\-]+"; //$NON-NLS-1$
	private static final Pattern SEMANTIC_QUALIFIER = Pattern.compile("(?:-(" + PRE_RELEASE_ID + "(?:\\." //$NON-NLS-1$ //$NON-NLS-2$
			+ PRE_RELEASE_ID + ")*))?(?:\\+" + BUILD_ID + "(?:\\." + BUILD_ID + ")*)?"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * A qualifier ordered by semantic-version precedence; the build metadata takes no part in the
	 * order.
	 */
	protected static class SemanticQualifier extends Qualifier
	{
		private static final long serialVersionUID = 1L;

		// The dot-separated pre-release identifiers; empty for a release
		private final String[] preRelease;

		protected SemanticQualifier(String string, String preRelease)
		{
			super(string);
			this.preRelease = (preRelease == null) ? new String[0] : preRelease.split("\\."); //$NON-NLS-1$
		}

		@Override
		public int compareTo(Qualifier other)
		{
			if (other instanceof SemanticQualifier)
				return (comparePreReleases(this.preRelease, ((SemanticQualifier) other).preRelease));

			// An empty plain qualifier is a release. A non-empty one sorts after the release, which
			// no semantic qualifier does, so this one comes first.
			if (other.string.isEmpty())
				return (comparePreReleases(this.preRelease, new String[0]));
			return (-1);
		}

		private static int comparePreReleases(String[] these, String[] those)
		{
			// A release comes after any pre-release of the same version
			if (these.length == 0 || those.length == 0)
				return (those.length - these.length);

			for (int i = 0; i < these.length && i < those.length; i++)
			{
				int result = compareIdentifiers(these[i], those[i]);
				if (result != 0)
					return (result);
			}
			// A shorter list comes before a longer one that starts with it
			return (these.length - those.length);
		}

		private static int compareIdentifiers(String a, String b)
		{
			boolean aNumeric = a.chars().allMatch(Character::isDigit);
			boolean bNumeric = b.chars().allMatch(Character::isDigit);
			if (aNumeric && bNumeric)
			{
				// No leading zeros, so a longer number is a larger one
				if (a.length() != b.length())
					return (a.length() - b.length());
				return (a.compareTo(b));
			}
			// A numeric identifier comes before an alphanumeric one
			if (aNumeric != bNumeric)
				return (aNumeric ? -1 : 1);
			return (a.compareTo(b));
		}
	}

	protected SemanticVersion(int major, int minor, int micro, SemanticQualifier qualifier, ToolChain toolChain,
			String vendor, String rawVersionString)
	{
		super(major, minor, micro, qualifier, toolChain, vendor, rawVersionString);
	}

	/**
	 * Answers a semantic version when the qualifier is a pre-release and/or build metadata, or
	 * {@code null} so that the caller builds a plain {@link Version}.
	 */
	static Version tryCreateInstance(int major, int minor, int micro, String qualifier, ToolChain toolChain,
			String vendor, String rawVersionString)
	{
		Matcher m = SEMANTIC_QUALIFIER.matcher(qualifier);
		if (qualifier.isEmpty() || !m.matches())
			return (null);

		return (new SemanticVersion(major, minor, micro, new SemanticQualifier(qualifier, m.group(1)), toolChain,
				vendor, rawVersionString));
	}
}
