/*
 * Keeps the fixed column table that every PropertyRow uses to size its value cache, plus index
 * constants that must match positions in that table. PropertyRow allocates one cache slot per
 * entry counted by getColumnCount and reads those slots through the index constants.
 * PropertyRowsProvider folds each creator's rows into one list through mergeSortedLists. isElement
 * decides whether an owner's parent is an element, using the grammar when no parent node exists
 * yet.
 */
package oracle.bali.xml.gui.base.inspector;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import oracle.bali.inspector.PropertyModel;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.metadata.grammar.GrammarUtils;

import org.w3c.dom.Node;

/**
 * Utility class for PropertyModel columns and indexes.
 */
public final class PropertyRowColumnUtils {

    private PropertyRowColumnUtils() {
    }

    /**
     * Returns the PropertyRow columns.
     */
    public static Object[] getColumnMapping() {
        // Each call hands back the same array instance, and its order fixes the meaning of every
        // index constant below.
        return _COLUMNS;
    }

    /**
     * Returns the PropertyRow column count. 
     */
    static int getColumnCount() {
        // PropertyRow sizes its column cache with this count, so every index constant must be
        // below it.
        return _COLUMNS.length;
    }

    /**
     * Merges two sorted lists into one sorted list.
     * @param list1 PropertyRowList to be merged.
     * @param list2 PropertyRowList to be merged.
     * @param sorter for sorting the lists.
     * @param isAppended  list2 is added at the end of list1.
     * @return a PropertyRowList containing the rows of both lists.
     */    
    static List<PropertyRow> 
        mergeSortedLists(List<PropertyRow> list1, 
                         List<PropertyRow> list2, 
                         Comparator sorter, 
                         boolean isAppended) {
        // A null list counts as empty, so if both lists are empty or null, list2 is returned as
        // is, and that may be null.
        int list1Count = list1 != null ? list1.size() : 0;
        int list2Count = list2 != null ? list2.size() : 0;        
        if (list1Count == 0) {
            return list2;
        } 
        
        if (list2Count == 0) {
            return list1;
        }
        // In append mode list1 is changed in place and no sorting happens, so rows from list2
        // follow list1 whatever the comparator says.
        if (isAppended) {
            list1.addAll(list2);
            return list1;
        }        
        int mergedCount = list1Count + list2Count;        
        List<PropertyRow> mergedList = new ArrayList<PropertyRow>(mergedCount);      
        Iterator<PropertyRow> list1Objects = list1.iterator();
        Iterator<PropertyRow> list2Objects = list2.iterator();
        // Both lists hold at least one row at this point, so these first next() calls cannot fail.
        PropertyRow currList1Object = list1Objects.next();
        PropertyRow currList2Object = list2Objects.next();
        
        // Null marks a drained list, so the merge needs rows that are not null. For example, list1
        // [A, C] and list2 [B], with A < B < C, yield A (A vs B), then B (C vs B), then C (C vs
        // drained), giving [A, B, C].
        while ((currList1Object != null) || (currList2Object != null)) {
            int result;
            if (currList1Object != null) {
                if (currList2Object != null) {
                    result = sorter.compare(currList1Object, currList2Object);
                } else {
                    result = -1;
                }
            } else {
                result = 1;
            }
            PropertyRow currValue;
            // A result of zero takes the row from list1, so when rows compare equal, list1's row
            // always comes first.
            if (result <= 0) {
                currValue = currList1Object;
                currList1Object = list1Objects.hasNext() ? list1Objects.next() : null;
            } else {
                currValue = currList2Object;
                currList2Object = list2Objects.hasNext() ? list2Objects.next() : null;
            }
            mergedList.add(currValue);
        }
        return mergedList;
    }
     
   /**
    * Determines if the target of the PropertyRowOwner is a DOM element 
    * or an attribute.
    * @param gui BaseInspectorGui
    * @param owner  PropertyRowOwner
    * @return true if this is an element
    */
   static boolean isElement(BaseInspectorGui gui, PropertyRowOwner owner) {
       XmlKey key = owner.getParentKey();
       Node node = owner.getParentNode();
       // If the parent node has not been created yet, the answer comes from the grammar. The
       // parent key is an element if the grammar resolver has an ElementDef for it.
       if (node == null) {
           // No node yet, so look up the element definition for the key
           ElementDef ed = 
               GrammarUtils.getElementDef(gui.getView().getContext().getGrammarResolver(),
                                          key);
           if (ed != null) {
               return true;
           }
           return false;
       }
       return DomUtils.isElement(node);      
   }  

