package oracle.bali.xml.util;

import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.XmlContext;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;

/**
 * Sets the value of an attribute in place of the default handling, e.g.
 * to update related attributes as well.  Metadata may supply one per
 * attribute key.
 */
public interface AttributeSetter
{
  /**
   * Sets the attribute's value.
   *
   * @param context the context of the document
   * @param key the key of the attribute
   * @param attribute the attribute, or null if it does not exist yet
   * @param owner the element that owns (or will own) the attribute
   * @param value the new value; null to reset the attribute to its default,
   *   usually by removing it
   * @return true if the document was changed
   */
  public boolean setAttribute(
    XmlContext context,
    XmlKey     key,
    Attr       attribute,
    Node       owner,
    String     value);
}
