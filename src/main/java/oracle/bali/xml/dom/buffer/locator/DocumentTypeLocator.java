package oracle.bali.xml.dom.buffer.locator;

import oracle.javatools.buffer.LineMap;

/**
 * Helper class to navigate an document type.
 */
public class DocumentTypeLocator
  extends Locator
{
  /**
   * Creates a copy of the locator and its children, if any.
   * Each of the child locators are themselves copied.
   * Returns non-null value.
   */
  public Locator getCopy()
  {
    // The optional public and system id locators are copied only when present and otherwise stay
    // null in the copy.
    DocumentTypeLocator ret = new DocumentTypeLocator(getLineMap(),
                                               (SimpleLocator)
                                               getCopy(_documentTypeLocator));

    if (_publicIdLocator != null)
      ret.setPublicIdLocator((SimpleLocator) _publicIdLocator.getCopy());

    if (_systemIdLocator != null)
      ret.setSystemIdLocator((SimpleLocator) _systemIdLocator.getCopy());

    return ret;
  }

  /**
   * Causes or releases attachment to the locator manager.
   * This and interior locators are attached or detached.
   * @param manager non-null locator manager
   * @param attach true if the locators are to be attached and
   * false if they are to be detached
   */
  public void attach(LocatorManager manager,
                     boolean attach)
  {
    // The null-tolerant helper skips absent id locators; the order of attaching has no effect on
    // the result here.
    Locator.attach(manager, attach, _documentTypeLocator);
    Locator.attach(manager, attach, _systemIdLocator);
    Locator.attach(manager, attach, _publicIdLocator);
  }

  /**
   * Returns the start offset of this locator.
   * Returns non-negative value.
   */
  public int getStartOffset()
  {
    // Start and end come only from the document type locator, not from the id locators.
    return _documentTypeLocator.getStartOffset();
  }

  /**
   * Returns the end offset of this locator.
   * Returns non-negative value.
   */
  public int getEndOffset()
  {
    return _documentTypeLocator.getEndOffset();
  }

  /**
   * Returns the system id locator, or null.
   */
  public SimpleLocator getSystemIdLocator()
  {
    return _systemIdLocator;
  }

  /**
   * Sets the system id locator.
   * @param systemIdLocator system id locator or null
   */
  public void setSystemIdLocator(SimpleLocator systemIdLocator)
  {
    _systemIdLocator = systemIdLocator;
  }

  /**
   * Returns the public id locator, or null.
   */
  public SimpleLocator getPublicIdLocator()
  {
    return _publicIdLocator;
  }

  /**
   * Sets the public id locator.
   * @param publicIdLocator public id locator or null
   */
  public void setPublicIdLocator(SimpleLocator publicIdLocator)
  {
    _publicIdLocator = publicIdLocator;
  }

  public String toString()
  {
    StringBuffer buf = new StringBuffer("documentTypeLocator[");

    buf.append("document type: " + _documentTypeLocator);

    if (_publicIdLocator != null)
      buf.append(", publicId: "+_publicIdLocator);
    
    if (_systemIdLocator != null)    
      buf.append(", systemId: "+_systemIdLocator);
      
    buf.append("]");
    
    return buf.toString();
  }

  /**
   * Creates a new locator.
   * @param lineMap line map upon which the locator is defined
   * @param documentTypeLocator non-null document type locator
   */
  protected DocumentTypeLocator(LineMap lineMap,
                                SimpleLocator documentTypeLocator)
  {
    super(lineMap);
    _documentTypeLocator = documentTypeLocator;
  }


  private SimpleLocator _documentTypeLocator  = null;
  private SimpleLocator _systemIdLocator      = null;
  private SimpleLocator _publicIdLocator      = null;
}
