/*
 * Merges two property-row lists, each already ordered by the given comparator, into one ordered
 * list, with shortcuts when either list is empty or ordering is switched off.
 */
package oracle.bali.xml.gui.base.inspector;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class PropertyRowUtils
{
  private PropertyRowUtils()
  {
  }

  /**
   * When one list is null or empty, the other list object itself is returned, so the result is
   * null if both are null. With unsorted set, list2 is appended to list1 in place and list1 is
   * returned, so the caller's own list changes.
   */
  static List<PropertyRow> mergeSortedLists(List<PropertyRow> list1, List<PropertyRow> list2,
                                            Comparator sorter, boolean unsorted)
  {
    int list1Count = list1 != null ? list1.size() : 0;
    int list2Count = list2 != null ? list2.size() : 0;

    if (list1Count == 0)
    {
      return list2;
    }

    if (list2Count == 0)
    {
      return list1;
    }

    if (unsorted)
    {
      list1.addAll(list2);
      return list1;
    }

    int mergedCount = list1Count + list2Count;
    List<PropertyRow> mergedList = new ArrayList<PropertyRow>(mergedCount);

    Iterator<PropertyRow> list1Objects = list1.iterator();
    Iterator<PropertyRow> list2Objects = list2.iterator();

    PropertyRow currList1Object = list1Objects.next();
    PropertyRow currList2Object = list2Objects.next();

    while (currList1Object != null || currList2Object != null)
    {
      int result;
      if (currList1Object != null)
      {
        if (currList2Object != null)
        {
          result = sorter.compare(currList1Object, currList2Object);
        }
        else
        {
          result = -1;
        }
      }
      else
      {
        result = 1;
      }
      PropertyRow currValue;
      // Ties (result 0) take the list1 row, so equal rows keep list1 before list2. A null current
      // row marks that side as used up. Example: [a, c] and [b] give a, b, c.
      if (result <= 0)
      {
        currValue = currList1Object;
        if (list1Objects.hasNext())
        {
          currList1Object = list1Objects.next();
        }
        else
        {
          currList1Object = null;
        }
      }
      else
      {
        currValue = currList2Object;
        if (list2Objects.hasNext())
        {
          currList2Object = list2Objects.next();
        }
        else
        {
          currList2Object = null;
        }
      }
      mergedList.add(currValue);
    }

    return mergedList;
  }
}
