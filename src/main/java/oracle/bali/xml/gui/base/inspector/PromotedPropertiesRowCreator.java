/*
 * Builds inspector rows for promoted descendants of the owner's parent. It keeps the parent key's
 * virtual attribute keys whose data source is "##properties" or "##propertiesAndPresence". For
 * each, it makes an owner with the same target and a promotion path extended by that key, asks the
 * Gui for that owner's rows, and merges them into one list ordered by the Gui's row comparator.
 */
package oracle.bali.xml.gui.base.inspector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.XmlMetadataResolver;

/**
 * Concrete implementation of PropertyRowCreator that creates properties for
 * promoted descendants.
 */
class PromotedPropertiesRowCreator extends PropertyRowCreator
{
  public PromotedPropertiesRowCreator ()
  {
    super();
  }

  public List<PropertyRow> getProperties(BaseInspectorGui gui, PropertyRowOwner owner)
  {
    List<XmlKey> grammarChildrenKeys = _getGrammarKeys(gui, owner);
    // No matching keys means no rows, so no owners are built.
    if (grammarChildrenKeys.isEmpty())
      return Collections.emptyList();

    List<PropertyRow> rows = new ArrayList<PropertyRow>();
    PropertyRowOwner newOwner = null;
    for (XmlKey k : grammarChildrenKeys) {
      newOwner = new PropertyRowOwner(gui, owner.getTargetNode(), owner.getTargetKey(),
                                           _getNewList(owner.getPromotionPath(), k));
      // The merged list replaces rows, so after every key the result stays in comparator order.
      rows = PropertyRowColumnUtils.mergeSortedLists(rows, gui.__createPropertyRows(newOwner),
                                                     gui.__getRowComparator(), false);
    }
    return rows;
  }

  protected List<XmlKey> _getGrammarKeys(BaseInspectorGui gui, PropertyRowOwner owner)
  {
    XmlKey ownerKey = owner.getParentKey();
    
    XmlMetadataResolver resolver = gui.getView().getXmlMetadataResolver();
    Collection<XmlKey> children = resolver.getVirtualAttributeKeys(ownerKey);
    String vads = null;
    List<XmlKey> vadsChildren = new ArrayList<XmlKey>();
    for (XmlKey k : children) {
      vads = resolver.getVirtualAttributeDataSource(k);
      if (vads != null && (vads.equals("##properties") ||
                           vads.equals("##propertiesAndPresence"))) {
        vadsChildren.add(k);
      }
    }
    return vadsChildren;
  }
  
  /**
   * Copies the old path before appending, so the caller's path is left unchanged; for a path [a]
   * and key b the result is [a, b].
   */
  private List<XmlKey> _getNewList(List<XmlKey> oldList, XmlKey key)
  {
    List<XmlKey> newList = new ArrayList<XmlKey>(oldList.size() + 1);
    newList.addAll(oldList);
    newList.add(key);
    return newList;
  }

}
