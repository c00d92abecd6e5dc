/*
 * Keeps a text buffer and its locators in step with DOM edits. Each DomChangeHandler callback
 * finds the affected node through the shared TextSyncContext and works out the markup to insert,
 * remove or replace at a buffer offset. It tells the context about whitespace that is shifted in
 * or out, maps nodes to new locators, and calls the plugin's
 * nodeSubtreeRemoved/nodeSubtreeInserted. Every path either throws or ends by recording one buffer
 * change: an insert, removal, replace or no-op. Inserted subtrees are written into the shared
 * _insertBuffer, while _curInsertOffset tracks the buffer offset of the next appended character.
 * That offset must be set before _insertHelper or _createTextAndLocatorForSubtree runs.
 */
package oracle.bali.xml.dom.buffer;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.SortedSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.dom.buffer.locator.AttributeLocator;
import oracle.bali.xml.dom.buffer.locator.ElementLocator;
import oracle.bali.xml.dom.buffer.locator.EntityRefLocator;
import oracle.bali.xml.dom.buffer.locator.Locator;
import oracle.bali.xml.dom.buffer.locator.SimpleLocator;
import oracle.bali.xml.dom.buffer.locator.TextLocator;
import oracle.bali.xml.dom.buffer.textsync.TextSyncUtils;
import oracle.bali.xml.dom.changes.AbstractAttrChange;
import oracle.bali.xml.dom.changes.AttrAddedChange;
import oracle.bali.xml.dom.changes.AttrRemovedChange;
import oracle.bali.xml.dom.changes.AttrValueChange;
import oracle.bali.xml.dom.changes.DomChangeHandler;
import oracle.bali.xml.dom.changes.NodeInsertedChange;
import oracle.bali.xml.dom.changes.NodeRemovedChange;
import oracle.bali.xml.dom.changes.NodeValueChange;
import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.position.DomPositionFactory;
import oracle.bali.xml.dom.ref.NodeRef;
import oracle.bali.xml.dom.ref.NodeRefFactory;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.dom.whitespace.WhitespaceMode;
import oracle.bali.xml.share.string.StringChange;
import oracle.javatools.logging.LogUtils;

import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/**
 * Updates the text buffer and its locators to reflect DOM changes.
 */
class SyncToTextDomChangeHandler implements DomChangeHandler {

  /**
   * All buffer edits, locator lookups, configuration and options come through this context, which
   * every handler method shares.
   */
  public SyncToTextDomChangeHandler(TextSyncContext context) {
    _context = context;
  }

  @Override
  public void handleAttrAddedChange(AttrAddedChange change) {
    // The owner element is resolved from the change against the context's current document, not
    // read from the Attr.
    Element owner = _getOwnerElement(change);
    _context.requireNonNullAndInDocument(owner, "attribute owner element");

    Attr attr = _context.getEventAttr();
    _context.requireNonNullAndInDocument(attr, "added attribute");

    // Elements whose locator is fake, or that the configuration marks as attribute-free, get no
    // attribute text; the Attr stays in the DOM but the buffer is left unchanged.
    if (_allowsAttributes(owner)) {
      _addAttr(change, owner, attr);
    } else {
      _context.getLogger().log(Level.SEVERE,
                        "Attrs unexpectedly added to {0}, which does not allow attributes. Attr={1}",
                        new Object[] {owner.getNodeName(), attr.getNodeName()});
      _context.setBufferChangeNoOp();
    }
  }

  @Override
  public void handleAttrRemovedChange(AttrRemovedChange change) {
    Element owner = _getOwnerElement(change);
    _context.requireNonNullAndInDocument(owner, "attribute owner element");

    Attr removedAttr = _context.getEventAttr();
    _context.requireNonNullAndInDocument(removedAttr, "removed attribute");

    // Passing false means the attribute is left with no locator at all, unlike a value set to
    // null, which keeps a zero-length one.
    _removeAttr(owner, removedAttr, false);
  }

  @Override
  public void handleAttrValueChange(AttrValueChange change) {
    Attr attr = _context.getEventAttr();
    _context.requireNonNullAndInDocument(attr, "attr whose value changed");
    // A null value is treated as unsetting the attribute: its text and leading whitespace are
    // removed, but a zero-length locator is kept so a later value can be added back at that spot.
    boolean nullValue = !_checkAndWarnNullValuedAttr(attr);
    if (nullValue) {
      _removeAttr(attr.getOwnerElement(), attr, true);
    } else {
      AttributeLocator loc = (AttributeLocator)_context.getLocatorRequired(attr);
      // An unspecified attribute has no text in the buffer yet, so a new value is written as a
      // whole new attribute rather than as a value replacement.
      if (loc.isSpecified()) {
        _changeAttr(change, attr);
      } else {
        _addAttr(change, attr.getOwnerElement(), attr);
      }
    }
  }


  @Override
  public void handleNodeInsertedChange(NodeInsertedChange change) {
    // The inserted node is already attached when this runs, so its parent and siblings describe
    // the position it was inserted at.
    Node node = _context.getEventTargetNode();
    _context.requireNonNullAndInDocument(node,"inserted node");

    Node parent = node.getParentNode();
    _context.requireNonNullAndInDocument(parent, "inserted node's parent");

    // Only element and document parents can hold child text in the buffer; any other parent type
    // is logged and aborts the change.
    short parentType = parent.getNodeType();
    switch (parentType) {
    case Node.ELEMENT_NODE:
      _insertSubtreeIntoElement((Element)parent, node);
      break;
    case Node.DOCUMENT_NODE:
      _insertSubtreeIntoDocument((Document)parent, node);
      break;
    default:
      _context.logAssertFailure("Parent of inserted node {0} had type {1}! parent={2}", 
                               new Object[] {node, String.valueOf(parent.getNodeType()), parent});
      throw new IllegalStateException("messages logged");
    }
  }

  @Override
  public void handleNodeRemovedChange(NodeRemovedChange change) {
    Node removedNode = _context.getEventTargetNode();
    _context.requireNonNullAndInDocument(removedNode, "removed node");
    // The NodeRef is taken before any locators are unmapped; it is what the
    // MapSubtreeLocatorChange records for the removed subtree.
    NodeRef removedNodeRef = NodeRefFactory.getNodeRef(removedNode);
    
    Node parent = removedNode.getParentNode();
    _context.requireNonNullAndInDocument(parent, "parent of removed node");

    // The node is still attached here, so it is the only child exactly when it is both the first
    // and the last child.
    boolean wasOnlyChild = (parent.getFirstChild() == removedNode)
      && (parent.getLastChild() == removedNode);
    // an element left without children collapses to its minimized form
    if (wasOnlyChild && (parent.getNodeType() == Node.ELEMENT_NODE)
        && _usesMinimizedForm((Element)parent)) {
      _removeSubtreeCollapsingElement((Element)parent, removedNode, removedNodeRef);
    } else {
      _removeSubtree(removedNode, removedNodeRef);
    }
  }

  @Override
  public void handleNodeValueChange(NodeValueChange change) {
    // The node is found through the change's NodeRef, so the change can be applied against the
    // context's current document.
    Node node = change.getNodeRef().getCorrespondingNode(_context.getDocument());
    _context.requireNonNullAndInDocument(node, "node whose value changed");
    String oldValue = change.getPrevValue();
    String newValue = change.getNewValue();
    // An unchanged value records a no-op instead of rewriting identical text.
    if (newValue.equals(oldValue)) {
      _context.setBufferChangeNoOp();
    } else {
      Locator locator = _context.getLocatorRequired(node);
      // CDATA, comment and PI nodes have SimpleLocators and are rebuilt whole; Text nodes have
      // TextLocators with entity and whitespace runs, so they can be patched in place.
      if (locator instanceof SimpleLocator) {
        _changeSimpleNodeValue(node, newValue, (SimpleLocator) locator);
      } else if (locator instanceof TextLocator) {
        _changeTextNodeValue((Text)node, (TextLocator)locator,
                             change.getStringChange(), oldValue, newValue);
      } else {
        throw new IllegalStateException("invalid locator type: "+locator);
      }
    }
  }
    
