package com.ti.common.project.core.templates;

import com.ti.common.project.core.OutputType;
import com.ti.common.project.core.internal.services.AProjectService;
import com.ti.common.project.core.products.ProductReference;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * A pattern or blueprint for initializing a new project.
 */
public interface IProjectTemplate extends ITemplateObject
{

    /**
     * Template that does nothing.
     */
    String ID__EMPTY_PROJECT = "com.ti.common.project.core.emptyProjectTemplate";
    /**
     * Template for a project with an empty main.
     */
    String ID__EMPTY_PROJECT_WITH_MAIN
            = "com.ti.common.project.core.emptyProjectWithMainTemplate";

    /**
     * Template for an empty Assembly-Only project.
     */
    String ID__EMPTY_ASSEMBLY_ONLY_PROJECT
            = "com.ti.ccstudio.project.templates.emptyAssemblyOnly";

    /**
     * Template fragment for adding assembly-only functionality.
     */
    String ID__EMPTY_ASSEMBLY_ONLY_FRAGMENT
            = "com.ti.ccstudio.project.templates.fragment.emptyAssemblyOnly";

    /**
     * Empty System Project.
     */
    String ID__EMPTY_SYSTEM_PROJECT
        = "com.ti.common.project.core.emptySystemProjectTemplate";

    /**
     * Property name for the project template ID.
     */
    String PROP__ID = "id";

    /**
     * Property for denoting the project is intended to be an assembly-only
     * project.
     */
    String PROP__IS_ASSEMBLY_ONLY = "isAssemblyOnly";


    /**
     * @return <code>true</code> iff this template represents a fragment. A
     * fragment is intended to be aggregated with another template to provide
     * more functionality while a non-fragment template represents the initial
     * creation of a regular project.
     */
    boolean isFragment();

    /**
     * @return the type of output
     */
    OutputType getOutputType();

    /**
     * @return the set of build configuration names defined by this template
     */
    Set<String> getConfigurationNames();

    /**
     * @return the set of build configurations defined by this template
     */
    Set<ConfigurationData> getConfigurations();

    /**
     * @return the build-agnostic variables required by this template
     * @see IProjectTemplate#getPathVariables()
     */
    Set<String> getRequiredVariables();

    /**
     * @return the set of products required by this template
     */
    Set<ProductReference> getProducts();

    /**
     * @return build resource for use with creating project links or
     * <code>null</code> if none exists
     */
    FileData getLinkerCommandFile();

    /**
     * @return the library for use with creating library links, or
     * <code>null</code> if none exists
     */
    FileData getRuntimeSupportLibrary();

    /**
     * The {@link #getConfigurations()} API can be used to get the additional
     * configuration specific properties.
     */
    String getCompilerBuildOptions();

    /**
     * @return the preferred C specific build options identifier
     * or <code>null</code> if undefined. If this property is specified, refer
     * to it in lieu of the generic C/C++ property
     * {@link IProjectTemplate#getCompilerBuildOptions()}.
     */
    String getCompilerBuildOptions_c();

    /**
     * @return the preferred C++ specific build options identifier
     * or <code>null</code> if undefined. If this property is specified, refer
     * to it in lieu of the generic C/C++ property
     * {@link IProjectTemplate#getCompilerBuildOptions()}.
     */
    String getCompilerBuildOptions_cpp();

    /**
     * @return the preferred assembler specific build options identifier
     * or <code>null</code> if undefined. If this property is specified, refer
     * to it in lieu of the generic C/C++ property
     * {@link IProjectTemplate#getCompilerBuildOptions()}.
     */
    String getCompilerBuildOptions_asm();

    /**
     * The {@link #getConfigurations()} API can be used to get the additional
     * configuration specific properties.
     */
    String getLinkerBuildOptions();

    /**
     * The {@link #getConfigurations()} API can be used to get the additional
     * configuration specific properties.
     */
    String getArchiverBuildOptions();

    /**
     * @return SysConfig tool's build string
     */
    String getSysConfigBuildOptions();

    /**
     * @return OptiShare tool's build string
     */
    String getOptiShareBuildOptions();

    /**
     * @return OptiShare tool's final linking build string
     */
    String getOptiShareLinkerBuildOptions();

    /**
     * @return OptiShare tool's source code replacement pattern
     */
    String getOptiShareOptimizedOutputPattern();

    /**
     * @return OptiShare tool's reference injection pattern
     */
    String getOptiShareOptimizedLinkInfoPattern();

