package oracle.bali.xml.gui.base.inspector;

import java.util.logging.Level;

import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.position.DomPositionFactory;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.FixedAttributeElementDef;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.DerivedXmlKey;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.metadata.XmlMetadataMethods;
import oracle.bali.xml.model.XmlCommitException;
import oracle.bali.xml.model.XmlMetadataResolver;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 *  A property row that contains one of the following:
 *  <ul>
 *    <li> A child element that can only contain text
 *    <li> An element that is mapped to a virtual attribute that is either the
 *        text value of the element or an attribute of the element.
 *  </ul>
 */
public class SimpleElementPropertyRow extends XmlKeyPropertyRow
{
    /**
     * Creates a property row for the mapped DOM entity.  Does not commit any
     * changes to the DOM tree.
     */
    public SimpleElementPropertyRow(BaseInspectorGui gui,
                                    XmlKey key, Node node,
                                    PropertyRowOwner owner)
    {
        super(gui, key, node, owner);
    }

    /**
     * Retrieve the currently displayed value at this row.
     *
     * @param requireRequested to get the value if not specified.  Currently, if true, we return the default, per design.
     *
     * return value as a string. Returns null if value isn't set and
     * requireRequested is false
     */
    @Override
    protected String getRowValueAsString(final boolean requireRequested)
    {
        return _getNodeValue(getGui(), getNode(), getKey(), requireRequested);
    }

    /**
     * Set the value displayed in this row to the specified value.
     *
     * @param newValue value to set
     * @return indicator of what update was applied, if any.
     */
    @Override
    protected UpdateResult setRowValueAsString(String newValue)
    {
        boolean didEdit = false;
        Node node = getNode();

        // A missing node is created only for a non-empty value; null or "" on a missing node falls
        // through to NO_UPDATE.
        if ((node == null) && (newValue != null) && !"".equals(newValue))
        {
            // then make a new node and then set the value
            Node owner = getOwner().getParentNode();
            
            if (owner == null)
                return UpdateResult.NO_UPDATE;

            XmlKey key = getKey();
            node = owner.getOwnerDocument().createElementNS(key.getNamespace(),
                                                            key.getLocalName());
            
            // Elements keyed with a fixed attribute value must carry that attribute from the
            // start, or the new node would not match its key.
            if (_isFixedAttribute(key))
            {
                GrammarComponent gc = 
                    getView().getXmlMetadataResolver().getGrammarComponent(key);
              
                if (gc != null)
                {
                    AttributeDef fixedAttr =
                        ((FixedAttributeElementDef)gc).getFixedAttribute();
                        
                    DomUtils.setAttribute((Element)node,
                                          fixedAttr.getTargetNamespace(),
                                          fixedAttr.getName(), 
                                          fixedAttr.getFixedValue());
                }
            }
            
            // Nodes under the live document go through the model so the insertion is committed;
            // detached owners are edited directly in the DOM.
            if (DomUtils.isInDocumentHierarchy(owner))
            {
                try
                {
                    node = getView().getBaseModel().insertNode(node, 
                                                               DomPositionFactory.inside(owner), 
                                                               false);

                    // insertNode returning null means the grammar rejected the insertion.
                    if (node == null)
                        throw new RuntimeException(getView().getTranslatedString("INSPECTOR.INVALID_DOCUMENT"));
                }
                catch (XmlCommitException e)
                {
                    // A commit failure is logged and nothing is bound or edited.
                    getView().getLogger().log(Level.FINER, "Couldn't create simple type element", e);
                    return UpdateResult.NO_UPDATE;
                }
            }
            else
            {
                DomPosition pos = getView().getBaseModel().findValidInsertionPosition(key, node, DomPositionFactory.inside(owner),
                                                                                      getOwner().getParentKey());

                if (pos == null)
                    throw new RuntimeException(getView().getTranslatedString("INSPECTOR.INVALID_DOCUMENT"));

                DomUtils.insertNodeAtPosition(pos, node);
            }
        }

        if (node == null)
            return UpdateResult.NO_UPDATE;

        // Binds the row to the node before the resolver calls below, which read it back through
        // getNode().
        __setNode(node);

        // null value means restore to default node value
        if (newValue == null)
        {
            _getResolver().setNodeToDefault(getNode());
            return UpdateResult.INVALIDATE_MODEL;
        }

        // empty string is handed to the resolver; the model is invalidated only if it changed the node
        if ("".equals(newValue))
        {
            boolean didSetEmptyString = _getResolver().setNodeEmptyString(getNode(), newValue);
            return didSetEmptyString ? UpdateResult.INVALIDATE_MODEL : UpdateResult.INVALIDATE_CELL;
        }

        QualifiedName qName = _getQName(getKey());

        // Identity comparison is intended: _getQName returns the shared _sTextQName instance for
        // text-backed rows.
        if (qName == _sTextQName)
        {
            String oldValue = DomUtils.getTextContent(node);
            // The reference check handles the identical-string case cheaply; equals covers equal
            // content. A null old value counts as an edit.
            didEdit = (oldValue != newValue && !newValue.equals(oldValue));
            // Preserve the existing state of CDATA.
            boolean prefersCDATAValue = _getResolver().getPrefersCDATAValue(node);
            DomUtils.setTextContent(node, newValue, prefersCDATAValue);
        }
        else
        {
            // Attribute writes are always reported as edits, even when the value is unchanged.
            DomUtils.setAttribute((Element) node, qName.getNamespace(), qName.getName(), newValue);
            didEdit = true;
        }

        return didEdit ? UpdateResult.INVALIDATE_MODEL : UpdateResult.NO_UPDATE;
    }

