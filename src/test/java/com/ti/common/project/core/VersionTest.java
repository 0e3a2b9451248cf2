package com.ti.common.project.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.common.core.ICommonTypes.ToolChain;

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
        Version underscored = Version.parse("11_2.4.6.7");
        assertEquals("11.2.4 .6.7", underscored.major + "." + underscored.minor + "." + underscored.micro + " " + underscored.qualifier);

        Version beta2 = Version.parse("1.2.3-beta.2");
        Version beta11 = Version.parse("1.2.3-beta.11");
        Version build = Version.parse("1.2.3+build.5");
        Version release = Version.parse("1.2.3");
        assertEquals("-beta.2", beta2.qualifier);
        assertTrue(beta2.compareTo(beta11) < 0);
        assertTrue(beta11.compareTo(release) < 0);
        assertEquals(0, build.compareTo(release));
        assertTrue(beta2.isOlderThan(release));
        assertFalse(release.isOlderThan(build));

        assertTrue(ti.isEquivalentTo(Version.parse("1.2")));
        assertFalse(ti.isEquivalentTo(Version.parse("1.2"), true));
        assertFalse(ti.isEquivalentTo(Version.parse("TICLANG_1.2.3")));
        assertTrue(Version.parse("1.5.0").isCompatibleWith(ti));
        assertFalse(Version.parse("2.0.0").isCompatibleWith(ti));

        Version base = Version.parse("1.0.0");
        Version limited = base.setSupportsNewerVersionsUpto(Version.parse("2.0"));
        assertFalse(base.isEquivalentTo(Version.parse("1.5.0")));
        assertTrue(limited.isEquivalentTo(Version.parse("1.5.0")));
        assertFalse(limited.isEquivalentTo(Version.parse("2.0.0")));
        // both sides holding a newer-version property: each is asked once
        Version anyNewer = Version.parse("3.0.0").setSupportsNewerVersions(true);
        assertFalse(anyNewer.isEquivalentTo(limited));
        assertTrue(Version.parse("1.0.0").setSupportsNewerVersions(true).isEquivalentTo(Version.parse("2.0.0").setSupportsNewerVersionsUpto(Version.parse("3.0"))));

        assertSame(Version.ZERO, Version.parse("not a version"));
    }

    @Test
    void semanticPrecedence() {
        // numeric before alphanumeric, shorter list first, ASCII order, release after pre-releases,
        // a plain qualifier after the release
        String[] ordered = { "1.2.3-1", "1.2.3-alpha", "1.2.3-alpha.1", "1.2.3-alpha.beta", "1.2.3-beta",
                "1.2.3-rc.1", "1.2.3", "1.2.3.4" };
        for (int i = 0; i < ordered.length; i++) {
            for (int j = i + 1; j < ordered.length; j++) {
                Version lower = Version.parse(ordered[i]);
                Version higher = Version.parse(ordered[j]);
                assertTrue(lower.compareTo(higher) < 0, ordered[i] + " < " + ordered[j]);
                assertTrue(higher.compareTo(lower) > 0, ordered[j] + " > " + ordered[i]);
            }
        }
    }

    @Test
    void buildMetadataIsIgnoredInOrderOnly() {
        Version rc = Version.parse("1.2.3-rc.1");
        Version rcBuild = Version.parse("1.2.3-rc.1+b.7");
        assertEquals(0, rcBuild.compareTo(rc));
        assertEquals(0, Version.parse("1.2.3+a").compareTo(Version.parse("1.2.3+b")));
        assertTrue(rc.compareTo(Version.parse("1.2.3+a")) < 0);
        assertFalse(rc.isOlderThan(rcBuild));
        assertNotEquals(rc, rcBuild);
    }

    @Test
    void unparseableGivesZeroAndInvalidSemanticQualifierStaysPlain() {
        for (String s : new String[] { "", "UNKNOWN_1.2.3", "1.x", "1.2:" }) {
            assertSame(Version.ZERO, Version.parse(s), s);
        }
        for (String s : new String[] { "1.2.3-01", "1.2.3-beta..1", "1.2.3+", "1.2.3-a_b" }) {
            Version v = Version.parse(s);
            assertEquals(Version.class, v.getClass(), s);
            assertEquals(s.substring(5), v.qualifier);
        }
    }
}
