/*
 * Represents one inspector row bound to an XmlKey and, when the property exists in the document,
 * to the DOM node that holds it. The inspector reads the row through getColumnValueImpl, which
 * maps fixed integer column indexes to values drawn mostly from the view's XmlMetadataResolver,
 * the owning PropertyRowOwner's parent node and key, and the GUI. Writes enter through
 * setRowValueImpl, setRowValueAsString, setDefaultRowValueImpl and setDataboundValue. Depending on
 * the case, these validate and write an attribute or node value, create a new attribute on the
 * owner's element, or remove an empty optional value. The _node field is the only mutable per-row
 * state, and writers replace it with the node that now holds the value, or null once the value is
 * gone, so later column reads see the current document. Property groups are cached in a static map
 * shared by all rows.
 */
package oracle.bali.xml.gui.base.inspector;

import java.beans.PropertyEditor;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import oracle.bali.inspector.JavaBeansPropertyEditorAdapter;
import oracle.bali.inspector.PropertyEditorAdapter;
import oracle.bali.inspector.PropertyEditorFactory2;
import oracle.bali.inspector.PropertyGroup;
import oracle.bali.inspector.PropertyModel;
import oracle.bali.share.beans.JavaPropertyEditorManager;
import oracle.bali.xml.dom.ElementCustomizationDetails;
import oracle.bali.xml.dom.NodeCustomizationDetails;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.GrammarException;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.SimpleType;
import oracle.bali.xml.grammar.util.JavaTypeManager;
import oracle.bali.xml.gui.GuiXmlContext;
import oracle.bali.xml.gui.base.binding.BaseDatabindingEditorGui;
import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.XmlMetadataResolver;
import oracle.bali.xml.model.XmlPreferences;
import oracle.bali.xml.model.XmlUsage;
import oracle.bali.xml.model.XmlView;
import oracle.bali.xml.model.metadata.PropertyEditorContext;
import oracle.bali.xml.util.AttributeSetter;
import oracle.bali.xml.util.AttributeValueItem;
import oracle.bali.xml.util.AttributeValueItemProvider;
import oracle.bali.xml.util.AttributeValueItemProvider2;
import oracle.bali.xml.util.ContextualAttributeValueItemProvider;
import oracle.bali.xml.util.XmlModelUtils;
import oracle.javatools.util.ModelUtil;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A PropertyRow representing an attribute, element or other XmlKey
 */
public class XmlKeyPropertyRow extends PropertyRow {
    /**
     * A null key is rejected at once because nearly every column and write path queries the key.
     * The node may be null for a property not present in the document, in which case queries fall
     * back to the owner's parent node and key.
     */
    public XmlKeyPropertyRow(BaseInspectorGui gui, XmlKey key, Node node, PropertyRowOwner owner) {
        super(gui, owner);
        if (key == null) {
            throw new IllegalArgumentException("No XMlKey for row");
        }
        _key = key;
        _node = node;
    }

    /**
     * Reset this property row to its default value
     */
    protected void setDefaultRowValueImpl() {
        // Works on two paths. A row with a node has that node reset by the resolver. An unset row
        // is reset by key against the owner's parent node. If neither a node nor a parent node
        // exists, the document is left untouched, but the node field is still cleared below.
        XmlMetadataResolver resolver = getView().getXmlMetadataResolver();
        Node rowNode = getNode();
        if (rowNode != null) {
            resolver.setNodeToDefault(rowNode);
        } else {
            Node parentNode = getOwner().getParentNode();
            if (parentNode != null) {
                resolver.setNodeToDefault(getKey(), parentNode);
            }
        }
        // property is no longer set, so set the Node to null
        __setNode(null);
    }

    /**
     * Return the attribute, element, etc. associated with this row
     */
    public Node getNode() {
        return _node;
    }

    /**
     * Return the XmlKey for this row
     */
    public XmlKey getKey() {
        return _key;
    }

