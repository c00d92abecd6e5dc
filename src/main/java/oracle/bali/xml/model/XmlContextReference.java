package oracle.bali.xml.model;

/**
 * A simple holder for an XmlContext, set at construction.
 */
public class XmlContextReference
{
  /**
   * With this constructor, getXmlContext returns null.
   */
  public XmlContextReference()
  {
  }

  public XmlContextReference(XmlContext ref)
  {
    _context = ref;
  }

  public XmlContext getXmlContext()
  {
    return _context;
  }

  private XmlContext _context = null;
}
