package oracle.bali.xml.beanmodel;

import oracle.bali.xml.metadata.XmlKey;

import org.w3c.dom.Node;

/**
 * The base of every bean interface generated from a grammar.  A bean
 * is a proxy over a DOM node.
 */
public interface XmlBaseType
{
  /**
   * Returns the DOM node the bean stands for.
   */
  public Node getDomNode();

  /**
   * Returns the XmlKey of the node the bean stands for.
   */
  public XmlKey getXmlKey();

  /**
   * Inserts a comment before the node of the bean.
   */
  public void addCommentBefore(String comment);

  /**
   * Inserts a comment after the node of the bean.
   */
  public void addCommentAfter(String comment);
}
