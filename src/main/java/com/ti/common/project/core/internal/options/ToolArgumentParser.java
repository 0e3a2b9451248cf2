package com.ti.common.project.core.internal.options;

import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.build.BuildSecurityPolicy;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.runtime.Platform;

/**
 * Class ToolArgumentParser splits arguments into options and values, and facilitates
 * translation from alias to option IDs.
 */
public class ToolArgumentParser {

    /**
     * Override createArg to return Arg subclasses; Arg is an inner class, so it is created through
     * the parser instance.
     */
    public static class ArgFactory {
        public Arg createArg(String argString, ToolArgumentParser parser) {
            return parser.new Arg(argString);
        }
    }

    /**
     * Arg is non-static because it reads the parser's tool and extensionTool. Name, value, option
     * and canonical string are computed on first use and then cached.
     */
    public class Arg {
        // Raw argument, unmodified
        private final   String  rawFlagString;
        // Initial argument string, without unset indicator, and with alias instead of canonical option id
        private final   String  flagString;
        // Complete command argument string, canonicalized (no l, no quotes, no excessive spaces, canonical option id, etc.)
        private         String  canonicalizedFlagString;
        // Option alias; equals null if completely unknown to Extension Point tool
        private         String  name;
        // Intended option value, as unquoted string, may be identical to the command argument (default 'true' value, equals null for raw flags not matching options)
        private         String  value;
        // Extension Point option of the argument, may be used instead of directly getting from Extension Point tool (equals null for raw flags not matching options)
        private         IOption extensionOption;
        // True if the argument starts with the unset indicator
        private         boolean toUnset;
        // True if the argument starts with the prepend indicator
        private         boolean toPrepend;

        /**
         * Argument instantiation from argument string (leading symbols for unset and prepend indicators are recognized)
         * 
         * @param flagString - String that describes raw command-line argument
         */
        public Arg (String flagString) {
            this.rawFlagString = flagString;
            // The unset indicator is checked before the prepend indicator. '!<-x' sets both flags,
            // while '<!-x' sets only prepend and keeps '!-x' as the flag string.
            boolean toUnset = (flagString.charAt(0) == UNSET);
            if (toUnset) {
                flagString = flagString.substring(1);
            }
            boolean toPrepend = (flagString.charAt(0) == PREPEND);
            if (toPrepend) {
                flagString = flagString.substring(1);
            }
            this.flagString = flagString;
            this.toUnset = toUnset;
            this.toPrepend = toPrepend;
        }

        /**
         * Argument instantiation from string and unset flag. Prepend indicator is treated as part of the argument string.
         * 
         * @param   flagString - String that describes command-line flag, but not the unset indicator
         */
        public Arg (String flagString, boolean toUnset) {
            // Here a prepend indicator is not parsed, so toPrepend stays false.
            this.rawFlagString = toUnset ? UNSET + flagString : flagString;
            this.flagString = flagString;
            this.toUnset = toUnset;
        }

        /**
         * Clones the argument, but switches unset indicator
         * 
         * @return New argument instance, either with unset indicator, if original didn't have it, and vice versa
         */
        public Arg createNegativeClone () {
            // The clone is built from the indicator-stripped flag string, so it never has
            // toPrepend set, and a stripped prepend indicator does not reappear in its raw string.
            return new Arg(flagString, !toUnset);
        }

        @Override
        public int hashCode() {
            String canonicalizedFlagString = getCanonicalizedFlagString();
            if (canonicalizedFlagString == null) {
                return 0;
            }
            // Lowercasing here matches the equalsIgnoreCase used in equals, so equal arguments get
            // equal hash codes.
            if (false == isCommandCaseSensitive(tool)) {
                // options are case-insensitive
                canonicalizedFlagString = canonicalizedFlagString.toLowerCase(Locale.ENGLISH);
            }
            return canonicalizedFlagString.hashCode() ^ Boolean.hashCode(toPrepend) ^ Boolean.hashCode(toUnset);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            // An exact class match is required, so Arg subclasses from a custom factory never
            // equal a plain Arg.
            if (obj.getClass() != getClass()) {
                return false;
            }
            Arg other = (Arg) obj;
            if (toPrepend != other.toPrepend || toUnset != other.toUnset) {
                return false;
            }
            String this_canonicalizedFlagString = this.getCanonicalizedFlagString();
            String other_canonicalizedFlagString = other.getCanonicalizedFlagString();
            if (this_canonicalizedFlagString == null) {
                return (other_canonicalizedFlagString == null);
            }
            if (false == isCommandCaseSensitive(tool)) {
                // options are case-insensitive
                return this_canonicalizedFlagString.equalsIgnoreCase(other_canonicalizedFlagString);
            } else {
                // options are case-sensitive
                return this_canonicalizedFlagString.equals(other_canonicalizedFlagString);
            }
        }

