package oracle.bali.xml.gui.base.explorer;

import java.util.AbstractList;

import javax.swing.tree.TreePath;

/**
 * Class that provides a List view of a TreePath, without its first entry.
 */
class TreePathList extends AbstractList
{
  /**
   * Constructor.  Wraps the path elements in a java list.
   *
   * @param path the tree path being wrapped as a list
   */
  public TreePathList(final TreePath path)
  {
    if (path == null)
    {
      throw new IllegalArgumentException("TreePath can not be null");
    }
    _path = path;
  }

  public Object get(final int index)
  {
    try
    {
      // Skip the first path entry (usually "<root>") and start with entry 1.
      return _path.getPathComponent(index + 1);
    }
    catch (IllegalArgumentException exc)
    {
      // TreePath signals a bad index with IllegalArgumentException; it is converted to the
      // exception the List contract requires, keeping the cause.
      throw (IndexOutOfBoundsException)
        (new IndexOutOfBoundsException()).initCause(exc);
    }
  }

  public int size()
  {
    // Clamped so an empty path cannot report a negative size.
    return Math.max(0, _path.getPathCount() - 1);
  }
  
  private final TreePath _path;
}