    /**
     * @return Hex tool's build string
     */
    String getHexBuildOptions();

    /**
     * @return Objcopy tool's build string
     */
    String getObjcopyBuildOptions();

    /**
     * @return <code>true</code> if SysConfig tool should be enabled
     */
    boolean getEnableSysConfigTool();

    /**
     * @return <code>true</code> if OptiShare tool should be enabled
     */
    boolean getEnableOptiShareTool();

    /**
     * @return <code>true</code> if Hex tool should be enabled
     */
    boolean getEnableHexTool();

    /**
     * @return <code>true</code> if Objcopy tool should be enabled
     */
    boolean getEnableObjcopyTool();

    /**
     * @return the pre-build step or <code>null</code> if undefined
     * @see ConfigurationData#preBuildStep
     */
    String getPreBuildStep();

    /**
     * @return the post-build step or <code>null</code> if undefined
     * @see ConfigurationData#postBuildStep
     */
    String getPostBuildStep();

    /**
     * @return the list of imports as fully-qualified symbols
     */
    Set<String> getDeclaredImports();

    /**
     * Fully-qualified names and their matching template paths.
     */
    Map<String,String> getDefinedExports();

    /**
     * @return a list of files associated with the project
     */
    Set<FileData> getFiles();

    /**
     * @return a list of path variables associated with the project
     */
    Set<PathVariableData> getPathVariables();

    /**
     * @return a list of build variables associated with the project
     */
    Set<BuildVariableData> getBuildVariables();

    /**
     * @return a list of environment variables associated with the project
     */
    Set<EnvVariableData> getEnvVariables();

    /**
     * @return The list of post-build tools eligible for post-build step.
     */
    Set<CustomToolData> getCustomPostBuildTools();

    String getRawProperty(String name);

    Map<String,String> getRawProperties();

    IProjectInitializer getInitializer();



    //
    // ---- Helper structures
    //


    /**
     * Specifies a file for the template
     */
    static class FileData
    {
        /**
         * Says whether the template file is copied into the project or linked to it.
         */
        public enum Action {
            COPY,
            LINK;

            private final static String STR__COPY = "copy";
            private final static String STR__LINK = "link";

            /**
             * Null or blank input gives null. The trimmed lowercase forms "copy" and "link" match
             * first, then enum names such as "LINK". Anything else falls back to COPY, so "Copy"
             * gives COPY and "Link" also gives COPY.
             */
            public static Action fromString(String s)
            {

                if(s == null || (s = s.trim()).length() == 0) {
                    return null;
                }

                if(s.equals(STR__COPY)) {
                    return COPY;
                }

                if(s.equals(STR__LINK)) {
                    return LINK;
                }

                try {
                    return valueOf(s);
                }
                catch(IllegalArgumentException e) {
                    return COPY;
                }
            }
        }

        public FileData(URI location, Action action)
        {
            this(location, null, null, action, false, false, null, null);
        }

        public FileData(URI location, IPath targetDirectory, String targetName,
                Action action, Set<String> applicableConfigurations)
        {
            this(location, targetDirectory, targetName, action, false, false,
                    null, applicableConfigurations);
        }

        public FileData(URI location, IPath targetDirectory, String targetName,
                Action action, boolean excludeFromBuild,
                boolean openOnCreation, IPath bundleRoot)
        {
            this(location, targetDirectory, targetName, action, excludeFromBuild,
                    openOnCreation, bundleRoot, null);
        }

        public FileData(URI location, IPath targetDirectory, String targetName,
                Action action, boolean excludeFromBuild,
                boolean openOnCreation, IPath bundleRoot,
                Set<String> applicableConfigurations)
        {
            // A null action becomes COPY, so the action field is never null.
            if(action == null) {
                action = Action.COPY;
            }

            // A relative location such as "${VAR}/a.c" is stored as "VAR/a.c", the form that
            // resolveLocation expects.
            this.location = canonicalizeURI(location);
            this.targetDirectory = targetDirectory;
            this.targetName = targetName;
            this.action = action;
            this.excludeFromBuild = excludeFromBuild;
            this.openOnCreation = openOnCreation;
            this.bundleRoot = bundleRoot;
            this.applicableConfigurations = applicableConfigurations;
        }

