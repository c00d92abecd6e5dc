package oracle.bali.xml.util;

import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.XmlContext;

import org.w3c.dom.Element;

/**
 * Customizes an element, e.g. through a dialog that edits its content.
 * Metadata may supply one per key.
 */
public interface NodeCustomizer
{
  /**
   * Returns true if this customizer can customize the element.
   *
   * @param context the context of the document
   * @param element the element
   * @param key the key of the element
   */
  public boolean isNodeCustomizable(
    XmlContext context,
    Element    element,
    XmlKey     key);

  /**
   * Customizes the element; called inside a transaction.
   *
   * @param context the context of the document
   * @param element the element
   * @param key the key of the element
   * @return false if the customization was cancelled
   */
  public boolean customizeNode(
    XmlContext context,
    Element    element,
    XmlKey     key);
}