  /**
   * Writes an attribute into the owner's start tag just before its closing text, preceded by a
   * space when needed. A null value, or a plugin that is setting an unspecified attribute, gets
   * only a zero-length locator and no text.
   */
  private void _addAttr(AbstractAttrChange change, Element owner, Attr attr) {
    ElementLocator ownerLocator = _context.getElementLocatorRequired(owner);
    _context.checkElementLocatorParts(ownerLocator, owner, true, true, false);
    Locator startTagLocator = ownerLocator.getStartTagLocator();
    Locator slashLoc = ownerLocator.getSlashLocator();
    int endOfStartTag;
    // Example: for "<a b='1'>" at offset 0 with a ">" start tag end, the start tag locator ends at
    // 9, so the new attribute goes at 8. For "<a/>" it goes at the slash's offset.
    if (slashLoc != null) {  
      endOfStartTag = slashLoc.getStartOffset();
    } else if (ownerLocator.isStartTagComplete()) {
      // getStartTagEnd will be ">", "?>", etc. Subtract its length from
      // startTagLocator to get before the close.
      endOfStartTag = startTagLocator.getEndOffset() 
                        - _config().getStartTagEnd(owner).length();
    } else {
      endOfStartTag = startTagLocator.getEndOffset();
    }

    if (_checkAndWarnNullValuedAttr(attr) &&
        _context.getPlugin().__isInSetUnspecifiedAttribute() == false) {
      Locator prevLocator = _context.getLastAttributeOrNameLocator(owner, 
                                                                   ownerLocator, 
                                                                   true);
      // A space is added only when the last attribute or the element name ends right at the
      // insertion point; existing whitespace is reused otherwise.
      boolean needsWhitespace = (prevLocator.getEndOffset() == endOfStartTag);
      // The copy goes to the locator change as the attribute's previous locator, before the new
      // AttributeLocator replaces the mapping.
      Locator oldAttrLocatorCopy = Locator.getCopy(_context.getLocator(attr));
      String whitespace = "";
      if (needsWhitespace) {
        whitespace = " ";
      }
      int attrInsertOffset = endOfStartTag;
      
      // The separating space is noted first, so the attribute text and its locator start after it
      // at attrInsertOffset plus the whitespace length.
      _context.noteCharactersAdded(attrInsertOffset, whitespace.length());

      MapSubtreeLocatorChange lc = new MapSubtreeLocatorChange(attr, true);
      change.addRelatedChange(lc);

      // _createAttrTextAndLocator both builds the text "name=quoted value" and maps the new
      // AttributeLocator, recording it in lc.
      String text = _createAttrTextAndLocator(lc, attr, 
                                              attrInsertOffset+whitespace.length(),
                                              oldAttrLocatorCopy);
      lc.doneAddingNodes();

      // notify the plugin after the locator is created
      _context.getPlugin().nodeSubtreeInserted(attr);

      // The buffer insert covers the optional space and the attribute text together, both starting
      // at the old end-of-start-tag offset.
      _context.setBufferChangeInsert(attrInsertOffset, whitespace+text);
    } else {
      // The zero-length locator keeps the attribute's place in the start tag, so a later non-null
      // value can be added at that offset.
      Locator loc = _context.createZeroLengthAttrLocator(endOfStartTag);
      _context.mapNodeToLocator(attr, loc, null);
      _context.setBufferChangeNoOp();
    }
  }
  
  /**
   * Removes an attribute's text together with the whitespace between it and the preceding
   * attribute, or the element name if it is the first attribute. It can leave a zero-length
   * locator in its place.
   */
  private void _removeAttr(Element owner, 
                           Attr attr, 
                           boolean shouldLeaveZeroLengthLocator) {
    Locator locator = _context.getLocatorRequired(attr);
    int start = locator.getStartOffset();
    int length = locator.getLength();    
    // Delete previous whitespace by match against previous attr or
    // element name
    SortedSet sortedAttrs = 
      _context.getPlugin().getSortedAttributesSet(owner);
    // headSet holds only the attributes that sort strictly before this one, so its last member is
    // the one immediately before it in the tag.
    SortedSet earlierAttrs = sortedAttrs.headSet(attr);
    Locator precedingLocator;
    if (earlierAttrs.isEmpty()) {
      ElementLocator elLocator = _context.getElementLocatorRequired(owner);
      precedingLocator = elLocator.getNameLocator();
    } else {
      precedingLocator = _context.getLocatorRequired((Attr)earlierAttrs.last());
    }
    int precedingEnd = precedingLocator.getEndOffset();
    // Example: in "<a x='1' y='2'>", x ends at 8 and y starts at 9, so the gap is 1. Removing y
    // then removes 6 characters from offset 8.
    int whitespaceBeforeRemovedAttr = start - precedingEnd;
    // The plugin is told about the removal before the mapping changes, while the attribute's old
    // locator is still in place.
    _context.getPlugin().nodeSubtreeRemoved(attr);
    Locator newLocator;
    // When asked to, the zero-length locator is put at the end of the preceding locator, which is
    // where the removal region will begin.
    if (shouldLeaveZeroLengthLocator) {
      newLocator = _context.createZeroLengthAttrLocator(precedingEnd);
      _context.attachLocator(newLocator);
    } else {
      newLocator = null;
    }
    _context.mapAttrToLocator(owner, attr, newLocator);

    // Only the leading whitespace is noted as removed here; the attribute's own span is taken out
    // through the remapping above.
    if (whitespaceBeforeRemovedAttr > 0) {
      start = precedingEnd;
      length += whitespaceBeforeRemovedAttr;
      _context.noteCharactersRemoved(precedingEnd,
                                     whitespaceBeforeRemovedAttr);
    }
    // A zero-length attribute with no whitespace before it leaves nothing to delete, so a no-op is
    // recorded.
    if (length > 0) {
      _context.setBufferChangeRemoval(start, length);
    } else {
      _context.setBufferChangeNoOp();
    }
  }
  

  /**
   * Replaces only the value part of a specified attribute, adding an "=" when the attribute had
   * neither value nor equals sign. The whole AttributeLocator is then remapped so the plugin sees
   * a remove and insert of the attribute.
   */
  private void _changeAttr(AttrValueChange change,
                           Attr attr) {
    StringBuffer buf = new StringBuffer();

    AttributeLocator attrLocator = 
      (AttributeLocator) _context.getLocatorRequired(attr);
    // The configured default applies only when there is no old value, or when the old value used
    // the unquoted style, which is 2.
    short newQuoteStyle = _getDefaultQuoteStyle(attr);
    SimpleLocator newEqualsLocator = null;
    Locator oldValueLocator = attrLocator.getValueLocator();
    int oldValueLength, insertionStart;
    // With no value locator, the new value is added at the attribute's end and nothing old is
    // replaced.
    if (oldValueLocator == null) {
      oldValueLength = 0;
      insertionStart = attrLocator.getEndOffset();
      Locator oldEqualsLocator = attrLocator.getEqualsLocator();
      if (oldEqualsLocator == null) {
        // special case, there's no value and no =;  insert "="
        // then arrange for the value to get inserted.
        buf.append('=');
        newEqualsLocator = _context.createSimpleLocator(attrLocator.getEndOffset(),1);
      }
    } else {
      // The old value's span, including its quotes, is what gets replaced.
      insertionStart = oldValueLocator.getStartOffset();
      oldValueLength = oldValueLocator.getLength();
      short oldStyle = attrLocator.getQuoteStyle();
      // keep the existing quote style unless it was the omitted style
      if (oldStyle != 2) {
        newQuoteStyle = oldStyle;
      }
      // The old value locator is detached first; the new value locator then takes its place in the
      // AttributeLocator.
      _context.detachLocator(oldValueLocator);
    }

    // The value starts after anything already in buf, so after a just-added "=" it begins at
    // insertionStart + 1.
    TextLocator newValueLoc = _createTextAndTextLocator(buf, attr, 
                                                        change.getNewValue(),
                                   newQuoteStyle, 
                                   insertionStart + buf.length());
    String text = buf.toString();
    
    _context.getPlugin().nodeSubtreeRemoved(attr);

    // The copy keeps the pre-change state, which is passed to mapNodeToLocator as the old locator
    // before attrLocator is changed in place.
    Locator oldLocator = attrLocator.getCopy();

    attrLocator.setValueLocator(newValueLoc);
    if (newEqualsLocator != null) {
      attrLocator.setEqualsLocator(newEqualsLocator);
    }

    _context.mapNodeToLocator(attr, NodeRefFactory.getNodeRef(attr), attrLocator,
                              oldLocator);
    _context.getPlugin().nodeSubtreeInserted(attr);

    // Example: if a='x' has its value at 2..5 and becomes "yz", then 3 characters at 2 are
    // replaced with 'yz', keeping the old single quotes.
    _context.setBufferChangeReplace(insertionStart, oldValueLength, text);
  }
  

  /**
   * Inserts the text of a subtree into the parent element, adding
   * indentation whitespace and updating locators.
   */
  private void _insertSubtreeIntoElement(Element parent, Node node) {
    // The start tag must already be complete in the locator before child text can be placed inside
    // it.
    ElementLocator parentLocator = _context.getElementLocatorRequired(parent);
    _context.checkElementLocatorParts(parentLocator, parent, true, true, false);

    // No end tag locator means the parent has no content yet: it is minimized, or has only a start
    // tag. Either way, the inserted node is its only child.
    if (parentLocator.getEndTagLocator() == null) {
      _insertSubtreeIntoEmptyElement(parent, parentLocator, node);
    } else {
      _insertSubtreeIntoNonEmptyElement(parent, node);
    }
  }

