/*
 * Presents a copy of an array as a Swing ListModel whose contents never change after construction,
 * so listener registration is accepted and ignored.
 */
package oracle.bali.xml.insight;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

public class ReadOnlyListModel<T> implements ListModel
{
  public ReadOnlyListModel(T[] dataList)
  {
    // Cloning keeps later writes to the caller's array out of the model.
    _dataList = dataList.clone();

  }

  public int getSize()
  {
    return _dataList.length;
  }

  public T getElementAt(int index)
  {
    return _dataList[index];
  }

  public T[] getDataList()
  {
    return _dataList;
  }

  public void addListDataListener(ListDataListener l)
  { }

  public void removeListDataListener(ListDataListener l)
  { }

  private T[] _dataList;
}