        @Override
        public String toString() {
            return this.getRawFlagString();
        }

        public String getPreviewString() {
            return this.getCanonicalizedFlagString();
        }

        public String getRawFlagString() {
            return rawFlagString;
        }

        public boolean toUnset () {
            return toUnset;
        }

        public boolean toPrepend () {
            return toPrepend;
        }

        public String getName() {
            // A null result is not cached, so the alias lookup repeats on every call for unknown
            // flags.
            if (name == null) {
                name = extractOptionName(flagString, extensionTool);
            }
            return name;
        }

        public String getValue() throws BuildException {
            // A null result is not cached and is recomputed on the next call.
            if (value == null) {
                value = extractOptionValue(flagString, getName(), toUnset, getExtensionOption(), extensionTool);
            }
            return value;
        }

        public IOption getOption() {
            IOption extensionOption = getExtensionOption();
            if (extensionOption == null) {
                return null;
            } else {
                // The extension option is mapped to the option of the actual tool through its
                // superclass id.
                return tool.getOptionBySuperClassId(extensionOption.getId());
            }
        }

        private IOption getExtensionOption() {
            if (extensionOption == null) {
                IOption option = findOption(this.getName(), extensionTool);
                if (option != null) {
                    try {
                        // When a boolean option matches only a prefix of the flag, the flag
                        // carries extra text and is not that switch. The option is dropped and the
                        // whole flag becomes the name.
                        if (option.getValueType() == IOption.BOOLEAN && this.name != null && this.name.length() != flagString.length()) {
                            // For a flag with embedded value (e.g. '--silicon_version=v5U', we need
                            // to correct option name if it points to a boolean option
                            option = null;
                            this.name = flagString;
                        }
                    } catch (BuildException e) {
                    }
                }
                extensionOption = option;
            }
            return extensionOption;
        }

        private String getCanonicalizedFlagString() {
            if (canonicalizedFlagString == null) {
                // The raw string, including any indicators, is the fallback when no option
                // matches, the value lookup throws, or the preview is empty.
                canonicalizedFlagString = this.rawFlagString;
                IOption option = this.getOption();
                if (option != null) {
                    try {
                        canonicalizedFlagString = CTIProjectCoreUtils.generateOptionPreviewString(option, getValue());
                    } catch (BuildException e) {
                    }
                    if ((canonicalizedFlagString == null) || (canonicalizedFlagString.isEmpty())) {
                        canonicalizedFlagString = this.rawFlagString;
                    }
                }
            }
            return canonicalizedFlagString;
        }
    }

    private static final String BASETOOL_ID__COMPILER = "com.ti.ccstudio.buildDefinitions.baseCompilerTool"; //$NON-NLS-1$
    private static final char   UNSET = '!';
    private static final char   PREPEND = '<';
    private static final String STR__EMPTY = ""; //$NON-NLS-1$

    private final   String  line;
    private final   ITool   tool;
    private final   ITool   extensionTool;
    private final   String  optionCommandDisambiguationPrefix;

    private         List<String>        preParsedLine;
    private         List<Arg>           args;
    private         Map<String, List<Arg>>  argIndex;
    private         ArgFactory          argFactory;

    private static final ArgFactory DEFAULT_ARG_FACTORY = new ArgFactory();

    public ToolArgumentParser (String line, ITool tool) {
        this(line, tool, null);
    }

    public ToolArgumentParser (String line, ITool tool, String optionCommandDisambiguationPrefix) {
        this.line = line;
        this.tool = tool;
        this.extensionTool = CTIProjectCoreUtils.getExtensionSuperClass(tool);
        this.optionCommandDisambiguationPrefix = optionCommandDisambiguationPrefix;
        this.preParsedLine = null;
    }