    /**
     * Returns the value for the specified column for this row
     */
    protected Object getColumnValueImpl(int columnIndex) {
        // Owner node and key, query key and node, and the resolver are gathered once up front so
        // each column case can use whichever it needs.
        Node ownerNode = getOwner().getParentNode();
        XmlKey ownerKey = getOwner().getParentKey();
        Object result = null;
        XmlKey key = __getQueryKey();
        Node node = __getQueryNode();    // can be null
        XmlMetadataResolver resolver = getView().getXmlMetadataResolver();

        // Column indexes are fixed integers shared with the inspector. Indexes not handled here,
        // such as 3, 29, 34 to 36 and anything above 39, reach the default branch and yield null.
        switch (columnIndex) {
        case 0:
            // Column 0 is an identifier built by the GUI from the key and owner, not the text
            // shown to the user; column 1 holds that text.
            result = __createPropertyId();
            break;
        case 1:
            // A set property uses the node-based display name and an unset one the key-based name.
            // Both overloads append " *" for required rows, so "name" becomes "name *".
            if (node != null) {
                result = getPropertyDisplayName(resolver, node);
            } else {
                result = getPropertyDisplayName(resolver, key, ownerNode, ownerKey);
            }
            break;
        case 2:
            // Column 2 is the typed value. The raw string is read without the default fallback and
            // converted to the resolver's Java type, so an unset row gives null here.
            result = _convertRowValueToObject(false);
            break;
        case 4:
             {
                 // the property editor is more important to "computing" the String
                 // representation then the DOM Node itself
                 Object piValue = getColumnValue(2);
                 // With no typed value, for example on an unset row, the raw string with default
                 // fallback is returned straight from the method, skipping the resolver's display
                 // formatting below.
                 if (null == piValue) {
                     return getRowValueAsString(true);
                 }

                 // The isDefault flag tells the resolver that the value shown comes from the
                 // default because the property is absent from the document.
                 boolean isDefault = !isSet();

                 if (node != null) {
                     result = resolver.getDisplayValue(node, piValue, isDefault);
                 } else {
                     result = resolver.getDisplayValue(key, ownerNode, piValue, isDefault);
                 }
                 if (result != null) {
                     // Whatever the resolver returns is turned into a String, so column 4 always
                     // holds a String or null.
                     result = result.toString();
                 }
             }
            break;
        case 5:
            result = isSet();
            break;
        case 6:
            result = __getPropertyGroup(key, resolver);
            break;
        case 7:
            result = resolver.isExpert(key);
            break;
        // Column 8 is the hidden flag. A deprecated key with no value is always hidden. Otherwise
        // the resolver's hidden check applies first. Then, outside the model document hierarchy or
        // during a conversion, only common properties reached through a promotion path of at most
        // one entry stay visible. Finally, expert keys are hidden unless the preference allows
        // them.
        case 8:
            {
                // if the node is deprecated, the property should only be displayed if the node is set
                if (!resolver.isDeprecated(key) || _convertRowValueToObject(false) != null) {
                    // hide the key depending on the result of isHidden(node) or isHidden(key)
                    Node inspectableNode = getOwner().getTargetNode();
                    boolean isHidden = _isHidden();
                    // outside the model document hierarchy or while a conversion is running,
                    // only "common" properties are shown
                    if (!getView().getBaseModel().isInModelDocumentHierarchy(inspectableNode) ||
                            XmlModelUtils.isConvertCustomizerRunning()) {
                        if (!isHidden) {
                            // For example, an attribute that is neither favorite, required nor
                            // preferred is hidden in that context. So is any property whose
                            // owner's promotion path has two or more entries, even a common one.
                            isHidden = !isCommon(key) || getOwner().getPromotionPath().size() > 1;
                        }
                    }
                    result = isHidden;

                    // hide the key if showing expert items is disabled and the key is an expert
                    if (!isHidden) {
                        // Only Boolean.TRUE counts as enabled, so a missing or null preference
                        // hides expert properties.
                        boolean showExpert =
                            Boolean.TRUE.equals(getView().getContext().getPreferenceValue(XmlPreferences.SHOW_EXPERT_ITEMS));
                        // hide property is its an expert property and we're hiding expert items
                        if (!showExpert && resolver.isExpert(key)) {
                            result = true;
                        }
                    }
                } else {
                    // hide the key since it's deprecated and there's no value
                    result = true;
                }
            }
            break;
        case 9:
            result = isReadable();
            break;
        case 10:
            result = isWritable();
            break;
        case 11:
            result = resolver.getShortDescription(key);
            break;
        case 12:
            result = __isDrillable();
            break;
        case 13:
            // The drilled model is built only for drillable rows. Others report null, so callers
            // can check column 12 or just test for null.
            if (__isDrillable()) {
                result = _createDrilledPropertyModel();
            } else {
                result = null;
            }
            break;
        case 14:
            result = key.getLocalName();
            break;
        case 15:
            // Databinding is offered only when the key supports it and the resolver supports
            // databinding at all; both must be true.
            result = resolver.getSupportsDatabinding(key) && resolver.isDatabindingSupported();
            break;
        case 16:
            GuiXmlContext context = getGui().getGuiContext();
            BaseDatabindingEditorGui bdeg = 
                (BaseDatabindingEditorGui)context.getGui(XmlUsage.DATABINDING_PROPERTY_EDITOR);
            // Without a GUI registered for the databinding usage, the row reports not databound.
            // An unset row is checked by key, owner node and its string value including the
            // default.
            if (bdeg == null) {
                result = false;
            } else {
                if (node != null) {
                    result = bdeg.isDatabound(node, ownerNode);
                } else {
                    result = bdeg.isDatabound(key, ownerNode, getRowValueAsString(true));
                }
            }
            break;

        case 17:
            // Column 17 exposes the row's node directly; it is null while the property is unset.
            result = node;
            break;

        case 18:
            result = getGui().getHelpTopic(node, key);
            break;

        case 19:
            result = isRequired();
            break;

        case 20:
            result = resolver.getJavaType(key, getRowValueAsString(true));
            break;

        case 21:
            result = isCommon(key);
            break;

        case 22:
            result = resolver.getDisplayOrder(key);
            break;

        case 23:
            result = resolver.isPreferred(key);
            break;

        case 24:
            // Column 24 casts the owner's parent node to Element, so the owner must supply an
            // element or null. isCommon reads this column and relies on it being a Boolean.
            result = resolver.isFavoriteProperty((Element)ownerNode, ownerKey, getNode(), key);
            break;
        case 25:
        // Columns 25 and 39 both yield the row's key.
        case 39:
            result = getKey();
            break;

        case 26:
            result = resolver.isDeprecated(key);
            break;

        case 27:
            // An unset row has no node of its own, so its messages and tool tip are looked up
            // against the owner node and the key instead.
            if (node == null) {
                result = getGui().getNodeMessageList(ownerNode, key);
            } else {
                result = getGui().getNodeMessageList(node);
            }
            break;

        case 28:
            if (node == null) {
                result = getGui().getNodeToolTip(ownerNode, key);
            } else {
                result = getGui().getNodeToolTip(node);
            }
            break;

        case 30:
            result = getActionGroups();        
            break;
            
        case 31:
            result = _createEnumeratedValuesInfo();
            break;

        case 32:
            result = getDefaultValue();
            break;
            
        case 33:
            result = isCustomizedAtTip();
            break;

        case 37:
            // The row's property editor is handed through the inherited getPEF2 to
            // AttributeValueItemPropertyEditor.create, which yields the factory for column 37.
            Object pe = _getPropertyEditor();
            PropertyEditorFactory2 pef2 = AttributeValueItemPropertyEditor.create(this, getPEF2(pe));
            result = pef2;
            break;
            
        case 38:
            // The provider for column 38 is picked in order: the resolver's contextual provider
            // for the key, then the property editor if it implements either provider interface,
            // then the resolver's provider for the key. The result can still be null.
            ContextualAttributeValueItemProvider cavip = resolver.getContextualAttributeValueItemProvider(key);
            if (cavip != null) {
                result = cavip;
            } else {
                pe = _getPropertyEditor();
                if ((pe instanceof AttributeValueItemProvider) || 
                    (pe instanceof AttributeValueItemProvider2)) {
                    // the property editor itself can provide the values for the enum table
                    result = pe;
                }
                if (result == null) {
                    result = resolver.getAttributeValueProvider(key);
                }
            }
            break;
        default:
            // do nothing
        }
        return result;
    }

