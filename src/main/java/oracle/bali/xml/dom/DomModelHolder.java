package oracle.bali.xml.dom;

/**
 * Something tied to a DomModel, such as an undoable edit of it.
 */
public interface DomModelHolder
{
  /**
   * @return the DomModel
   */
  public DomModel getDomModel();
}
