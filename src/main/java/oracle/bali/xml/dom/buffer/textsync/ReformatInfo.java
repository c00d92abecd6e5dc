/*
 * Holds four insertion-ordered sets for ReformatInfoTracker to fill. The fields are final, but the
 * sets themselves stay mutable.
 */
package oracle.bali.xml.dom.buffer.textsync;

import java.util.LinkedHashSet;
import java.util.Set;

class ReformatInfo
{
  public final Set addedAttrs;
  public final Set insertedTextNodes;
  public final Set changedTextNodes;
  public final Set elementsToWrapStartTag;

  public ReformatInfo()
  {
    addedAttrs = new LinkedHashSet(7);
    insertedTextNodes = new LinkedHashSet(7);
    changedTextNodes = new LinkedHashSet(7);
    elementsToWrapStartTag = new LinkedHashSet(7);
  }
}