    /**
     * Returns a String representation of this row
     */
    public String toString() {
        // The value is read without the default fallback, so an unset row prints only the base
        // text and the key.
        String baseString = super.toString() + ", key=" + _key;
        Object value = getRowValueAsString(false);
        if (value != null) {
            baseString += ", value=" + value;
        }
        return baseString;
    }

    public void dispose() {
        super.dispose();
        // After base disposal, the GUI's stored messages for this row's node are cleared. The node
        // is null for an unset row.
        getGui().__clearNodeMessages(getNode());
    }
    
    /**
     * Returns true if the row is writable
     */
    protected boolean isWritable() {
        PropertyRowOwner owner = getOwner();

        XmlKey key = getKey();
        XmlMetadataResolver resolver = getView().getXmlMetadataResolver();
        // The resolver receives the row's key and node, the owner's parent key and node, and the
        // nearest ancestor with its key. The view read lock is held for these DOM queries and
        // released in finally even if the resolver throws.
        getView().acquireReadLock();
        try {
            Node nearestAncestor = owner.getNearestAncestor();
            return resolver.isValueModifable(key, getNode(),
                                             owner.getParentKey(),
                                             owner.getParentNode(),
                                             getGui().getView().getNodeXmlKey(nearestAncestor),
                                             nearestAncestor);
        } finally {
            getView().releaseReadLock();
        }
    }

    /**
     * Returns true if the row is readable
     */
    protected boolean isReadable() {
        // Every row of this class is readable. The method is protected so subclasses can change
        // that.
        return true;
    }
    
    /**
     * Returns true if the row's node is customized at the tip, or if the row's
     * attribute or child element is removed at the tip.
     */
    protected boolean isCustomizedAtTip() {
        
        // The result is false unless one of two checks below proves otherwise.
        boolean isCustomizedAtTip = false;
        
        Node node = getNode();

        // If the row attribute exists, return its customization details... 
        if (node != null) {
            // An existing node reports its own customization details. When the model has none for
            // it, the result stays false.
            getView().acquireReadLock();
            try {
                NodeCustomizationDetails ncd = getView().getBaseModel().getCustomizationDetails(node); 
                if (ncd != null) {
                    isCustomizedAtTip = ncd.isCustomizedAtTip();
                }
            } finally {
                getView().releaseReadLock();
            }
        // Otherwise, check the parent element's removed attributes or child elements...
        } else {
            
            // For an absent node, the parent element's details are searched for the key's
            // qualified name among its removed attributes or removed child elements. For example,
            // attribute "foo" missing from the parent but listed as removed at the tip gives true.
            // Keys of other node types leave the collection null and give false.
            Node parentNode = getOwner().getParentNode();
            
            if (parentNode != null) {
                getView().acquireReadLock();
                try {
                    NodeCustomizationDetails ncd = getView().getBaseModel().getCustomizationDetails(parentNode); 
                    if (ncd instanceof ElementCustomizationDetails) {
                        
                        ElementCustomizationDetails ecd = (ElementCustomizationDetails) ncd;
                        Collection<QualifiedName> coll = null;
                        QualifiedName qn = null;
                        
                        if (getKey().getNodeType() == Node.ATTRIBUTE_NODE) { 
                            qn = getKey().getAttributeQName();
                            coll = ecd.getRemovedAttributes();
                        } else if (getKey().getNodeType() == Node.ELEMENT_NODE) {
                            qn = getKey().getElementQName();                            
                            coll = ecd.getRemovedChildElements();
                        }
                        
                        if (coll != null) {
                            isCustomizedAtTip = coll.contains(qn);
                        }
                    }
                } finally {
                    getView().releaseReadLock();
                }
            }
        }
        
        return isCustomizedAtTip;
    }
    
