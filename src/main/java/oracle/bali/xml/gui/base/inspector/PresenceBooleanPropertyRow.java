/*
 * Presents an optional DOM node as a boolean inspector row: true while the row holds a node, false
 * while it holds none. Setting true builds a node from the key and inserts it inside the owner's
 * parent node. Setting false, or resetting to default, detaches the held node. The held node is
 * the only state, and isSet, the column values and the customization check all read it, so each
 * successful add or remove changes what later lookups report.
 */
package oracle.bali.xml.gui.base.inspector;

import java.util.ArrayList;
import java.util.Collection;

import oracle.bali.inspector.JavaBeansPropertyEditorAdapter;
import oracle.bali.xml.dom.ElementCustomizationDetails;
import oracle.bali.xml.dom.NodeCustomizationDetails;
import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.position.DomPositionFactory;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.gui.base.inspector.editors.BooleanEditor;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.XmlCommitException;
import oracle.bali.xml.model.XmlMetadataResolver;
import oracle.bali.xml.model.XmlModel;
import oracle.bali.xml.model.XmlView;
import oracle.bali.xml.util.AttributeValueItem;
import oracle.bali.xml.util.DefaultAttributeValueItem;
import oracle.bali.xml.util.XmlModelUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * GridRow for inspecting Booleans that represent presence/absence in the DOM.
 */
class PresenceBooleanPropertyRow extends PropertyRow {
  /**
   * A null node means the property is currently absent; the key is still kept so a node can be
   * built later and its metadata looked up.
   */
  public PresenceBooleanPropertyRow(BaseInspectorGui gui, Node node, XmlKey key, PropertyRowOwner owner) {
    super(gui, owner);
    _node = node;
    _key = key;
  }

  protected PropertyRow.UpdateResult setRowValueImpl(Object value) {
    // Null, Boolean.FALSE, the empty string and any value whose text is "false" in any case count
    // as false; anything else, such as "TRUE" or "yes", counts as true. Null is tested first, so
    // toString is never called on it.
    boolean isFalse = (value == null) ||
                      Boolean.FALSE.equals(value) || ("".equals(value)) ||
                      "false".equalsIgnoreCase(value.toString());
    boolean boolVal = !isFalse;

    // Requesting the state the row already has changes nothing, so no second node is created and
    // no remove is tried on an absent one.
    if (boolVal == isSet()) {
      return UpdateResult.NO_UPDATE;
    }

    boolean returnBool = false;
    if (boolVal) {
      returnBool = _addValue();
    } else {
      returnBool = _removeValue();
    }

    // A failed add or remove is shown through the Gui with the key and the requested value, then
    // raised as an IllegalArgumentException wrapping that same exception.
    if (!returnBool) {
      RuntimeException e =
        new RuntimeException(getGui().getTranslatedString("INSPECTOR.INVALID_DOCUMENT"));
      getGui().showError(_key, value, e);
      throw new IllegalArgumentException(e);
    }

    // A real change adds or removes a node, so the whole model is invalidated rather than just
    // this row.
    return PropertyRow.UpdateResult.INVALIDATE_MODEL;
  }

  protected Object getColumnValueImpl(int columnIndex) {
    XmlMetadataResolver resolver = getView().getXmlMetadataResolver();
    // Each column index selects one fact about the row; indexes with no case, such as 3, 34 to 36
    // and 38, fall through to null.
    switch (columnIndex) {
      case 0 : return getGui().__getPropertyId(_key, getOwner());
      case 1 : return getPropertyDisplayName(resolver, _key, getOwner().getParentNode(), getOwner().getParentKey());
      case 2 : return isSet();
      case 4 :
          return String.valueOf(isSet());
      case 5 : return isSet();
      case 6 : return XmlKeyPropertyRow.__getPropertyGroup(_key, resolver);
      case 7 : return resolver.isExpert(_key);
      case 8 : return resolver.isHidden(_key);
      case 9 : return true;
      case 10 : return true;
      case 11 : return resolver.getShortDescription(_key);
      case 12 : return false;
      case 13 : return null;
      case 14 : return _key.getLocalName();
      case 15 : return false;
      case 16 : return false;
      case 17 : return _node;
      case 18 : return getGui().getHelpTopic(_node, _key);
      case 19 : return false;
      case 20 : return Boolean.class;
      case 21 : return isCommon(_key);
      case 22 : return resolver.getDisplayOrder(_key);
      case 23 : return resolver.isPreferred(_key);
      // The owner's parent node is cast to Element here, so this column needs that parent to be an
      // element.
      case 24 : return resolver.isFavoriteProperty(((Element)getOwner().getParentNode()), getOwner().getParentKey(), _node, _key);
      case 25 :
      case 39 : return _key;
      case 26 : return resolver.isDeprecated(_key);
      // With no node there is nothing to ask, so the messages and the tooltip for the key are
      // looked up on the owner's parent node instead.
      case 27 :
        if (_node == null) {
          Node owner = getOwner().getParentNode();
          return getGui().getNodeMessageList(owner, _key);
        } else {
          return getGui().getNodeMessageList(_node);
        }
      case 28 :
        if (_node == null) {
          Node owner = getOwner().getParentNode();
          return getGui().getNodeToolTip(owner, _key);
        } else {
          return getGui().getNodeToolTip(_node);
        }

      case 29 :
        return resolver.isHiddenInPropertiesDialog(_key, _node);

      case 30 :
        return getActionGroups();

      case 31 :
        {
          Collection<AttributeValueItem> items = new ArrayList<AttributeValueItem>(2);
          // If we wanted to be fancy, we could use the boolean label set as the presentation strings for 'true' and 'false'.
          items.add(new DefaultAttributeValueItem("true"));
          items.add(new DefaultAttributeValueItem("false"));
          return new EnumeratedValuesInfo(items, true);
        }
      case 32 :
        return false;
      case 33 :
        return isCustomizedAtTip();
      case 37 :
        return
          AttributeValueItemPropertyEditor.create(this,
            new JavaBeansPropertyEditorAdapter(new BooleanEditor()));
    }

    return null;
  }

