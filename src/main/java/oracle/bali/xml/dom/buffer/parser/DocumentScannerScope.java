package oracle.bali.xml.dom.buffer.parser;

/**
 *  A DocumentScannerScope encapsulates all scope-variant info tied to an
 *  a single element's start and end events.
 */
public class DocumentScannerScope
{
  /**
   * Retrieves the namespace scope as an integer counter.
   *
   * @return The scope as an integer.
   */
  public int getNamespaceScope()
  {
    return _namespaceScope;
  }


  public ResolvedName getElementName()
  {
    return _elementName;
  }


  public void setElementName(ResolvedName elementName)
  {
    _elementName = elementName;
  }


  /**
   * The scope counter is fixed at construction. Only the element name can be set afterwards.
   */
  public DocumentScannerScope(int namespaceScope)
  {
    _namespaceScope = namespaceScope;
  }



  /**
   * This stays null until setElementName is called.
   */
  private ResolvedName _elementName = null;

  private int _namespaceScope = -1;
}
