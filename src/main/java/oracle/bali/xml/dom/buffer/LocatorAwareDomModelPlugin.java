package oracle.bali.xml.dom.buffer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import oracle.bali.xml.dom.buffer.locator.AttributeLocator;
import oracle.bali.xml.dom.buffer.locator.ElementLocator;
import oracle.bali.xml.dom.buffer.locator.Locator;
import oracle.bali.xml.dom.buffer.locator.SimpleLocator;
import oracle.bali.xml.dom.buffer.locator.TextLocator;
import oracle.bali.xml.dom.impl.DomModelPlugin;
import oracle.bali.xml.dom.impl.DomModelPluginContext;
import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.position.DomPositionFactory;
import oracle.bali.xml.dom.util.DomUtils;

import org.w3c.dom.Attr;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Adds some support for Locators to DomModelPlugin.
 */
public abstract class LocatorAwareDomModelPlugin
  extends DomModelPlugin
{
  protected LocatorAwareDomModelPlugin(
    final DomModelPluginContext context)
  {
    super(context);
  }

  /**
   * Returns the buffer DOM model plugin-specific locator for a specified node.
   * @param node the node
   * @return the plugin-specific locator or null if no locator is available
   */
  public Locator getLocator(
    final Node node)
  {
    // The public accessors check the lock. The internal helpers call _getLocatorDirectly without
    // checking it.
    getContext().verifyLock();
    return _getLocatorDirectly(node);
  }

  public Locator getDocumentTypeLocator()
  {
    getContext().verifyLock();
    return (Locator)getLocatorMap().get(
      BufferDomDocumentParser.DOCUMENT_TYPE_LOCATOR_KEY);
  }

  protected abstract HashMap getLocatorMap();

  protected abstract int getDocumentLength();

  /********************************* Overrides of DomModelPlugin methods */
  @Override
  protected void getTextOffsets(
    final Node node,
    final int[] results)
  {
    // A document always spans from 0 to the document length, whether or not it has a locator.
    if (DomUtils.isDocument(node))
    {
      results[0] = 0;
      results[1] = getDocumentLength();
    }
    else
    {
      final Locator loc = _getLocatorDirectly(node);
      if (loc == null)
        super.getTextOffsets(node, results);
      else
      {
        results[0] = loc.getStartOffset();
        results[1] = loc.getEndOffset();
      }
    }
  }

  @Override
  protected int getTextOffset(
    final DomPosition pos)
  {
    final Node node = pos.getTargetNode();
    final int relPos = pos.getRelativePosition();
    final Locator loc = _getLocatorDirectly(node);
    // Relative position 1 maps to the start offset and 2 to the end offset. 0 is resolved below.
    // Any other value, or a node without a locator, gives -1.
    if (loc != null)
      switch (relPos)
      {
      case 1:
        return loc.getStartOffset();

      case 2:
        return loc.getEndOffset();

      case 0:
        if (pos.hasTextOffset())
          return _getSubNodeTextOffset(pos, loc);
        else if (DomUtils.isElement(node))
        {
          // Only the last child is consulted. If it has no locator, the start of the end tag is
          // used, and if there is no end tag, the element's end offset is used.
          Node lastChild = node.getLastChild();
          if (lastChild != null)
          {
            Locator lastChildLoc = _getLocatorDirectly(lastChild);
            if (lastChildLoc != null)
            {
              return lastChildLoc.getEndOffset();
            }
          }
          ElementLocator eLoc = (ElementLocator)loc;
          Locator endTagLoc = eLoc.getEndTagLocator();
          if (endTagLoc != null)
            return endTagLoc.getStartOffset();
          else
            return loc.getEndOffset();
        }
        else
          return loc.getEndOffset();
      }
    return -1;
  }

  @Override
  protected Node getNodeAtOffset(
    final int offset)
  {
    return _getNodeAtOffsetHelper(getContext().getDocument(), offset);
  }

  @Override
  protected DomPosition getDomPosition(
    final int caretPosition,
    final boolean considerAttrs)
  {
    DomPosition domPos = null;
    Node containingNode = _getNodeContainingCaretPosition(
      getContext().getDocument(), caretPosition);
    
    // Fall back to the document when no node contains the caret position
    if (containingNode == null)
      containingNode = getContext().getDocument();
    
    if (containingNode != null)
    {
      if (containingNode.getNodeType() == Node.ELEMENT_NODE)
      {
        final ElementLocator elementLocator = (ElementLocator)_getLocatorDirectly(
          containingNode);
        if (elementLocator != null)
        {
          final Locator startLocator = elementLocator.getStartTagLocator();
          // The caret is inside the start tag but not at its first character.
          if (startLocator != null
            && startLocator.containsNotAtStart(caretPosition))
          {
            if (considerAttrs)
            {
              final NamedNodeMap attrs = containingNode.getAttributes();
              if (attrs != null)
              {
                final int numAttrs = attrs.getLength();
                for (int i = 0; i < numAttrs; i++)
                {
                  final Attr attr = (Attr) attrs.item(i);
                  final AttributeLocator attrLocator = (AttributeLocator)
                    _getLocatorDirectly(attr);
                  if (attrLocator != null)
                  {
                    final TextLocator valueLocator =
                      attrLocator.getValueLocator();
                    if (valueLocator != null
                      && valueLocator.containsNotAtStart(caretPosition))
                    {
                      // The position lands at the caret's spot inside the attribute value;
                      // the value locator starts at the opening quote, if there is one.
                      int domContentPosition = _convertToDomContentPosition(
                        valueLocator, caretPosition);
                      if (attrLocator.isStartQuotePresent())
                        domContentPosition--;
                      domPos = DomPositionFactory.createAttributePosition(
                        attr, domContentPosition);
                      break;
                    }
                  }
                }
              }
            }
            if (domPos == null)
              domPos = DomPositionFactory.inside(containingNode);
          }
        }
      }

      if (domPos == null)
      {
        final Node firstChild = containingNode.getFirstChild();
        if (firstChild != null)
        {
          // Look for the caret position between two children
          Node current = firstChild;
          Node nodeBeforeCaret = null;
          // The loop walks the children, skipping any without a locator. It stops at the first
          // child that ends after the caret, or when it runs past the last child. The result is
          // after the last child ending at or before the caret. If there is no such child, the
          // result is before the first child.
          while (true)
          {
            if (current != null)
            {
              final Locator childLocator = _getLocatorDirectly(current);
              if (childLocator == null)
              {
                // Ignore the node
                current = current.getNextSibling();
                continue;
              }

              if (caretPosition >= childLocator.getEndOffset())
              {
                nodeBeforeCaret = current;
                current = current.getNextSibling();
                continue;
              }
            }

            if (nodeBeforeCaret != null)
              domPos = DomPositionFactory.after(nodeBeforeCaret);

            else // nodeBeforeCaret == null
              domPos = DomPositionFactory.before(firstChild);

            break;
          }
        }

        else if (DomUtils.isText(containingNode))
        {
          final TextLocator loc = (TextLocator)
            _getLocatorDirectly(containingNode);
          if (loc != null)
          {
            final int contentPos = _convertToDomContentPosition(loc,
              caretPosition);
            return DomPositionFactory.createTextPosition((Text)containingNode,
              contentPos);
          }
        }
        else if ((DomUtils.isNodeType(containingNode, Node.COMMENT_NODE)) || (DomUtils.isNodeType(containingNode, Node.CDATA_SECTION_NODE)))
        {
          final SimpleLocator loc = (SimpleLocator)_getLocatorDirectly(containingNode);
          if (loc != null)
          {
            // The caret is mapped into the node value by subtracting the locator start and a fixed
            // prefix length, which is 4 for comments and 9 for CDATA. For example, start 10 and
            // caret 16 in a comment give 2. The result is clamped to the range 0 through the value
            // length.
            int offset = 4; 
            if (DomUtils.isNodeType(containingNode, Node.CDATA_SECTION_NODE))
            {
              offset = 9; 
            }
            int pos = (caretPosition  - loc.getStartOffset()) - offset;
            int length = containingNode.getNodeValue().length();
            
            if (pos < 0)
              pos = 0;
            else if (pos >= length)
              pos = length;
            
            return DomPositionFactory.createTextPosition((CharacterData)containingNode,pos);
          }
        }
        if (domPos == null)
          domPos = DomPositionFactory.createInsideOrAfterPosition(containingNode);
      }
    }

    return domPos;
  }

  protected Locator _getLocatorDirectly(
    final Node node)
  {
    // The map is consulted before the null check. A null node throws only when the map has no
    // entry for null.
    Locator ret = (Locator)getLocatorMap().get(node);
    if (ret != null)
      return ret;

    if (node == null)
      throw new IllegalArgumentException("null node");

    // Return the doctype locator as a fallback
    if (node.getNodeType() == Node.DOCUMENT_TYPE_NODE &&
        node.getOwnerDocument() == getContext().getDocument())
      return getDocumentTypeLocator();

    return null;
  }

  /**
   * Walks the content locators in order. It adds the full DOM length of each locator that ends at
   * or before the caret, and a clamped partial length for the locator containing the caret.
   * Example: locators at 5 to 10 (DOM length 5) and 10 to 15 (DOM length 1), with the caret at 12,
   * give 5 plus min(2, 1), which is 6.
   */
  private int _convertToDomContentPosition(
    final TextLocator textLocator,
    final int textBufferCaretPosition)
  {
    int domContentPosition = 0;
    final List contentLocators = textLocator.getContentLocators();
    Iterator iter = contentLocators.iterator();
    while (iter.hasNext())
    {
      final SimpleLocator loc = (SimpleLocator)iter.next();
      final int startOffset = loc.getStartOffset();
      if (textBufferCaretPosition <= startOffset)
        break;

      // If we get here, we know that the caret position is right of the
      // start offset for the current locator loc.
      final int domLength = loc.getDomLength();
      if (textBufferCaretPosition >= loc.getEndOffset())
      {
        // Caret position is beyond the end of this locator loc, so
        // we skip by the entire dom length of the locator
        domContentPosition += domLength;
        continue;
      }

      // If we get here, we know that the locator loc contains the caret
      // offset, so we can calculate the dom target position approximately
      // from the difference of the caret offset to the start offset.

      // We calculate an approximation of the positions inside only to
      // make sure that we never go off the end of the length of the DOM
      // content that the locator loc represents.
      //
      // For example, in the case of a break element "<br/>", the number
      // of characters in the buffer is 5, but in the DOM, it only represents
      // a single position in the content.
      int approxPosInside = textBufferCaretPosition - startOffset;
      if (domLength < approxPosInside)
        approxPosInside = domLength;
      domContentPosition += approxPosInside;
      break;
    }
    return domContentPosition;
  }

  private int _getSubNodeTextOffset(
    DomPosition pos,
    Locator loc)
  {
    Node node = pos.getTargetNode();
    int offset = pos.getTextOffset();

    if (pos.hasAttributeQName())
    {
      Attr attr = DomUtils.getAttribute((Element)node, pos.getAttributeQName());
      if ((attr == null)
        || isUnspecifiedAttribute(attr))
      {
        // Attribute does not exist or the attribute does exist
        // but does not have a location, so return -1
        return -1;
      }
      node = attr;
      loc = _getLocatorDirectly(attr);
    }

    // If the offset is negative, or if it's beyond the end of the dom
    // content of interest, we return -1.
    if (offset < 0 || offset > node.getNodeValue().length())
      return -1;

    switch (node.getNodeType())
    {
    case Node.ATTRIBUTE_NODE:
      final AttributeLocator al = (AttributeLocator)loc;
      final TextLocator valueLoc = al.getValueLocator();
      if (valueLoc == null)
        return -1;
      int ret = valueLoc.getContentTextOffset(offset);
      if (ret != -1)
      {
        // If start quote is present, we add one so that it's after the
        // quote character.  Otherwise, we'll be positioning the caret
        // before the open quote.
        if (al.isStartQuotePresent())
          ret++;
      }
      return ret;

    case Node.TEXT_NODE:
      return ((TextLocator)loc).getContentTextOffset(offset);

    case Node.CDATA_SECTION_NODE:
      // Example: a locator starting at 20 with content offset 3 gives 20 + 9 + 3 = 32.
      return loc.getStartOffset() + 9 + offset;

    case Node.COMMENT_NODE:
      return loc.getStartOffset() + 4 + offset;

    default:
      throw new IllegalArgumentException("no subnode location for " + pos);
    }
  }

  /**
   * Finds the deepest Node in the DOM tree whose text range contains the given offset.
   * @param currentNode The Node from which to start searching the subtree for a Node containing
   * the given offset.
   * @param offset The offset for which a Node a search is being performed.
   * @return The Node, if any, whose coverage of the text buffer contains the given offset. If there
   * is no node that was covering the given offset, this method will return null.
   */
  private Node _getNodeAtOffsetHelper(Node currentNode, final int offset)
  {
    // A flag indicating that the locator of the startNode contains the given offset.
    boolean locatorContainsCurrentNode = false;
    if (currentNode != null)
    {
      // A node with no locator, such as the document, is still searched through. A located node
      // that does not contain the offset prunes its whole subtree.
      Locator currentLocator = _getLocatorDirectly(currentNode);
      if (currentLocator != null)
      {
        // If we have a locator, let's check if we know if it's bounded by the
        // given offset.
        if ( currentLocator.contains( offset ) )
        {
          locatorContainsCurrentNode = true;
        }
        else
        {
          return null;
        }
      }

      // Children are tried before the node itself, so the deepest match wins.
      if (currentNode.getNodeType() == Node.ELEMENT_NODE || currentNode.getNodeType() == Node.DOCUMENT_NODE)
      {
        Node child = currentNode.getFirstChild();
        Node nodeAtOffset = null;
        while (child != null)
        {
          nodeAtOffset = _getNodeAtOffsetHelper(child, offset);
          if (nodeAtOffset != null)
          {
            return nodeAtOffset;
          }
          child = child.getNextSibling();
        }
      }

      if ( locatorContainsCurrentNode )
      {
        return currentNode;
      }
    }
    return null;
  }

  /**
   * Pretty much the same as getNodeAtOffset except we are using carret position for comparison
   * and in return we get for sure a Node that contains the caret position.
   * @param currentNode The Node from which to start searching the subtree for a Node containing
   * the given offset.
   * @param caretPosition The caretPosition for which a containing Node a search should be performed.
   * @return The Node, if any, whose coverage of the text buffer contains the given offset. If there
   * is no node that was covering the given offset, this method will return null.
   */
  private Node _getNodeContainingCaretPosition(Node currentNode, final int caretPosition)
  {
    // A flag indicating that the locator of the startNode contains the given offset.
    boolean nodeContainsCaretPosition = false;
    if (currentNode != null)
    {
      // Containment here is strictly interior: start < caret < end. A caret exactly at a boundary
      // belongs to neither neighbour, and the parent is used instead.
      Locator currentLocator = _getLocatorDirectly(currentNode);
      if (currentLocator != null)
      {
        // If we have a Locator and
        // the caret position is currently BEFORE current Node we skip the searching
        if ( caretPosition <= currentLocator.getStartOffset() )
        {
          return null;
        } 
        // The caret position is currently AFTER current Node we skip the searching
        if ( caretPosition >= currentLocator.getEndOffset() )
        {
          return null;
        }
          
        nodeContainsCaretPosition = true;
      }

      if (currentNode.getNodeType() == Node.ELEMENT_NODE || currentNode.getNodeType() == Node.DOCUMENT_NODE)
      {
        Node child = currentNode.getFirstChild();
        Node containingNode = null;
        while (child != null)
        {
          containingNode = _getNodeContainingCaretPosition(child, caretPosition);
          if (containingNode != null)
          {
            return containingNode;
          }
          child = child.getNextSibling();
        }
      }

      if ( nodeContainsCaretPosition )
      {
        return currentNode;
      }
    }
    return null;
  }

}