        /**
         * The result is cached on the first call and returned on later calls, even for a different
         * project. If nothing resolves, the raw location is used.
         */
        public URI resolveLocation(IProject project)
        {
            if(resolvedLocation == null)
            {
                String locationString;

                // simple-cases
                //  - URI is absolute
                //  - URI is empty

                if(location.isAbsolute() || CTIProjectCoreUtils.isEmpty(location)) {
                    resolvedLocation=location;
                }

                locationString = location.getPath();

                // try to resolve the URI using the bundle root
                if(resolvedLocation == null && bundleRoot != null)
                {
                    // A path starting with "./" is always anchored to the bundle root without an
                    // existence check. Other relative paths are anchored only when the file exists
                    // there.
                    if(locationString.startsWith("./")) {
                        resolvedLocation=bundleRoot.append(locationString).toFile().toURI();
                    }
                    else {
                        File testFile = bundleRoot.append(locationString).toFile();
                        if(testFile.exists()) {
                            resolvedLocation = testFile.toURI();
                        }
                    }
                }

                // COPY hit
                if(resolvedLocation == null && Action.COPY == action)
                {
                    // Only COPY files go through path-variable resolution. Paths starting with
                    // "../" skip it and end up with the raw location.
                    if(!locationString.startsWith("../"))
                    {
                        IPathVariableManager pathVariableManager =
                                project.getPathVariableManager();

                        String convertedLocationString = pathVariableManager.convertFromUserEditableFormat(locationString, true);

                        URI testLocation = pathVariableManager.
                                resolveURI(CTIProjectCoreUtils.asURI(convertedLocationString));

                        // The path variable manager could not produce an absolute URI, so the
                        // leading variable segment is expanded by hand.
                        if(!testLocation.isAbsolute())
                        {
                            // resolve the leading path variable segment repeatedly
                            String firstSegment=locationString;
                            String remainingPath="";
                            int i_separator=locationString.indexOf('/');
                            if (i_separator!=-1)
                            {
                                firstSegment=locationString.substring(0, i_separator);
                                remainingPath=locationString.substring(i_separator+1);
                            }
                            URI resolvedURIValue=null;
                            String resolvedFirstSegment=firstSegment;
                            // Each pass replaces the first segment with its variable's value and
                            // pushes the value's extra segments onto the front of remainingPath.
                            // For example, "A/sub/f.c" with A = "B/x" and B undefined gives
                            // "B/x/sub/f.c". The loop stops at a segment with no value or an empty
                            // one.
                            while(null!=resolvedFirstSegment)
                            {
                                firstSegment=resolvedFirstSegment;
                                i_separator=resolvedFirstSegment.indexOf('/');
                                if (i_separator!=-1)
                                {
                                    firstSegment=resolvedFirstSegment.substring(0, i_separator);
                                    remainingPath=resolvedFirstSegment.substring(i_separator+1)+'/'+remainingPath;
                                }
                                resolvedFirstSegment = null;
                                resolvedURIValue = pathVariableManager.getURIValue(firstSegment);
                                if(null != resolvedURIValue && !CTIProjectCoreUtils.isEmpty(resolvedURIValue))
                                {
                                    // Stripping "${...}" means a value such as "${B}/x" leads to B
                                    // being looked up on the next pass.
                                    resolvedFirstSegment= canonicalizePath(resolvedURIValue.getPath());
                                }
                            }


                            String resolvedLocationString=firstSegment;
                            if(!remainingPath.isEmpty())
                            {
                                resolvedLocationString=resolvedLocationString+'/'+remainingPath;
                            }

                            resolvedLocation = CTIProjectCoreUtils.asURI(resolvedLocationString);
                        }
                        else {
                            resolvedLocation = testLocation;
                        }
                    }
                }

                if(resolvedLocation == null) {
                    resolvedLocation = location;
                }

            }

            return resolvedLocation;
        }

        /**
         * Resolve the location of the file data using a resolver.
         * <p>
         * This is a hybrid helper that tries to resolve the URI using the
         * specified resolver before normal resolution and fall-back to using
         * the resolver if standard resolution failed.
         *
         * @param project
         * @param resolver
         * @return the resolved URI
         */
        public URI resolveLocation(IProject project, AProjectService.IResolver resolver)
        {
            String locationString = location.getPath();
            // Paths starting with "./" are bundle-relative, so they skip the resolver and use only
            // standard resolution.
            if(resolver != null && !locationString.startsWith("./"))
            {
                // The first resolver pass, with the flag true, runs before standard resolution and
                // wins if it returns a URI.
                URI testLocation = resolver.resolveLocation(this, true);
                if(testLocation != null) {
                    return testLocation;
                }
            }

            // try standard resolution
            URI resolvedLocation = resolveLocation(project);
            // A relative result means standard resolution failed, so the resolver gets a second
            // pass with the flag false.
            if(resolvedLocation.isAbsolute()) {
                return resolvedLocation;
            }

            // didn't resolve, try post resolution
            if(resolver != null && !locationString.startsWith("./"))
            {
                URI testLocation = resolver.resolveLocation(this, false);
                if(testLocation != null) {
                    return testLocation;
                }
            }

            return resolvedLocation;
        }