  /**
   * Opens up a childless element by writing the new child, indentation, and an end tag after the
   * start tag. A minimized "/>" becomes ">" first, and the slash locator is dropped.
   */
  private void _insertSubtreeIntoEmptyElement(Element parent,
                                              ElementLocator parentLocator,
                                              Node node) {
    assert(node == parent.getFirstChild());
    assert(node == parent.getLastChild());
    // The copy keeps the original slash locator and gives the log a before-image after
    // parentLocator has been changed.
    Locator savedParentLocator = parentLocator.getCopy();
    Locator startTagLocator = parentLocator.getStartTagLocator();
    String newParentEndTag;
    // A fake element has a zero-length start tag and writes no tags of its own, so it gets no end
    // tag text either.
    if (_isFakeElementLocator(parentLocator)) {
      newParentEndTag = "";
    } else {
      newParentEndTag = _config().getEndTag(parent);
    }
    assert(newParentEndTag != null);

    Locator slashLoc = parentLocator.getSlashLocator();
    int startOffset;
    // Without a slash, content goes before the start tag's closing text, such as ">", when that
    // text is present.
    if (slashLoc == null) {
      int accountForGT;
      if (parentLocator.isStartTagComplete() && !_isFakeElementLocator(parentLocator)) {
        accountForGT = _config().getStartTagEnd(parent).length();
      } else {
        accountForGT = 0;
      }
      // insert before the closing text of the start tag
      startOffset = startTagLocator.getEndOffset() - accountForGT;
      _curInsertOffset = startOffset;
    } else {
      // The slash is noted as removed. Content begins one position past it, after the ">" that
      // takes over from "/>" in the final replace.
      _context.noteCharactersRemoved(slashLoc.getStartOffset(),
                                     slashLoc.getLength());
      startOffset = slashLoc.getStartOffset();
      _curInsertOffset = startOffset + slashLoc.getLength();
    }

    // _insertHelper appends indentation, when allowed, and the subtree text to _insertBuffer,
    // advancing _curInsertOffset.
    _insertHelper(startOffset, node);
    // the parent end tag needs whitespace too
    int parentIndent = _getIndentationSize(DomPositionFactory.inside(parent));
    _addWhitespaceAndUpdateLocators(parentIndent);

    // The end tag locator starts at _curInsertOffset, which by now is past the child and its
    // trailing indentation.
    SimpleLocator newParentEndLocator = 
      _context.createSimpleLocator(_curInsertOffset, newParentEndTag.length());
    // The start tag is marked complete and any slash locator is cleared, since the element is no
    // longer minimized.
    _context.setSlashAndComplete(parent,
                                 ((ElementLocator)savedParentLocator).getSlashLocator(),
                                 null, true);
    _context.addEndTagLocator(parent, newParentEndLocator);
    _insertBuffer.append(newParentEndTag);

    if (_LOGGER.isLoggable(Level.FINER)) {
      _LOGGER.log(Level.FINER,"Changed parent locator from {0} to {1}",
                    new Object[]{savedParentLocator, parentLocator});
    }

    // With a slash, the "/>" of the minimized start tag at startOffset is replaced with ">"
    // followed by the new content; otherwise the new content is only inserted.
    if (slashLoc == null) {
      _context.setBufferChangeInsert(startOffset, _insertBuffer.toString());
    } else {
      _context.setBufferChangeReplace(startOffset, 2, ">"+_insertBuffer.toString());
    }
    
  }

  /**
   * Inserts a node between existing siblings, or between a start tag and end tag, by replacing the
   * whitespace between the neighbouring locators. The result is new indentation, the node's text,
   * and indentation for whatever follows.
   */
  private void _insertSubtreeIntoNonEmptyElement(Element parent, Node node) {
    // zero-length end tag locators on the preceding sibling chain are
    // temporarily detached and reattached around the insertion
    List noderefsToDetachAttach = null;
    // The walk follows the previous sibling, then its last child, and so on, for as long as each
    // node is an element. These nested end tags all sit where the new node's text will land.
    for (Node walk = node.getPreviousSibling(); DomUtils.isElement(walk); 
              walk = walk.getLastChild()) {
      ElementLocator loc = _context.getElementLocatorRequired((Element)walk);
      SimpleLocator endTag = loc.getEndTagLocator();
      if (endTag != null && endTag.getLength()==0) {
        if (noderefsToDetachAttach == null) {
          noderefsToDetachAttach = new LinkedList();
        } 
        noderefsToDetachAttach.add(NodeRefFactory.getNodeRef(walk));
      }
    }
    
    DetachAttachEndTagLocatorsChange detachAttachEndTags = null;
    if (noderefsToDetachAttach != null) {
      detachAttachEndTags = new DetachAttachEndTagLocatorsChange(noderefsToDetachAttach);
      // Applying with false detaches these zero-length end tags before offsets are computed. The
      // second apply, with true, reattaches them after the insertion, and the change is then
      // registered as a related change.
      detachAttachEndTags.apply(_context.getDocument(), _context.getPlugin(), false);
    }

    Locator before = _getPreceedingLocator(node, parent);
    Locator after = _getSucceedingLocator(node, parent);
    assert(before != null);
    assert(after != null);

    // The whole gap between the neighbours is replaced. Example: if the previous sibling ends at
    // 20 and the next item starts at 23, the 3 whitespace characters at 20 are removed and the new
    // text is written there.
    int startOffset = before.getEndOffset();
    int removeChars = (after.getStartOffset() - startOffset);
    if (removeChars < 0) {
      _LOGGER.log(Level.WARNING,
                    "Negative whitespace to remove before insertion! " +
                    "parent={0} inserted={1} preceedingLocator={2} " +
                    "succeedingLocator={3} model={4}",
                    new Object[]{parent, node, before, after, _context.getPlugin()});
      removeChars = 0;
    }
    // must occur before _insertHelper!!!
    _context.noteCharactersRemoved(startOffset, removeChars);
    // Text for the new node is laid out from the start of the removed gap, so its locators begin
    // at startOffset.
    _curInsertOffset = startOffset;
    boolean addedWS = _insertHelper(startOffset, node);
    if (addedWS 
        && _spaceOnEnd(node.getPreviousSibling(), false)) {
      // the previous sibling already ends in a space; extend the
      // replacement to cover it
      startOffset--;
      removeChars++;
      _insertBuffer.insert(0, " ");
    }

    // is the node being added the last child?  if so, then add whitespace
    // before the parent end tag; else, add whitespace before the next sibling
    // to the added node
    DomPosition postPos = parent.getLastChild() == node ? 
                            DomPositionFactory.inside(parent) : 
                            DomPositionFactory.after(node);
    // A negative size, meaning extra whitespace is not allowed, adds nothing after the node.
    int postIndent = _getIndentationSize(postPos);
    _addWhitespaceAndUpdateLocators(postIndent);

    if (detachAttachEndTags != null) {
      detachAttachEndTags.apply(_context.getDocument(), _context.getPlugin(), true);
      _context.addRelatedChange(detachAttachEndTags);
    }
    
    // If nothing was removed and nothing was produced, a no-op is recorded instead of an empty
    // replace.
    if (_insertBuffer.length() <= 0 && removeChars <= 0) {
      _context.setBufferChangeNoOp();
    } else {
      _context.setBufferChangeReplace(startOffset, removeChars, 
                                    _insertBuffer.toString());
    }
  }

  /**
   * Places a top-level node: a first child goes after the XML declaration, or at offset 0 if there
   * is none; any other node goes after its previous sibling's locator.
   */
  private void _insertSubtreeIntoDocument(Document parent, Node node) {
    int startOffset;
    Node firstChild = parent.getFirstChild();
    if (node == firstChild) {
      Locator xmlDeclLocator = _context.getPlugin().getXMLDeclarationLocator();
      if (xmlDeclLocator != null) {
        startOffset = xmlDeclLocator.getEndOffset();
      } else { 
        startOffset = 0;
      }
    } else {
      startOffset = _getStartOffsetAfterPreviousSibling(node);
    }
    
    _curInsertOffset = startOffset;
    _insertHelper(startOffset, node);
    // At offset 0 no indentation comes before the node, so a newline is added after it to keep it
    // apart from the existing sibling that follows.
    if (startOffset == 0 && node.getNextSibling()!=null) {
      int crOffset = startOffset + _insertBuffer.length();
      _context.noteCharactersAdded(crOffset, 1);
      _insertBuffer.append('\n');
    }
    // Unlike element insertion, nothing is removed here; the text is only inserted.
    _context.setBufferChangeInsert(startOffset, _insertBuffer.toString());
  }