    /**
     * Override of base method that checks if the row is required.
     *
     * @return true if the row is required
     */
    @Override
    protected boolean isRequired()
    {
        XmlKey key = getKey();
        PropertyRowOwner owner = getOwner();
        // take into account whether we have an external owner
        XmlKey ownerKey = owner.getParentKey();
        XmlMetadataResolver resolver = _getResolver();

        GrammarComponent gc = resolver.getGrammarComponent(key);

        // When the row stands for the owner's own text, requiredness comes from the text-value
        // rule, not from the element.
        if (key.equals(ownerKey))
            return resolver.isTextValueRequired(key);
        else if (_isFixedAttribute(key))
        {
            // A fixed-attribute key is assumed to resolve to a FixedAttributeElementDef; gc is not
            // null-checked here, unlike elsewhere.
            FixedAttributeElementDef ed = (FixedAttributeElementDef)gc;
            AttributeDef ad = ed.getFixedAttribute();
            // create a dummy attribute key to use
            XmlKey attrKey = 
                DerivedXmlKey.createAttributeKey(
                    getView().getContext().getGrammarResolver(), key, 
                        ad.getQualifiedName());                
            // Requiredness of a fixed-attribute element is that of its fixed attribute within the
            // element.
            return resolver.isRequired(attrKey, key);
        }

        return super.isRequired();
    }

    /**
     *  Implementation override signals this property row doesn't require drill down view.
     */
    @Override
    boolean __isDrillable()
    {
        return false;
    }

    // everything is common
    @Override
    protected boolean isCommon(XmlKey key)
    {
        return true;
    }

    // By definition, isSet for simple type node, is having an actual DOM node
    @Override
    protected boolean isSet()
    {
        // A simple element counts as set whenever its DOM node exists, even if its text is empty.
        return getNode() != null;
    }

    @Override
    protected Object createElementFactory(Object optContext, int editContext)
    {
        return AttributeValueItemPropertyEditor.create(this, getPEF2(optContext));
    }

    @Override
    XmlKey __getQueryKey()
    {
        XmlKey key = getKey();
        QualifiedName qName = _getQName(key);

        // For attribute-backed rows queries go to a derived attribute key, so metadata is looked
        // up for the attribute rather than the element.
        if (qName != _sTextQName)
        {
            key = DerivedXmlKey.createAttributeKey(getGui().getGuiContext().getGrammarResolver(), key, qName);
        }

        return key;
    }

    @Override
    Node __getQueryNode()
    {
        Node node = getNode();

        if (node != null)
        {
            XmlKey key = getKey();
            QualifiedName qName = _getQName(key);
            if (qName != _sTextQName)
            {
                // Queries target the attribute node itself; if the attribute is absent,
                // getNamedItemNS yields null and so does this method.
                NamedNodeMap map = node.getAttributes();
                if (map != null)
                    node = map.getNamedItemNS(qName.getNamespace(), qName.getName());
            }
        }

        return node;
    }

    @Override
    String getPropertyDisplayName(XmlMetadataResolver resolver,
                                  Node n)
    {
        XmlKey elementKey = getKey();
        
        if (_isFixedAttribute(elementKey))
        {
            GrammarComponent gc = resolver.getGrammarComponent(elementKey);
            
            if (gc != null)
            {
                FixedAttributeElementDef ed = (FixedAttributeElementDef)gc;
                AttributeDef ad = ed.getFixedAttribute();
                // create a dummy attribute key to use
                XmlKey attrKey = 
                    DerivedXmlKey.createAttributeKey(
                        getView().getContext().getGrammarResolver(), 
                        elementKey, ad.getQualifiedName());
                        
                String display = 
                    XmlMetadataMethods.getShortDisplayName(getView().getXmlMetadataResolver().
                                                            getMetadataEvaluator(), 
                                                            attrKey, 
                                                            null);
                
                // Without a display name the fixed value itself is shown, e.g. an element keyed as
                // type="date" displays "date".
                if (display == null)
                    display = ad.getFixedValue();

                if (resolver.isRequired(attrKey, elementKey))
                {
                    // The " *" suffix marks required properties in the inspector.
                    return display + " *";
                }

                return display;
            }
        }

        String displayName =
            resolver.getPropertyDisplayName(getNode(), elementKey,
                                            getOwner().getParentNode(),
                                            getOwner().getParentKey());
        if (isRequired())
            displayName = displayName + " *";

        return displayName;
    }