        public URI getRawLocation()
        {
            return location;
        }

        /**
         * Returns null until resolveLocation(IProject) has run.
         */
        public URI getResolvedLocation()
        {
            return resolvedLocation;
        }


        /**
         * Merges into the existing properties; keys already present are overwritten.
         */
        public void setProperties(Map<String,String> properties) {
            this.properties.putAll(properties);
        }

        public void setProperty(String key, String value) {
            properties.put(key, value);
        }

        public String getProperty(String key) {
            return properties.get(key);
        }

        /**
         * @return a URI normalized for consistency between different exchange formats.
         */
        private static URI canonicalizeURI(URI uri)
        {
            // Only non-empty relative URIs starting with "${" are rewritten; absolute and other
            // relative URIs are returned unchanged.
            if(uri != null && !CTIProjectCoreUtils.isEmpty(uri) && !uri.isAbsolute())
            {
                String path = uri.getPath();
                if(path.startsWith("${")) {
                    path=canonicalizePath(path);
                    uri = CTIProjectCoreUtils.asURI(path);
                }
            }

            return uri;
        }

        /**
         * Helper to flatten the system and path variable wrappers.
         */
        private static String canonicalizePath(String path)
        {
            if(path==null || path.isEmpty()) {
                return path;
            }

            if(path.startsWith("${")) {
                // Removes every '$', '{' and '}' anywhere in the path, not only the leading
                // wrapper. For example, "${A}/${B}/f" becomes "A/B/f".
                path=path.replaceAll("[\\$\\{\\}]","");
            }

            return path;
        }

        protected final URI location;
        protected URI resolvedLocation;
        public final Action action;
        public final boolean excludeFromBuild;
        public final boolean openOnCreation;
        public final IPath bundleRoot;
        public final Set<String> applicableConfigurations;

        /**
         * These fields are not final and are set after construction by whoever builds the
         * FileData.
         */
        public boolean createVirtualFolders;
        public boolean overwriteExisting;
        public String compilerBuildOptions;
        public String sysConfigBuildOptions;
        public final IPath targetDirectory;
        public final String targetName;
        public IResource targetResource;

        public java.io.File originalFile;

        protected final Map<String,String> properties =
                new HashMap<String,String>();
    }

    /**
     * Stores the data required to create a path variable for this template.
     */
    static class PathVariableData
    {
        public final static String SCOPE__GLOBAL = "global";
        public final static String SCOPE__PROJECT = "project";

        /**
         * A relative value not starting with "$" is prefixed with the bundle root; for example,
         * root "/b" and value "lib" give "/b/lib". Any scope other than "project", including null,
         * counts as global.
         */
        public PathVariableData(String name, String value, String scope,
                IPath bundleRoot)
        {
            String decoratedValue = value;
            if(bundleRoot != null)
            {
                IPath pathValue = Path.fromOSString(value);
                if(!pathValue.isAbsolute() && !value.startsWith("$")) {
                    decoratedValue = bundleRoot.append(pathValue).toString();
                }
            }

            this.name=name;
            this.value=decoratedValue;
            this.isProjectScope=toIsProjectScope(scope);
        }

        /**
         * The value is stored as given, without bundle-root decoration.
         */
        public PathVariableData(String name, String value, boolean isProjectScope)
        {
            this.name=name;
            this.value=value;
            this.isProjectScope=isProjectScope;
        }

        private static boolean toIsProjectScope(String scope) {
            return SCOPE__PROJECT.equals(scope);
        }

        public final String name;
        public final String value;
        public final boolean isProjectScope;
    }

    /**
     * Stores the data required to create a build variable for this template.
     */
    static class BuildVariableData
    {
        public final static String SCOPE__GLOBAL = "global";
        public final static String SCOPE__PROJECT = "project";

