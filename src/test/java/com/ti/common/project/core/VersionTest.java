/*
 * Checks how Version parses a tool-chain prefix, a vendor suffix and a qualifier, and how it
 * orders versions: a pre-release sorts below its release and build metadata is ignored. It also
 * checks equivalence and compatibility, including the limits set by setSupportsNewerVersionsUpto
 * and setSupportsNewerVersions. The second test sorts every input order of three versions and
 * expects one result.
 */
package com.ti.common.project.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.common.core.ICommonTypes.ToolChain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class VersionTest {

    @Test
    void parsesComparesAndMatchesVersions() {
        Version ti = Version.parse("TI_1.2.3");
        assertEquals("1.2.3 TI", ti.major + "." + ti.minor + "." + ti.micro + " " + ti.toolChain);
        Version clang = Version.parse("TICLANG_2.1.0:Vendor");
        assertEquals(ToolChain.TICLANG, clang.toolChain);
        assertEquals("Vendor", clang.vendor);
        assertEquals("TICLANG_2.1.0:Vendor", clang.toString());
        // A number before '_' is not a tool chain here: 11, 2 and 4 fill major, minor and micro,
        // and the leftover ".6.7" becomes the qualifier.
        Version underscored = Version.parse("11_2.4.6.7");
        assertEquals("11.2.4 .6.7", underscored.major + "." + underscored.minor + "." + underscored.micro + " " + underscored.qualifier);

        Version beta2 = Version.parse("1.2.3-beta.2");
        Version beta11 = Version.parse("1.2.3-beta.11");
        Version build = Version.parse("1.2.3+build.5");
        Version release = Version.parse("1.2.3");
        assertEquals("-beta.2", beta2.qualifier);
        // Dot-separated pre-release parts compare as numbers: 2 is below 11, although "11" would
        // sort before "2" as text.
        assertTrue(beta2.compareTo(beta11) < 0);
        assertTrue(beta11.compareTo(release) < 0);
        // Build metadata after '+' plays no part in ordering, so 1.2.3+build.5 ties with 1.2.3 and
        // neither is older.
        assertEquals(0, build.compareTo(release));
        assertTrue(beta2.isOlderThan(release));
        assertFalse(release.isOlderThan(build));

        // 1.2.3 counts as equivalent to 1.2, but not when the second argument is true; the TICLANG
        // prefix also breaks equivalence, and a change of major number breaks compatibility here.
        assertTrue(ti.isEquivalentTo(Version.parse("1.2")));
        assertFalse(ti.isEquivalentTo(Version.parse("1.2"), true));
        assertFalse(ti.isEquivalentTo(Version.parse("TICLANG_1.2.3")));
        assertTrue(Version.parse("1.5.0").isCompatibleWith(ti));
        assertFalse(Version.parse("2.0.0").isCompatibleWith(ti));

        Version base = Version.parse("1.0.0");
        // The call returns a separate version, so base still rejects 1.5.0, while limited accepts
        // 1.5.0 but not the bound 2.0.0 itself.
        Version limited = base.setSupportsNewerVersionsUpto(Version.parse("2.0"));
        assertFalse(base.isEquivalentTo(Version.parse("1.5.0")));
        assertTrue(limited.isEquivalentTo(Version.parse("1.5.0")));
        assertFalse(limited.isEquivalentTo(Version.parse("2.0.0")));
        // both sides holding a newer-version property: each is asked once
        Version anyNewer = Version.parse("3.0.0").setSupportsNewerVersions(true);
        assertFalse(anyNewer.isEquivalentTo(limited));
        // 1.0.0 open-ended and 2.0.0 limited to 3.0 are equivalent, whereas 3.0.0 open-ended and
        // 1.0.0 limited to 2.0 were not.
        assertTrue(Version.parse("1.0.0").setSupportsNewerVersions(true).isEquivalentTo(Version.parse("2.0.0").setSupportsNewerVersionsUpto(Version.parse("3.0"))));

        // An unparsable string yields the shared ZERO instance, not a new object.
        assertSame(Version.ZERO, Version.parse("not a version"));
    }

    @Test
    void semanticPrecedenceSortsAlikeInAnyInputOrder() {
        // a pre-release before its release, a plain qualifier ('_' is not semantic) after it
        String[] ordered = { "1.2.3-beta", "1.2.3", "1.2.3-Alpha_1" };
        // All six permutations of the three indices, so the sorted list must not depend on the
        // order of insertion.
        for (int[] order : new int[][] { { 0, 1, 2 }, { 0, 2, 1 }, { 1, 0, 2 }, { 1, 2, 0 }, { 2, 0, 1 }, { 2, 1, 0 } }) {
            List<Version> versions = new ArrayList<Version>();
            for (int i : order) {
                versions.add(Version.parse(ordered[i]));
            }
            Collections.sort(versions);
            assertEquals(Arrays.asList(ordered).toString(), versions.toString());
        }
    }
}