    @Override
    String getPropertyDisplayName(XmlMetadataResolver resolver,
                                  XmlKey key, Node ownerNode,
                                  XmlKey ownerKey)
    {
        XmlKey elementKey = getKey();
        
        if (_isFixedAttribute(elementKey))
        {
            GrammarComponent gc = resolver.getGrammarComponent(elementKey);
            
            if (gc != null)
            {
                FixedAttributeElementDef ed = (FixedAttributeElementDef)gc;
                AttributeDef ad = ed.getFixedAttribute();
                // create a dummy attribute key to use
                XmlKey attrKey = 
                    DerivedXmlKey.createAttributeKey(
                        getView().getContext().getGrammarResolver(),
                            elementKey, ad.getQualifiedName());
                            
                String display = 
                    XmlMetadataMethods.getShortDisplayName(getView().getXmlMetadataResolver().
                                                            getMetadataEvaluator(),
                                                           attrKey, null);
                
                if (display == null)
                    display = ad.getFixedValue();

                if (resolver.isRequired(attrKey, elementKey))
                {
                    return display + " *";
                }

                return display;
            }
        }

        return super.getPropertyDisplayName(resolver, elementKey, ownerNode,
                                            ownerKey);
    }

    private boolean _isFixedAttribute(XmlKey key)
    {
        if (key.getNodeType() == Node.ELEMENT_NODE)
        {
            QualifiedName qName = key.getElementQName();
            // A key whose element QName carries an attribute value marks an element distinguished
            // by a fixed attribute.
            return qName.getAttributeValue() != null;
        }

        return false;
    }

    private XmlMetadataResolver _getResolver()
    {
        return getView().getXmlMetadataResolver();
    }

    /**
     * get the value of the node or key-node pair, if requested
     * @param node
     * @param key
     * @return value of the node
     */
    private String _getNodeValue(final BaseInspectorGui gui, Node node, final XmlKey key,
                                 final boolean requireRequested)
    {
        String value = null;
        QualifiedName qName = _getQName(gui, key);

        if (qName == _sTextQName)
        {
            if (node != null)
                value = DomUtils.getTextContent(node);

            // The default is consulted only when requested and the node has no text.
            if (requireRequested && (value == null))
                value = getGui().getView().getXmlMetadataResolver().getDefaultValue(getOwner(), node, key);

            if (value == null)
            {
                if (node == null)
                {
                    // when there is no node and no default, return null.
                    return null;
                }

                // An existing node with no text and no default displays as empty, unlike a missing
                // node, which yields null.
                return "";
            }

            return value;
        }

        if (node != null)
        {
            NamedNodeMap map = node.getAttributes();
            if (map != null)
            {
                Node child = map.getNamedItemNS(qName.getNamespace(),
                                                qName.getName());
                // only return value if we found the child
                if (child != null)
                    return child.getNodeValue();
            }
        }

        // fall back to the default if requested
        if (requireRequested)
            value = getDefaultValue();

        return value;
    }

    /**
     * return the QName to use for fetching the value
     * @param key
     * @return
     */
    private static QualifiedName _getQName(final BaseInspectorGui gui, final XmlKey key)
    {
        String source =
            gui.getView().getXmlMetadataResolver().getVirtualAttributeDataSource(key);

        // No data source or "##text" both mean the element's text content is the value.
        if ((source == null) || source.equals("##text"))
            return _sTextQName;
        else
            return _getQName(gui, source);
    }

    private static QualifiedName _getQName(final BaseInspectorGui gui, final String source)
    {
        String namespace = null;
        String localName = null;
        // "p:name" resolves prefix p to a namespace; a bare "name" has no namespace. Any parts
        // after a second colon are ignored.
        String[] split = source.split(":");

        if (split.length == 1)
            localName = split[0];
        else
        {
            namespace =
                gui.getView().getXmlMetadataResolver().getNamespaceURIFromPrefix(split[0]);
            localName = split[1];
        }

        return QualifiedName.getQualifiedName(namespace, localName);
    }
    
    /**
     * Cached after the first call; the key argument is ignored afterwards, so it must always be
     * this row's key.
     */
    private QualifiedName _getQName(final XmlKey key)
    {
        if (_qName == null)
            _qName = _getQName(getGui(), key);

        return _qName;
    }
    
    private QualifiedName _qName;

    /**
     * An identity sentinel marking text-backed rows; it is never written to the DOM.
     */
    private static final QualifiedName _sTextQName =
        QualifiedName.getQualifiedName("http://xmlns.oracle.com/jdeveloper/xmlef/ignored",
                                       "text_virtual_attribute");

}