    private static final Object[] _COLUMNS =
     {
        PropertyModel.COLUMN_ID,
        PropertyModel.COLUMN_DISPLAY_NAME,
        PropertyModel.COLUMN_VALUE,
        PropertyModel.COLUMN_EDITOR_FACTORY,
        PropertyModel.COLUMN_DISPLAY_VALUE,
        XmlDomPropertyModel.COLUMN_IS_SET,
        PropertyModel.COLUMN_GROUP,
        PropertyModel.COLUMN_IS_EXPERT,
        PropertyModel.COLUMN_IS_HIDDEN,
        PropertyModel.COLUMN_IS_READABLE,
        PropertyModel.COLUMN_IS_WRITABLE,
        PropertyModel.COLUMN_DESCRIPTION,
        PropertyModel.COLUMN_IS_DRILLABLE,
        PropertyModel.COLUMN_MODEL,
        PropertyModel.COLUMN_NAME,
        XmlDomPropertyModel.COLUMN_SUPPORTS_DATABINDING,
        XmlDomPropertyModel.COLUMN_IS_DATABOUND,
        XmlDomPropertyModel.COLUMN_NODE,
        XmlDomPropertyModel.COLUMN_HELP_TOPIC,
        XmlDomPropertyModel.COLUMN_IS_REQUIRED,
        PropertyModel.COLUMN_VALUE_CLASS,
        XmlDomPropertyModel.COLUMN_IS_COMMON,
        XmlDomPropertyModel.COLUMN_DISPLAY_ORDER,
        XmlDomPropertyModel.COLUMN_IS_PREFERRED,
        XmlDomPropertyModel.COLUMN_IS_FAVORITE,
        XmlDomPropertyModel.COLUMN_XMLKEY,
        XmlDomPropertyModel.COLUMN_IS_DEPRECATED,
        PropertyModel.COLUMN_VALIDATION_ISSUES,
        XmlDomPropertyModel.COLUMN_TOOLTIP,
        XmlDomPropertyModel.COLUMN_HIDDEN_IN_PROPERTIES_DIALOG,
        PropertyModel.COLUMN_ACTIONS,
        XmlDomPropertyModel.COLUMN_ENUMERATED_VALUES_INFO,
        XmlDomPropertyModel.COLUMN_DEFAULT_VALUE,
        XmlDomPropertyModel.COLUMN_IS_CUSTOMIZED_AT_TIP,
        XmlDomPropertyModel.COLUMN_NEAREST_ANCESTOR_NODE,
        XmlDomPropertyModel.COLUMN_OWNER_NODE,
        XmlDomPropertyModel.COLUMN_OWNER_KEY,
        PropertyModel.COLUMN_EDITOR_FACTORY_2,
        XmlDomPropertyModel.COLUMN_ATTRIBUTE_VALUE_ITEM_PROVIDER,
        XmlDomPropertyModel.COLUMN_KEY,
        PropertyModel.COLUMN_ICON_TOOLTIP
     };
     
    /**
     * Each constant is the position of its column in _COLUMNS. For example, VALUE_INDEX 2 selects
     * COLUMN_VALUE. A new column must be added to the array and given a constant equal to its
     * position.
     */
    static final int ID_INDEX = 0;
    protected static final int DISPLAY_NAME_INDEX = 1;
    protected static final int VALUE_INDEX = 2;
    /**
     * On dispose, PropertyRow clears the editor context stored in this slot. If the slot holds an
     * adapter, the wrapped PropertyEditor is cleared.
     */
    protected static final int EDITOR_FACTORY_INDEX = 3;
    protected static final int DISPLAY_VALUE_INDEX = 4;
    /**
     * rowValueRequiresUpdate reads this column as a Boolean, and only Boolean.TRUE counts as set.
     */
    protected static final int INDEX_IS_SET = 5;
    protected static final int GROUP_INDEX = 6;
    protected static final int EXPERT_INDEX = 7;
    protected static final int HIDDEN_INDEX = 8;
    protected static final int READABLE_INDEX = 9;
    protected static final int WRITABLE_INDEX = 10;        
    protected static final int DESCRIPTION_INDEX = 11;
    protected static final int DRILLABLE_INDEX = 12;
    /**
     * On dispose, a PropertyModel cached in this slot has its own dispose called before the cache
     * is reset.
     */
    protected static final int MODEL_INDEX = 13;
    protected static final int NAME_INDEX = 14;
    protected static final int SUPPORTS_DATABINDING = 15;
    protected static final int INDEX_ISDATABOUND = 16;
    protected static final int NODE_INDEX = 17;
    protected static final int INDEX_HELP_TOPIC = 18;
    protected static final int REQUIRED_INDEX = 19;
    protected static final int VALUE_CLASS_INDEX = 20;
    protected static final int COMMON_INDEX = 21;
    protected static final int DISPLAY_ORDER_INDEX = 22;
    protected static final int PREFERRED_INDEX = 23;
    protected static final int FAVORITE_INDEX = 24;
    protected static final int XMLKEY_INDEX = 25;
    protected static final int IS_DEPRECATED_INDEX = 26;
    /**
     * PropertyRow never serves this column from its cache and recomputes it on every read.
     */
    protected static final int VALIDATION_ISSUES_INDEX = 27;
    protected static final int TOOLTIP = 28;
    
    protected static final int HIDDEN_IN_PROPERTIES_DIALOG = 29; 
    protected static final int ACTIONS_INDEX = 30;
    protected static final int ENUMERATED_VALUES_INFO_INDEX = 31;
    protected static final int DEFAULT_VALUE_INDEX = 32; 
    
    protected static final int CUSTOMIZED_AT_TIP = 33;
    /**
     * PropertyRow answers columns 34 to 36 from its PropertyRowOwner itself, so subclasses never
     * compute them in getColumnValueImpl.
     */
    protected static final int NEAREST_ANCESTOR_NODE_INDEX = 34; 
    protected static final int OWNER_NODE_INDEX = 35; 
    protected static final int OWNER_KEY_INDEX = 36; 
    protected static final int PROPERTY_EDITOR_FACTORY2_INDEX = 37;
    protected static final int ATTRIBUTE_VALUE_ITEM_PROVIDER_INDEX = 38; 
    protected static final int KEY_INDEX = 39; 
    protected static final int ICON_TOOLTIP_INDEX = 40; 

}
