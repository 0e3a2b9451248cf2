/*
 * Checks how FileData.resolveLocation turns a template file's raw URI into a location. It covers
 * "./" paths anchored to a bundle folder, other relative paths anchored there only when the file
 * exists, and nested project path variables. It also checks an optional resolver that is consulted
 * before and after the standard resolution. setUp runs once and fills the static fields both tests
 * share: a handle to project "p" and a bundle folder holding main.c.
 */
package com.ti.common.project.core.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ti.common.project.core.internal.services.AProjectService;
import com.ti.common.project.core.templates.IProjectTemplate.FileData;
import com.ti.common.project.core.templates.IProjectTemplate.FileData.Action;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IProjectTemplateTest {

    @TempDir
    static java.nio.file.Path tmp;

    private static IProject project;

    private static File bundle;

    @BeforeAll
    static void setUp() throws Exception {
        // Set before the workspace is first requested, so the workspace state lands inside the
        // temporary folder.
        System.setProperty("osgi.instance.area", tmp.resolve("ws").toString());
        project = ResourcesPlugin.getWorkspace().getRoot().getProject("p");
        bundle = tmp.resolve("bundle").toFile();
        bundle.mkdirs();
        Files.writeString(new File(bundle, "main.c").toPath(), "int main() {}");
    }

    private static FileData inBundle(String location, Action action) {
        // The last argument is the bundle folder that "./" paths and existing relative paths are
        // resolved against; the other arguments are left null or false.
        return new FileData(URI.create(location), null, null, action, false, false, new Path(bundle.getPath()));
    }

    @Test
    void resolvesThroughBundleRootAndPathVariables() throws Exception {
        // "./" is anchored to the bundle root without looking; other paths only when the file exists
        assertEquals(new File(bundle, "missing.c").toURI(), inBundle("./missing.c", Action.LINK).resolveLocation(project));
        // main.c was written in setUp, so it resolves to the file in the bundle folder; missing.c
        // on the next line does not exist there and comes back unchanged as a relative URI.
        assertEquals(new File(bundle, "main.c").toURI(), inBundle("main.c", Action.LINK).resolveLocation(project));
        assertEquals(URI.create("missing.c"), inBundle("missing.c", Action.LINK).resolveLocation(project));

        // A = ${B}/x, B = the temporary folder: ${A}/sub/f.c resolves through both
        project.getPathVariableManager().setURIValue("B", tmp.toUri());
        // java.net.URI does not allow unescaped braces, so URI.create would throw on these texts.
        project.getPathVariableManager().setURIValue("A", CTIProjectCoreUtils.asURI("${B}/x"));
        FileData nested = new FileData(CTIProjectCoreUtils.asURI("${A}/sub/f.c"), Action.COPY);
        // ${A}/sub/f.c becomes ${B}/x/sub/f.c, then <tmp>/x/sub/f.c.
        URI expected = new File(tmp.toFile(), "x/sub/f.c").toURI();
        assertEquals(expected, nested.resolveLocation(project));
        // an undefined variable stays relative
        assertEquals(URI.create("U/f.c"), new FileData(URI.create("U/f.c"), Action.COPY).resolveLocation(project));
    }

    @Test
    void asksResolverBeforeAndAfterStandardResolution() {
        List<String> asked = new ArrayList<String>();
        URI answer = new File(tmp.toFile(), "resolved.c").toURI();
        AProjectService.IResolver resolver = (fileData, preResolution) -> {
            String path = fileData.getRawLocation().getPath();
            asked.add(path + (preResolution ? " before" : " after"));
            // Answers only on the matching pass: "pre/" paths on the call before standard
            // resolution, all other paths on the call after it.
            return path.startsWith("pre/") == preResolution ? answer : null;
        };
        assertEquals(answer, new FileData(URI.create("pre/a.c"), Action.COPY).resolveLocation(project, resolver));
        assertEquals(answer, new FileData(URI.create("U/b.c"), Action.COPY).resolveLocation(project, resolver));
        URI absolute = new File(tmp.toFile(), "c.c").toURI();
        assertEquals(absolute, new FileData(absolute, Action.COPY).resolveLocation(project, resolver));
        assertEquals(new File(bundle, "d.c").toURI(), inBundle("./d.c", Action.COPY).resolveLocation(project, resolver));
        // pre/a.c is asked only before, since that first answer is returned. U/b.c is asked before
        // and after. The absolute URI is asked only before. ./d.c is never passed to the resolver
        // at all.
        assertEquals(List.of("pre/a.c before", "U/b.c before", "U/b.c after", absolute.getPath() + " before"), asked);
    }
}
