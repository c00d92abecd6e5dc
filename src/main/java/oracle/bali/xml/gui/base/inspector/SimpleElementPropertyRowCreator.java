package oracle.bali.xml.gui.base.inspector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.Type;
import oracle.bali.xml.grammar.resolver.GrammarResolver;
import oracle.bali.xml.metadata.DerivedXmlKey;
import oracle.bali.xml.metadata.DomNodeXmlKey;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.XmlMetadataResolver;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Creates property rows for simple child elements and for element text
 * shown as an attribute.
 */
class SimpleElementPropertyRowCreator
    extends BaseXmlKeyPropertyRowCreator<Node>
{
    SimpleElementPropertyRowCreator()
    {
    }

    protected List<XmlKey> getGrammarBasedKeys(final BaseInspectorGui gui,
                                               final PropertyRowOwner owner)
    {
        final Node ownerNode = owner.getParentNode();
        final XmlKey ownerKey = owner.getParentKey();
        Set<XmlKey> keys = new HashSet<XmlKey>();
        XmlMetadataResolver resolver = gui.getView().getXmlMetadataResolver();

        // add the logic that if parent node is element then just let the default process
        // find text virtual attributes, but also include the text as attribute case.
        // otherwise just assum grammar based children are there for the parent key if there is a parent
        // key.
        if ((ownerNode != null) &&
            resolver.isTextDisplayedAsAttribute(ownerNode))
        {
            // add the element key which will be picked up by processing
            keys.add(ownerKey);
        }
        else if ((ownerNode == null) &&
                 resolver.isTextDisplayedAsAttribute(ownerKey))
        {
            // no node yet, so go by the owner key
            keys.add(ownerKey);
        }
        else if ((ownerNode != null) && !DomUtils.isInDocumentHierarchy(ownerNode)&&
                   resolver.isTextDisplayedAsAttribute(ownerKey))
        {
            // add in the case when we're in the properties after the text
            // is typed... Need to wait until we have a node
            // so we have the virtual keys made with the derived keys
            keys.add(ownerKey);
        }

        // A set removes keys repeated between the owner key and the grammar keys, at the cost of
        // order.
        keys.addAll(_getGrammarKeys(gui, ownerKey));

        return new ArrayList<XmlKey>(keys);
    }

    protected Map<XmlKey,Node> getModelObjects(final BaseInspectorGui gui,
                                               final PropertyRowOwner owner)
    {
        Node parentNode = owner.getParentNode();

        if (parentNode == null)
            return Collections.emptyMap();
        
        Map<XmlKey,Node> map = new HashMap<XmlKey,Node>();
        Node child = parentNode.getFirstChild();

        while (child != null)
        {
            if (DomUtils.isElement(child))
            {
                XmlKey key = null;
                GrammarResolver grammarResolver = gui.getGuiContext().getGrammarResolver();
                // Detached children have no document identity, so their keys are derived from the
                // owner key instead.
                if (DomUtils.isInDocumentHierarchy(child))
                  key = DomNodeXmlKey.createImmutableXmlKey(grammarResolver, child);
                else
                  key = DerivedXmlKey.createElementKey(grammarResolver, owner.getParentKey(), (Element)child);

                // Children with equal keys collapse: the last sibling for a key wins.
                map.put(key, child);
            }

            child = child.getNextSibling();
        }

        return map;
    }

    protected PropertyRow createRow(final BaseInspectorGui gui,
                                    final PropertyRowOwner owner,
                                    final XmlKey key,
                                    final XmlKey grammarInfo,
                                    final Node node)
    {
        // grammarInfo can be null if the grammarInfo is the XmlKey-node pair is
        // not valid from the grammar perspective. Do not create a row if
        // there's no grammar information.
        if (grammarInfo == null)
            return null;

        final Node ownerNode = owner.getParentNode();
        final XmlKey ownerKey = owner.getParentKey();

        // Uses the original key and node, before the owner-text substitution below.
        boolean useAbsPres = _useAbsencePresence(gui, key, node);
        XmlKey keyForRow;
        Node nodeForRow;

        // the owner's own key stands for its text, so use the owner node for it
        if (key.equals(ownerKey))
        {
            keyForRow = ownerKey;
            nodeForRow = ownerNode;
        }
        else
        {
            keyForRow = key;
            nodeForRow = node;
        }

        if (useAbsPres)
            return new PresenceBooleanPropertyRow(gui, nodeForRow, keyForRow, owner);

        // create a simple row.
        return gui.createSimpleElementPropertyRow(keyForRow, nodeForRow, owner);
    }

    protected boolean supportsAnyProperties(BaseInspectorGui gui,
                                            PropertyRowOwner owner)
    {
        return DomUtils.isElement(owner.getTargetNode());
    }

    /**
     * Determine if this particular grammarInfo info / node  pair should
     * be rendered as an absence / presence editor.
     * @param gui
     *
     * @param key
     * @param node
     * @return
     */
    private boolean _useAbsencePresence(final BaseInspectorGui gui, final XmlKey key, final Node node)
    {
        XmlMetadataResolver resolver = gui.getView().getXmlMetadataResolver();
        String dataSource;

        if (node != null)
            dataSource = resolver.getVirtualAttributeDataSource(node);
        else
            dataSource = resolver.getVirtualAttributeDataSource(key);

        // These data sources are shown as presence/absence booleans, whatever the element's type.
        if ("##presence".equals(dataSource) ||
            "##propertiesAndPresence".equals(dataSource))
        {
            return true;
        }

        if (dataSource == null)
        {
            GrammarComponent gc = resolver.getGrammarComponent(key);

            if (gc instanceof ElementDef)
            {
                ElementDef ed = (ElementDef)gc;
                Type type = ed.getType();
                // Without a data source, only element types of variety 6 get a presence editor.
                return (type != null) && (type.getVariety() == 6);
            }
        }
        return false;
    }
    
    private List<XmlKey> _getGrammarKeys(final BaseInspectorGui gui, final XmlKey ownerKey)
    {
      XmlMetadataResolver resolver = gui.getView().getXmlMetadataResolver();
        final Collection<XmlKey> children = resolver.getVirtualAttributeKeys(ownerKey);
        List<XmlKey> nonVadsChildren = new ArrayList<XmlKey>(children.size());
        for (XmlKey childKey: children)
        {
          // ignore the ##properties keys
          String dataSource = resolver.getVirtualAttributeDataSource(childKey);
          // ##properties keys are skipped; they are not shown as simple rows.
          if (dataSource!=null && dataSource.equals("##properties"))
            continue;
          nonVadsChildren.add(childKey);
         }
      return nonVadsChildren;
    }
}