    /**
     * Returns true if the value of the row is set
     */
    protected boolean isSet() {
        XmlKey key = getKey();
        XmlMetadataResolver resolver = getView().getXmlMetadataResolver();
        // The node may be null here. The resolver also gets the key and the owner's parent node so
        // it can decide for absent properties.
        return resolver.isSet(getNode(), key, getOwner().getParentNode());
    }

    /**
     * Returns true if the specified attribute key is a favorite, required or
     * preferred property
     */
    protected boolean isCommon(XmlKey key) {
        // Only attribute keys can be common; element and other keys always return false. Column 24
        // must yield a Boolean for the cast and unboxing to succeed.
        if (key.getNodeType() == Node.ATTRIBUTE_NODE) {
            boolean isFavorite = ((Boolean)getColumnValue(24)).booleanValue();
            boolean common =
                isFavorite || isRequired() || getView().getXmlMetadataResolver().isPreferred(key);
            return common;
        }
        return false;
    }

    /**
     * Return true if the row represents an XmlKey which is required
     */
    protected boolean isRequired() {
        XmlKey key = __getQueryKey();
        PropertyRowOwner owner = getOwner();
        Node ownerNode = owner.getParentNode();
        // The node-based check is used only when the owner's parent node exists and lies in the
        // model document hierarchy. Otherwise, for example when the parent element is not created
        // yet, the check falls back to the owner's parent key.
        if (ownerNode != null && getView().getBaseModel().isInModelDocumentHierarchy(ownerNode)) {
            return getView().getXmlMetadataResolver().isRequired(key, ownerNode);
        }
        return getView().getXmlMetadataResolver().isRequired(key, owner.getParentKey());
    }

    /**
     * Return the property editor for this row.  For attributes, the calculation is
     * handed over to getAttrPropertyEditor.
     */
    private Object _getPropertyEditor() {
        // The editor is chosen by the key's node type. Attributes go to getAttrPropertyEditor.
        // Elements try the databinding editor whenever column 15 allows databinding, whether or
        // not they are currently databound, then the GUI editor. All other types use the GUI
        // editor directly.
        Node node = __getQueryNode(); // can be null
        XmlKey key = __getQueryKey();
        int nodeType = key.getNodeType();
        Object pe = null;

        if (nodeType == Node.ATTRIBUTE_NODE) {
            pe = getAttrPropertyEditor(key);
        } else if (nodeType == Node.ELEMENT_NODE) {
            if (Boolean.TRUE.equals(getColumnValue(15))) {
                pe = getDatabindingEditor(key, node, getOwner().getParentNode());
            }
            if (pe == null) {
                pe = getPropertyEditor(key, node);
            }
        } else {
            pe = getPropertyEditor(key, node);
        }
        XmlView view = getView();
        PropertyRowOwner owner = getOwner();
        // The chosen editor is tagged with a PropertyEditorContext holding the view context, key,
        // node, owner parent node and key, nearest ancestor and target node, so the editor can
        // query where it is editing.
        PropertyEditorContext.setContext(pe, 
                                         PropertyEditorContext.create(view.getContext(),
                                         key, node,
                                         owner.getParentNode(), 
                                         owner.getParentKey(),
                                         owner.getNearestAncestor(),
                                         owner.getTargetNode()));
        return pe;
    }                  
    
    protected Object getAttrPropertyEditor(XmlKey attrKey) {
        Object pe = null;
        // Unlike elements, an attribute gets the databinding editor only when it is both bindable
        // (column 15) and currently databound (column 16). Otherwise it falls back to the standard
        // editor.
        if (((Boolean)getColumnValue(15)).booleanValue() &&
            ((Boolean)getColumnValue(16)).booleanValue()) {
            pe = getDatabindingEditor(attrKey, getNode(), getOwner().getParentNode());
        }
        if (pe == null) {
            pe = getPropertyEditor(attrKey, getNode());
        }
        return pe;
    }
    
    protected Object getDatabindingEditor(XmlKey xmlKey, Node node, Node parentNode) {
        PropertyEditor pe = null;
        GuiXmlContext context = getGui().getGuiContext();
        BaseDatabindingEditorGui bdeg =
            (BaseDatabindingEditorGui)context.getGui(XmlUsage.DATABINDING_PROPERTY_EDITOR);
        // Returns null when no databinding GUI is registered, which sends callers to the standard
        // editor.
        if (bdeg != null) {
            pe = 
                bdeg.getDatabindingPropertyEditor(context, xmlKey, node, parentNode);
        }        
        return pe;
    }
     
