package oracle.bali.xml.util;

import java.util.List;

import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.XmlContext;

import org.w3c.dom.Node;

/**
 * Handles databinding of attribute and simple element values: whether a
 * value is bound to data through an expression, and turning such
 * expressions into their parts and back.  Metadata may supply one per key
 * or namespace.
 */
public interface DatabindingHandler
{
  /**
   * Turns databinding of the node on or off.
   *
   * @param context the context of the document
   * @param key the key of the node
   * @param node the attribute or element; may be null if it does not exist
   * @param owner the owner of the node
   * @param enable true to bind the value, false to unbind it
   */
  public void setDatabound(
    XmlContext context,
    XmlKey     key,
    Node       node,
    Node       owner,
    boolean    enable);

  /**
   * Returns true if the value is a databinding expression.
   *
   * @param context the context of the document
   * @param key the key of the node
   * @param node the attribute or element; may be null
   * @param owner the owner of the node
   * @param value the value to test
   */
  public boolean isDatabound(
    XmlContext context,
    XmlKey     key,
    Node       node,
    Node       owner,
    Object     value);

  /**
   * Builds the expression that binds to the given path.
   *
   * @param context the context of the document
   * @param key the key of the node
   * @param node the attribute or element; may be null
   * @param owner the owner of the node
   * @param list the parts of the path, in order
   * @return the expression
   * @see #parseExpression
   */
  public String getDataboundExpression(
    XmlContext context,
    XmlKey     key,
    Node       node,
    Node       owner,
    List       list);

  /**
   * Splits an expression into the parts of the path it binds to.
   *
   * @param context the context of the document
   * @param key the key of the node
   * @param node the attribute or element; may be null
   * @param owner the owner of the node
   * @param value the expression
   * @return the parts of the path, in order
   * @see #getDataboundExpression
   */
  public List parseExpression(
    XmlContext context,
    XmlKey     key,
    Node       node,
    Node       owner,
    Object     value);
}