    public ToolArgumentParser (List<String> preParsedLine, ITool tool) {
        this(preParsedLine, tool, null);
    }

    public ToolArgumentParser (List<String> preParsedLine, ITool tool, String optionCommandDisambiguationPrefix) {
        this.line = null;
        this.tool = tool;
        this.extensionTool = CTIProjectCoreUtils.getExtensionSuperClass(tool);
        this.optionCommandDisambiguationPrefix = optionCommandDisambiguationPrefix;
        this.preParsedLine = preParsedLine;
    }

    public void setArgFactory (ArgFactory argFactory) {
        this.argFactory = argFactory;
    }

    public List<Arg> parseAll() {
        // The result is computed once; later calls return the same list, so changing the factory
        // after the first parse has no effect.
        if (args != null) {
            return args;
        }
        args = new LinkedList<Arg>();
        if (preParsedLine == null) {
            preParsedLine = preParseLine(line);
        }
        if (preParsedLine != null) {
            // We have to re-parse arguments if the specified tool is of "tool.archiver" type
            // - the only tool where file operation arguments can be combined, e.g., '-ru' or '-rc';
            // all other tools will not have their command line passed through re-parsing in the loop below
            IConfiguration configuration = CTIProjectCoreUtils.getConfiguration(tool);
            if (tool == CTIProjectCoreUtils.getArchiverTool(configuration.getToolChain())) {
                List<String> reParsedLine = new LinkedList<String>();
                for (String s : preParsedLine) {
                    // For a TI archiver, 'ru' becomes 'r' and 'u', 'lib.a' becomes '-olib.a', and
                    // '-x' passes through unchanged.
                    for (String token : preParseLine(s, true)) {
                        if (token.charAt(0) != '-' && (token.charAt(0) != '@')
                                && (token.charAt(0) != UNSET)) {
                            // the token begins with any symbol other than '-', '@', or '!'
                            if (!token.contains(".") && CTIProjectCoreUtils.countQuotes(token) != 2) { //$NON-NLS-1$
                                // if the token is not a filename (based on whether it contains
                                // a dot or is quoted), then add a file operation argument
                                if (CTIProjectCoreUtils.getToolChain(configuration) == ICommonTypes.ToolChain.TI) {
                                    // for TI tools, split the token into as many file operation
                                    // arguments as necessary (each representing a single character)
                                    for (int i = 0; i < token.length(); ++ i) {
                                        reParsedLine.add(Character.toString(token.charAt(i)));
                                    }
                                } else {
                                    // for all other archiver tools, add the entire token as-is
                                    reParsedLine.add(token);
                                }
                            } else {
                                // filenames get the '-o' prefix
                                reParsedLine.add("-o" + token);   //$NON-NLS-1$
                            }
                        } else {
                            // add the token to the fragment list as-is if it begins
                            // with any symbol '-', '@', or '!'
                            reParsedLine.add(token);
                        }
                    }
                }
                preParsedLine = reParsedLine;
            }
            for (String argString : preParsedLine) {
                args.add(createArg(argString));
            }
        }
        return args;
    }

    public List<Arg> findArguments (IOption option, ITool tool) {
        if (argIndex == null) {
            // The index is built once, keyed by the root option id, so every argument for the same
            // option is grouped in command-line order. Arguments without an extension option are
            // left out.
            argIndex = new HashMap<String, List<Arg>>();
            for (Arg arg : parseAll()) {
                IOption extOption = arg.getExtensionOption();
                if (extOption == null) {
                    continue;
                }
                String key = CTIProjectCoreUtils.getRootSuperClass(extOption).getId();
                List<Arg> optionArgs = argIndex.get(key);
                if (optionArgs == null) {
                    argIndex.put(key, optionArgs = new LinkedList<Arg>());
                }
                optionArgs.add(arg);
            }
        }
        List<Arg> arguments = argIndex.get(CTIProjectCoreUtils.getRootSuperClass(option).getId());
        if (arguments != null) {
            return arguments;
        } else {
            // Options with no matching argument get an immutable empty list.
            return Collections.emptyList();
        }
    }