  // returns true if indentation whitespace was added before the node
  private boolean _insertHelper(int startOffset, 
                                Node node) {


    // At offset 0, leading whitespace is skipped so the document does not start with a blank line.
    // The text is written at _curInsertOffset, so callers set that first.
    boolean ret = false;
    // add whitespace only if the starting offset != 0. if it is zero,
    // then the node being added is at the very start of the document.
    if (startOffset != 0) {
      // A size of -1 means extra whitespace is not allowed here, so the method returns false and
      // the caller adds no space either.
      int whitespaceSize = _getIndentationSize(DomPositionFactory.before(node));
      if (whitespaceSize >= 0) {
        ret = true;
        _addWhitespaceAndUpdateLocators(whitespaceSize);
      }
    }
    // The change record gathers each node's new locator as the subtree is written. It is
    // registered with the context before the plugin is notified and before doneAddingNodes closes
    // it.
    MapSubtreeLocatorChange lc = new MapSubtreeLocatorChange(node, true);
    _createTextAndLocatorForSubtree(lc, node, true);
    _context.addRelatedChange(lc);
    // notify the plugin after the locators are created
    _context.getPlugin().nodeSubtreeInserted(node);
    lc.doneAddingNodes();

    return ret;
  }

  /**
   * The new node starts right where its previous sibling's locator ends. A missing previous
   * sibling fails the context's requirement check.
   */
  private int _getStartOffsetAfterPreviousSibling(Node node) {
    Node priorSibling = node.getPreviousSibling();
    _context.requireNonNullAndInDocument(priorSibling, 
    				    "previous sibling of inserted node");
    int startOffset = _context.getLocatorRequired(priorSibling).getEndOffset();                                                 
    if (_LOGGER.isLoggable(Level.FINER)) {
      _LOGGER.log(Level.FINER, "Putting new node {0} after sibling {1}, " + 
                  "which had end offset {2}",
                  new Object[]{ node, priorSibling, Integer.valueOf(startOffset)} );
    }
    return startOffset;
  }

  /**
   * Turns an element whose only child is being removed into its minimized form, replacing
   * everything from the start tag's closing character through the end tag with "/>".
   */
  private void _removeSubtreeCollapsingElement(Element parentElem,
                                               Node removedNode,
                                               NodeRef removedNodeRef) {
    ElementLocator parentLoc = _context.getElementLocatorRequired(parentElem);
    _context.checkElementLocatorParts(parentLoc, parentElem, true, true, true);

    if (_LOGGER.isLoggable(Level.FINEST)) {
      _LOGGER.log(Level.FINEST, "Collapsing parent {0}: before={1}",
                           new Object[] {parentElem, parentLoc});
      TextSyncUtils.debugRootLocator(_context.getDocument(), _context.getPlugin(), _LOGGER);
    }

    SimpleLocator parentEndLoc = parentLoc.getEndTagLocator();
    boolean wasStartTagComplete = parentLoc.isStartTagComplete();
    // Example: for "<p>x</p>" at 0, the start tag ends at 3, so start backs up to 2, and the end
    // tag ends at 8. Characters 2..8 become "/>", giving "<p/>".
    int start = parentLoc.getStartTagLocator().getEndOffset();
    if (wasStartTagComplete) {
      // back up over the closing character of the start tag so that
      // "/>" replaces it
      start--;
    }
    int end = parentEndLoc.getEndOffset(); 

    // The plugin hears about the removal before the child's locators are unmapped.
    _context.getPlugin().nodeSubtreeRemoved(removedNode);

    TextSyncUtils.debugRootLocator(_context.getDocument(), _context.getPlugin(), _LOGGER);

    // The unmapping is collected in a locator change and attached as a related change of the
    // current change.
    MapSubtreeLocatorChange lc = new MapSubtreeLocatorChange(removedNodeRef, false);
    _context.unmapSubtreeLocators(removedNode, removedNodeRef, lc);
    _context.addRelatedChange(lc);

    // The start tag end is read again after the unmapping. Any whitespace left between it and the
    // end tag is noted as removed, so no locator is left inside the region that is about to be
    // deleted.
    int startTagEnd = parentLoc.getStartTagLocator().getEndOffset();
    int trappedWhitespace = parentEndLoc.getStartOffset() - startTagEnd;
    if (trappedWhitespace > 0) { 
      _context.noteCharactersRemoved(startTagEnd, trappedWhitespace);
    }

    // The new "/>" is noted as added: one character at start when the '>' was present, otherwise
    // two characters at start-1.
    if (wasStartTagComplete) {
      _context.noteCharactersAdded(start, 1);
    } else {
      _context.noteCharactersAdded(start-1, 2);
    }
    
    // With the end tag locator gone, the element's locator keeps only its start tag, which now
    // ends in "/>".
    _context.removeEndTagLocator(parentElem);
    
    TextSyncUtils.debugRootLocator(_context.getDocument(), _context.getPlugin(), _LOGGER);
    if (_LOGGER.isLoggable(Level.FINER)) {
      _LOGGER.log(Level.FINER, "Collapsing parent {0}: after={1}",
                           new Object[] {parentElem, parentLoc});
    }

    // The new slash locator covers the single '/' at start, and the start tag is marked complete.
    _context.setSlashAndComplete(parentElem,
                                 parentLoc.getSlashLocator(),
                                 _context.createSimpleLocator(start, 1), true);
    
    TextSyncUtils.debugRootLocator(_context.getDocument(), _context.getPlugin(), _LOGGER);

    _context.setBufferChangeReplace(start, end-start, "/>");
  }

  /**
   * Removes a node's text along with the whitespace between it and the preceding locator: the
   * previous sibling, the parent's start tag, or the XML declaration.
   */
  private void _removeSubtree(Node node, NodeRef ref) {
    
    Locator locator = _context.getLocator(node);

    Node parent = node.getParentNode(); 

    int preceedingWhitespaceSize = 0;
    // With no preceding locator, the gap is measured from offset 0, so the text back to the start
    // of the buffer is removed with the node.
    Locator preceedingLocator = _getPreceedingLocator(node, parent);
    
    //we can't dereference a null locator
    int preceedingEnd = 0;
    if(preceedingLocator != null)
      preceedingEnd = preceedingLocator.getEndOffset();
    preceedingWhitespaceSize = locator.getStartOffset() - preceedingEnd;

    // Start and length are read before the unmapping, so they describe the node's span as it was.
    int start = locator.getStartOffset();
    int length = locator.getEndOffset() - start;

    // The plugin is notified before the locators are unmapped, matching the order used by the
    // other removal paths.
    _context.getPlugin().nodeSubtreeRemoved(node);

    MapSubtreeLocatorChange lc = new MapSubtreeLocatorChange(ref, false);
    _context.unmapSubtreeLocators(node, ref, lc);
    _context.addRelatedChange(lc);

    //push the start back to eat the preceeding whitespace
    if (preceedingWhitespaceSize < 0) {
      _context.logAssertFailure("Negative preceeding whitespace {0} when removing {1} at {2}",
                               new Object[] { 
                                 Integer.valueOf(preceedingWhitespaceSize), node, ref});
    } else if (preceedingWhitespaceSize > 0) {
      // Example: if the previous sibling ends at 20 and the node spans 23..30, the removal starts
      // at 20 with length 10. A negative gap is logged and only the node's own span is removed.
      start -= preceedingWhitespaceSize;
      length += preceedingWhitespaceSize;
      _context.noteCharactersRemoved(start, preceedingWhitespaceSize);
    }

    _context.setBufferChangeRemoval(start, length);
  }

  /**
   * The result can be null: when the node has no previous sibling and no parent, or when a
   * document has no XML declaration locator.
   */
  private Locator _getPreceedingLocator(Node node, Node parent) {
    // assuming non-null node
    Node previousSibling = node.getPreviousSibling();
    if (previousSibling != null) {
      return _context.getLocator(previousSibling);      
    } else if (parent == null) {
      // no parent, so there is no preceeding locator
      return null;
    } else {
      switch (parent.getNodeType()) {
      case Node.ELEMENT_NODE:
        return _context.getElementLocator(parent).getStartTagLocator();
      case Node.DOCUMENT_NODE:
        return _context.getPlugin().getXMLDeclarationLocator();
      default:
        return _context.getLocator(parent);
      }
    }
  }

  /**
   * Only element parents supply an end tag as the following locator; the last child of a document,
   * or of a parent of any other type, gets null.
   */
  private Locator _getSucceedingLocator(Node node, Node parent) {
    // assuming non-null node
    Node nextSibling = node.getNextSibling();
    if (nextSibling != null) {
      return _context.getLocator(nextSibling);      
    } else if (parent == null) {
      // no parent, so there is no succeeding locator
      return null;
    } else {
      switch (parent.getNodeType()) {
      case Node.ELEMENT_NODE:
        return _context.getElementLocator(parent).getEndTagLocator();
      case Node.DOCUMENT_NODE:
        return null;
      default:
        return null;
      }
    }
  }
  

