package com.ti.common.project.core.internal.tools;

import com.ti.common.core.ICommonTypes;
import com.ti.common.core.internal.BaseTITracing;
import com.ti.common.core.internal.CommonCorePlugin;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.CommonProjectCorePreferences;
import com.ti.common.project.core.internal.CommonProjectCoreTracing;
import com.ti.common.project.core.tools.AToolDefinition;
import com.ti.common.project.core.tools.AToolDescriptor;
import com.ti.common.project.core.tools.AToolType;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.SynchronousBundleListener;

/**
 * Discovers tools for the tool types a subclass supplies. It keeps an in-memory index keyed by
 * directory and tool type, and a per-directory properties cache on disk, so that a later start can
 * rescan only the directories already known.
 */
@SuppressWarnings("nls")
public
abstract class AToolDiscoveryManager  extends ADiscoveryManager
{
    /*
     * ======== ToolIndexKey ========
     */
    private final
    class ToolIndexKey
    {
        /**
         * Both fields must be non-null, because hashCode and equals dereference them without
         * checks.
         */
        private final IPath    toolDirectory;
        private final AToolType toolType;

        public ToolIndexKey(IPath toolDirectory, AToolType toolType)
        {
            this.toolDirectory = toolDirectory;
            this.toolType = toolType;
        }

        @Override
        public int
        hashCode()
        {
            // Uses the same two fields as equals, so equal keys hash alike.
            return toolDirectory.hashCode()^toolType.hashCode();
        }

        @Override
        public boolean
        equals(Object obj)
        {
            if (obj == this) {
                return true;
            }

            if (obj == null) {
                return false;
            }

            // Exact class comparison, so no subclass instance ever equals a key.
            if (getClass() != obj.getClass()) {
                return false;
            }

            ToolIndexKey other = (ToolIndexKey) obj;

            if (    toolDirectory.equals(other.toolDirectory)
                 && toolType.equals(other.toolType) ) {
                return true;
            }

            return false;
        }
    }

    /*
     * ======== ToolPropertiesCache ========
     */
    private static
    class ToolPropertiesCache  implements Serializable
    {
        /**
         * Changing this value makes existing cache files fail to load with InvalidClassException,
         * which load treats as no cache.
         */
        private static final long serialVersionUID = 1L;

        public static synchronized
        ToolPropertiesCache load(String cacheFileName)
        {
            ToolPropertiesCache instance = null;

            File cacheFile = findCacheFile_forReading(cacheFileName);
            // In clean or initialize mode the file on disk is ignored and discovery starts from an
            // empty cache.
            if (    cacheFile != null
                 && !CommonCorePlugin.inCleanMode()
                 && !CommonCorePlugin.inInitializeMode()) {
                FileInputStream in = null;
                ObjectInputStream is = null;
                try
                {
                    is = new ObjectInputStream(
                                new BufferedInputStream(in = new FileInputStream(cacheFile)));
                    instance = (ToolPropertiesCache)is.readObject();
                    // An empty index is treated as no cache, which forces a search of the whole
                    // discovery path.
                    if (instance.index.isEmpty()) {
                        instance = null;
                    }
                }
                catch (InvalidClassException e)
                {
                    // A serial class mismatch is dropped without logging, and a fresh cache is
                    // built.
                    instance = null;
                }
                catch (Exception x)
                {
                    instance = null;
                    CommonProjectCorePlugin.log(x);
                }
                finally
                {
                    // The file is closed even when the stream header cannot be read.
                    if (in != null) {
                        try {in.close();} catch (IOException ignore) {}
                    }
                }
            }

            // A new instance is stale, so it is written out on the next store.
            if (instance == null) {
                instance = new ToolPropertiesCache(cacheFileName);
            }

            return instance;
        }