    /**
     * Creates an Arg object from a pre-parsed command line argument
     * 
     * @param   argString - command line argument to parse
     * @return  built argument (an instance of Arg class) 
     */
    private Arg createArg (String argString) {
        if (optionCommandDisambiguationPrefix != null) {
            // prepend '-X,' to the option string for later disambiguation (this is used
            // whenever we need to track the relation between raw command line and calculated options)
            argString = '-' + optionCommandDisambiguationPrefix + ',' + argString;
        }
        if (argFactory != null) {
            return argFactory.createArg(argString, this);
        } else {
            return DEFAULT_ARG_FACTORY.createArg(argString, this);
        }
    }

    /**
     * Executes longest match search for option alias
     * 
     * @param   argString - option string, may be followed by value
     * @param   tool - tool whose option aliases are searched
     * @return  null, if string doesn't contain known alias, otherwise maximum substring 
     */
    private static String extractOptionName (String argString, ITool tool) {
        String toolId = CTIProjectCoreUtils.getOptionDefiningSuperClass(tool).getId();
        // This is a longest-prefix match: '--opt=5' tries '--opt=5', '--opt=', then '--opt', and
        // returns the first known alias.
        for (int l = argString.length(); l >= 1; --l) {
            String testAlias = argString.substring(0, l);
            String tag = CommonProjectCorePlugin.getDefault().getOptionTag(toolId, testAlias);
            if (tag != null) {
                return testAlias;
            }
        }
        return null;
    }

    /**
     * Attempts to extract option value from the command-line argument
     * 
     * @param   argString - string that holds entire command-line argument
     * @param   optionName - option alias recognized in the extractOptionName() call
     * @param   toUnset - if the value was indicated as removable
     * @param   option - Extension Point option of the argument
     * @param   tool - Extension Point tool
     * @return  if the argument string is exactly equal to the option alias: 'true' for boolean options,
     *          the full option value ID for enumerated options whose tag contains a dot, null otherwise;
     *          else everything after the option name until the end of the string (or the unset value)
     */
    private static String extractOptionValue (String argString, String optionName, boolean toUnset, IOption option, ITool tool)
        throws BuildException {
        if ((option == null) || (optionName == null)) {
            return null;
        }
        // A bare alias without the unset indicator carries no explicit value, so the value is
        // derived from the option type.
        if ((optionName.length() == argString.length()) && (!toUnset)) {
            if (option.getValueType() == IOption.BOOLEAN) {
                // boolean options default to "true" value
                return Boolean.TRUE.toString();
            } else if (option.getValueType() == IOption.ENUMERATED) {
                // special handling for enumerated options - return full enumeration tag (contains dot), if any
                IOption baseOption = CTIProjectCoreUtils.getRootSuperClass(option);
                String enumTag = getOptionTag(optionName, tool);
                if (enumTag != null && enumTag.contains(".")) { //$NON-NLS-1$
                    // compose full option value ID if the option has tag containing dot
                    return CTIProjectCoreUtils.composeOptionId((ITool) baseOption.getOptionHolder(), enumTag);
                }
                // otherwise enumerated option has its name as default state
                return null;
            } else {
                // this is an empty option (historically, we have allowed it to be present
                // in the extension point definition even if it doesn't have default value)
                return null;
            }
        } else {
            // The value is whatever follows the matched alias, trimmed.
            String value = argString.substring(optionName.length()).trim();
            if (option.getValueType() == IOption.ENUMERATED && (false == "@mutex".equals(option.getCommand()))) { //$NON-NLS-1$
                // replace option name with value for enumerated options (but not mutex)
                value = argString.substring(option.getCommand().length()).trim();
            }
            if (false == value.isEmpty() && value.charAt(0) == '=') {
                // strip leading equals-sign, if we got '--option=value' notation
                value = value.substring(1).trim();
            }
            // "hack" to support command-line linker options like '-Wl,--map=...'
            if (false == value.isEmpty() && argString.startsWith("-Wl,")) { //$NON-NLS-1$
                // For '-Wl,--map=a,b', the commas in the value become spaces, giving 'a b'.
                value = value.replace(',', ' ').trim();
            }
            // change the value to match corresponding "null" if the option is to be removed
            if (toUnset) {
                // When unsetting, a boolean becomes 'false', an enumerated option becomes its
                // first applicable value, and a string becomes empty. A string list keeps its
                // value prefixed with '!'. Other types, or a BuildException, give null.
                String unsetValue = null;
                try {
                    switch (option.getBasicValueType()) {
                    case IOption.BOOLEAN:
                        unsetValue = Boolean.FALSE.toString();
                        break;
                    case IOption.ENUMERATED:
                        unsetValue = option.getApplicableValues()[0];
                        break;
                    case IOption.STRING:
                        unsetValue = STR__EMPTY;
                        break;
                    case IOption.STRING_LIST:
                        unsetValue = UNSET + value;
                        break;
                    }
                } catch (BuildException x) {
                    // do nothing
                }
                value = unsetValue;
            }
            return value;
        }
    }