  /**
   * Regenerates the full markup of a CDATA, comment or PI node around the new value, resizes its
   * locator to match, and replaces the old span.
   */
  private void _changeSimpleNodeValue(Node node, String newValue, 
                                      SimpleLocator locator) {
    int start = locator.getStartOffset();
    int oldLength = locator.getLength();
    assert(node.getNodeType() != Node.TEXT_NODE);
    // Example: a CDATA value of "ab" becomes "<![CDATA[ab]]>", 14 characters, which replace the
    // old locator's length at the same start.
    String nodeText = _getNodeText(node, newValue);
    _context.changeLocatorLength(node, locator, nodeText.length());
    _context.setBufferChangeReplace(start, oldLength, nodeText);
  }

  /**
   * @param node The text node to be changed
   * @param oldLocator the old locator for the text node
   * @param change the already-computed string change
   */
  private void _changeTextNodeValue(Text node,
                                    TextLocator oldLocator,
                                    StringChange change, 
                                    String oldVal, String newVal) {

    if (_LOGGER.isLoggable(Level.FINER)) {
      _LOGGER.log(Level.FINER, "TextChange: |{0}| to |{1}|; change={2}", 
                                 new Object[] { oldVal, newVal, change });
    }

    // a partial change is applied incrementally; if that fails, or the whole
    // value is removed, the entire text node is replaced
    if(change.getRemovalCount() < oldVal.length()) {
      // The incremental path throws BreakOut when the locator lists cannot be split or adjusted;
      // the catch then falls through to the whole-node rewrite below.
      try {
        _doSubTextNodeUpdate(node, oldLocator, change);
        return;
      } catch (BreakOut bo) {
        LogUtils.log(_LOGGER, Level.WARNING,
                     "Error doing sub-node update of text node from {0} to {1}",
                     new Object[] { oldVal, newVal }, bo);
      }
    }
    _doEntireTextNoteReplacement(node, oldLocator, newVal);
  }

  /**
   * A checked exception used only to leave _doSubTextNodeUpdate early and fall back to a full
   * replacement.
   */
  private class BreakOut extends Exception {}

  /**
   * Applies a StringChange to a Text node's buffer text without rewriting the whole node. Copies
   * of the content and whitespace locator lists are split at the changed region, emptied there,
   * and shifted. The new characters are escaped into their own locators and spliced in, and the
   * node is remapped to a new TextLocator.
   */
  private void _doSubTextNodeUpdate(Node node,
                                    TextLocator oldLocator,
                                    StringChange change) 
  throws BreakOut {
    // updates only the portion of the text node's buffer text that changed
    int nodeValueLength = change.getRemovalCount();
    // The DOM value index of the change is turned into a buffer offset. This can differ when
    // earlier characters were written as entity references.
    int start = oldLocator.getContentTextOffset(change.getOffset());
    
    int bufferRemovalLength;
    int splitOffsets[];
    // Example: for old value "abcd" with offset 1 and removal count 2, the buffer offsets of value
    // indexes 1 and 3 bound the region. A pure insertion splits only at the start.
    if (nodeValueLength > 0) {
      // compute removal region
      int endOldIdx = change.getOffset() + change.getRemovalCount();
      int end = oldLocator.getContentTextOffset(endOldIdx);
      bufferRemovalLength = end - start;
      splitOffsets = new int[] { start, end };
    } else {
      bufferRemovalLength = 0;
      splitOffsets = new int[] { start };
    }

    // these will be modified below, so copy them so they don't bleed out
    // into the Undo system
    List newContentLocs = TextLocator.copyLocatorList(oldLocator.getContentLocators());
    List newWSLocs = TextLocator.copyLocatorList(oldLocator.getWhitespaceLocators());

    // adjust content locators to split in preparation for the change
    boolean ok = TextSyncUtils.splitLocatorList(newContentLocs, splitOffsets);
    if (!ok) {
      throw new BreakOut();
    }

    // adjust whitespace locators to account for the removal
    ok = TextSyncUtils.updateWhitespaceLocatorsForRemoval(newWSLocs, 
                                                          start, bufferRemovalLength);
    // A failed whitespace adjustment abandons the incremental update, just as a failed split does.
    if (!ok) {
      throw new BreakOut();
    }

    if (bufferRemovalLength > 0) {
      // drop content locators starting inside the removed region and move
      // the ones after it back
      int removalEnd = start+bufferRemovalLength;
      // Locators starting inside [start, removalEnd) cover removed text and are dropped; those at
      // or after the end move back by the removed length.
      Iterator deletionItor = newContentLocs.iterator();
      while (deletionItor.hasNext()) {
        SimpleLocator loc = (SimpleLocator)deletionItor.next();
        int locStart = loc.getStartOffset();
        if (locStart >= start && locStart < removalEnd) {
          deletionItor.remove();
        } else if (locStart >= removalEnd) {
          loc.move(-bufferRemovalLength);
        }
      }
    }

    String insertedText;
    if (change.getInsertedChars() != null) {
      // insert any new locators for newly included replacement text
      String domInsertedChars = change.getInsertedChars();
      StringBuffer insertedTextBuf = new StringBuffer();
      // The inserted characters are escaped with no quotes (style -1), and their locators start at
      // the buffer offset where the removal began.
      List insertionLocs = _createTextAndContentLocators(insertedTextBuf, 
                                                         node, 
                                                         domInsertedChars, 
                                                         (short)-1, 
                                                         start);
      int insertionBufferSize = insertedTextBuf.length();
    
      // Existing locators at or after start shift forward by the inserted buffer length, and the
      // new locators go in front of the first of them.
      ListIterator contentItor = newContentLocs.listIterator();
      // the insertion locators must be added only once
      boolean hasAddedLocatorsYet = false;
      while (contentItor.hasNext()) {
        SimpleLocator loc = (SimpleLocator)contentItor.next();
        if (loc.getStartOffset() >= start) {
          if (!hasAddedLocatorsYet) {
            contentItor.previous(); // back up so add inserts before this item
            _addAll(contentItor, insertionLocs);
            hasAddedLocatorsYet = true;
            contentItor.next(); // step past the current item again
          }
          loc.move(insertionBufferSize);
        }
      }
    
      // If every locator ended before start, the insertion belongs at the end of the list.
      if (!hasAddedLocatorsYet) {
        newContentLocs.addAll(insertionLocs);
        hasAddedLocatorsYet = true;
      }

      // adjust the whitespace locator start to account for the insertion
      TextSyncUtils.adjustLocatorsForAddition(newWSLocs, start, insertionBufferSize);
      // insertedText is the escaped form of the inserted characters, so its length can exceed the
      // number of DOM characters inserted.
      insertedText = insertedTextBuf.toString();
    } else {
      insertedText = "";
    }

    // Adjacent runs produced by the split are merged before the new TextLocator is built.
    TextSyncUtils.minimizeNumberOfLocators(newContentLocs);
    TextLocator newLocator = _context.createTextLocator(newContentLocs, newWSLocs);
    // The plugin sees the node removed and inserted around the remapping, with the old locator
    // passed to mapNodeToLocator.
    _context.getPlugin().nodeSubtreeRemoved(node);
    _context.mapNodeToLocator(node, newLocator, oldLocator);
    _context.getPlugin().nodeSubtreeInserted(node);

    // Only the changed region is replaced: bufferRemovalLength characters at start become the
    // escaped inserted text.
    _context.setBufferChangeReplace(start, bufferRemovalLength, insertedText);
  }

  /**
   * Returns the Text node's data to write, using "" in place of null. It logs a warning for values
   * that are empty or all whitespace in a whitespace-collapsing parent, and a fine-level note when
   * a Text sibling sits next to this one.
   */
  private String _checkAndWarnNullOrWhitespaceText(Text text) {
    String textString = text.getData();
    if (textString == null) {
      LogUtils.log(_LOGGER, Level.WARNING, "A Text node was set to a null value. The DOM specification is unclear on this, but it makes no sense set the value of a Text node to null. Removing the Text node or setting it to an empty string are both valid options.  The Text node will be treated as having empty string as a value . owning element={0}",
      new Object[] { text.getParentNode() },
      new Throwable("stack trace -- caller set value of Text node to null"));
      textString = ""; 
    } else if ("".equals(textString) || _isEntireTextWhitespace(textString)) {
      // The empty or whitespace check only applies to Text nodes whose parent is an element with
      // MODE_COLLAPSE content; other parents are not checked.
      Node parent = text.getParentNode();
      if (parent.getNodeType() == Node.ELEMENT_NODE) {
        WhitespaceMode mode = _context.getElementContentWhitespaceMode((Element)parent);
        if (mode == WhitespaceMode.MODE_COLLAPSE) {
          LogUtils.log(_LOGGER, Level.WARNING, 
          "A Text node was set to a value that is all whitespace. The DOM will be out of sync with the Text Buffer. The Text Node on reparse will also be removed from the DOM. owning element={0}",
          new Object[] { text.getParentNode().getLocalName() },
          new Throwable("stack trace -- caller set value of Text node to all whitespaces"));
        }
      }
    }

    // Adjacent Text siblings are only logged; the text is still written as given.
    Node prev = text.getPreviousSibling();
    Node next = text.getNextSibling();

    if (((prev != null) && (prev.getNodeType() == Node.TEXT_NODE))
        || ((next != null) && next.getNodeType()==Node.TEXT_NODE)) {
        
        LogUtils.log(_LOGGER, 
                     Level.FINE, 
                   "A Text node was created adjacent to another Text node. The DOM will be out of sync when a reparse is done. The reparse will merge the two"+
                   "Text nodes in the DOM, thus making undo unstable. owning element={0}",
                     new Object[] {  text.getParentNode() }, 
                     new Throwable("stack trace -- caller created adjacent Text nodes")
                   );
    }
    return textString;
  }

