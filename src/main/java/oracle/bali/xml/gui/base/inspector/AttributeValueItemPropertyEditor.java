/*
 * Wraps another property editor for a single property row. Value, text, painting, listener and
 * applier calls are forwarded to the wrapped editor, but the editor component description is
 * rebuilt here. getEditorComponentInfo takes the wrapped editor's info and the combo box info that
 * ComboBoxSupport builds from this editor's attribute value items, merges their properties, and
 * then sets the EDITABLE flag from the row. Package-level helpers let ComboBoxSupport read the row
 * state and the base editor identifier, and match items against text.
 */
package oracle.bali.xml.gui.base.inspector;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import oracle.bali.inspector.CustomEditorAction;
import oracle.bali.inspector.CustomEditorActionSource;
import oracle.bali.inspector.PropertyEditorFactory2;
import oracle.bali.inspector.editor.EditorComponentInfo;
import oracle.bali.inspector.editor.MappedEditorFactoryInfo;
import oracle.bali.inspector.editor.PropertyValueApplier;
import oracle.bali.xml.gui.base.inspector.editors.EditorUtils;
import oracle.bali.xml.util.AttributeValueItem;
import oracle.bali.xml.util.DefaultAttributeValueItem;
import oracle.javatools.util.ModelUtil;

/**
 * PropertyEditor wrapper which uses AttributeValueItems
 */
class AttributeValueItemPropertyEditor extends AbstractAttributeValueItemPropertyEditor
{
  /**
   * Factory entry point. The arguments are reordered for the constructor: the row goes to the
   * superclass and the proxied editor is kept as the delegate.
   */
  public static PropertyEditorFactory2 create(
    PropertyRow propertyRow, PropertyEditorFactory2 toProxy)
  {
    return new AttributeValueItemPropertyEditor(toProxy, propertyRow);
  }

  private AttributeValueItemPropertyEditor(
    PropertyEditorFactory2 base, PropertyRow propertyRow)
  {
    super(propertyRow);
    _realBase = base;
  }

  public void setValue(Object value)
  {
    _realBase.setValue(value);
  }

  public Object getValue()
  {
    return _realBase.getValue();
  }

  public String getAsText()
  {
    // A null value yields null text without consulting the wrapped editor.
    if (getValue() == null)
      return null;

    return _realBase.getAsText();
  }

  public void setAsText(String string)
  {
    _realBase.setAsText(string);
  }

  public boolean isPaintable()
  {
    return _realBase.isPaintable();
  }

  public void paintValue(Graphics graphics, Rectangle rectangle)
  {
    _realBase.paintValue(graphics, rectangle);
  }

  public boolean hasInlineEditor()
  {
    // Always true, whatever the wrapped editor reports, so the inspector asks for the inline
    // editor that the superclass supplies.
    return true;
  }

  public Component getInlineEditor()
  {
    return super.getInlineEditor();
  }

  public EditorComponentInfo getEditorComponentInfo()
  {
    EditorComponentInfo beci =
      _realBase.getEditorComponentInfo();
    // This is null when no combo box is needed; _getEditorComponentInfo then falls back to the
    // wrapped editor's identifier.
    EditorComponentInfo eci =
      ComboBoxSupport.getComboBoxInfo(this);
    return _getEditorComponentInfo(beci, eci);
  }

  /*
  * Delegated methods
  */

  public void addPropertyChangeListener(PropertyChangeListener listener)
  {
    _realBase.addPropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener)
  {
    _realBase.removePropertyChangeListener(listener);
  }

  public CustomEditorAction customEditorAction()
  {
    // Only a wrapped editor that implements CustomEditorActionSource supplies an action; any other
    // yields null.
    if (_realBase instanceof CustomEditorActionSource)
    {
      CustomEditorActionSource cas =
        (CustomEditorActionSource)_realBase;
      return cas.customEditorAction();
    }
    return null;
  }

  public void setPropertyValueApplier(PropertyValueApplier
    propertyValueApplier)
  {
    _realBase.setPropertyValueApplier(propertyValueApplier);
  }

  public PropertyValueApplier getPropertyValueApplier()
  {
    return _realBase.getPropertyValueApplier();
  }

  /**
   * @return whether the row's property is set
   */
  boolean __isRowSet()
  {
    return getRow().isSet();
  }

