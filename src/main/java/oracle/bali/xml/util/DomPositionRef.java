package oracle.bali.xml.util;

import oracle.bali.xml.dom.position.DomPosition;

import org.w3c.dom.Document;

/**
 * A reference to a DomPosition that can be resolved in another version of
 * the document, e.g. after the document was reparsed.
 *
 * @see DomPositionRefFactory
 */
public interface DomPositionRef
{
  /**
   * Returns the position in the given document that corresponds to the
   * referenced one, or null if there is none.
   */
  public DomPosition getCorrespondingPosition(Document document);
}
