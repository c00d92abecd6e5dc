package oracle.bali.xml.dom.whitespace;

import oracle.bali.xml.dom.traversal.DocumentTreeTraversal;
import oracle.bali.xml.dom.traversal.TreeTraversal;
import oracle.bali.xml.dom.util.DomUtils;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Decides how the whitespace in the content of elements and in attribute
 * values is treated.
 * <p>
 * For element content the <code>xml:space</code> attribute is honoured
 * first: the nearest one on the element or its ancestors gives the
 * specified mode, <code>"preserve"</code> being
 * {@link WhitespaceMode#MODE_PRESERVE} and <code>"default"</code> (or no
 * attribute at all) no specified mode.  Subclasses then decide, in
 * {@link #getElementContentWhitespaceModeImpl}, with the specified mode in
 * hand.
 */
public abstract class WhitespaceHandler
{
  /**
   * @return the handler used when none is given: collapse, unless
   *         <code>xml:space</code> says otherwise
   */
  public static WhitespaceHandler getDefaultWhitespaceHandler()
  {
    // The default is collapse, but an xml:space="preserve" still overrides it.
    return SimpleCollapseWhitespaceHandler.getSimpleCollapseWhitespaceHandler();
  }

  /**
   * Returns the whitespace mode for the content of the element.
   * @param traversal the traversal giving the element's ancestors, or null
   *   for the plain DOM
   */
  public final WhitespaceMode getElementContentWhitespaceMode(TreeTraversal traversal,
                                                               Element element)
  {
    // Null means the plain DOM, so subclasses always receive a non-null traversal.
    if (traversal == null)
      traversal = DocumentTreeTraversal.INSTANCE;

    return getElementContentWhitespaceModeImpl(traversal, element,
                                               _getSpecifiedMode(traversal, element));
  }

  /**
   * Returns the whitespace mode for the value of the attribute of the
   * element.
   * @param traversal the traversal, or null for the plain DOM
   */
  public WhitespaceMode getAttributeContentWhitespaceMode(TreeTraversal traversal,
                                                          Element owningElement,
                                                          Attr attr)
  {
    // Reduced to the namespace and local name, so a subclass needs to override only the named
    // form.
    return getAttributeContentWhitespaceMode(traversal, owningElement,
                                             attr.getNamespaceURI(),
                                             DomUtils.getLocalName(attr));
  }

  /**
   * Returns the whitespace mode for the value of the named attribute of the
   * element: {@link WhitespaceMode#MODE_PRESERVE} unless overridden.
   * @param traversal the traversal, or null for the plain DOM
   */
  public WhitespaceMode getAttributeContentWhitespaceMode(TreeTraversal traversal,
                                                          Element owningElement,
                                                          String attrNamespace,
                                                          String attrLocalName)
  {
    // Attribute values keep their whitespace unless a subclass overrides this method.
    return WhitespaceMode.MODE_PRESERVE;
  }

  /**
   * Called before a run of many questions (a parse, a text sync) during
   * which the document does not change, so that answers may be cached.
   * Does nothing unless overridden.
   */
  public void beginCacheablePeriod()
  {
  }

  /**
   * Called after such a run.  Does nothing unless overridden.
   */
  public void endCacheablePeriod()
  {
  }

  /**
   * Decides the whitespace mode for the content of the element.
   * @param traversal the traversal giving the element's ancestors, never
   *   null
   * @param specifiedMode the mode <code>xml:space</code> asks for, or null
   */
  protected abstract WhitespaceMode getElementContentWhitespaceModeImpl(TreeTraversal traversal,
                                                                         Element element,
                                                                         WhitespaceMode specifiedMode);

  /**
   * @return the mode of the nearest xml:space attribute, or null
   */
  private static WhitespaceMode _getSpecifiedMode(TreeTraversal traversal, Element element)
  {
    // Climbs through the traversal's parents and stops at the first non-element, such as the
    // document. The nearest xml:space decides, so "default" on a child under "preserve" gives
    // null.
    for (Node walk = element; DomUtils.isElement(walk); walk = traversal.getParentNode(walk))
    {
      // First looked up in the XML namespace, then by the literal name "xml:space" with no
      // namespace, for attributes created without one.
      Attr space = DomUtils.getAttributeNode((Element)walk, _XML_NAMESPACE, "space");
      if (space == null)
        space = DomUtils.getAttributeNode((Element)walk, null, "xml:space");

      if (space != null)
        return "preserve".equals(space.getValue().trim()) ? WhitespaceMode.MODE_PRESERVE : null;
    }

    return null;
  }

  private static final String _XML_NAMESPACE = "http://www.w3.org/XML/1998/namespace";
}
