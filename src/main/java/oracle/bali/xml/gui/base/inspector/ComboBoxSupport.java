/*
 * Builds the combo box editor description for an AttributeValueItemPropertyEditor. A combo box is
 * used only when the editor has attribute value items and its wrapped editor is absent, a text
 * field or a combo box. The description carries a model holding those items with an initial
 * selection derived from the row, a renderer that prefers provider-supplied cell renderers, and
 * the row's string converter. The model turns selected text into the matching item, and an empty
 * selection into the none item when values are constrained.
 */
package oracle.bali.xml.gui.base.inspector;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import oracle.bali.inspector.editor.EditorComponentInfo;
import oracle.bali.inspector.editor.MappedEditorFactoryInfo;
import oracle.bali.xml.gui.base.inspector.editors.EditorUtils;
import oracle.bali.xml.util.AttributeValueItem;
import oracle.bali.xml.util.AttributeValueItemProvider;
import oracle.bali.xml.util.ContextualAttributeValueItemProvider;

final class ComboBoxSupport
{
  private ComboBoxSupport()
  {
  }

  public static EditorComponentInfo getComboBoxInfo(
    AttributeValueItemPropertyEditor propEditor)
  {
    Vector<AttributeValueItem> peItems = propEditor.getAttributeValueItems();

    // Null tells the caller to keep the wrapped editor's own component.
    if (!_needComboBox(propEditor))
    {
      return null;
    }

    Map<String, Object> properties = new HashMap<String,Object>(5);
    properties.put(MappedEditorFactoryInfo.MODEL,
                   _getComboBoxModel(propEditor, peItems));

    properties.put(MappedEditorFactoryInfo.RENDERER, _getRenderer(propEditor));

    properties.put(MappedEditorFactoryInfo.TO_STRING_CONVERTER,
                   propEditor.getRow().getStringConverter());

    return EditorUtils.createEditorComponentInfo(MappedEditorFactoryInfo.COMBO_BOX,
                                                 properties);
  }

  private static Object _getInitialSelection(
    AttributeValueItemPropertyEditor propEditor)
  {
    Object initialSelection;

    // Example: an unset row constrained to an enumeration starts on the none item, and an unset
    // unconstrained row starts empty. A set row starts on its text, which the model then maps to
    // an item.
    if (!propEditor.__isRowSet())
    {
      if (propEditor.isConstrainedToEnumeration())
      {
        initialSelection = propEditor.getNoneItem();
      }
      else
      {
        initialSelection = null;
      }
    }
    else
    {
      initialSelection = propEditor.getAsText();
    }

    return initialSelection;
  }

  private static ListCellRenderer _getRenderer(
    AttributeValueItemPropertyEditor propEditor)
  {
    return new DelegatingListCellRenderer(propEditor);
  }

  private static ComboBoxModel _getComboBoxModel(
    AttributeValueItemPropertyEditor propEditor, Vector<AttributeValueItem> peItems)
  {
    DefaultComboBoxModel model = new AVIComboModel(
                                                  propEditor.isConstrainedToEnumeration(),
                                                  propEditor.getNoneItem(),
                                                  peItems);
    // The selection passes through AVIComboModel.setSelectedItem, so text is matched to an item.
    // This also replaces the first-item selection the base model picks for a non-empty list.
    model.setSelectedItem(_getInitialSelection(propEditor));
    return model;
  }

  private static boolean _needComboBox(AttributeValueItemPropertyEditor propEditor)
  {
    boolean canOverrideBase = false;
    String  id        = propEditor.__getBaseEditorComponentIdentifier();

    // Any other wrapped component identifier blocks the combo box; having no identifier at all
    // allows it.
    if (id != null)
    {
      if (id.equals(MappedEditorFactoryInfo.COMBO_BOX) ||
          id.equals(MappedEditorFactoryInfo.TEXT_FIELD))
      {
        canOverrideBase = true;
      }
    }
    else
    {
      canOverrideBase = true;
    }
    // An empty item list never gets a combo box, whatever the identifier.
    return ((!propEditor.getAttributeValueItems().isEmpty()) &&
        canOverrideBase);
  }

  private static final class DelegatingListCellRenderer
    implements ListCellRenderer
  {
    public DelegatingListCellRenderer(AbstractAttributeValueItemPropertyEditor propEditor)
    {
      _propEditor = propEditor;
      _default_renderer = new AttributeValueItemRenderer();
    }

    public Component getListCellRendererComponent(JList list, Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus)
    {
      ListCellRenderer cellRenderer = null;
      // Values that are not items, such as raw text, and items without a custom renderer go to the
      // default AttributeValueItemRenderer.
      if (value instanceof AttributeValueItem)
      {
        AttributeValueItem item = (AttributeValueItem) value;
        cellRenderer = _getCustomListCellRenderer(item);
      }
      if (cellRenderer == null)
      {
        cellRenderer = _default_renderer;
      }

      return cellRenderer.getListCellRendererComponent(list, value, index,
                                                       isSelected, cellHasFocus);
    }

    private ListCellRenderer _getCustomListCellRenderer(AttributeValueItem item)
    {
      ContextualAttributeValueItemProvider cavip = _propEditor.getCavip();

      // The contextual provider takes precedence. Once it claims a custom renderer, its result is
      // returned even if null, and the plain provider is not consulted.
      if ((cavip != null) && (cavip.hasCustomRenderer()))
      {
        return cavip.getCustomListCellRenderer(item);
      }

      AttributeValueItemProvider avip = _propEditor.getAvip();

      if ((avip != null) && (avip.hasCustomRenderer()))
      {
        return avip.getCustomListCellRenderer(item);
      }
      
      return null;
    }

    private final AttributeValueItemRenderer _default_renderer;
    private final AbstractAttributeValueItemPropertyEditor _propEditor;
  }

  private static class AVIComboModel extends DefaultComboBoxModel
  {
    public AVIComboModel(boolean isConstrainedToEnumeration,
                         Object noneItem, Vector<AttributeValueItem> items)
    {
      super(items);
      _isConstrainedToEnumeration = isConstrainedToEnumeration;
      _noneItem = noneItem;
    }

    public void setSelectedItem(Object anObject)
    {
      // Text is replaced by the first item whose selected value matches it; if nothing matches,
      // the text itself stays selected.
      if (anObject instanceof String)
      {
        String selectedText = anObject.toString();

        // search for the right AttributeValueItem to set
        int size = getSize();
        for (int i = 0; i < size; i++)
        {
          AttributeValueItem item = (AttributeValueItem)getElementAt(i);
          if (AttributeValueItemPropertyEditor
            .__equalsSelectedValue(item, selectedText))
          {
            anObject = item;
            break;
          }
        }
      }
      else if (anObject == null && _isConstrainedToEnumeration)
      {
        // When values are limited to the enumeration, clearing the selection picks the none item
        // instead of leaving the selection empty.
        anObject = _noneItem;
      }
      else if (anObject != null && !(anObject instanceof AttributeValueItem))
      {
        // Anything that is not text, null or an item is rejected.
        throw new IllegalArgumentException(
          "tried to set selection of invalid type: " + anObject);
      }

      super.setSelectedItem(anObject);
    }
    
    private final boolean _isConstrainedToEnumeration;

    private final Object _noneItem;
  }
}