        public synchronized
        void store(String logEntry, Map<File, Version> toolsKnownWithoutDiscovery)
        {
            if (!toBePersisted) {
                return;
            }

            File cacheFile = getCacheFile_forWriting(cacheFileName);
            if (cacheFile == null) {
                return;
            }

            ObjectOutputStream os_cache = null;
            PrintWriter        os_log   = null;
            try
             {
                os_cache = new ObjectOutputStream(
                                   new BufferedOutputStream(new FileOutputStream(cacheFile)));
                os_cache.writeObject(this);
                // Cleared only after the object is written, so a failed write leaves the cache
                // stale and the next store retries. It is cleared before the log is written, so a
                // log failure does not force another cache write.
                toBePersisted = false;

                if (logEntry != null) {
                    // The log file sits next to the cache as cacheFileName + ".log" and is
                    // overwritten on every store.
                    os_log = new PrintWriter(
                                     new BufferedOutputStream(
                                             new FileOutputStream(
                                                        getCacheFile_forWriting(cacheFileName+".log"))));
                    os_log.println(logEntry);
                    os_log.println();
                    os_log.println(MessageFormat.format("Discovered a total of {0} tools:", index.size()));
                    for (Map.Entry<File, AToolType.ToolProperties> e : index.entrySet()) {
                        os_log.println(MessageFormat.format("\t{0} : {1}", e.getKey(), e.getValue().version));
                    }

                    if (    toolsKnownWithoutDiscovery != null
                         && !toolsKnownWithoutDiscovery.isEmpty() ) {
                        os_log.println();
                        os_log.println(MessageFormat.format("Additional {0} tools were already known and did not require discovery:",
                                                            toolsKnownWithoutDiscovery.size()));
                        for (Map.Entry<File, Version> e : toolsKnownWithoutDiscovery.entrySet()) {
                            os_log.println(MessageFormat.format("\t{0} : {1}", e.getKey(), e.getValue()));
                        }
                    }
                }
            }
            catch (Exception x)
            {
                // Failures are logged rather than thrown, because store runs inside refresh's
                // finally block and an exception there would replace the one from doRefresh.
                CommonProjectCorePlugin.log(x);
            }
            finally
            {
                if (os_cache != null) {
                    try {os_cache.close();} catch (IOException ignore) {}
                }
                if (os_log != null) {
                    os_log.close();
                }
            }
        }

        private final String
                              cacheFileName;
        private final Map<File, AToolType.ToolProperties>
                              index              = new LinkedHashMap<File, AToolType.ToolProperties>();
        /**
         * Deserialization does not run this initializer and leaves a transient field false. A
         * cache read from disk therefore counts as up to date, while any newly constructed cache
         * starts stale until it is stored.
         */
        private transient boolean toBePersisted  = true;

        public ToolPropertiesCache(String cacheFileName)
        {
            this.cacheFileName = cacheFileName;
        }

        public boolean
        isStale()
        {
            return toBePersisted;
        }

        public void
        register(
            File                    toolDirectory,
            AToolType.ToolProperties toolProperties )
        {
            // Keyed by directory alone, so properties read by one tool type are handed to every
            // other tool type tested on that directory.
            index.put(toolDirectory, toolProperties);
            toBePersisted = true;
        }

        public void
        unregister(File toolDirectory)
        {
            index.remove(toolDirectory);
            toBePersisted = true;
        }

        public Set<File>
        getRegisteredToolDirectories()
        {
            // Returns a copy, so doRefresh can unregister missing directories while iterating this
            // set without a ConcurrentModificationException.
            return Collections.unmodifiableSet(new LinkedHashSet<File>(index.keySet()));
        }

        public AToolType.ToolProperties
        getToolProperties(File toolDirectory)
        {
            return index.get(toolDirectory);
        }

        private static File
        findCacheFile_forReading(String cacheFileName)
        {
            // A null result means no cache file is read.
            return CommonCorePlugin.getDefault().getIDEServices().findFile_forReading(cacheFileName, CommonProjectCorePlugin.getDefault().getBundle());
        }

        private static File
        getCacheFile_forWriting(String cacheFileName)
        {
            return CommonCorePlugin.getDefault().getIDEServices().getFile_forWriting(cacheFileName, CommonProjectCorePlugin.getDefault().getBundle());
        }
    }

    /**
     * <i>[Called from the control thread.]</i>
     * <p>
     * Returns the name of the disk file that will be used to house the
     * {@linkplain AToolType.ToolProperties} persisted instances for the
     * {@linkplain AToolType}s handled by this
     * {@linkplain AToolDiscoveryManager}.
     */
    protected abstract
    String
    getToolPropertiesCacheFileName();

    /**
     * <i>[Called from the control thread.]</i>
     * <p>
     * Final implementations <i>should not</i> synchronize any extra locks into the control thread.
     */
    protected final synchronized
    void
    initialize(BundleContext context)
    {
        // Repeat calls return here, so the bundle listener is added only once.
        if (isInitialized) { return; }

        // A synchronous listener runs dispose while the bundle is still stopping, before it stops.
        context.addBundleListener(new SynchronousBundleListener() {
            @Override
            public void bundleChanged(BundleEvent event)
            {
                if (event.getType() == BundleEvent.STOPPING) {
                    dispose();
                }
            }
        });

        // refresh returns immediately until isInitialized is set, so the flag must be set before
        // the refresh below and after subclass setup.
        doInitialize();
        isInitialized = true;

        // The cache on disk is trusted only when autodiscovery is off and the p2 profile is
        // unchanged. Otherwise every location is searched again.
        boolean purgeCache = (    CommonProjectCorePreferences.isAutodiscoveryEnabled()
                               || CommonCorePlugin.getDefault().getIDEServices().hasP2ProfileChanged() );
        refresh(purgeCache, null);
    }

