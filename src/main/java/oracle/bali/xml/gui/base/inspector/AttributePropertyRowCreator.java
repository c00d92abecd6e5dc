/*
 * Builds inspector rows for the XML attributes of the owner's parent element. Allowed attribute
 * keys come from the view's metadata resolver for the owner's parent key. Attributes already
 * present are read from the DOM node and indexed by keys derived from that same parent key. Row
 * construction is left to the GUI's createPropertyRow.
 */
package oracle.bali.xml.gui.base.inspector;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.metadata.DerivedXmlKey;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.XmlMetadataResolver;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;

class AttributePropertyRowCreator extends BaseXmlKeyPropertyRowCreator<Attr>
  {
  @Override
  protected List<XmlKey> getGrammarBasedKeys(BaseInspectorGui gui, PropertyRowOwner owner)
    {
    XmlMetadataResolver resolver =
      gui.getView().getXmlMetadataResolver();
    return resolver.getAttributeKeys(owner.getParentKey());
    }

  @Override
  protected Map<XmlKey, Attr> getModelObjects(BaseInspectorGui gui, PropertyRowOwner owner)
    {
    Node ownerNode = owner.getParentNode();
    // With no parent node or no attribute list, an empty map is returned, so no existing
    // attributes are reported.
    if (ownerNode == null)
      {
      return Collections.emptyMap();
      }
    Iterable<Attr> attrs = DomUtils.getAttributesIterable(ownerNode);
    if (attrs == null)
      {
      return Collections.emptyMap();
      }
    
    Map<XmlKey, Attr> map = new HashMap<XmlKey, Attr>();
    for (Attr attr : attrs)
      {

      // Deriving the key from the parent key and the attribute's qualified name puts existing
      // attributes in the same key space as the grammar keys.
      XmlKey attrKey =
        DerivedXmlKey.createAttributeKey(gui.getGuiContext().getGrammarResolver(),
                                         owner.getParentKey(),
                                         DomUtils.getQualifiedName(attr));
      map.put(attrKey, attr);
      }
    return map;
    }

  @Override
  protected PropertyRow createRow(BaseInspectorGui gui, PropertyRowOwner owner,
                                  XmlKey key, XmlKey grammarInfo,
                                  Attr modelObj)
    {
    return gui.createPropertyRow(key, modelObj, owner);
    }

  @Override
  protected boolean supportsAnyProperties(BaseInspectorGui gui, PropertyRowOwner owner)
    {
    // Attribute rows are offered only when the target node is an element.
    return DomUtils.isElement(owner.getTargetNode());
    }
  }