        public final static String TYPE__STRING = "string";
        public final static String TYPE__FILE = "file";
        public final static String TYPE__DIR = "dir";

        public BuildVariableData(String name, String value, String type,
                String scope, IPath bundleRoot)
        {
            String decoratedValue = value;
            if(bundleRoot != null)
            {
                // Only file and dir values are prefixed with the bundle root; string values are
                // kept as written.
                if(TYPE__DIR.equals(type) || TYPE__FILE.equals(type))
                {
                    IPath pathValue = Path.fromOSString(value);
                    if(!pathValue.isAbsolute() && !value.startsWith("$")) {
                        decoratedValue = bundleRoot.append(pathValue).toString();
                    }
                }
            }
            this.name=name;
            this.value=decoratedValue;
            this.type=toMacroType(type);
            this.contextType=toContextType(scope);
            // Variables built from strings apply to all configurations.
            this.applicableConfigurations=null;
        }

        public BuildVariableData(String name, String value, int type,
                int contextType, Set<String> applicableConfigurations)
        {
            this.name=name;
            this.value=value;
            this.type=type;
            this.contextType=contextType;
            this.applicableConfigurations=applicableConfigurations;
        }

        /**
         * "file" maps to 3 and "dir" maps to 5. Anything else, including null and "string", maps
         * to 1.
         */
        private static int toMacroType(String type)
        {
            if(TYPE__FILE.equals(type)) {
                return 3;
            }
            else if(TYPE__DIR.equals(type)) {
                return 5;
            }

            return 1;
        }

        /**
         * "project" maps to 4. Anything else, including null and "global", maps to 5.
         */
        private static int toContextType(String scope)
        {
            if(SCOPE__PROJECT.equals(scope)) {
                return 4;
            }
            else {
                return 5;
            }
        }

        public final String name;
        public final String value;

        public final int type;

        public final int contextType;

        public final Set<String> applicableConfigurations;
    }


    /**
     * Stores the data required to create an environment variable for this
     * template.
     */
    static class EnvVariableData
    {
        public final static String SCOPE__GLOBAL = "global";
        public final static String SCOPE__PROJECT = "project";

        public EnvVariableData(String name, String value, String scope)
        {
            this.name=name;
            this.value=value;
            this.scope=scope;
        }

        public final String name;
        public final String value;

        /**
         * Can be {@value #SCOPE__GLOBAL} or {@value #SCOPE__PROJECT}
         */
        public final String scope;
    }


    static class CustomToolData
    {

        public CustomToolData(String name, String command, String flags, Set<String> inputFiles, Set<String> outputFiles) {
            this(name, command, flags, inputFiles, outputFiles, null);
        }

        public CustomToolData(String name, String command, String flags, Set<String> inputFiles, Set<String> outputFiles, Set<String> applicableConfigurations) {
            this.name = name;
            this.command = command;
            // Each run of whitespace, including newlines, collapses to one space; for example,
            // "-a\n   -b" becomes "-a -b". Leading and trailing space is kept.
            this.flags = flags != null ? flags.replaceAll("\\s+", " ") : null;
            this.inputFiles = inputFiles;
            this.outputFiles = outputFiles;
            this.applicableConfigurations = applicableConfigurations;
        }

        public final String name;
        public final String command;
        public final String flags;
        public final Set<String> inputFiles;
        public final Set<String> outputFiles;
        public final Set<String> applicableConfigurations;
    }

    /**
     * Describes a build configuration.
     */
    class ConfigurationData
    {
        /**
         * Only the name is fixed; the options stay null and the tool flags stay false until they
         * are set.
         */
        public ConfigurationData(String name) {
            this.name=name;
        }

        public final String name;
        public String compilerBuildOptions;
        public String compilerBuildOptions_c;
        public String compilerBuildOptions_cpp;
        public String compilerBuildOptions_asm;
        public String linkerBuildOptions;
        public String archiverBuildOptions;
        public String sysConfigBuildOptions;
        public String optiShareBuildOptions;
        public String optiShareLinkerBuildOptions;
        public String optiShareOptimizedOutputPattern;
        public String optiShareOptimizedLinkInfoPattern;
        public String hexBuildOptions;
        public String objcopyBuildOptions;
        public boolean enableSysConfigTool;
        public boolean enableOptiShareTool;
        public boolean enableHexTool;
        public boolean enableObjcopyTool;
        public String preBuildStep;
        public String postBuildStep;
    }

}