    protected Object getPropertyEditor(XmlKey attrKey, Node node) {
        PropertyEditor pe = null;

        // The GUI picks an editor from the node, key and current value including the default. When
        // it offers none, JavaPropertyEditorManager's String editor is used.
        pe = getGui().getPropertyEditor(node, attrKey, getRowValueAsString(true));
        
        if (pe == null) {
            pe = JavaPropertyEditorManager.findEditor(String.class);
        }
        
        return pe;
    }
    
    // helper method for creating wrappers for ELEMENT and CHARACTER_DATA property editors
    // depending on which column we need to return the result from
    protected Object createElementFactory(Object pe, int columnIndex) {
        // Column 37 needs the JavaBeans-style adapter, and every other column gets the plain
        // PropertyEditorAdapter. Both wrappers cast the editor to java.beans.PropertyEditor, so pe
        // must be one.
        if(37 == columnIndex) {
            return new ElementFactory2(pe);
        }
        return new ElementFactory(pe);        
    }
    
    protected Object createCharacterDataFactory(Object pe, int columnIndex) {
        if(37 == columnIndex) {
            return new CharacterDataFactory2(pe);
        }
        return new CharacterDataFactory(pe);        
    }

    /**
     * Sets the value of the row and markes the owning document as dirty
     * @return a value indicating if the row or model should be updated
     * @param newValue The value which should be set for this row
     */
    protected UpdateResult setRowValueImpl(Object newValue) {
        UpdateResult result = UpdateResult.INVALIDATE_MODEL;
        try {
            // A Node value is not written as text. The resolver syncs the node into the owner's
            // parent under the read lock, and the whole model is invalidated.
            if (newValue instanceof Node) {
                _syncNode((Node)newValue);
                return UpdateResult.INVALIDATE_MODEL;
            }
            
            // Old and new values go through the same resolver string conversion for the query key,
            // so they are compared as text.
            String oldStringValue = _getStringRepresentation(getColumnValue(2));
            String newStringValue = _getStringRepresentation(newValue);
            // only update if the property isn't set or the value has changed
            boolean isSet = Boolean.TRUE.equals(getColumnValue(5));
            // An unchanged value is skipped only when the property is already set. Writing a value
            // into an unset row, even one equal to the shown default, places it in the document.
            if (!isSet || !newStringValue.equals(oldStringValue)) {
                XmlKey rowKey = getKey();
                XmlView view = getView();
                XmlMetadataResolver resolver = view.getXmlMetadataResolver();
                // Writes target the model node mapped from the owner's view node. The attribute
                // paths below cast it to Element.
                Node modelNode = view.viewToModel(getOwner().getParentNode());
                Node rowNode = getNode();
                boolean isAttr = rowKey.getNodeType() == Node.ATTRIBUTE_NODE;
                boolean removed = false;
                // A value counts as empty when ModelUtil.hasLength reports it has no length.
                boolean newEmpty = !ModelUtil.hasLength(newStringValue);
                // Only an optional, existing node is removed when emptied. A required row's empty
                // string goes on through validation and is written like any other value.
                if (rowNode != null && newEmpty) {
                    boolean required = isRequired();
                    if (!required) {
                        if (isAttr) {
                            // delegate to the adapter - before validation happens
                            removed =
                                resolver.setAttributeEmptyString((Attr)rowNode,
                                                                                        newValue);
                            // if the adapter removed the attribute, the model is invalidated
                            if (removed) {
                                result = UpdateResult.INVALIDATE_MODEL;
                            } else {
                                result = UpdateResult.INVALIDATE_CELL;
                            }
                        } else {
                            // For other node types, setRowValueAsString(null) treats the value as
                            // "" and removes empty text, CDATA and comment nodes, returning
                            // INVALIDATE_MODEL. That result is taken as the sign of removal.
                            result = setRowValueAsString(null);
                            removed = (result == UpdateResult.INVALIDATE_MODEL);
                        }
                    }
                }
                // A removed value skips validation and clears the node so the row reads as unset.
                if (!removed) {
                    resolver.validateValue(rowKey, modelNode, newValue);
                } else {
                    __setNode(null);
                }
                if (rowNode != null) {
                    if (!removed) {
                        // An existing attribute is updated through an AttributeSetter from the
                        // resolver when one exists. That path invalidates the model on change and
                        // does nothing otherwise. Without a setter, the DOM attribute is set
                        // directly and only the cell is refreshed.
                        if (isAttr) {
                            QualifiedName attrQName = rowKey.getAttributeQName();
                            Element ownerElement = (Element)modelNode;
                            AttributeSetter as = _getAttributeSetter(rowKey, (Attr)getNode());
                            if (as != null) {
                                boolean changed =
                                    as.setAttribute(getGui().getGuiContext(),
                                                    rowKey, (Attr)getNode(), modelNode,
                                                    newStringValue);
                                result = _booleanToResult(changed, UpdateResult.INVALIDATE_MODEL);
                            } else {
                                DomUtils.setAttribute(ownerElement, attrQName.getNamespace(),
                                                      attrQName.getName(), newStringValue);
                                result = UpdateResult.INVALIDATE_CELL;
                            }
                            // The node is re-read from the owner element by qualified name, so the
                            // row tracks whatever attribute now holds the value.
                            __setNode(DomUtils.getAttribute(ownerElement, attrQName));
                        } else {
                            result = setRowValueAsString(newStringValue);
                        }
                    }
                } else if (isAttr) {
                    // An unset attribute is created here. The setter is looked up by key because
                    // the row has no Attr yet.
                    QualifiedName attrQName = rowKey.getAttributeQName();
                    Element ownerElement = (Element)modelNode;
                    AttributeSetter as = _getAttributeSetter(rowKey, (Attr)getNode());
                    if (as != null) {
                        boolean changed =
                            as.setAttribute(getGui().getGuiContext(), rowKey, (Attr)getNode(),
                                            modelNode, newStringValue);
                        if (changed) {
                            result = UpdateResult.INVALIDATE_MODEL;
                        } else {
                            result = UpdateResult.NO_UPDATE;
                        }
                    } else {
                        // Without a setter, the resolver's preferred prefix for the key's
                        // namespace is used when the key has a namespace and a prefix is known.
                        // Otherwise the attribute is set with namespace and name only.
                        String prefix = null;
                        if (rowKey.getNamespace() != null) {
                            XmlKey grammarKey =
                                ImmutableXmlKey.createNamespaceKey(rowKey.getNamespace());
                            prefix = resolver.getPreferredPrefix(grammarKey);
                        }
                        if (prefix != null) {
                            DomUtils.setAttribute(ownerElement, attrQName.getNamespace(),
                                                  attrQName.getName(), newStringValue, prefix);
                        } else {
                            DomUtils.setAttribute(ownerElement, attrQName.getNamespace(),
                                                  attrQName.getName(), newStringValue);
                        }
                        result = UpdateResult.INVALIDATE_CELL;
                    }
                    __setNode(DomUtils.getAttribute(ownerElement, attrQName));
                } else {
                    // An unset non-attribute row has no node, so setRowValueAsString changes
                    // nothing and returns NO_UPDATE.
                    result = setRowValueAsString(newStringValue);
                }
            }
        } catch (Exception e) {
            // Every failure, including validation errors and the IllegalArgumentException from
            // setRowValueAsString, is first shown to the user and then rethrown wrapped in an
            // IllegalArgumentException.
            getGui().showError(getKey(), newValue, e);
            throw new IllegalArgumentException(e);
        }
        return result;
    }