    /**
     * This method searches for Extension Point representation of option corresponding
     * to the ToolUI representation "extended" by given tool. The search is a 2-step 
     * process. First, in getOptionTag() an alias of given option is matched to the
     * alias defined in the definitions file for extension tool. Having the alias, 
     * its "full name", i.e. applicable value of enumerated option, has to be used to 
     * match the Extension Point option.
     * 
     * @param   optionAlias - alias to search for, as defined in command line arguments 
     * @param   tool - ToolUI definition of tool, as defined by compiler integration logic
     * @return  Option definition, from Extension Point; null, if alias is unknown
     */
    private static IOption findOption (String optionAlias, ITool tool) {
        if (optionAlias == null) {
            return null;
        }
        String tag = getOptionTag(optionAlias, tool);
        if (tag == null) {
            return null;
        }
        // The exact tag is tried first, then the part before the first dot, so a tag like
        // 'opt.val' falls back to 'opt'.
        IOption option = CTIProjectCoreUtils.getOptionByTag(tool, tag);
        if (option != null) {
            return option;
        }
        int dotIndex = tag.indexOf('.');
        if (dotIndex != -1) {
            tag = tag.substring(0, dotIndex);
            option = CTIProjectCoreUtils.getOptionByTag(tool, tag);
            if (option != null) {
                return option;
            }
        }
        return null;
    }

    private static String getOptionTag (String optionAlias, ITool tool) {
        return CommonProjectCorePlugin.getDefault().getOptionTag(CTIProjectCoreUtils.getOptionDefiningSuperClass(tool).getId(), optionAlias);
    }

    public static List<String> preParseLine (String line) {
        return preParseLine(line, false);
    }

    public static List<String> preParseLine(String line, boolean tokenizeOnly) {
        if (line == null) {
            return null;
        }
        // Splitting is on single whitespace characters, so runs of whitespace yield empty tokens;
        // those are skipped below.
        List<String> tokens = new LinkedList<String>(Arrays.asList(line.split("\\s"))); //$NON-NLS-1$
        List<String> parsedLine = new LinkedList<String>();
        for (int i = 0; i < tokens.size(); ++i) {
            String s = tokens.get(i);
            if (s.length() == 0) {
                // Skip empty strings
                continue;
            }
            // Merge unclosed quotes
            if (CTIProjectCoreUtils.countQuotes(s) % 2 == 1) {
                // Tokens are joined with single spaces until one with an odd quote count closes
                // the quote. '-I"C:/My' and 'Dir"' become '-I"C:/My Dir"'. If no closing token
                // follows, the rest of the line is joined.
                while (i + 1 < tokens.size()) {
                    // Move to the next token and append it to merged string
                    s += ' ' + tokens.get(++i);
                    if (CTIProjectCoreUtils.countQuotes(tokens.get(i)) % 2 == 1) {
                        // If this token also contains un-paired quote, end of merged string is found
                        break;
                    }
                }
            }
            if (s.startsWith("\"-")) { //$NON-NLS-1$
                // Handle cases of quotes around option, unless it follows '--cfgArgs' or '--compileOptions'
                String previousToken = (parsedLine.size() == 0) ? null : parsedLine.get(parsedLine.size() - 1);
                // After '--cfgArgs' or '--compileOptions', the quoted token is that option's value
                // and keeps its quotes.
                if (previousToken == null
                        || (true != "--cfgArgs".equals(previousToken) && true != "--compileOptions".equals(previousToken))) {     //$NON-NLS-1$//$NON-NLS-2$
                    // Remove redundant quotes around option string
                    s = CTIProjectCoreUtils.unquote(s);
                }
            }
            // Merge tokens, only if they don't start with dash or at-sign
            if ((true != tokenizeOnly) && ((parsedLine.size() > 0) && (s.charAt(0) != '-') && (s.charAt(0) != '@') && (s.charAt(0) != UNSET) && (s.charAt(0) != PREPEND) && (true != s.equals("xdc.tools.configuro")))) { //$NON-NLS-1$
                String previousFragment = parsedLine.remove(parsedLine.size() - 1);
                s = previousFragment + ' ' + s;
            }
            parsedLine.add(s);
        }
        return parsedLine;
    }

