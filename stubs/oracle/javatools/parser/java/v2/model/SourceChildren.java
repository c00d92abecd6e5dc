package oracle.javatools.parser.java.v2.model;

import java.util.ArrayList;

/**
 * A live list of the children of one kind of a source element: adding an
 * element attaches it to the owner, and an element is in the list once
 * (adding it again moves it to the end).  Stand-in for outside code, part of
 * the plain-text source model.
 */
public final class SourceChildren<E extends SourceElement>
  extends ArrayList<E>
{
  /**
   * @param owner the element the children are attached to
   */
  public SourceChildren(SourceElement owner)
  {
    _owner = owner;
  }

  @Override
  public boolean add(E element)
  {
    remove(element);
    _owner.adopt(element);
    return super.add(element);
  }

  @Override
  public void add(int index, E element)
  {
    remove(element);
    _owner.adopt(element);
    super.add(index, element);
  }

  private final SourceElement _owner;
}