    protected String getRowValueAsString(boolean useDefault) {
        Node rowNode = getNode();
        if (rowNode != null) {
            // For an Attr this is its value. For node types whose DOM nodeValue is defined as
            // null, such as Element, this returns null.
            return rowNode.getNodeValue();
        } else {
            if (useDefault) {
                return getDefaultValue();
            }
        }
        return null;
    }

    protected String getDefaultValue() {
        // Required rows never get a default, so an unset required row shows no value.
        if (isRequired()) {
            // only return a non-null default for non-required rows
            return null;
        } else {
            return getGui().getView().getXmlMetadataResolver().getDefaultValue(getOwner(), __getQueryNode(), __getQueryKey());
        }
    }
    
    protected PropertyRow.UpdateResult setRowValueAsString(String s) {
        boolean changed = false;
        Node node = getNode();
        if (node != null) {
            String old = node.getNodeValue();
            // Compares by reference and then by equals, before null is mapped to "". For example,
            // old "a" and new "a" is no change, old null and new null is no change, and old null
            // with new "" is a change.
            changed = (old != s) && (old == null || !old.equals(s));
            if (s == null) {
                s = "";
            }
            XmlKey key = getKey();
            int type = key.getNodeType();
            switch (type) {
            // A CDATA value may not contain its own terminator. After that check the case falls
            // through into the text and comment handling, so an empty CDATA section is removed
            // too.
            case Node.CDATA_SECTION_NODE:
                if (0 <= s.indexOf("]]>")) {
                    String description = getGui().getTranslatedString("CDATA_ERROR_NESTED");
                    throw new IllegalArgumentException(description);
                }
            case Node.TEXT_NODE:
            case Node.COMMENT_NODE:
                if ("".equals(s)) {
                    // remove empty Text/CDATA/Comments
                    node.getParentNode().removeChild(getNode());
                    __setNode(null);
                    return PropertyRow.UpdateResult.INVALIDATE_MODEL;
                }
                break;
            case Node.PROCESSING_INSTRUCTION_NODE:
                // Processing instruction data may not contain either PI delimiter.
                if ((0 <= s.indexOf("?>")) || (0 <= s.indexOf("<?"))) {
                    String description =
                        getGui().getTranslatedString("PROCESSINGINSTRUCTION_ERROR_NESTED");
                    throw new IllegalArgumentException(description);
                }
                break;
            default:
                // all other cases handled below
            }
            // Remaining types get the new value. For types whose DOM nodeValue is defined as null,
            // such as Element, setting it has no effect.
            node.setNodeValue(s);
        }
        return _booleanToResult(changed, PropertyRow.UpdateResult.INVALIDATE_CELL);
    }

