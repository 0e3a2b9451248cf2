// Stand-in for the CDT managed build (the host), not CDT's code.
package org.eclipse.cdt.managedbuilder.core;

public interface IOption extends IBuildObject {
    int BOOLEAN = 0;
    int ENUMERATED = 1;
    int STRING = 2;
    int STRING_LIST = 3;
    int LIBRARIES = 6;

    int BROWSE_NONE = 0;
    int BROWSE_FILE = 1;
    int BROWSE_DIR = 2;

    IOption getSuperClass();

    IHoldsOptions getOptionHolder();

    /**
     * @return the id of the extension option that it is or derives from
     */
    String getBaseId();

    int getValueType() throws BuildException;

    /**
     * @return the value type, STRING_LIST for every list kind
     */
    int getBasicValueType() throws BuildException;

    int getBrowseType();

    /**
     * @return a Boolean, a String (an enumerated option: the value id) or a List of String
     */
    Object getValue();

    /**
     * @return null when it has none
     */
    Object getDefaultValue();

    String getStringValue() throws BuildException;

    boolean getBooleanValue() throws BuildException;

    String[] getBasicStringListValue() throws BuildException;

    /**
     * @return the ids of the enumerated values
     */
    String[] getApplicableValues();

    String getEnumCommand(String id) throws BuildException;

    /**
     * @return the id of the enumerated value that the given value names (values are named by their
     *         ids here); null when it names none
     */
    String getEnumeratedId(String value) throws BuildException;

    String getCommand();

    String getFieldEditorId();

    String getFieldEditorExtraArgument();

    boolean isExtensionElement();
}
