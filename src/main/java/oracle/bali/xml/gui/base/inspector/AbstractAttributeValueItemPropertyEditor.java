package oracle.bali.xml.gui.base.inspector;

import java.util.Collection;
import java.util.Vector;

import oracle.bali.inspector.CustomEditorActionSource;
import oracle.bali.inspector.InspectorPropertyEditor;
import oracle.bali.xml.model.XmlView;
import oracle.bali.xml.util.AttributeValueItem;
import oracle.bali.xml.util.AttributeValueItemProvider;
import oracle.bali.xml.util.ContextualAttributeValueItemProvider;
import oracle.bali.xml.util.DefaultAttributeValueItem;
import oracle.javatools.util.ModelUtil;

/**
 * Base class for property editors that lookup AttributeValueItems.
 *
 */
abstract class AbstractAttributeValueItemPropertyEditor extends InspectorPropertyEditor
  implements CustomEditorActionSource
  {
  /**
   * Create an AbstractAttributeValueItemPropertyEditor for the specified
   * PropertyRow.
   * 
   * @param propertyRow  the PropertyRow for which to create the editor
   */
  AbstractAttributeValueItemPropertyEditor(final PropertyRow propertyRow)
    {
    super();

    _propertyRow = propertyRow;

    // The list stays empty when the legal-values column yields no items, so no "<default>" entry
    // is offered on its own.
    Vector<AttributeValueItem> tags = new Vector<AttributeValueItem>();
    XmlView view = getView();
    // Column reads and provider lookups happen under the view's read lock; the finally block
    // releases it even if a column read throws.
    view.acquireReadLock();
    EnumeratedValuesInfo evi;
    String defaultValue;
    boolean required;
    try
      {
      // legal values column
      evi = EnumeratedValuesInfo.castOrDefault
        (_propertyRow.getColumnValue(31));

      // required column
      required = Boolean.TRUE.equals
        (_propertyRow.getColumnValue(19));

      Object value = getDefaultValue();
      defaultValue = (String) ModelUtil.as(value, String.class);

      _cavip = _getCavip();
      _avip = _getAvip();
      }
    finally
      {
      view.releaseReadLock();
      }

    String noneText;
    // An empty or null default gives the plain "<default>" label; otherwise the default is shown,
    // e.g. "<default> (left)".
    if (ModelUtil.hasLength(defaultValue))
      noneText = "<default> (" + defaultValue + ")";
    else
      noneText = "<default>";

    _noneItem = DefaultAttributeValueItem.createItemWithNullSelectedValue(noneText, null);

    Collection<AttributeValueItem> items = evi.getItems();
    int count = items.size();

    // see if there are actually any attribute value items
    if (count != 0)
      {
      // add the <default> choice if the field isn't required
      if (!required)
        tags.add(_noneItem);

      tags.addAll(items);
      // The list is not changed after construction, so spare capacity is dropped.
      tags.trimToSize();
      }

    _attributeValueItems = tags;
    _isConstrainedToEnumeration = evi.isConstrainedToEnumeration();
    }

  /**
   * Returns true if the attribute tags are enumerated.
   */
  boolean isConstrainedToEnumeration()
    {
    return _isConstrainedToEnumeration;
    }

  /**
   * Returns AttributeValueItem which represents an author enum for an Attribute as
   * having no value, i.e. not in the document.
   */
  AttributeValueItem getNoneItem()
    {
    return _noneItem;
    }

  Vector<AttributeValueItem> getAttributeValueItems()
    {
    return _attributeValueItems;
    }

  PropertyRow getRow()
    {
    return _propertyRow;
    }

  String getDefaultValue()
    {
    // attribute default value column
    Object dv = _propertyRow.getColumnValue
      (32);

    return dv == null ? null: dv.toString();
    }

  BaseInspectorGui getGui()
    {
    return _propertyRow.getGui();
    }

  XmlView getView()
    {
    return getGui().getView();
    }

  ContextualAttributeValueItemProvider getCavip()
    {
    return _cavip;
    }

  /**
   * Reads the same column as _getAvip; the object held there may satisfy either interface, both or
   * neither, and a non-matching value gives null.
   */
  ContextualAttributeValueItemProvider _getCavip()
    {
    Object o = _propertyRow.getColumnValue
      (38);

    return o instanceof ContextualAttributeValueItemProvider
      ? (ContextualAttributeValueItemProvider) o: null;
    }

  AttributeValueItemProvider getAvip()
    {
    return _avip;
    }

  private AttributeValueItemProvider _getAvip()
    {
    Object o = _propertyRow.getColumnValue
      (38);

    return o instanceof AttributeValueItemProvider
      ? (AttributeValueItemProvider) o: null;
    }

  private final AttributeValueItem _noneItem;
  private final Vector<AttributeValueItem> _attributeValueItems;
  private final PropertyRow _propertyRow;
  private final boolean _isConstrainedToEnumeration;
  private final AttributeValueItemProvider _avip;
  private final ContextualAttributeValueItemProvider _cavip;
  }