    /**
     * Sets a new databound value for this row
     * @return INVALIDATE_MODEL if the databinding was changed, otherwise NO_UPDATE
     * @param newValue the flag indicating if the property should/shouldn't be databound
     */
    protected PropertyRow.UpdateResult setDataboundValue(Object newValue) {
        // Acts only when the row is bindable (column 15) and the requested state differs from the
        // current one in column 16. Missing ancestors are created first, so the owner's parent
        // node exists before the databinding GUI is called. Failures are shown and rethrown
        // wrapped in IllegalArgumentException.
        boolean invalidateData = false;
        int isDataBindableIndex = 15;
        if (Boolean.TRUE.equals(getColumnValue(isDataBindableIndex))) {
            boolean setDatabound = Boolean.TRUE.equals(newValue);
            boolean isDatabound = Boolean.TRUE.equals(getColumnValue(16));
            if (isDatabound != setDatabound) {
                try {
                    PropertyRowOwner owner = getOwner();
                    owner.createMissingAncestors();
                    Node rowNode = getNode();
                    GuiXmlContext context = getGui().getGuiContext();
                    BaseDatabindingEditorGui bdeg = 
                        (BaseDatabindingEditorGui)context.getGui(XmlUsage.DATABINDING_PROPERTY_EDITOR);
                    bdeg.setDatabound(rowNode, getKey(), owner.getParentNode(), setDatabound);
                    invalidateData = true;
                } catch (Exception e) {
                    getGui().showError(getKey(), newValue, e);
                    throw new IllegalArgumentException(e);
                }
            }
        }
        return _booleanToResult(invalidateData, PropertyRow.UpdateResult.INVALIDATE_MODEL);
    }

    
    /**
     * Returns true if the property of this row is not editable in the
     * inspector, in which case the inspector will do nothing in response to
     * the user double-clicking this row.
     *
     * The rowNode will be null if this property is not set.
     */
    protected boolean inlineEditingDisabled() {
        getView().acquireReadLock();
        try {
            // The resolver is asked under the view read lock, with the query node (null when
            // unset) and key.
            return getView().getXmlMetadataResolver().inlineEditingDisabled(__getQueryNode(), 
                                                                            __getQueryKey());
        } finally {
            getView().releaseReadLock();
        }
            
    }
    
    /**
     * Callers intending to display the property *name* to the user should instead
     * use the value of the title column
     */
    Object __createPropertyId() {
        // The identifier is built by the GUI from the row's key and owner.
        return getGui().__getPropertyId(_key, getOwner());
    }

    /**
     * Column, editor and default lookups go through these query methods rather than the fields.
     * Both return the row's own key and node here.
     */
    XmlKey __getQueryKey() {
        return getKey();
    }

    Node __getQueryNode() {
        return getNode();
    }
    
    /**
     * Sets the value of the node field
     * @param node the node
     */
    void __setNode(Node node) {
        // After construction, this is the only way the row's node changes. Writers call it with
        // the new node, or with null on removal.
        _node = node;
    }
    

    
    String getPropertyDisplayName(XmlMetadataResolver resolver, Node n) {
        String displayName =
            resolver.getPropertyDisplayName(n, __getQueryKey(), getOwner().getParentNode(),
                                            getOwner().getParentKey());
        // A trailing " *" marks required properties in the visible name.
        if (isRequired()) {
            displayName += " *";
        }
        return displayName;
    }
    
    String getPropertyDisplayName(XmlMetadataResolver resolver, XmlKey key, Node ownerNode,
                                  XmlKey ownerKey) {
        String displayName = resolver.getPropertyDisplayName(key, ownerNode, ownerKey);
        if (isRequired()) {
            displayName += " *";
        }
        return displayName;
    }
    

    
    boolean __isDrillable() {
        return getGui().isDrillable(getKey(), getNode(), getOwner().getParentKey(), getOwner().getParentNode());
    }

    private PropertyModel _createDrilledPropertyModel() {
        return getGui().createDrilledPropertyModel(getKey(),
                                                   getNode(),
                                                   getOwner().getParentKey(),
                                                   getOwner().getParentNode());
    }

    /**
     * Only attribute keys get a group from the resolver. Elements and other keys end up in the
     * translated "OtherGroup", and so does a group equal to the translated "General". Groups are
     * cached by name, so two rows in group "Style" share one PropertyGroup.
     */
    static PropertyGroup __getPropertyGroup(XmlKey key, XmlMetadataResolver resolver) {
        String groupName = null;
        if (key.getNodeType() == Node.ATTRIBUTE_NODE) {
            groupName = resolver.getGroup(key);
        } else if (key.getNodeType() == Node.ELEMENT_NODE) {
            // never group elements, attributes are where the "value" is
        }

        String generalGroup = resolver.getModel().getTranslatedString("General");
        if (groupName == null || groupName.equals(generalGroup)) {
            groupName = resolver.getModel().getTranslatedString("OtherGroup");
        }
        PropertyGroup propertyGroup = _sPropertyGroups.get(groupName);
        if (propertyGroup == null) {
            propertyGroup = getFixedPropertyGroup(groupName);
            _sPropertyGroups.put(groupName, propertyGroup);
        }
        return propertyGroup;
    }

    private String _getStringRepresentation(Object newValue) throws GrammarException {
        return getGui().getView().getXmlMetadataResolver().getStringRepresentation(__getQueryKey(),
                                                                                   newValue);
    }

