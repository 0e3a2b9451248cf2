// Stand-in for the maker's common core plug-in (com.ti.common.core), which no registry serves:
// its start class, with the modes (from system properties), the source content types and the
// IDE services that this project calls.
package com.ti.common.core.internal;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.osgi.framework.Bundle;

public final class CommonCorePlugin {

    static final String PLUGIN_ID = "com.ti.common.core"; //$NON-NLS-1$

    /** File extensions of CDT's source content types. */
    private static final Map<String, String> CONTENT_TYPES = new HashMap<String, String>();
    static {
        CONTENT_TYPES.put("c", "org.eclipse.cdt.core.cSource"); //$NON-NLS-1$ //$NON-NLS-2$
        CONTENT_TYPES.put("cpp", "org.eclipse.cdt.core.cxxSource"); //$NON-NLS-1$ //$NON-NLS-2$
        CONTENT_TYPES.put("cc", "org.eclipse.cdt.core.cxxSource"); //$NON-NLS-1$ //$NON-NLS-2$
        CONTENT_TYPES.put("cxx", "org.eclipse.cdt.core.cxxSource"); //$NON-NLS-1$ //$NON-NLS-2$
        CONTENT_TYPES.put("asm", "org.eclipse.cdt.core.asmSource"); //$NON-NLS-1$ //$NON-NLS-2$
        CONTENT_TYPES.put("s", "org.eclipse.cdt.core.asmSource"); //$NON-NLS-1$ //$NON-NLS-2$
        CONTENT_TYPES.put("S", "org.eclipse.cdt.core.asmSource"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static final CommonCorePlugin DEFAULT = new CommonCorePlugin();

    private final IDEServices ideServices = new IDEServices();

    private CommonCorePlugin() {
    }

    public static CommonCorePlugin getDefault() {
        return DEFAULT;
    }

    public IDEServices getIDEServices() {
        return ideServices;
    }

    /** System property com.ti.common.core.cleanMode: start from empty caches. */
    public static boolean inCleanMode() {
        return Boolean.getBoolean(PLUGIN_ID + ".cleanMode"); //$NON-NLS-1$
    }

    /** System property com.ti.common.core.initializeMode. */
    public static boolean inInitializeMode() {
        return Boolean.getBoolean(PLUGIN_ID + ".initializeMode"); //$NON-NLS-1$
    }

    /** System property com.ti.common.core.debugMode. */
    public static boolean inDebugMode() {
        return Boolean.getBoolean(PLUGIN_ID + ".debugMode"); //$NON-NLS-1$
    }

    /** System property com.ti.common.core.developmentMode. */
    public static boolean inDevelopmentMode() {
        return Boolean.getBoolean(PLUGIN_ID + ".developmentMode"); //$NON-NLS-1$
    }

    /** System property com.ti.common.core.testMode. */
    public static boolean inTestMode() {
        return Boolean.getBoolean(PLUGIN_ID + ".testMode"); //$NON-NLS-1$
    }

    /** Whether the file's extension belongs to the content type. */
    public static boolean isFileOfContentType(String fileName, String contentTypeId) {
        int dot = fileName.lastIndexOf('.');
        return dot != -1 && contentTypeId.equals(CONTENT_TYPES.get(fileName.substring(dot + 1)));
    }

    /** The IDE's services: files in a bundle's state folder. */
    public static final class IDEServices {

        private IDEServices() {
        }

        /** The file of that name in the bundle's state folder, or null when absent. */
        public File findFile_forReading(String name, Bundle bundle) {
            File file = getStateFile(name, bundle);
            return file.isFile() ? file : null;
        }

        /** The file of that name in the bundle's state folder, whose folders are made. */
        public File getFile_forWriting(String name, Bundle bundle) {
            File file = getStateFile(name, bundle);
            file.getParentFile().mkdirs();
            return file;
        }

        /** No provisioning profile here, so it never changes. */
        public boolean hasP2ProfileChanged() {
            return false;
        }

        /** <osgi.instance.area>/.metadata/.plugins/<bundle symbolic name>/<name> */
        private static File getStateFile(String name, Bundle bundle) {
            String area = System.getProperty("osgi.instance.area"); //$NON-NLS-1$
            if (area == null) {
                throw new IllegalStateException("osgi.instance.area is not set"); //$NON-NLS-1$
            }
            if (area.startsWith("file:")) { //$NON-NLS-1$
                area = area.substring("file:".length()); //$NON-NLS-1$
            }
            File folder = new File(new File(new File(area, ".metadata"), ".plugins"), bundle.getSymbolicName()); //$NON-NLS-1$ //$NON-NLS-2$
            return new File(folder, name);
        }
    }
}
