/*
 * Decides whether a property editor uses the plain text field, and fills such a field with its
 * text. getTextFieldInfo returns text-field editor info only when the editor has no base component
 * identifier or names the text field; otherwise it returns null. initializeJTextField shows the
 * editor's explicit value and falls back to its default text.
 */
package oracle.bali.xml.gui.base.inspector;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTextField;

import oracle.bali.inspector.editor.EditorComponentInfo;
import oracle.bali.inspector.editor.MappedEditorFactoryInfo;
import oracle.bali.xml.gui.base.inspector.editors.EditorUtils;

/**
 * Provides support for using the standard text field.
 */
final class TextFieldSupport
{
    /**
     * Holds only static helpers, so no instance is made.
     */
    private TextFieldSupport()
    {
    }

    /**
     * Get the editor info for the standard text field.
     * @param propEditor property editor
     * @return info instance if the default text field is to be used; null otherwise
     */
    public static EditorComponentInfo getTextFieldInfo(AttributeValueItemPropertyEditor propEditor)
    {
        // Null tells the caller that some other editor component applies.
        if (!_isTextField(propEditor))
            return null;

        Map<String,Object> properties = new HashMap<String,Object>();
        // The field is editable exactly when inline editing of the row is not disabled.
        properties.put(MappedEditorFactoryInfo.EDITABLE,
                       !_isDisabled(propEditor));

        return EditorUtils.createEditorComponentInfo(MappedEditorFactoryInfo.TEXT_FIELD, properties);
    }

    private static boolean _isDisabled(AttributeValueItemPropertyEditor propEditor)
    {
        return propEditor.getRow().inlineEditingDisabled();
    }

    public static void initializeJTextField(JTextField jtf,
                               AttributeValueItemPropertyEditor propEditor)
    {
        _setNonFocusedState(jtf, propEditor);
    }

    private static boolean _isTextField(AttributeValueItemPropertyEditor propEditor)
    {
        String identifier = propEditor.__getBaseEditorComponentIdentifier();

        // An editor with no identifier counts as a text field, so plain text is the fallback.
        if (identifier == null)
            return true;

        return identifier.equals(MappedEditorFactoryInfo.TEXT_FIELD);
    }

    private static void _setNonFocusedState(JTextField jtf,
                                           AttributeValueItemPropertyEditor propEditor)
    {
        String propValue = propEditor.__getAsTextOrNull();
        // An explicit value wins, and the default text is shown only when it is null.
        if (propValue != null)
            jtf.setText(propValue);
        else
            jtf.setText(propEditor.__getAsTextOrDefault());
    }

    /**
     * Greys the text for a default value; otherwise it reassigns the current foreground, leaving
     * the colour unchanged.
     */
    private static void _changeUiForDefault(JTextField jtf, boolean isDefault)
    {
        if (isDefault)
        {
            jtf.setForeground(Color.GRAY);
        }
        else
        {
            jtf.setForeground(jtf.getForeground());
        }
    }
}