  /**
   * Whether the given item matches the given selected text.
   */
  static boolean __equalsSelectedValue(
    AttributeValueItem item, String value)
  {
    // Default items use their own matching rule. Any other item matches only when its display text
    // equals the given value.
    if(item instanceof DefaultAttributeValueItem)
    {
      return ((DefaultAttributeValueItem)item).equalsSelectedValue(value);
    }

    return ModelUtil.areEqual(item.getDisplayText(), value);
  }

  /**
   * @return the identifier of the wrapped editor if one exists
   */
  String __getBaseEditorComponentIdentifier()
  {
    EditorComponentInfo beci = _realBase.getEditorComponentInfo();
    // With no info from the wrapped editor there is no identifier, and ComboBoxSupport treats that
    // as free to use a combo box.
    if(beci == null)
    {
      return null;
    }

    return beci.getComponentIdentifier();
  }

  String __getAsTextOrNull()
  {
    Object value = getValue();

    if (value == null)
    {
      return null;
    }

    return getAsText();
  }

  String __getAsTextOrDefault()
  {
    // An unset row shows the default value rather than the wrapped editor's text.
    if(__isRowSet())
    {
      return getAsText();
    }

    return getDefaultValue();
  }

  private EditorComponentInfo _getEditorComponentInfo(
    EditorComponentInfo beci, EditorComponentInfo eci)
  {
    /*
    * Let the combo box dictate, if we have one;
    * otherwise, use whatever our wrapped property
    * editor gives us
    */
    String                   id                   = __getBaseEditorComponentIdentifier();
    // When eci is present, the combo box identifier and properties win over the wrapped editor's.
    // If neither source gives an identifier, the editor falls back to a plain text field.
    Map<String, Object> additionalProperties = Collections.emptyMap();
    if (eci != null)
    {
      id = eci.getComponentIdentifier();
      additionalProperties = eci.getProperties();
    }
    if (id == null)
    {
      id = MappedEditorFactoryInfo.TEXT_FIELD;
    }

    /*
    * Gather up the properties
    */
    Map<String, Object> baseProperties = (beci != null) ?
      beci.getProperties() : Collections.<String, Object>emptyMap();
    Map<String, Object> newProperties  =
      new HashMap<String, Object>(baseProperties.size() +
        additionalProperties.size());
    Set<String>         basePropertyNames       = baseProperties.keySet();
    Set<String>         additionalPropertyNames = additionalProperties.keySet();
    // Base properties go in first and combo box properties second, so the combo box value wins on
    // a shared key. Example: base EDITABLE=false plus combo EDITABLE=true leaves true, though
    // _addAddtionalProperties then sets EDITABLE again.
    for (String s : basePropertyNames)
    {
      newProperties.put(s, baseProperties.get(s));
    }
    for (String s : additionalPropertyNames)
    {
      newProperties.put(s, additionalProperties.get(s));
    }
    // This runs after the merge, so the EDITABLE value it computes overrides both sources.
    _addAddtionalProperties(id, newProperties);
    return EditorUtils.createEditorComponentInfo(id, newProperties);
  }

  private void _addAddtionalProperties(
    String id, Map<String, Object> properties)
  {
    // Common properties go first because the component-specific step may replace EDITABLE for text
    // fields and combo boxes; any other identifier keeps the common value.
    _addCommonProperties(properties);
    _addComponentSpecificProperties(id, properties);
  }

  /**
   * Properties that always need to be included.
   */
  private void _addCommonProperties(Map<String, Object> properties)
  {
    properties.put(MappedEditorFactoryInfo.EDITABLE, getRow().isWritable());
  }

  /**
   * Properties specific to the type of editor.
   */
  private void _addComponentSpecificProperties(
    String id, Map<String, Object> properties)
  {
    // Example: a writable row with inline editing disabled gets EDITABLE false as a text field,
    // but under any identifier other than text field or combo box it keeps true from the common
    // step.
    if (id.equals(MappedEditorFactoryInfo.TEXT_FIELD))
    {
      boolean disabled = getRow().inlineEditingDisabled();
      boolean writable = getRow().isWritable();
      properties.put(MappedEditorFactoryInfo.EDITABLE, !disabled && writable);
    }
    else if (id.equals(MappedEditorFactoryInfo.COMBO_BOX))
    {
      // A combo box accepts typed text only when its values are not limited to the enumeration.
      properties.put(
        MappedEditorFactoryInfo.EDITABLE, !isConstrainedToEnumeration());
    }
  }

  /**
   * The wrapped editor that receives every delegated call; it is fixed at construction.
   */
  private final PropertyEditorFactory2 _realBase;
}
