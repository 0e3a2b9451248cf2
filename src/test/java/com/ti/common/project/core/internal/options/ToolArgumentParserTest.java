/*
 * Parses tool command lines into arguments bound to the options of the shared test tools. The
 * tests cover names, values, unset "!" and prepend "<" markers, unknown flags, equality, the
 * archiver's operation letters and tokenizing for execution. The tool chain kind, and with it case
 * sensitivity and archiver splitting, follows the tool version set on the shared fixture.
 */
package com.ti.common.project.core.internal.options;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.common.project.core.internal.build.BuildSecurityPolicy;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.ITool;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ToolArgumentParserTest {

    @TempDir
    static Path tmp;

    static OptionsTestTools tools;

    @BeforeAll
    static void startHost() throws Exception {
        tools = new OptionsTestTools(tmp);
    }

    /**
     * The last test switches the fixture to TICLANG, so the version is restored after each test
     * for any test that follows.
     */
    @AfterEach
    void resetToolChain() {
        tools.setToolVersion("TI_7.4.0");
    }

    /**
     * Collects each argument's text as it was written, before any mapping to options.
     */
    private static List<String> raw(List<ToolArgumentParser.Arg> args) {
        List<String> strings = new ArrayList<String>();
        for (ToolArgumentParser.Arg arg : args) {
            strings.add(arg.getRawFlagString());
        }
        return strings;
    }

    @Test
    void splitsALineIntoArgumentsOfTheToolsOptions() throws Exception {
        ITool cc = tools.tool(tools.compiler);
        ITool ar = tools.tool(tools.archiver);
        String t = tools.compiler.getId();
        // The line mixes an "=" form and a separate-value form of the same option, a quoted value
        // with a space, "!" and "<" markers, and a flag no option knows.
        ToolArgumentParser parser = new ToolArgumentParser(
            "-g --include_path=\"C:/My Dir/inc\" --opt_level=2 --opt_level 3 !--define=FOO <--include_path=first -mv6600", cc);
        List<ToolArgumentParser.Arg> args = parser.parseAll();
        assertEquals(List.of("-g", "--include_path=\"C:/My Dir/inc\"", "--opt_level=2", "--opt_level 3", "!--define=FOO",
            "<--include_path=first", "-mv6600"), raw(args));

        // The enumerated "=" form maps to the enumerated value's id, while the separate form keeps
        // the plain "3". "!--define=FOO" has an empty value.
        String[][] expected = { // name, value, option tag
            { "-g", "true", "DEBUG" }, { "--include_path=", "\"C:/My Dir/inc\"", "INCLUDE_PATH" },
            { "--opt_level=2", t + ".OPT_LEVEL.2", "OPT_LEVEL" }, { "--opt_level", "3", "OPT_LEVEL" },
            { "--define=", "", "DEFINE" }, { "--include_path=", "first", "INCLUDE_PATH" } };
        for (int i = 0; i < expected.length; ++i) {
            ToolArgumentParser.Arg arg = args.get(i);
            assertEquals(expected[i][0], arg.getName(), arg.toString());
            assertEquals(expected[i][1], arg.getValue(), arg.toString());
            assertSame(OptionsTestTools.option(cc, expected[i][2]), arg.getOption(), arg.toString());
        }
        // "!" marks an argument to unset and "<" one to prepend; the two do not imply each other.
        assertTrue(args.get(4).toUnset() && !args.get(4).toPrepend());
        assertTrue(args.get(5).toPrepend() && !args.get(5).toUnset());
        // an unknown flag has no name, value or option, and previews as written
        ToolArgumentParser.Arg unknown = args.get(6);
        assertNull(unknown.getName());
        assertNull(unknown.getValue());
        assertNull(unknown.getOption());
        assertEquals("-mv6600", unknown.getPreviewString());
        // an enumerated value by option and value previews as the value's own alias
        assertEquals("--opt_level=3", args.get(3).getPreviewString());
        // "--opt_level 3" and "--opt_level=3" parse to equal arguments.
        assertEquals(new ToolArgumentParser("--opt_level=3", cc).parseAll().get(0), args.get(3));

        // Both OPT_LEVEL arguments are returned, in line order.
        assertEquals(List.of(args.get(2), args.get(3)), parser.findArguments(OptionsTestTools.option(cc, "OPT_LEVEL"), cc));

        // unset values: false, the first enumerated value, and a list entry marked for removal
        List<ToolArgumentParser.Arg> unset = new ToolArgumentParser("!-g !--opt_level=2 !--include_path=a", cc).parseAll();
        String[] values = new String[unset.size()];
        for (int i = 0; i < values.length; ++i) {
            values[i] = unset.get(i).getValue();
        }
        assertArrayEquals(new String[] { "false", t + ".OPT_LEVEL.off", "!a" }, values);
        assertNotEquals(args.get(0), unset.get(0));
        // The negative clone of "!-g" equals the plain "-g", though the unset argument itself does
        // not.
        assertEquals(args.get(0), unset.get(0).createNegativeClone());

        // for the TI tool chain, case does not matter
        List<ToolArgumentParser.Arg> cases = new ToolArgumentParser("-g -G", cc).parseAll();
        assertEquals(cases.get(0), cases.get(1));
        assertEquals(cases.get(0).hashCode(), cases.get(1).hashCode());
        // arguments of a custom factory equal each other, never a plain one
        ToolArgumentParser custom = new ToolArgumentParser("-g -G", cc);
        // The factory returns an anonymous Arg subclass. Its arguments equal one another, but
        // never one from the default factory, in either direction.
        custom.setArgFactory(new ToolArgumentParser.ArgFactory() {
            @Override
            public ToolArgumentParser.Arg createArg(String argString, ToolArgumentParser parser) {
                return parser.new Arg(argString) {
                };
            }
        });
        List<ToolArgumentParser.Arg> customArgs = custom.parseAll();
        assertEquals(customArgs.get(0), customArgs.get(1));
        assertNotEquals(customArgs.get(0), cases.get(0));
        assertNotEquals(cases.get(0), customArgs.get(0));
        // a tool outside any configuration
        assertTrue(ToolArgumentParser.isCommandCaseSensitive(tools.compiler));

        // a TI archiver splits operations into letters and takes other words as the file
        assertEquals(List.of("r", "u", "-olib.a", "-o\"my lib\"", "-q"), raw(new ToolArgumentParser("ru lib.a \"my lib\" -q", ar).parseAll()));

        // TICLANG: case matters for the base compiler only; archiver operations stay whole
        tools.setToolVersion("TICLANG_2.1.0");
        assertNotEquals(cases.get(0), cases.get(1));
        assertFalse(ToolArgumentParser.isCommandCaseSensitive(ar));
        assertEquals(List.of("ru", "-olib.a"), raw(new ToolArgumentParser("ru lib.a", ar).parseAll()));

        // Tokens lose their quotes, so "--define=\"X\"" becomes --define=X and "\"-p y\"" stays a
        // single token.
        String command = "\"/opt/my tools/cl\" -g \"--include_path=/a b\" --define=\"X\" --cfgArgs \"-p y\"";
        String[] tokens = { "/opt/my tools/cl", "-g", "--include_path=/a b", "--define=X", "--cfgArgs", "-p y" };
        assertArrayEquals(tokens, ToolArgumentParser.tokenizeCommandForJavaExec(command));
        // With the property set, that same prefix in front of the command is dropped before
        // tokenizing, giving the same tokens.
        System.setProperty(BuildSecurityPolicy.PROP__LIMIT_PER_FILE_RESOURCES, "limit --cpu 5 ");
        try {
            assertArrayEquals(tokens, ToolArgumentParser.tokenizeCommandForJavaExec("limit --cpu 5 " + command));
        } finally {
            System.clearProperty(BuildSecurityPolicy.PROP__LIMIT_PER_FILE_RESOURCES);
        }
        // An empty command yields no tokens.
        assertEquals(0, ToolArgumentParser.tokenizeCommandForJavaExec("").length);
    }
}
