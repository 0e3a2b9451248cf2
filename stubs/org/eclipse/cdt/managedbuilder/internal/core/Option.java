// Stand-in for the CDT managed build (the host), not CDT's code.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;

/**
 * An option of a tool. What it does not set itself (type, command, default, browse type, field
 * editor, enumerated values) it takes from its superclass.
 */
public class Option extends BuildObject implements IOption {
    private final Tool holder;

    private final IOption superClass;

    private final boolean isExtensionElement;

    private Integer valueType;

    private String command;

    private Object defaultValue;

    private Object value;

    private Integer browseType;

    private String fieldEditorId;

    private String fieldEditorExtraArgument;

    /** Enumerated value ids and their commands, in order. */
    private final Map<String, String> enumCommands = new LinkedHashMap<String, String>();

    /**
     * Adds an option to the tool; it is an extension element when the tool is one.
     * 
     * @param defaultValue a Boolean, a String (an enumerated option: the value id), a List of
     *            String, or null
     */
    public Option(Tool holder, String id, String name, int valueType, String command, Object defaultValue) {
        super(id, name);
        this.holder = holder;
        this.superClass = null;
        this.isExtensionElement = holder.isExtensionElement();
        this.valueType = valueType;
        this.command = command;
        this.defaultValue = defaultValue;
        holder.addOption(this);
    }

    /**
     * Adds to the tool an option of its own that overrides the superclass option.
     */
    Option(Tool holder, IOption superClass) {
        super(childId(superClass.getId()), superClass.getName());
        this.holder = holder;
        this.superClass = superClass;
        this.isExtensionElement = false;
        holder.addOption(this);
    }

    public void setBrowseType(int browseType) {
        this.browseType = browseType;
    }

    public void setFieldEditorId(String fieldEditorId) {
        this.fieldEditorId = fieldEditorId;
    }

    public void setFieldEditorExtraArgument(String fieldEditorExtraArgument) {
        this.fieldEditorExtraArgument = fieldEditorExtraArgument;
    }

    /**
     * Adds an enumerated value; by convention its id is the option's id, '.', and the value.
     */
    public void addEnumeratedValue(String id, String command) {
        enumCommands.put(id, command);
    }

    void setValue(Object value) throws BuildException {
        int type = getBasicValueType();
        boolean fits = (type == BOOLEAN) ? value instanceof Boolean : (type == STRING_LIST) ? value instanceof List : value instanceof String;
        if (!fits) {
            throw new BuildException("Value " + value + " does not fit option " + getId()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        this.value = (type == STRING_LIST) ? new ArrayList<Object>((List<?>) value) : value;
    }

    @Override
    public IOption getSuperClass() {
        return superClass;
    }

    @Override
    public IHoldsOptions getOptionHolder() {
        return holder;
    }

    @Override
    public String getBaseId() {
        for (IOption option = this; option != null; option = option.getSuperClass()) {
            if (option.isExtensionElement()) {
                return option.getId();
            }
        }
        return getId();
    }

    @Override
    public int getValueType() throws BuildException {
        if (valueType != null) {
            return valueType;
        }
        if (superClass != null) {
            return superClass.getValueType();
        }
        throw new BuildException("Option " + getId() + " has no value type"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public int getBasicValueType() throws BuildException {
        int type = getValueType();
        return (type == BOOLEAN || type == ENUMERATED || type == STRING) ? type : STRING_LIST;
    }

    @Override
    public int getBrowseType() {
        if (browseType != null) {
            return browseType;
        }
        return (superClass != null) ? superClass.getBrowseType() : BROWSE_NONE;
    }

    @Override
    public Object getValue() {
        Object v = (value != null) ? value : defaultValue;
        if (v == null && superClass != null) {
            return superClass.getValue();
        }
        if (v == null) {
            try {
                switch (getBasicValueType()) {
                case BOOLEAN:
                    return Boolean.FALSE;
                case STRING_LIST:
                    return new ArrayList<String>();
                default:
                    return ""; //$NON-NLS-1$
                }
            } catch (BuildException e) {
                return null;
            }
        }
        return (v instanceof List) ? new ArrayList<Object>((List<?>) v) : v;
    }

    @Override
    public Object getDefaultValue() {
        if (defaultValue != null) {
            return defaultValue;
        }
        return (superClass != null) ? superClass.getDefaultValue() : null;
    }

    @Override
    public String getStringValue() throws BuildException {
        int type = getBasicValueType();
        if (type != STRING && type != ENUMERATED) {
            throw new BuildException("Option " + getId() + " has no string value"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return (String) getValue();
    }

    @Override
    public boolean getBooleanValue() throws BuildException {
        if (getBasicValueType() != BOOLEAN) {
            throw new BuildException("Option " + getId() + " has no boolean value"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return (Boolean) getValue();
    }

    @Override
    @SuppressWarnings("unchecked")
    public String[] getBasicStringListValue() throws BuildException {
        if (getBasicValueType() != STRING_LIST) {
            throw new BuildException("Option " + getId() + " has no list value"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        List<String> list = (List<String>) getValue();
        return list.toArray(new String[list.size()]);
    }

    /**
     * Enumerated values have no names in this stub, so this gives their ids, where CDT gives their
     * names.
     */
    @Override
    public String[] getApplicableValues() {
        if (enumCommands.isEmpty() && superClass != null) {
            return superClass.getApplicableValues();
        }
        return enumCommands.keySet().toArray(new String[enumCommands.size()]);
    }

    @Override
    public String getEnumCommand(String id) throws BuildException {
        if (getValueType() != ENUMERATED) {
            throw new BuildException("Option " + getId() + " is not enumerated"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (enumCommands.isEmpty() && superClass != null) {
            return superClass.getEnumCommand(id);
        }
        String enumCommand = enumCommands.get(id);
        return (enumCommand != null) ? enumCommand : ""; //$NON-NLS-1$
    }

    /**
     * Returns its argument when it is one of those ids, else null; CDT instead looks up the id of
     * the enumerated value whose name is the argument.
     */
    @Override
    public String getEnumeratedId(String value) throws BuildException {
        if (getValueType() != ENUMERATED) {
            throw new BuildException("Option " + getId() + " is not enumerated"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return Arrays.asList(getApplicableValues()).contains(value) ? value : null;
    }

    @Override
    public String getCommand() {
        if (command == null && superClass != null) {
            return superClass.getCommand();
        }
        return command;
    }

    @Override
    public String getFieldEditorId() {
        if (fieldEditorId == null && superClass != null) {
            return superClass.getFieldEditorId();
        }
        return fieldEditorId;
    }

    @Override
    public String getFieldEditorExtraArgument() {
        if (fieldEditorExtraArgument == null && superClass != null) {
            return superClass.getFieldEditorExtraArgument();
        }
        return fieldEditorExtraArgument;
    }

    @Override
    public boolean isExtensionElement() {
        return isExtensionElement;
    }
}
