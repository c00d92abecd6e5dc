package oracle.bali.xml.util;

import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.XmlContext;

import org.w3c.dom.Node;

/**
 * A property editor that is told which node it edits.
 *
 * @see oracle.bali.xml.model.metadata.ContextualPropertyEditor
 */
public interface ContextualPropertyEditor
{
  /**
   * Sets the node being edited; all nulls clear it.
   *
   * @param context the context of the document
   * @param key the key of the node
   * @param node the node being edited; may be null if it does not exist
   * @param owner the owner of the node
   */
  public void setContext(
    XmlContext context,
    XmlKey     key,
    Node       node,
    Node       owner);
}