    /**
     * Maps true to the given result and false to NO_UPDATE.
     */
    private static PropertyRow.UpdateResult _booleanToResult(boolean val,
                                                             PropertyRow.UpdateResult ifTrue) {
        if (val) {
            return ifTrue;
        }
        return PropertyRow.UpdateResult.NO_UPDATE;
    }

    /**
     * String-typed keys return the raw string as is. For other types an empty string becomes null,
     * and a non-null value is converted with the resolver's modified simple type. For example,
     * "42" on an integer-typed key is converted, while "abc" fails, is logged at FINER and stays
     * the raw string. A null Java type also leaves the string as is.
     */
    private Object _convertRowValueToObject(boolean useDefault) {
        Object piValue = getRowValueAsString(useDefault);
        Node rowNode = getNode();
        XmlKey nodeKey = __getQueryKey();
        XmlMetadataResolver resolver = getGui().getView().getXmlMetadataResolver();
        Class type = resolver.getJavaType(nodeKey, piValue);
        if (type != String.class) {
            if ("".equals(piValue)) {
                piValue = null;
            }
            if (piValue != null) {
                SimpleType modifiedType = resolver.getModifiedSimpleType(rowNode, nodeKey, piValue);
                try {
                    if (type != null) {
                        piValue =
                                JavaTypeManager.getInstance().convertToJavaType((String)piValue, modifiedType);
                    }
                } catch (GrammarException ge) {
                    if (getGui().getLogger().isLoggable(Level.FINER)) {
                        getGui().getLogger().log(Level.FINER,
                                                 "couldn't convert attribute " + nodeKey, ge);
                    }
                }
            }
        }
        return piValue;
    }

    /**
     * Returns the AttributeSetter for the attribute, or for the key if the
     * attribute is null
     *
     * @param key the attribute key
     * @param attr the attribute, can be null
     * @return AttributeSetter
     */
    private AttributeSetter _getAttributeSetter(XmlKey key, Attr attr) {
        // An existing attribute gets its own setter; an unset one gets the setter registered for
        // its key.
        return attr != null ?
               getView().getXmlMetadataResolver().getAttributeSetter(attr) :
               getView().getXmlMetadataResolver().getAttributeSetter(key);
    }

    private void _syncNode(Node newNode) {
        XmlView view = getView();
        XmlMetadataResolver resolver = view.getXmlMetadataResolver();
        // The resolver syncs the given node against the owner's parent node and key and the row
        // key, under the view read lock released in finally.
        view.acquireReadLock();
        try {
            resolver.syncNode(getOwner().getParentNode(), newNode, getOwner().getParentKey(),
                              getKey());
        } finally {
            view.releaseReadLock();
        }
    }

    private EnumeratedValuesInfo _createEnumeratedValuesInfo() {
        // The GUI receives the typed value from column 2 to build the item set. The info object's
        // flag is the inverse of the GUI's editable answer.
        Object value = getColumnValue(2);
        XmlKey key = __getQueryKey();
        Node node = __getQueryNode();    // can be null
        PropertyRowOwner owner = getOwner();
        Set<AttributeValueItem> items = getGui().getAttributeValues(key, node, value, owner);
        boolean editable = getGui().isAttributeValueEditable(node, key, owner, value);
        return new EnumeratedValuesInfo(items, !editable);        
    }

    private boolean _isHidden() {
        Node node = __getQueryNode();
        XmlKey key = __getQueryKey();
        XmlMetadataResolver resolver = getView().getXmlMetadataResolver();
        // An existing node is checked for hidden by node, and an unset row by key.
        return node == null ? resolver.isHidden(key) : resolver.isHidden(node);
    }


    /**
     * Convenience wrapper class for a PropertyEditor element factory
     */
    static private class ElementFactory extends PropertyEditorAdapter {
        ElementFactory(Object pe) { super((PropertyEditor)pe); }
    }

    /**
     * JavaBeans-style variant, chosen when the wrapper is requested for column 37.
     */
    static private class ElementFactory2 extends JavaBeansPropertyEditorAdapter {
        ElementFactory2(Object pe) { super((PropertyEditor)pe); }
    }
    

    /**
     * Convenience wrapper class for a PropertyEditor character data factory
     */
    static private class CharacterDataFactory extends PropertyEditorAdapter {
        CharacterDataFactory(Object pe) { super((PropertyEditor)pe); }
    }

    /**
     * JavaBeans-style variant, chosen when the wrapper is requested for column 37.
     */
    static private class CharacterDataFactory2 extends JavaBeansPropertyEditorAdapter {
        CharacterDataFactory2(Object pe) { super((PropertyEditor)pe); }
    }
    


    /**
     * Null while the property is absent from the document; replaced through __setNode as values
     * are written or removed.
     */
    private Node _node; // cannot be final, can be "promoted"
    private final XmlKey _key;
    /**
     * Shared by every row for the life of the class and keyed by translated group name. Initial
     * capacity 17, load factor 0.75 and a concurrency level of 1.
     */
    private static final ConcurrentHashMap<String, PropertyGroup> _sPropertyGroups = new ConcurrentHashMap<>(17, 0.75f, 1);
}
