// Stand-in for the maker's common core plug-in (com.ti.common.core), which no registry serves:
// its reader of external reference files (properties-format files in one folder).
package com.ti.common.core.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public final class ExternalReferenceParser {

    /** The system property naming the folder of the reference files. */
    private static final String PROPERTY__REFERENCE_FOLDER = CommonCorePlugin.PLUGIN_ID + ".externalReferenceFolder"; //$NON-NLS-1$

    private ExternalReferenceParser() {
    }

    /** The files in the folder the system property names, by name; none when it is unset. */
    public static List<File> getReferenceFiles() {
        List<File> files = new ArrayList<File>();
        String folder = System.getProperty(PROPERTY__REFERENCE_FOLDER);
        File[] children = folder != null ? new File(folder).listFiles(File::isFile) : null;
        if (children != null) {
            Arrays.sort(children);
            files.addAll(Arrays.asList(children));
        }
        return files;
    }

    /** That key's value in the properties-format file, or null. */
    public static String getReferenceFilePropertyValue(File file, String key) {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
            return null;
        }
        return properties.getProperty(key);
    }
}
