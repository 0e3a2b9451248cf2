package com.ti.common.project.core.internal.tools;

import com.ti.common.core.internal.CommonCorePlugin;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Base of the product and tool discovery managers: the discovery path (default entries followed by
 * those added or set since, each active or not, kept between runs in the state folder), its
 * search path, and the listeners told of each refresh.
 */
@SuppressWarnings("nls")
public abstract class ADiscoveryManager {
    /**
     * One location of the discovery path. Inactive entries stay on the path but are not searched.
     */
    public static final class PathEntry {
        public final IPath path;

        public final boolean isActive;

        public PathEntry(IPath path, boolean isActive) {
            this.path = path;
            this.isActive = isActive;
        }

        @Override
        public String toString() {
            return (isActive ? "" : "[inactive] ") + path;
        }
    }

    /**
     * Told when a discovery manager has refreshed what it found.
     */
    public interface IListener {
        void discoveryChanged(ADiscoveryManager manager);
    }

    private static final String PROP__INSTALL_AREA = "osgi.install.area";

    private static final char MARK__ACTIVE = '+';

    private static final char MARK__INACTIVE = '-';

    /** Entries added or set since the defaults, with their state; null until first read. */
    private Map<IPath, Boolean> storedEntries;

    private final Set<IListener> listeners = new LinkedHashSet<IListener>();

    protected boolean isRestartRecommended;

    /**
     * Returns the IDE's install location, read from <code>osgi.install.area</code> (a path or a
     * file URL); an empty path when the property is absent.
     */
    public static IPath getIDEInstallLocation() {
        String installArea = System.getProperty(PROP__INSTALL_AREA);
        if (installArea == null || installArea.isEmpty()) {
            return Path.EMPTY;
        }

        if (installArea.startsWith("file:")) {
            try {
                installArea = new URL(installArea).getFile();
            } catch (IOException x) {
                installArea = installArea.substring("file:".length());
            }
        }

        return Path.fromOSString(new File(installArea).getAbsolutePath());
    }

    /**
     * The entries every run starts with: the IDE's install location.
     */
    public Set<IPath> getDefaultDiscoveryPath() {
        Set<IPath> defaultPath = new LinkedHashSet<IPath>();

        IPath ideInstallLocation = getIDEInstallLocation();
        if (!ideInstallLocation.isEmpty()) {
            defaultPath.add(ideInstallLocation);
        }

        return defaultPath;
    }

    /**
     * The locations of an older setting, taken in on a first run without a persisted discovery
     * path; none by default.
     */
    protected Set<String> getLegacyDiscoveryPathSetting() {
        return null;
    }

    /**
     * Returns every entry, active or not: the default entries, then those added or set since.
     */
    public synchronized List<PathEntry> getDiscoveryPath() {
        Map<IPath, Boolean> entries = getStoredEntries();
        List<PathEntry> discoveryPath = new LinkedList<PathEntry>();

        Set<IPath> defaultPath = getDefaultDiscoveryPath();
        for (IPath path : defaultPath) {
            discoveryPath.add(new PathEntry(path, !Boolean.FALSE.equals(entries.get(path))));
        }

        for (Map.Entry<IPath, Boolean> e : entries.entrySet()) {
            if (!defaultPath.contains(e.getKey())) {
                discoveryPath.add(new PathEntry(e.getKey(), e.getValue()));
            }
        }

        return discoveryPath;
    }

    public synchronized List<PathEntry> getInactiveDiscoveryPathEntries() {
        List<PathEntry> inactiveEntries = new LinkedList<PathEntry>();

        for (PathEntry entry : getDiscoveryPath()) {
            if (!entry.isActive) {
                inactiveEntries.add(entry);
            }
        }

        return inactiveEntries;
    }

    /**
     * Replaces the entries (the preference page activates and deactivates them) and persists them.
     * Default entries cannot be removed; only their state is kept.
     */
    public synchronized void setDiscoveryPath(List<PathEntry> discoveryPath) {
        Set<IPath> defaultPath = getDefaultDiscoveryPath();

        storedEntries = new LinkedHashMap<IPath, Boolean>();
        for (PathEntry entry : discoveryPath) {
            if (!entry.isActive || !defaultPath.contains(entry.path)) {
                storedEntries.put(entry.path, entry.isActive);
            }
        }

        persistDiscoveryPath();
    }

