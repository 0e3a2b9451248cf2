/*
 * Drives the quoted and value command generators through options of a configured compiler tool,
 * whose values are set the way the build model sets them. The quoted generator trims and quotes
 * the value and turns backslashes into slashes. It also resolves macros, fills ${VALUE}, and skips
 * blank values and blank list entries. The value generator handles only string options edited by
 * the value field editor, taking its command from the editor's extra argument.
 */
package com.ti.common.project.core.internal.options;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;

import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionCommandGenerator;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Option;
import org.eclipse.cdt.utils.cdtvariables.IVariableSubstitutor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OptionCommandGeneratorTest {

    @TempDir
    static Path tmp;

    static OptionsTestTools tools;

    static ITool cc;

    /**
     * Resolves only ROOT, so any other macro, such as ${OTHER}, stays as written.
     */
    static final IVariableSubstitutor MACROS = name -> "ROOT".equals(name) ? "C:\\ti" : null;

    @BeforeAll
    static void startHost() throws Exception {
        tools = new OptionsTestTools(tmp);
        String t = tools.compiler.getId();
        // Adds two more string options: a directory option whose command ends in "=", and a file
        // option whose command holds a ${VALUE} placeholder.
        new Option(tools.compiler, t + ".OUTPUT_DIR", "Output", IOption.STRING, "--output_dir=", null).setBrowseType(IOption.BROWSE_DIR);
        new Option(tools.compiler, t + ".CMD_FILE", "Command file", IOption.STRING, "--cmd_file=${VALUE}", null).setBrowseType(IOption.BROWSE_FILE);
        // Each option gets the value field editor, and its extra argument carries the command the
        // value generator uses: "-D" for SYMBOL and "--opt" for LONG.
        for (String[] editor : new String[][] { { "SYMBOL", "command=-D;" }, { "LONG", "width=3;command=--opt;" } }) {
            Option option = new Option(tools.compiler, t + '.' + editor[0], editor[0], IOption.STRING, null, null);
            option.setFieldEditorId("com.ti.ccstudio.project.ui.ValueOptionEditor");
            option.setFieldEditorExtraArgument(editor[1]);
        }
        cc = tools.tool(tools.compiler);
    }

    /**
     * Sets the value on the tool's option and generates its command. Nested ternaries choose the
     * list or the string overload.
     */
    private static String generate(IOptionCommandGenerator generator, String tag, Object value) throws Exception {
        IOption option = OptionsTestTools.option(cc, tag);
        // setOption returns the option that now holds the value, which may differ from the one
        // looked up, so the generator must be given the returned option.
        option = (value instanceof String[]) ? ManagedBuildManager.setOption(cc.getParentResourceInfo(), cc, option, (String[]) value)
            : ManagedBuildManager.setOption(cc.getParentResourceInfo(), cc, option, (String) value);
        return generator.generateCommand(option, MACROS);
    }

    @Test
    void generatesTheCommandsOfOptionValues() throws Exception {
        QuotedOptionCommandGenerator quoted = new QuotedOptionCommandGenerator();
        // Surrounding spaces are trimmed before quoting, and a value of only spaces gives an empty
        // command.
        assertEquals("--define=\"A B\"", generate(quoted, "DEFINE", " A B "));
        assertEquals("", generate(quoted, "DEFINE", "  "));
        // backslashes of the value and of the macro's value become slashes
        assertEquals("--output_dir=\"C:/ti/inc/x\"", generate(quoted, "OUTPUT_DIR", "\"${ROOT}\\inc\\x\""));
        // the value takes the place of ${VALUE} in the command
        assertEquals("--cmd_file=\"/a b/c.cmd\"", generate(quoted, "CMD_FILE", "/a b/c.cmd"));
        // blank entries give no command
        assertEquals("--include_path=\"${OTHER}/a\" --include_path=\"C:/ti/b c\" ",
            generate(quoted, "INCLUDE_PATH", new String[] { "${OTHER}\\a", " ", "\"${ROOT}/b c\"" }));

        ValueOptionCommandGenerator value = new ValueOptionCommandGenerator();
        // A value that already starts with the -D command is not prefixed again.
        assertEquals("-DBAR=1", generate(value, "SYMBOL", " -DBAR=1"));
        // The macro resolves here too, but this generator leaves its backslash as it is.
        assertEquals("-DC:\\ti", generate(value, "SYMBOL", "${ROOT}"));
        assertEquals("", generate(value, "SYMBOL", " "));
        // The LONG option's command "--opt" yields "--opt=x", where the SYMBOL option puts the
        // value straight after "-D".
        assertEquals("--opt=x", generate(value, "LONG", "x"));
        // options with another field editor, or not of string type
        assertNull(generate(value, "DEFINE", "FOO"));
        assertNull(generate(value, "INCLUDE_PATH", new String[] { "a" }));
    }
}