    /**
     * Converts command line to array of strings, suitable to be passed to Java executables.
     * Special handling is done for double-quoted strings and unquoted strings with spaces.
     * <p>
     * On Windows, double-quoted strings are kept as-is and unquoted strings are split on whitespace.
     * On all other systems, double-quoted strings are un-quoted and remaining quotes are removed
     * from other strings.
     *
     * @param   command - full command to tokenize
     * @return  array of parsed tokens (quotation marks stripped etc). The first entry is the tool-under-use.
     */
    public static String[] tokenizeCommandForJavaExec(String command) {
        // strip security wrapper as needed
        String limitCommand = BuildSecurityPolicy.INSTANCE.limitPerFileResources();
        // The prefix is compared and removed in its trimmed form.
        if (limitCommand != null && command.startsWith(limitCommand = limitCommand.trim())) {
            command = command.substring(limitCommand.length());
        }
        // need to do additional "pre-parsing" to take care of quoted strings
        List<String> commandList = preParseLine(command, true);
        if (commandList.size() > 0) {
            List<String> tokenizedCommand = new LinkedList<String>();
            // The first token is the executable and is unquoted on every OS.
            tokenizedCommand.add(CTIProjectCoreUtils.unquote(commandList.remove(0)));
            for (String flag : commandList) {
                if (flag.startsWith("\"") && flag.endsWith("\"")) { //$NON-NLS-1$//$NON-NLS-2$
                    if ("win32".equals(Platform.getOS())) { //$NON-NLS-1$
                        // for Windows, we keep quoted strings as-is
                        tokenizedCommand.add(flag);
                    } else {
                        // for all other operating systems, we need to un-quote the string
                        tokenizedCommand.add(CTIProjectCoreUtils.unquote(flag));
                    }
                } else {
                    if ("win32".equals(Platform.getOS())) { //$NON-NLS-1$
                        // need to take care of unquoted strings with spaces for Windows
                        tokenizedCommand.addAll(Arrays.asList(flag.split("\\s"))); //$NON-NLS-1$
                    } else {
                        // for all other OS - just remove various remaining quotes
                        tokenizedCommand.add(flag.replaceAll("\"", "")); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                }
            }
            commandList = tokenizedCommand;
        }
        // An empty command yields an empty array.
        return commandList.toArray(new String[commandList.size()]);
    }

    /**
     * Check whether the command arguments of the given tool are case-sensitive. Arguments of
     * tools in the TI tool chain are case-insensitive, as are arguments of TICLANG tools other
     * than the base compiler tool; all other arguments are case-sensitive.
     *
     * @return  true if case-sensitive; otherwise, false
     */
    public static boolean isCommandCaseSensitive(ITool tool) {
        // When no configuration is found, arguments are treated as case-sensitive.
        IConfiguration configuration = CTIProjectCoreUtils.getConfiguration(tool);
        if (null != configuration) {
            ICommonTypes.ToolChain toolChain = CTIProjectCoreUtils.getToolChain(configuration);
            if (toolChain == ICommonTypes.ToolChain.TI) {
                // options are case-insensitive for TI tool chain
                return false;
            } else if (toolChain == ICommonTypes.ToolChain.TICLANG) {
                if (false == CTIProjectCoreUtils.getRootSuperClass(tool).getId().equals(BASETOOL_ID__COMPILER)) {
                    // options are case-insensitive for TICLANG tools other than the base compiler tool
                    return false;
                }
            }
        }
        return true;
    }

}