    /**
     * Adds the locations not yet on the discovery path as active entries, persists the path, then
     * refreshes so that what they hold is discovered.
     */
    public void addToDiscoveryPath(Set<IPath> locations, IProgressMonitor monitor) {
        synchronized (this) {
            Map<IPath, Boolean> entries = getStoredEntries();
            Set<IPath> defaultPath = getDefaultDiscoveryPath();

            for (IPath location : locations) {
                // kept as a plain Path, which the same folder given as an XTIPath would never equal
                IPath path = Path.fromPortableString(location.toPortableString());
                if (!entries.containsKey(path) && !defaultPath.contains(path)) {
                    entries.put(path, Boolean.TRUE);
                }
            }

            persistDiscoveryPath();
        }

        refresh(monitor);
    }

    /**
     * Writes the entries added or set since the defaults to the state folder, one a line, each
     * marked active or inactive.
     */
    public synchronized void persistDiscoveryPath() {
        File file = CommonCorePlugin.getDefault().getIDEServices().getFile_forWriting(getDiscoveryPathFileName(),
                CommonProjectCorePlugin.getDefault().getBundle());
        if (file == null) {
            return;
        }

        List<String> lines = new ArrayList<String>();
        for (Map.Entry<IPath, Boolean> e : getStoredEntries().entrySet()) {
            lines.add((e.getValue() ? MARK__ACTIVE : MARK__INACTIVE) + e.getKey().toPortableString());
        }

        try {
            Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException x) {
            CommonProjectCorePlugin.log(x);
        }
    }

    /**
     * Returns a new, mutable, ordered set of the existing folders of the path and the folders
     * directly inside them.
     */
    protected Set<File> toSearchPath(Set<IPath> path) {
        Set<File> searchPath = new LinkedHashSet<File>();

        for (IPath location : path) {
            File dir = location.toFile();
            if (!dir.isDirectory()) {
                continue;
            }

            searchPath.add(dir);

            File[] subdirs = dir.listFiles(File::isDirectory);
            if (subdirs != null) {
                Arrays.sort(subdirs);
                searchPath.addAll(Arrays.asList(subdirs));
            }
        }

        return searchPath;
    }

    public abstract void refresh(IProgressMonitor monitor);

    public void rediscover(IProgressMonitor monitor, boolean inNonIntrusiveMode) {
        refresh(monitor);
    }

    public boolean isRestartRecommended() {
        return isRestartRecommended;
    }

    public void addListener(IListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(IListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    protected void notifyListeners() {
        List<IListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<IListener>(listeners);
        }

        for (IListener listener : copy) {
            listener.discoveryChanged(this);
        }
    }

    private String getDiscoveryPathFileName() {
        return getClass().getName() + ".discoveryPath";
    }

    /**
     * Reads the persisted entries on first use; without that file, takes in the legacy setting.
     */
    private Map<IPath, Boolean> getStoredEntries() {
        if (storedEntries != null) {
            return storedEntries;
        }

        storedEntries = new LinkedHashMap<IPath, Boolean>();

        File file = CommonCorePlugin.getDefault().getIDEServices().findFile_forReading(getDiscoveryPathFileName(),
                CommonProjectCorePlugin.getDefault().getBundle());
        if (file != null) {
            try {
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    if (line.length() > 1) {
                        storedEntries.put(Path.fromPortableString(line.substring(1)), line.charAt(0) == MARK__ACTIVE);
                    }
                }
            } catch (IOException x) {
                CommonProjectCorePlugin.log(x);
            }
        } else {
            Set<String> legacySetting = getLegacyDiscoveryPathSetting();
            if (legacySetting != null) {
                for (String location : legacySetting) {
                    storedEntries.put(Path.fromOSString(location), Boolean.TRUE);
                }
            }
        }

        return storedEntries;
    }
}