    /**
     * <i>[Called from the control thread.]</i>
     */
    protected
    void
    doInitialize()
    {
        /* Empty; override to initialize further */
    }

    /**
     * <i>[Called from the control thread.]</i>
     */
    protected
    void
    dispose()
    {
        // Called when the bundle is stopping.
        persistDiscoveryPath();
    }

    /**
     * <i>[Called from the control thread.]</i>
     * <p>
     * Clears the tools index, traverses the search path looking for all
     * recognized tools, assigns to each tool an appropriate tool definition,
     * and caches both.
     * <p>
     * <i>Final implementations <b>must</b> be synchronized.</i>
     */
    @Override
    public final synchronized
    void
    refresh(IProgressMonitor monitor)
    {
        // A public refresh always purges the cache and searches the full discovery path.
        refresh(true, monitor);
    }

    /**
     * <i>[Called from the control thread.]</i>
     * <p>
     * Clears the tools index, traverses the search path looking for all
     * recognized tools, assigns to each tool an appropriate tool definition,
     * and caches both.
     * <p>
     * <i>Final implementations <b>must</b> be synchronized.</i>
     */
    private synchronized
    void
    refresh(boolean purgeCache, IProgressMonitor monitor)
    {
        if (!isInitialized) { return; }

        // The descriptor index is rebuilt on every refresh, so registerTool is called again for
        // each tool found.
        toolIndex.clear();
        if (purgeCache != false) {
            toolPropertiesCache = new ToolPropertiesCache(getToolPropertiesCacheFileName());
        }
        // On the first refresh without a purge, the cache is read from disk.
        if (toolPropertiesCache == null) {
            toolPropertiesCache = ToolPropertiesCache.load(getToolPropertiesCacheFileName());
        }
        // Reset so that the logged time covers this refresh only.
        totalDiscoveryTime = 0;
        try
        {
            doRefresh(monitor);
        }
        finally
        {
            // Runs in finally, so discovered properties are persisted even if doRefresh throws.
            // Listeners are notified only when the refresh completes normally.
            toolPropertiesCache.store(
                    MessageFormat.format("Total tool discovery time: {0} ms", totalDiscoveryTime),
                    getToolsKnownWithoutDiscovery());
            if (CommonProjectCoreTracing.TRACE__TOOL_DISCOVERY) {
                BaseTITracing.trace(getClass(), "done searching for tools: {0}", new Object[]{totalDiscoveryTime});
            }
        }

        notifyListeners();
    }

    /**
     * <i>[Called from the control thread.]</i>
     */
    protected
    void
    doRefresh(IProgressMonitor monitor)
    {
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }

        Set<File> toolDiscoverySearchPath = getToolDiscoverySearchPath();