  /**
   * Returns true for the empty string as well, since the loop never runs. Only space, newline,
   * carriage return and tab count as whitespace.
   */
  private boolean _isEntireTextWhitespace(String text) {
    for (int i=0; i<text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
      case ' ': case '\n': case '\r': case '\t':
        // whitespace is OK, keep looping
        break;
      default:
        return false;
      }
    }
    return true;
  }

  /**
   * Returns true when the value is non-null. A null value is logged with a stack trace and callers
   * treat the attribute as unset.
   */
  private boolean _checkAndWarnNullValuedAttr(Attr attr) {
    boolean ok = (attr.getValue() != null);
    if (!ok) {
      LogUtils.log(_LOGGER, Level.WARNING, "An Attr was set to a null value. The DOM specification is unclear on this, but it makes no sense to set an attr to null value. Removing the attr or setting it to \"\" are both valid options. Attr will be treated as unset. attr={0} owning element={1}",
                                      new Object[] { 
                                        attr.getNodeName(),
                                        attr.getOwnerElement().getNodeName() },
                                      new Throwable("stack trace -- caller set attr to null value"));
    }
    return ok;
  }

  /**
   * ListIterator.add puts each item before the iterator's next element, so the items keep their
   * order and the cursor ends after the last one.
   */
  private void _addAll(ListIterator out, Collection in) {
    Iterator inItor = in.iterator();
    while (inItor.hasNext()) {
      out.add(inItor.next());
    }
  }

  /**
   * Rewrites the whole Text node: the old locator's span is replaced with the newly escaped value,
   * and the node is mapped to a fresh TextLocator starting at the same offset.
   */
  private void _doEntireTextNoteReplacement(Node node, 
                                             TextLocator oldLocator,
                                             String newValue) {
    int start = oldLocator.getStartOffset();
    int oldLength = oldLocator.getLength();    
    _context.getPlugin().nodeSubtreeRemoved(node);
    StringBuffer buf = new StringBuffer();
    TextLocator newLocator = _createTextAndTextLocator(buf, node, newValue, 
                                                        (short)-1, start);
    _context.mapNodeToLocator(node, newLocator, oldLocator);
    _context.getPlugin().nodeSubtreeInserted(node);
    _context.setBufferChangeReplace(start, oldLength, buf.toString());
  }

  /**
   * Both the configuration and the options must allow the minimized form; if either refuses, empty
   * elements get a start tag and an end tag.
   */
  private boolean _usesMinimizedForm(Element element) {
    return _context.getConfig().allowsMinimizedForm(element) &&
           _context.getOptions().useMinimizedForm(element);
  }

  private TextSyncConfiguration _config() {
    return _context.getConfig();
  }

  /**
   * Uses the node's current DOM value; the two-argument form is used when the value is being
   * changed.
   */
  private String _getNodeText(Node node) {
    return _getNodeText(node, node.getNodeValue());
  }

  private String _getNodeText(Node node, String value) {
    int type = node.getNodeType();
    switch (type) {
    case Node.CDATA_SECTION_NODE:
      // CDATA content is written as is, between the CDATA markers, without any entity escaping.
      return "<![CDATA["+value+"]]>";
    case Node.COMMENT_NODE:
    {
      Comment comment = (Comment)node;
      return _config().getCommentStart(comment)+value+_config().getCommentEnd(comment);
    }
    case Node.PROCESSING_INSTRUCTION_NODE:
    {
      ProcessingInstruction pi = (ProcessingInstruction)node;
      // Target and data are joined by one space, so a PI with target "t" and value "v" becomes
      // "<?t v?>".
      return "<?"+pi.getTarget()+" "+value+"?>";
    }
    default:
      throw new IllegalStateException("Don't know how to get value for type " 
                                            + type + "; val="+value);
    }
  }


  /**
   * The owner comes from the change, resolved against the context's document.
   */
  private Element _getOwnerElement(AbstractAttrChange change) {
    return change.getOwnerElement(_context.getDocument());
  }


  /**
   * Appends the text of a node and all its descendants to _insertBuffer starting at
   * _curInsertOffset. It maps each node to a new locator and records it in lc. Attributes and the
   * insertion root get no leading indentation here; for them, the caller supplies the whitespace.
   */
  private void _createTextAndLocatorForSubtree(MapSubtreeLocatorChange lc, 
                                              Node node,
                                              boolean isInsertionRoot) {
    // appends the node's text to the insert buffer and creates its locators

    String nodeText;
    short nodeType = node.getNodeType();
    // The root's whitespace is handled by _insertHelper or its caller, and each attribute already
    // has a single space written before it by _createElementTextAndLocator.
    if (!isInsertionRoot && (nodeType != Node.ATTRIBUTE_NODE)) {
      int whitespaceSize = _getIndentationSize(DomPositionFactory.before(node));
      _addIndentationWhitespace(whitespaceSize); // negative means no whitespace
    }

    switch (nodeType) {
      case Node.ELEMENT_NODE:
        _createElementTextAndLocator(lc, (Element)node);
        break;
      case Node.ATTRIBUTE_NODE:
        // The attribute text is built separately and then appended, so _curInsertOffset has to be
        // advanced here by its length.
        String attrText = _createAttrTextAndLocator(lc, (Attr)node, _curInsertOffset, null); // UPDATES LOCATORS!
        _insertBuffer.append(attrText);
        _curInsertOffset += attrText.length();
        break;
     case Node.TEXT_NODE: {
        // Null or odd text values are normalized and logged before escaping; the TextLocator's
        // length includes any entity expansion.
        Text text = (Text)node;
        TextLocator textLoc = 
          _createTextAndTextLocator(_insertBuffer, text, _checkAndWarnNullOrWhitespaceText(text), 
                                    (short)-1, _curInsertOffset);
        // The plugin mapping is set directly, and lc records the node with no old locator, since
        // the node is new to the buffer.
        _context.getPlugin().mapNodeToLocator(text, textLoc);
        lc.addNode(text, null, Locator.getCopy(textLoc));
        _curInsertOffset += textLoc.getLength();
        break;
      }
      case Node.CDATA_SECTION_NODE:
      case Node.PROCESSING_INSTRUCTION_NODE:
      case Node.COMMENT_NODE: {
        nodeText = _getNodeText(node);
        _insertBuffer.append(nodeText);
        // These nodes get a single SimpleLocator covering their entire markup, matching what
        // _changeSimpleNodeValue later expects.
        Locator locator = _context.createSimpleLocator(_curInsertOffset, nodeText.length());
        _context.getPlugin().mapNodeToLocator(node, locator);
        lc.addNode(node, null, Locator.getCopy(locator));
        _curInsertOffset+=nodeText.length();
        break;
      }
      default:
        throw new IllegalStateException("Don't know how to make text for node " +
                                        "type "+node.getNodeType());
    }
  }

  /**
   * Writes the escaped value, quoted by quoteStyleForAttr, into out and wraps the run and entity
   * locators in one TextLocator starting at startOffset.
   */
  private TextLocator _createTextAndTextLocator(StringBuffer out, 
                                                Node node,
                                                String nodeValue, 
                                                short quoteStyleForAttr,
                                                int startOffset) {
    List contentLocators = _createTextAndContentLocators(out, 
                                node, nodeValue, quoteStyleForAttr, startOffset);
    return _context.createTextLocator(contentLocators);
  }

  /**
   * Appends nodeValue to out with characters escaped as the configuration requires, and returns
   * locators covering the output. Plain runs get SimpleLocators and each entity gets an
   * EntityRefLocator. Quote style -1 writes no quotes; 0 and 1 wrap the value in single or double
   * quotes, which join the first and last runs.
   */
  private List _createTextAndContentLocators(StringBuffer out, 
                                             Node node,
                                             String nodeValue, 
                                             short quoteStyleForAttr,
                                             int startOffset){
    if (nodeValue.indexOf('\r') >= 0) {
      // the text buffer strips \r characters, so warn the caller with a
      // stack trace and treat the \r's as spaces to carry on
      StringBuffer dbg = new StringBuffer(5*nodeValue.length());
      for (int i=0; i<nodeValue.length(); i++) {
        if(i!=0) dbg.append(" ");
        dbg.append(Integer.toHexString(nodeValue.charAt(i)));
      }
      
      LogUtils.log(_LOGGER, Level.WARNING,
        "\\r characters found in text! This is not a good idea, since they stripped by the TextBuffer. Caller should be fixed to not insert the \\r's. Treating \\r as a space to continue.\nnode={0} nodeValue={1} nodeValue chars in hex={2}",
        new Object[] { node, nodeValue, dbg }, new Throwable("stack trace"));
      
      nodeValue = nodeValue.replaceAll("\r", " ");
    }
    // A LinkedList is used because _doSubTextNodeUpdate later removes and inserts locators through
    // iterators.
    List contentLocators = new LinkedList();
    Character quoteChar = _getQuoteChar(quoteStyleForAttr);
    // Only -1 may have no quote character; any other style without a mapping is rejected.
    if (quoteChar == null && quoteStyleForAttr != -1) {
      throw new IllegalStateException("invalid quote style: "+quoteStyleForAttr);
    }

    // Example: at offset 10, a double-quoted "a<b" where '<' needs a 4-character entity gives a
    // run (10,2) for the quote and 'a', an entity at 12..16, and a final run (16,2) for 'b' and
    // the closing quote.
    int currentRunStart = startOffset, currentRunLength = 0;

    if (quoteChar != null) {
      out.append(quoteChar);
      currentRunLength++;
    }
    for (int i=0; i<nodeValue.length(); i++ ) {
      char c = nodeValue.charAt(i);
      // The configuration decides per character whether an entity is needed, given the node and
      // the surrounding quote character (null when unquoted).
      String entityIfNeeded = _config().getEntityToOutput(node, quoteChar, c);
      if(entityIfNeeded == null) {
        out.append(c);
        currentRunLength++;
      } else {
        out.append(entityIfNeeded);
        if (currentRunLength > 0) {
          // turn the accumulated run into a SimpleLocator
          SimpleLocator prevRunLoc = _context.createSimpleLocator(currentRunStart, currentRunLength);
          contentLocators.add(prevRunLoc);
          currentRunStart += currentRunLength;
          currentRunLength = 0;
        }
        // now deal with the replacement entity
        int entityEnd = currentRunStart+entityIfNeeded.length();
        // The entity locator spans the entity's output text and keeps the single character it
        // stands for.
        EntityRefLocator erl = _context.createEntityRefLocator(currentRunStart, 
                                            entityEnd,
                                            entityIfNeeded, 
                                            String.valueOf(c));
        contentLocators.add(erl);
        // The next run starts right after the entity, with its length already reset to 0.
        currentRunStart = entityEnd;
      }
    }

    if (quoteChar != null) {
      out.append(quoteChar);
      currentRunLength++;
    }

    // An empty unquoted value still gets one zero-length run at startOffset, so the returned list
    // is never empty.
    if (currentRunLength > 0 || contentLocators.isEmpty()) {
      // add the final run
      SimpleLocator lastRunLoc = _context.createSimpleLocator(currentRunStart, currentRunLength);
      contentLocators.add(lastRunLoc);
    }
    return contentLocators;
  }

  /**
   * Style 0 means single quotes and 1 double quotes; any other value, including -1 and the stored
   * omitted style 2, yields null.
   */
  private static Character _getQuoteChar(short quoteStyle) {
    switch (quoteStyle) {
      case 0:
        return _SINGLE_QUOTE;
      case 1:
        return _DOUBLE_QUOTE;
      default:
        return null;
    }
  }

  /**
   * Creates the text and locators for an element, its attributes and its
   * children, using the minimized form for empty elements where allowed.
   **/
  private void _createElementTextAndLocator(MapSubtreeLocatorChange lc, 
                                            Element element) {
    // Writes the start tag, the attributes, then either "/>" or the closing text, children,
    // indentation and end tag. Each locator is created from _curInsertOffset as its text is
    // appended.
    int startTagStart = _curInsertOffset;
    String preNameText = _config().getStartTagBeginning(element);
    _insertBuffer.append(preNameText);
    _curInsertOffset+=preNameText.length();
    
    String nameText = _config().getStartTagName(element);
    _insertBuffer.append(nameText);
    // The name locator covers only the tag name, not the text configured before it.
    SimpleLocator nameLocator = _context.createSimpleLocator(_curInsertOffset, 
                                                             nameText.length());
    _curInsertOffset += nameText.length();

    NamedNodeMap attrs = element.getAttributes();
    if (this._allowsAttributes(element)) {
      if (attrs != null) {
        for(int i=0; i<attrs.getLength(); i++) {
          Attr attr = (Attr)attrs.item(i);
          // Attributes with null values get no text but still get a zero-length locator at the
          // current offset, so they have a place in the start tag.
          boolean attrOK = _checkAndWarnNullValuedAttr(attr);
          if (attrOK) {
            _insertBuffer.append(" ");
            _curInsertOffset+=1;
            this._createTextAndLocatorForSubtree(lc, attrs.item(i), false);
          } else {
             Locator zeroLoc = _context.createZeroLengthAttrLocator(_curInsertOffset);
             _context.getPlugin().mapNodeToLocator(attr, zeroLoc);
             lc.addNode(attr, null, Locator.getCopy(zeroLoc));
          }
        }
      }
    } else if (attrs != null && attrs.getLength() > 0) {
      _context.getLogger().log(Level.SEVERE,
                        "Attrs unexpectedly found on {0}, which does not allow attributes. These attributes will be ignored (not added to the text).",
                        element.getNodeName());
    }


    Node child = element.getFirstChild();
    boolean hasAnyChildren = (child != null);
    SimpleLocator endTagLocator;
    SimpleLocator slashLocator;
    SimpleLocator startTagLocator;
    // The minimized form is used only for elements with no children at all, and only when both
    // config and options allow it.
    if (!hasAnyChildren && _usesMinimizedForm(element)) {
      endTagLocator = null;
      String end = "/>";
      int slashStart;
      slashStart = _curInsertOffset;
      // The slash locator covers the '/' alone; the '>' that follows is part of the start tag
      // locator but of no separate locator.
      slashLocator = _context.createSimpleLocator(slashStart, 1);
      _insertBuffer.append(end);
      _curInsertOffset += end.length();
      // In the minimized form the start tag locator runs from the tag's beginning through "/>",
      // and no end tag locator exists.
      startTagLocator = _context.createSimpleLocator(startTagStart, _curInsertOffset-startTagStart);
    } else {
      // The start tag locator is closed before the children are written, so it ends exactly at the
      // end of the closing text.
      String closeStart = _config().getStartTagEnd(element);
      _insertBuffer.append(closeStart);
      _curInsertOffset+=closeStart.length();

      slashLocator = null;
      startTagLocator = _context.createSimpleLocator(startTagStart, _curInsertOffset-startTagStart);
        
      // Each child is written in order, with its own leading indentation, advancing
      // _curInsertOffset.
      for (;child != null; child = child.getNextSibling()) {
        _createTextAndLocatorForSubtree(lc, child, false);
      }

      // Indentation before the end tag is added when there are children, or when options want
      // whitespace inside an empty element. It is one level shallower than the children.
      if (hasAnyChildren || _context.getOptions().prefersWhitespaceInsideWhenEmpty(element)) {
        int whitespaceSize = _getIndentationSize(DomPositionFactory.inside(element));
        _addIndentationWhitespace(whitespaceSize);
      }

      String endTagText = _config().getEndTag(element);
      int endTagLength = endTagText.length();
      _insertBuffer.append(endTagText);
      // The end tag locator starts after any indentation written above, so the whitespace belongs
      // to no locator.
      endTagLocator = _context.createSimpleLocator(_curInsertOffset, endTagLength);
      _curInsertOffset+=endTagLength;
    }
    
    // A null end tag locator marks the minimized form and a null slash locator marks the expanded
    // form; the other handlers test these to tell the cases apart.
    ElementLocator loc = _context.createElementLocator(startTagLocator, nameLocator, 
                                                       endTagLocator, slashLocator);


    _context.getPlugin().mapNodeToLocator(element, loc);
    lc.addNode(element, null, Locator.getCopy(loc));
  }

  /**
   * Builds "name=" plus the quoted, escaped value, and maps a new AttributeLocator for it. The
   * locator starts at attrInsertOffset, with the name length and value locator inside.
   * oldLocatorCopy is recorded in lc as the previous locator.
   */
  private String _createAttrTextAndLocator(MapSubtreeLocatorChange lc, 
                        Attr attr, int attrInsertOffset, Locator oldLocatorCopy) {
    StringBuffer text = new StringBuffer();
    
    String attrValue = attr.getValue();

    String qnameToOutput;
    short quoteStyle;
    // When the configuration omits the name, only the bare value is written: no name, no "=", and
    // no quotes.
    if (_config().omitAttributeName(attr)) {
      qnameToOutput = "";
      quoteStyle = (short)-1;
    } else {
      qnameToOutput = attr.getNodeName();
      // Example: default double quotes and the value a"b switch to single quotes, giving id='a"b'
      // with the value locator at offset + 3.
      quoteStyle = _changeQuoteStyleForValue(_getDefaultQuoteStyle(attr),
                                             attrValue);
    }
    int nameStart = attrInsertOffset;

    if (qnameToOutput.length() > 0) {
      text.append(qnameToOutput);
      text.append("=");
    }
    // The value starts after the name and '=' already in text, or at attrInsertOffset when the
    // name is omitted.
    TextLocator valueLoc = _createTextAndTextLocator(text, attr, attrValue, quoteStyle, 
                                  attrInsertOffset+text.length());

    // no quotes are recorded as the omitted quote style in the locator
    short quoteStyleForLocator = quoteStyle;
    if (quoteStyleForLocator == -1) {
      quoteStyleForLocator = 2;
    }
    // The name part has the name's length, which is 0 when the name is omitted.
    AttributeLocator locator = _context.createAttributeLocator(nameStart, 
                                                               qnameToOutput.length(),
                                                               valueLoc, 
                                                               quoteStyleForLocator);
    _context.getPlugin().mapNodeToLocator(attr, locator);
    lc.addNode(attr, oldLocatorCopy, Locator.getCopy(locator));
    return text.toString();
  }


  /**
   * Returns 1 for double quotes and 0 for single, as the options choose for this attribute.
   */
  private short _getDefaultQuoteStyle(Attr attr) {
    if (_context.getOptions().isDefaultQuoteStyleDouble(attr)) {
      return 1;
    } else {
      return 0;
    }
  }

  /**
   * Flips to the other quote style only when the value holds the current quote character but not
   * the other one. If it holds both, the original style is kept and escaping is left to the
   * configuration's entity output.
   */
  private short _changeQuoteStyleForValue(short origStyle, String attrValue) {
    if (_containsQuoteChar(origStyle, attrValue)) {
      short oppositeStyle;
      if (origStyle == 1) {
        oppositeStyle = 0;
      } else {
        oppositeStyle = 1;
      }
      if (!_containsQuoteChar(oppositeStyle, attrValue)) {
        return oppositeStyle;
      }
    }
    return origStyle;
  }

  /**
   * Called only with styles 0 or 1, which always map to a quote character.
   */
  private boolean _containsQuoteChar(short quoteStyle, String attrValue) {
    char quoteChar = _getQuoteChar(quoteStyle);
    return ( attrValue.indexOf(quoteChar) != -1 );
  }

  /**
   * Decides whether a newline and indentation may go at pos. Document-level positions always allow
   * it. Element containers need options to prefer inner whitespace, and then their whitespace mode
   * decides; if the mode gives no answer, existing adjacent spaces decide.
   */
  private boolean _allowsExtraWhitespace(DomPosition pos) {
    Node container = pos.getContainerNode();
    Element containerElem = DomUtils.asElement(container);
    if (containerElem==null) {
      // insertion into document, e.g. document.appendChild(cdata);
      return true;
    }
    
    // first make sure it's an element we want to allow extra whitespace in
    if (!_context.getOptions().prefersWhitespaceInside(containerElem)) {
      return false;
    }
    // The mode can return true, false or null; null hands the decision to _hasSpaceAlready.
    WhitespaceMode mode = _context.getElementContentWhitespaceMode((Element)container);
    Boolean ok = mode.allowsAddingExtraWhitespace(pos);
    if (ok == null) {
      return _hasSpaceAlready(pos);
    } else { 
      return ok.booleanValue();
    }
  }

  /**
   * Whitespace is treated as already present when the target Text starts with a space, or the
   * previous Text ends with one, for "before" positions, or the mirror case for "after" positions.
   * Inside positions always return false.
   */
  private boolean _hasSpaceAlready(DomPosition pos) {
    Node target = pos.getTargetNode();
    if (pos.isBefore()) {
      if (_spaceOnEnd(target, true)) {
        // internal whitespace; 
        return true;
      }
      if (_spaceOnEnd(target.getPreviousSibling(), false)) {
        return true;
      } 
    } else if (pos.isAfter()) {
      if (_spaceOnEnd(target, false)) {
        return true;
      }
      if (_spaceOnEnd(target.getNextSibling(), true)) {
        return true;
      } 
    }
    return false;
  }

  /**
   * Only Text nodes count; CDATA, elements and null nodes never count as ending in a space.
   */
  private boolean _spaceOnEnd(Node node, boolean start) {
    if (node == null 
        || node.getNodeType()!=Node.TEXT_NODE) {
      return false;
    }
    String value = node.getNodeValue();
    if (start) {
      return value.startsWith(" ");
    } else {
      return value.endsWith(" ");
    }
   }

  /**
   * Returns the number of spaces to indent at pos, or -1 when extra whitespace is not allowed.
   */
  private int _getIndentationSize(DomPosition pos) {
    boolean whitespaceOK = _allowsExtraWhitespace(pos);
    if (whitespaceOK) {
      int indentLevel = 0;
    
      // The level counts the element ancestors from the container upward, skipping elements with
      // fake locators. An "inside" position starts at -1, so an end tag lines up with its own
      // start tag.
      Node parent = pos.getContainerNode();
      if (pos.isInside()) {
        indentLevel --; // inside a container, indent one level less than its children
      }
      while (parent.getNodeType() == Node.ELEMENT_NODE) {
        ElementLocator parentLoc = _context.getElementLocator(parent);
        if (_isFakeElementLocator(parentLoc)) {
          ; // fake elements add no indentation
        } else {
          indentLevel += 1;
        }
        parent = parent.getParentNode();
      }
      // Example: before a child of element b inside root a, the level is 2, so with an indent size
      // of 4 this returns 8; inside b it returns 4.
      return indentLevel*_context.getPlugin().getIndentSize();
    }
    return -1;
  }


  // Adds a newline and indentation at the current insert offset, updating locators
  private void _addWhitespaceAndUpdateLocators(int chars) {
    // Uses _curInsertOffset, so the whitespace is noted and appended at the position where the
    // next text will go.
    _addWhitespaceAndUpdateLocators(this._curInsertOffset, chars);
  }
    

  /**
   * Notes the added whitespace at location and appends it to _insertBuffer. A negative chars adds
   * nothing.
   */
  private void _addWhitespaceAndUpdateLocators(int location, int chars) {
    // a negative size means no whitespace is wanted
    if (chars >= 0) {
      // The count is chars + 1 because the newline comes before the indentation spaces.
      _context.noteCharactersAdded(location, chars+1);
      _addIndentationWhitespace(chars);
    }
  }


  /**
   * Example: chars = 4 appends a newline and four spaces and moves _curInsertOffset forward by 5.
   * Zero appends only the newline.
   */
  private void _addIndentationWhitespace(int chars) {
    // a newline followed by the indentation spaces
    if (chars >= 0) {
      _curInsertOffset += chars+1;
      _insertBuffer.append('\n');
      for (int i=0; i<chars; i++) {
        _insertBuffer.append(' ');
      }
    }
  }

  /**
   * An element with a fake locator never takes attribute text; an element with no locator yet
   * depends only on the configuration.
   */
  private boolean _allowsAttributes(Element element) {
    ElementLocator loc = _context.getElementLocator(element);
    return (loc == null || !_isFakeElementLocator(loc)) && _config().allowsAttributes(element);
  }

  /**
   * A zero-length start tag marks an element that writes no tags of its own; such elements add no
   * indentation level and no end tag text.
   */
  private boolean _isFakeElementLocator(ElementLocator loc) {
    return loc != null && loc.getStartTagLocator().getLength() == 0;
  }

  /**
   * Shared with every handler call: the source of the document, plugin, config, options, locator
   * mapping and the recorded buffer change.
   */
  private final TextSyncContext _context;
  /**
   * Collects the text of the current insertion, which is written to the buffer in one insert or
   * replace.
   */
  private final StringBuffer _insertBuffer = new StringBuffer();
  /**
   * The buffer offset where the next character appended to _insertBuffer will land, used to place
   * every new locator during an insertion.
   */
  private int _curInsertOffset;


  private static final Logger _LOGGER = 
    Logger.getLogger(SyncToTextDomChangeHandler.class.getName());
  /**
   * Boxed so _getQuoteChar can return null for unquoted styles.
   */
  private static final Character _DOUBLE_QUOTE = '"'; 
  private static final Character _SINGLE_QUOTE = '\''; 

}
