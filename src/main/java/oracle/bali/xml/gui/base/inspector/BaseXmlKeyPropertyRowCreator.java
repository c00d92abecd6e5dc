/*
 * Specializes the row creator for XML-keyed properties. The grammar yields XmlKeys that serve both
 * as row info and as the key matched against model nodes, so subclasses only need to list the
 * grammar keys.
 */
package oracle.bali.xml.gui.base.inspector;

import java.util.List;

import oracle.bali.xml.metadata.XmlKey;

import org.w3c.dom.Node;

abstract class BaseXmlKeyPropertyRowCreator<NodeType extends Node>
  extends BasePropertyRowCreator<XmlKey, XmlKey, NodeType>
{
  protected abstract List<XmlKey> getGrammarBasedKeys(BaseInspectorGui gui,
                                                      PropertyRowOwner owner);

  protected final XmlKey getKeyForRowInfo(XmlKey key)
  {
    return key;
  }

  protected final List<XmlKey> getGrammarBasedRowInfos(BaseInspectorGui gui,
                                                       PropertyRowOwner owner)
  {
    return getGrammarBasedKeys(gui, owner);
  }
}
