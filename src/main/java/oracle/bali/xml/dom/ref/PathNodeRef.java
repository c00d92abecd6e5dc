package oracle.bali.xml.dom.ref;

/**
 * A NonAttrNodeRef holding its path.
 */
final class PathNodeRef extends NonAttrNodeRef
{
  PathNodeRef(int[] nodePath)
  {
    // The array is kept as given. Only the getter copies it.
    _path = nodePath;
  }

  /**
   * @return a copy of the path
   */
  public int[] getNodePath()
  {
    return _path.clone();
  }

  private final int[] _path;
}
