package com.ti.common.project.core.internal.resexplorer;

import com.ti.common.core.internal.CommonCorePlugin;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Reads the breadcrumb file that the resource explorer leaves in the state folder: the product
 * folders it installed, one a line.
 */
public final class ResourceExplorerBreadcrumbFileReader {
    public static final ResourceExplorerBreadcrumbFileReader INSTANCE = new ResourceExplorerBreadcrumbFileReader();

    public static final String BREADCRUMB_FILE_NAME = "resourceExplorer.breadcrumbs"; //$NON-NLS-1$

    private ResourceExplorerBreadcrumbFileReader() {
    }

    /**
     * Returns the folders listed in the breadcrumb file, in file order; none when it is absent.
     */
    public Set<IPath> getProductDiscoveryPath() {
        Set<IPath> path = new LinkedHashSet<IPath>();

        File file = CommonCorePlugin.getDefault().getIDEServices().findFile_forReading(BREADCRUMB_FILE_NAME,
                CommonProjectCorePlugin.getDefault().getBundle());
        if (file == null) {
            return path;
        }

        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (!line.isEmpty()) {
                    path.add(Path.fromOSString(line));
                }
            }
        } catch (IOException x) {
            CommonProjectCorePlugin.log(x);
        }

        return path;
    }
}