  protected void setDefaultRowValueImpl() {
    // Resetting to default means absence; the result is ignored, so resetting an already absent
    // row does nothing.
    _removeValue();
  }

  protected boolean isSet() {
    return _node != null;
  }

  /**
   * For a held node the answer comes from that node's customization details. With no node, it is
   * true only when the owner's parent element lists this key's attribute or child element name
   * among its removed attributes or removed child elements. Both branches read under the view's
   * read lock.
   */
  protected boolean isCustomizedAtTip() {
    boolean isCustomizedAtTip = false;

    if (_node != null) {
      getView().acquireReadLock();
      try {
        NodeCustomizationDetails ncd = getView().getBaseModel().getCustomizationDetails(_node);
        if (ncd != null) {
          isCustomizedAtTip = ncd.isCustomizedAtTip();
        }
      }
      finally {
        getView().releaseReadLock();
      }
    }
    else {
      Node parentNode = getOwner().getParentNode();
      if (parentNode != null) {
        getView().acquireReadLock();
        try {
          NodeCustomizationDetails ncd = getView().getBaseModel().getCustomizationDetails(parentNode);

          if (ncd instanceof ElementCustomizationDetails) {
            ElementCustomizationDetails ecd = (ElementCustomizationDetails)ncd;

            Collection<QualifiedName> coll = null;
            QualifiedName qn = null;

            if (_key.getNodeType() == Node.ATTRIBUTE_NODE) {
              qn = _key.getAttributeQName();
              coll = ecd.getRemovedAttributes();
            }
            else if (_key.getNodeType() == Node.ELEMENT_NODE) {
              qn = _key.getElementQName();
              coll = ecd.getRemovedChildElements();
            }

            if (coll != null) {
              isCustomizedAtTip = coll.contains(qn);
            }
          }
        }
        finally {
          getView().releaseReadLock();
        }
      }
    }

    return isCustomizedAtTip;
  }

  String getPropertyDisplayName(XmlMetadataResolver resolver, XmlKey key, Node ownerNode, XmlKey ownerKey) {
    return resolver.getPropertyDisplayName(key, ownerNode, ownerKey);
  }

  /**
   * Method to determine if the key represents a "common" property.
   * A common property is a property that is either explicitly marked as a
   * "preferred" property in the metadata, or is marked as
   * being a favorite property by the user.
   * <p>
   * Internal Method.
   */
  protected boolean isCommon(XmlKey key) {
    // For example, an attribute that is not a favourite but is marked preferred by the resolver is
    // still common.
    if (key.getNodeType() == Node.ATTRIBUTE_NODE) {
      boolean isFavorite = (Boolean)getColumnValue(24);
      boolean common = isFavorite || getView().getXmlMetadataResolver().isPreferred(key);
      return common;
    } else {
      // elements are never reported as common
      return false;
    }
  }

  /**
   * Reports success and does nothing when a node is already held. If the position is in the
   * model's document hierarchy the view inserts the node and its returned node is kept; otherwise
   * the model chooses a valid position and the node is inserted there directly. A null created
   * node or an XmlCommitException also counts as success, with isSet left false.
   */
  private boolean _addValue() {
    if (_node == null) {
      XmlView view = getGui().getView();
      XmlModel model = view.getContext().getModel();
      DomPosition pos = DomPositionFactory.inside(getOwner().getParentNode());
      try {
        Node created = XmlModelUtils.createNodeFromKey(view, _key, pos);
        if (created == null) {
          // no dtd, etc, just return?
          return true;
        }

        if (model.isInModelDocumentHierarchy(pos)) {
          Node n = view.insertNode(created, pos, false);
          if (n != null) {
            _node = n;
          } else {
            return false;
          }
        } else {

          // The owner's parent key lets the model pick a legal place for the new node; a null
          // position is reported as failure.
          DomPosition realPos =
            model.findValidInsertionPosition(_key, created, pos, getOwner().getParentKey());
          if (realPos == null) {
            return false;
          } else {
            DomUtils.insertNodeAtPosition(realPos, created);
            if (created != null) {
              _node = created;
            } else {
              return false;
            }
          }
        }

      } catch (XmlCommitException e) {
        // no dtd, etc, just return?
        return true;
      }
    }

    return true;
  }

  /**
   * Returns false when no node is held or removeChild returns null; on success the field is
   * cleared so isSet turns false.
   */
  private boolean _removeValue() {
    if (_node != null) {
      Node toRemove = _node;
      Node n = toRemove.getParentNode().removeChild(toRemove);
      if (n == null) {
        return false;
      }
      _node = null;
      return true;
    }

    return false;
  }

  private Node _node;
  private XmlKey _key;

}