        // One unit of work per directory; a directory that throws is logged and the loop
        // continues.
        monitor.beginTask("", toolDiscoverySearchPath.size());
        try
        {
            for (File toolDirectory : toolDiscoverySearchPath)
            {
                try
                {
                    if (toolDirectory.exists()) {
                        processToolDirectory(
                                Path.fromOSString(toolDirectory.getAbsolutePath()),
                                new SubProgressMonitor(monitor, 1));
                    }
                    else {
                        // A missing directory is removed from the cache, which marks it stale so
                        // store rewrites it.
                        toolPropertiesCache.unregister(toolDirectory);
                    }
                }
                catch (Exception x)
                {
                    CommonProjectCorePlugin.log(x);
                }
            }
        }
        finally
        {
            monitor.done();
        }
    }

    /**
     * <i>[Called from the control thread.]</i>
     * <p>
     * Returns the directories registered in the tool properties cache if the
     * cache is up to date, otherwise the search path built from the tool
     * discovery path.
     */
    protected
    Set<File>
    getToolDiscoverySearchPath()
    {
        Set<File> toolDiscoverySearchPath = null;

        // A cache loaded from disk and not yet changed limits the search to the directories it
        // already holds. A fresh cache, from a purge or a failed or empty load, makes the search
        // cover the whole discovery path.
        if (!toolPropertiesCache.isStale()) {
            toolDiscoverySearchPath = toolPropertiesCache.getRegisteredToolDirectories();
        }
        else {
            toolDiscoverySearchPath = toSearchPath(getToolDiscoveryPath());
        }

        return toolDiscoverySearchPath;
    }

    /**
     * Returns the tool discovery locations. These locations are used during
     * {@linkplain #refresh(IProgressMonitor) refresh} discovery operations to
     * locate tools.
     * <p>
     * <i>[Can be called from either the control or worker threads.]</i>
     */
    protected
    Set<IPath>
    getToolDiscoveryPath()
    {
        return getToolDiscoveryPath(true);
    }

    /**
     * Returns the tool discovery locations. These locations are used during
     * {@linkplain #refresh(IProgressMonitor) refresh} discovery operations to
     * locate tools.
     * <p>
     * <i>[Can be called from either the control or worker threads.]</i>
     * <p>
     * When <code>omitInactiveLocations</code> is set, locations lying under an
     * inactive location are dropped unless a deeper discovery path entry
     * covers them.
     */
    protected
    Set<IPath>
    getToolDiscoveryPath(boolean omitInactiveLocations)
    {
        Set<IPath> toolDiscoveryPath     = new LinkedHashSet<IPath>();
        Set<IPath> toolDiscoveryPath_raw = new LinkedHashSet<IPath>();
        for (PathEntry pathEntry : getDiscoveryPath()) {
            toolDiscoveryPath    .add(pathEntry.path);
            toolDiscoveryPath_raw.add(pathEntry.path);
        }
        // Dynamic locations follow the static ones; a location in both sets appears once, in its
        // static position.
        toolDiscoveryPath.addAll(getDynamicDiscoveryPath());

        if (omitInactiveLocations) {
            Set<IPath> inactiveLocations = new HashSet<IPath>();
            for (PathEntry inactivePathEntry : getInactiveDiscoveryPathEntries()) {
                inactiveLocations.add(inactivePathEntry.path);
            }
            Set<IPath> toolDiscoveryPath_filtered = new LinkedHashSet<IPath>();
            // Example: static entries /a and /a/b/c, dynamic entry /a/x, inactive /a. The location
            // /a is dropped. For /a/x the deepest inactive prefix is /a (1 segment), and no static
            // entry deeper than that covers it, so it is dropped too. /a/b/c is kept because the
            // static entry /a/b/c (3 segments) is deeper than /a.
            for (IPath location : toolDiscoveryPath) {
                // An inactive location is dropped even when it is also a static discovery path
                // entry.
                if (inactiveLocations.contains(location)) { continue; }
                IPath deepestInactivePrefix = null;
                for (IPath inactiveLocation : inactiveLocations) {
                    if (    inactiveLocation.isPrefixOf(location)
                         && (    deepestInactivePrefix == null
                              || deepestInactivePrefix.segmentCount() < inactiveLocation.segmentCount() ) ) {
                        deepestInactivePrefix = inactiveLocation;
                    }
                }
                if (deepestInactivePrefix != null) {
                    boolean skipLocation = true;
                    // Only static entries can bring back a location under an inactive one; dynamic
                    // entries never do. isPrefixOf also matches an equal path, so a static entry
                    // covers itself.
                    for (IPath discoveryLocation : toolDiscoveryPath_raw) {
                        if (    discoveryLocation.isPrefixOf(location)
                             && discoveryLocation.segmentCount() > deepestInactivePrefix.segmentCount() ) {
                            skipLocation = false;
                            break;
                        }
                    }
                    if (skipLocation) { continue; }
                }
                toolDiscoveryPath_filtered.add(location);
            }
            toolDiscoveryPath = toolDiscoveryPath_filtered;
        }

        return toolDiscoveryPath;
    }

    /**
     * <i>[Can be called from either the control or worker threads.]</i>
     * <p>
     * Returns a set of "dynamic" <i>tool</i> search paths (as opposed to the
     * "static" search paths defined by
     * {@linkplain #getToolDiscoveryPath(boolean)}).
     * <p>
     * Derivative implementations should take care to synchronize any extra locks
     * into the control thread.
     */
    protected
    Set<IPath>
    getDynamicDiscoveryPath()
    {
        return Collections.emptySet();
    }

    /**
     * <i>[Called from the control thread.]</i>
     * <p>
     * Optionally overridden by derivative implementations to identify the set
     * of tools discovered but not processed because they were already known.
     */
    protected
    Map<File, Version>
    getToolsKnownWithoutDiscovery()
    {
        // Null, like an empty map, adds no section to the log.
        return null;
    }

    /**
     * <i>[Called from the control thread.]</i>
     * <p>
     * Optionally overridden by derivative implementations that may require
     * tool directories to be processed for all tool types.
     */
    protected
    boolean
    shouldProcessToolsForAllToolTypes()
    {
        return false;
    }

    /**
     * <i>[Called from the control thread.]</i>
     */
    protected final
    AToolDescriptor
    processToolDirectory(IPath toolDirectory, IProgressMonitor monitor)
    {
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }

        // One unit per tool type. Units left after an early break are closed by done().
        monitor.beginTask("", getToolTypes().size()); //$NON-NLS-1$
        AToolDescriptor firstDiscoveredTool = null;
        try
        {
            for (AToolType toolType : getToolTypes())
            {
                AToolDescriptor discoveredTool =
                        processToolDirectory(
                            toolDirectory,
                            toolType,
                            false, // addToDiscoveryPath
                            new SubProgressMonitor(monitor, 1));
                if (discoveredTool != null) {
                    if (firstDiscoveredTool == null) {
                        firstDiscoveredTool = discoveredTool;
                    }
                    // By default the first tool type that recognizes the directory wins, in
                    // getToolTypes order.
                    if (!shouldProcessToolsForAllToolTypes()) {
                        break;
                    }
                }
            }
        }
        finally
        {
            monitor.done();
        }

        return firstDiscoveredTool;
    }

    /**
     * <i>[Called from the control thread.]</i>
     */
    protected final
    AToolDescriptor
    processToolDirectory(
        IPath     toolDirectoryLocation,
        AToolType toolType,
        boolean   addToDiscoveryPath,
        IProgressMonitor monitor)
    {
        /*
         * Discovered tools index - if the directory was already known
         * and fully processed for discovery, return the very same instance
         */
        ToolIndexKey key  = new ToolIndexKey(toolDirectoryLocation, toolType);
        // An index hit returns the same descriptor without timing, monitor work or adding to the
        // discovery path.
        AToolDescriptor discoveredTool = toolIndex.get(key);
        if (discoveredTool != null) {
            return discoveredTool;
        }

        long start = System.currentTimeMillis();
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }

        // One unit, consumed either by adding to the discovery path or by worked(1).
        monitor.beginTask("", 1); //$NON-NLS-1$
        try
        {
            if (addToDiscoveryPath) {
                /*
                 * Remember this location for later manual searches
                 */
                addToDiscoveryPath(
                        new LinkedHashSet<IPath>(Arrays.asList(toolDirectoryLocation)),
                        new SubProgressMonitor(monitor, 1));
            }
            else {
                monitor.worked(1);
            }

            File toolDirectory = toolDirectoryLocation.toFile();

            /*
             * Cached tool properties
             */
            AToolType.ToolProperties toolProperties = toolPropertiesCache.getToolProperties(toolDirectory);
            // A cache hit skips readToolProperties even if another tool type produced the entry.
            if (toolProperties == null)
            {
                toolProperties = toolType.readToolProperties(toolDirectory);
                // Unreadable directories are neither cached nor indexed, so every later call reads
                // them again.
                if (toolProperties == null) {
                    return null;
                }

                toolPropertiesCache.register(toolDirectory, toolProperties);
            }

            // A null version means this tool type does not recognize the properties, and nothing
            // is indexed.
            Version toolVersion = toolType.testForRecognizedToolVersion(toolProperties);
            if (toolVersion == null) {
                return null;
            }

            discoveredTool = processNewRecognizedTool(toolVersion, toolDirectoryLocation, toolType);
            if (discoveredTool == null) {
                return null;
            }

            // Only non-null results are indexed, so failed lookups are repeated on later calls.
            toolIndex.put(key, discoveredTool);
        }
        finally
        {
            // Time is accumulated even when the method returns null or throws.
            totalDiscoveryTime += (System.currentTimeMillis() - start);
            monitor.done();
        }

        return discoveredTool;
    }

    /**
     * <i>[Called from the control thread.]</i>
     */
    protected final
    AToolDescriptor
    processToolDeclaration(
        Version     toolVersion,
        IPath       toolDirectory,
        AToolType   toolType)
    {
        /*
         * Discovered tools index - if the directory was already known
         * return the very same instance but NOT fully processed for discovery
         */

        ToolIndexKey key = new ToolIndexKey(toolDirectory, toolType);
        // Unlike processToolDirectory, no properties are read or cached. The caller supplies the
        // version, and no time is counted.
        AToolDescriptor discoveredTool = toolIndex.get(key);
        if (discoveredTool != null) {
            return discoveredTool;
        }

        discoveredTool = processNewRecognizedTool(toolVersion, toolDirectory, toolType);
        if (discoveredTool != null) {
            toolIndex.put(key, discoveredTool);
            return discoveredTool;
        }

        return null;
    }

    /**
     * <i>[Called from the control thread.]</i>
     */
    private
    AToolDescriptor
    processNewRecognizedTool(
        Version   toolVersion,
        IPath     toolDirectory,
        AToolType toolType)
    {
        // Runs for every new tool, but its result matters only when an exactly equivalent
        // definition is found below.
        boolean wasToolDefinitionRegenerated =
                regenerateToolDefinitionFile(toolVersion, toolDirectory, toolType);

        /*
         * Sorted tool definitions for this tool type
         */
        Set<? extends AToolDefinition> toolDefinitions = getToolDefinitions(toolType);
        // The sort order decides which equivalent or compatible definition is picked first, and
        // which definition an unsupported tool gets.
        toolDefinitions = AToolDefinition.sort(toolDefinitions);

        /*
         * Is there a pre-existing tool definition matching exactly that version?
         */
        AToolDescriptor discoveredTool = null;
        if (discoveredTool == null)
        {
            for (AToolDefinition toolDefinition : toolDefinitions)
            {
                if (toolVersion.isEquivalentTo(toolDefinition.getVersion()))
                {
                    discoveredTool =
                            registerTool(
                                toolVersion,
                                toolDirectory,
                                toolDefinition);
                    break;
                }
            }

            // Only tools matched to an exact definition whose file was regenerated are recorded
            // for the restart recommendation.
            if (discoveredTool != null && wasToolDefinitionRegenerated != false) {
                this.isRestartRecommended |=
                        toolsWithRegeneratedDefinitions.add(discoveredTool);
            }
        }

        /*
         * If no definition found, try to explicitly load one
         */
        if (discoveredTool == null)
        {
            // Consulted only when no existing definition is equivalent, and before any merely
            // compatible definition is tried.
            AToolDefinition toolDefinition = loadToolDefinition(toolVersion, toolDirectory, toolType);
            if (toolDefinition != null) {
                discoveredTool =
                        registerTool(
                            toolVersion,
                            toolDirectory,
                            toolDefinition);
            }
        }

        /*
         * Failing all else, is there a compatible tool definition?
         */
        if (discoveredTool == null)
        {
            for (AToolDefinition toolDefinition : toolDefinitions)
            {
                if (toolVersion.isCompatibleWith(toolDefinition.getVersion()))
                {
                    discoveredTool =
                            registerTool(
                                toolVersion,
                                toolDirectory,
                                toolDefinition);
                    break;
                }
            }
        }

        /*
         * Failing all else, this is not a recognized tool; register an
         * unsupported tool.
         */
        if (discoveredTool == null && !toolDefinitions.isEmpty()) {
            // Uses the first sorted definition. With no definitions at all, nothing is registered
            // and null is returned.
            discoveredTool =
                    registerUnsupportedTool(
                        toolVersion,
                        toolDirectory,
                        toolDefinitions.iterator().next());
        }

        if (    CommonProjectCoreTracing.TRACE__TOOL_DISCOVERY
             && discoveredTool != null ) {
            BaseTITracing.trace(
                    getClass(),
                    "tool found [{0} v{1} - {2}]",
                    new Object[]{toolType, discoveredTool.getVersion(), toolDirectory});
        }

        return discoveredTool;
    }

    /**
     * <i>[Called from the control thread.]</i>
     * <p>
     * Returns the tool types handled by this discovery manager.
     */
    protected abstract
    Set<? extends AToolType>
    getToolTypes();

    /**
     * <i>[Called from the control thread.]</i>
     */
    protected abstract
    Set<? extends AToolDefinition>
    getToolDefinitions(AToolType toolType);

    /**
     * <i>[Called from the control thread.]</i>
     * <p>
     * Method called by {@linkplain #processNewRecognizedTool(Version, IPath, AToolType)}
     * to regenerate the tool definition file for the specified tool.
     * <p>
     * Implementations should return <code>true</code> if the definition was
     * regenerated, <code>false</code> otherwise (the default).
     * <p>
     * Regenerated definitions recommend an IDE restart.
     */
    protected
    boolean
    regenerateToolDefinitionFile(
        Version   toolVersion,
        IPath     toolDirectory,
        AToolType toolType)
    {
        return false;
    }

    /**
     * <i>[Called from the control thread.]</i>
     * <p>
     * Allows derivative implementations to "manually" load the matching tool
     * definition for the specified tool.
     */
    protected
    AToolDefinition
    loadToolDefinition(
        Version   toolVersion,
        IPath     toolDirectory,
        AToolType toolType)
    {
        return null;
    }

    /**
     * <i>[Called from the control thread.]</i>
     */
    protected abstract
    AToolDescriptor
    registerTool(
        Version         toolVersion,
        IPath           toolLocation,
        AToolDefinition toolDefinition);

    /**
     * <i>[Called from the control thread.]</i>
     */
    protected abstract
    AToolDescriptor
    registerUnsupportedTool(
        Version         toolVersion,
        IPath           toolLocation,
        AToolDefinition toolDefinition);

    protected static
    List<Version>
    getToolVersions(Set<? extends AToolDescriptor> tools)
    {
        // A null set yields an empty list; the order follows the set's iteration order.
        List<Version> versions = new LinkedList<Version>();

        if (tools != null)
        {
            for (AToolDescriptor tool : tools)
            {
                versions.add(tool.getVersion());
            }
        }

        return versions;
    }

    protected static
    Version
    getHighestAvailableToolVersion(
            Set<? extends AToolDescriptor> tools,
            ICommonTypes.ToolChain         toolChain)
    {
        return (getHighestAvailableToolVersion(tools, toolChain, false));
    }

    protected static
    Version
    getHighestAvailableToolVersion(
            Set<? extends AToolDescriptor> tools,
            ICommonTypes.ToolChain         toolChain,
            boolean                        limitToCCSDeliveredToolsOnly)
    {
        // Returns the version of the first tool in the set's iteration order that passes the
        // filters, so the caller's ordering decides which one that is. Returns Version.ZERO for a
        // null set or no match.
        if (tools != null)
        {
            IPath ideInstallLocation = getIDEInstallLocation();
            for (AToolDescriptor tool : tools)
            {
                // A null toolChain accepts every tool chain. With the flag set, a tool must lie
                // under the IDE install location.
                if (    (toolChain != null && toolChain != tool.getVersion().toolChain)
                     || (    limitToCCSDeliveredToolsOnly
                          && !ideInstallLocation.isPrefixOf(tool.getLocation()) ) ) {
                    continue;
                }
                return tool.getVersion();
            }
        }

        return Version.ZERO;
    }

    /**
     * Returns the version of the tool definition that is equivalent to the
     * basic equivalent of the specified tool version.
     * <p>
     * If no such match is possible, this method will return whichever tool
     * definition is compatible with the specified tool version.
     * <p>
     * If no tool definition at all is compatible with the specified tool version
     * then this method will return <code>null</code>.
     */
    protected static
    Version
    getToolDefinitionVersion(
        Version                        toolVersion,
        Set<? extends AToolDefinition> toolDefinitions)
    {
        if (toolVersion == null) {
            return null;
        }

        if (toolDefinitions == null) {
            return null;
        }

        // Definitions are matched against the basic equivalent, not the full version.
        Version basicEquivalentToolVersion = toolVersion.getBasicEquivalent();
        toolDefinitions = AToolDefinition.sort(toolDefinitions);

        /*
         * Search the tool definitions in reverse sort order
         */
        List<AToolDefinition> toolDefinitionsList = new LinkedList<AToolDefinition>(toolDefinitions);
        // Reversed, so the last definition in sort order is tried first in both passes below.
        Collections.reverse(toolDefinitionsList);

        /*
         * First, look for an equivalent match
         */
        for (AToolDefinition toolDefinition : toolDefinitionsList) {
            if (toolDefinition.getVersion().isEquivalentTo(basicEquivalentToolVersion)) {
                return toolDefinition.getVersion();
            }
        }

        /*
         * We didn't find an equivalent match. Now lenient matching is desired.
         */
        for (AToolDefinition toolDefinition : toolDefinitionsList) {
            // Reached only when no definition at all is equivalent.
            if (toolDefinition.getVersion().isCompatibleWith(basicEquivalentToolVersion)) {
                return toolDefinition.getVersion();
            }
        }

        /*
         * No matching definition found
         */
        return null;
    }

    protected static
    Version
    findSupportedToolVersion(
        Version                        toolVersion,
        Set<? extends AToolDescriptor> tools)
    {
        if (toolVersion == null) {
            return null;
        }

        if (tools == null || tools.isEmpty()) {
            return null;
        }

        // The fallbacks below take the first remaining tool as the highest, so they rely on this
        // sort putting newest first.
        tools = AToolDescriptor.sort(tools);

        /*
         * First, try to exactly match the specified tool version
         */
        if (toolVersion.micro == -1) {
            // A micro of -1 is treated as unset, so the first tool matching everything but micro
            // wins before the exact-equality pass.
            for (AToolDescriptor tool : tools) {
                if (tool.getVersion().isEquivalentTo(toolVersion, /* compareMicro */false)) {
                    return tool.getVersion();
                }
            }
        }
        for (AToolDescriptor tool : tools) {
            if (tool.getVersion().equals(toolVersion)) {
                return tool.getVersion();
            }
        }

        /*
         * Keep the nearest newer and the nearest older tool of the same
         * tool chain as the specified tool version.
         */

        AToolDescriptor newerTool = null;
        AToolDescriptor olderTool = null;
        // With the sort newest first: for tools 5.0, 4.2, 4.0, 3.1 of one tool chain and a request
        // for 4.1, newerTool ends as 4.2 and olderTool as 4.0. Tools of other tool chains are
        // skipped.
        for (AToolDescriptor tool : tools) {
            if (tool.getVersion().toolChain != toolVersion.toolChain) { continue; }
            if (tool.getVersion().isOlderThan(toolVersion)) {
                olderTool = tool;
                break;
            }
            newerTool = tool;
        }

        List<AToolDescriptor> toolList = new LinkedList<AToolDescriptor>();
        if (newerTool != null) {
            toolList.add(newerTool);
        }
        if (olderTool != null) {
            toolList.add(olderTool);
        }
        // From here on only these two candidates are considered, the newer one before the older
        // one.
        tools = new LinkedHashSet<AToolDescriptor>(toolList);

        /*
         * Exactly compare against the remaining tools
         */
        for (AToolDescriptor tool : tools) {
            // Passing true compares micro as well, unlike the next pass.
            if (tool.getVersion().isEquivalentTo(toolVersion, true)) {
                return tool.getVersion();
            }
        }

        /*
         * Equivalently compare against the remaining tools
         */
        for (AToolDescriptor tool : tools) {
            if (tool.getVersion().isEquivalentTo(toolVersion, /* compareMicro */false)) {
                return tool.getVersion();
            }
        }

        /*
         * Compatibly compare against the remaining tools. If more than one tool
         * may be compatible with the specified tool version, then take the first
         * compatible found.
         */
        for (AToolDescriptor tool : tools) {
            // The definition can reject a version-compatible tool.
            if (    tool.getVersion().isCompatibleWith(toolVersion)
                 && tool.getDefinition().validateAsCompatible(tool, toolVersion) ) {
                return tool.getVersion();
            }
        }

        /*
         * As a last resort, take the first remaining tool if its definition
         * validates it as a last-resort tool.
         */
        if (!tools.isEmpty()) {
            // This is the newer candidate when one exists, otherwise the older one. Its definition
            // decides whether it is acceptable as a last resort.
            AToolDescriptor highestVersionedTool = tools.iterator().next();
            if (    highestVersionedTool != null
                 && highestVersionedTool.getDefinition().validateAsLastResort(highestVersionedTool, toolVersion) ) {
                return highestVersionedTool.getVersion();
            }
        }

        /*
         * No matching tool found
         */
        return null;
    }

    protected static
    AToolDescriptor
    findSupportedTool(
        Version                        toolVersion,
        Set<? extends AToolDescriptor> tools)
    {
        // Maps the chosen version back to the first descriptor in tools with an equal version;
        // null when no version was found.
        return (findTool(findSupportedToolVersion(toolVersion, tools), tools));
    }

    private static
    AToolDescriptor
    findTool(
        Version                        toolVersion,
        Set<? extends AToolDescriptor> tools)
    {
        if (toolVersion == null) {
            return null;
        }

        if (tools == null) {
            return null;
        }

        for (AToolDescriptor tool : tools) {
            if (tool.getVersion().equals(toolVersion)) {
                return tool;
            }
        }

        return null;
    }

    /*
     * ======== INSTANCE ========
     */

    /** The tool types index */
    private final Map<ToolIndexKey, AToolDescriptor>
                         toolIndex                   = new HashMap<ToolIndexKey, AToolDescriptor>();
    /** The regenerated tool definitions (for IDE restart purposes) */
    private final Set<AToolDescriptor>
                         toolsWithRegeneratedDefinitions = new HashSet<AToolDescriptor>();
    /** Persistable tool properties cache */
    private ToolPropertiesCache
                         toolPropertiesCache         = null;
    /** Initialized flag */
    private boolean      isInitialized               = false;
    /** Tool discovery time tracking (control thread only) */
    private long         totalDiscoveryTime          = 0;
}
