package oracle.bali.xml.dom.buffer;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.dom.buffer.locator.AttributeLocator;
import oracle.bali.xml.dom.buffer.locator.ElementLocator;
import oracle.bali.xml.dom.buffer.locator.EntityRefLocator;
import oracle.bali.xml.dom.buffer.locator.Locator;
import oracle.bali.xml.dom.buffer.locator.LocatorManager;
import oracle.bali.xml.dom.buffer.locator.SimpleLocator;
import oracle.bali.xml.dom.buffer.locator.TextLocator;
import oracle.bali.xml.dom.buffer.textsync.BufferChange;
import oracle.bali.xml.dom.buffer.textsync.InsertBufferChange;
import oracle.bali.xml.dom.buffer.textsync.NoOpBufferChange;
import oracle.bali.xml.dom.buffer.textsync.RemoveBufferChange;
import oracle.bali.xml.dom.buffer.textsync.ReplaceBufferChange;
import oracle.bali.xml.dom.buffer.textsync.TextSyncOptions;
import oracle.bali.xml.dom.changes.DomChange;
import oracle.bali.xml.dom.changes.RelatedChange;
import oracle.bali.xml.dom.impl.DomModelPluginContext;
import oracle.bali.xml.dom.ref.NodeRef;
import oracle.bali.xml.dom.ref.NodeRefFactory;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.dom.whitespace.WhitespaceHandler;
import oracle.bali.xml.dom.whitespace.WhitespaceMode;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.logging.LogUtils;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.w3c.dom.events.MutationEvent;

/**
 * Context used by DOM-to-buffer change listeners.
 */
public class TextSyncContext
{
  /**
   * Create a TextSyncContext for use by change listeners.
   *
   * @param plugin the model, which may be in a state of transition
   * @param event the event that triggered the change listener
   * @param change the generic DomChange associated with the event
   */
  TextSyncContext(BufferDomModel plugin,
                  MutationEvent event,
                  DomChange change)
  {
    super();
    _plugin = plugin;
    _event = event;
    _change = change;
  }


  //---------------------------------------------------------------------------
  // GETTER METHODS

  /**
   * Get the DOM model within which this change listener operates.
   */
  public BufferDomModel getPlugin()
  {
    return _plugin;
  }

  /**
   * Get the context containing services and information about the DOM Model
   */
  public DomModelPluginContext getPluginContext()
  {
    return _plugin.getContext();
  }

  /**
   * Get the logger that should be used.
   */
  public Logger getLogger()
  {
    return getPluginContext().getLogger();
  }

  /**
   * Get the document.
   */
  public Document getDocument()
  {
    return getPluginContext().getDocument();
  }

  /**
   * Get the node that generated the event that triggered this change.
   */
  public Node getEventTargetNode()
  {
    return (Node)_event.getTarget();
  }


  //---------------------------------------------------------------------------
  // BUFFER CHANGE AND RELATED WORK METHODS

  /**
   * Set a no-op buffer change for the current TextSyncContext. This
   * change will indicate that no changes were made to the buffer text.
   */
  public void setBufferChangeNoOp()
  {
    BufferChange bufChange = new NoOpBufferChange(_change);
    _setRetBufferChange(bufChange);
  }

  /**
   * Set an insertion buffer change for the current TextSyncContext.
   * This change indicates that only text insertion was involved,
   * rather than text removal or replacement.
   *
   * @param offset the offset where the text is to be inserted
   * @param text the text to insert
   */
  public void setBufferChangeInsert(int offset, String text)
  {
    _checkOffsetNonNegative(offset);
    assert(text!=null);
    assert(text.length()>0);
    BufferChange bufChange = new InsertBufferChange(_change, offset, text);
    _setRetBufferChange(bufChange);
  }

  /**
   * Set a removal buffer change for the current TextSyncContext.
   * This change indicates that only text removal was involved,
   * rather than text insertion or replacement.
   *
   * @param offset the offset where the text is to be removed
   * @param length the length of text to be removed
   */
  public void setBufferChangeRemoval(int offset, int length)
  {
    _checkOffsetLengthNonNegative(offset, length);
    assert(length>0);
    BufferChange bufChange = new RemoveBufferChange(_change, offset, length);
    _setRetBufferChange(bufChange);
  }

  /**
   * Set a replacement buffer change for the current TextSyncContext.
   *
   * @param offset the offset where the replacement is to occur
   * @param length the length of text in the buffer to be replaced
   * @param text the text to replace the existing text
   */
  public void setBufferChangeReplace(int offset, int length, String text)
  {
    _checkOffsetLengthNonNegative(offset, length);
    // A zero-length replace is turned into an insert; insert then asserts the text is non-empty,
    // so a zero length with empty or null text fails rather than becoming a no-op.
    if (length==0)
    {
      setBufferChangeInsert(offset, text);
    }
    else if (text==null || "".equals(text))
    {
      setBufferChangeRemoval(offset, length);
    }
    else
    {
      ReplaceBufferChange bufChange =
        new ReplaceBufferChange(_change, offset,length, text);
      _setRetBufferChange(bufChange);
    }
  }

  // Set the "return buffer change" object, for
  // delivery up the call stack to the BufferDomModel.
  private void _setRetBufferChange(BufferChange bufChange)
  {
    // Each context may record exactly one buffer change; a second setBufferChange call trips this
    // assertion instead of silently replacing the first.
    assert(_retBufferChange == null);
    _retBufferChange = bufChange;
  }

  /**
   * Get the buffer change for the current TextSyncContext.
   * The returned object must be one of:
   * NoOpBufferChange, InsertBufferChange, RemoveBufferChange,
   * ReplaceBufferChange.
   */
  public BufferChange getBufferChange()
  {
    // A listener that finishes without choosing any buffer change is a failure, not an implicit
    // no-op; use setBufferChangeNoOp when the buffer is untouched.
    if (_retBufferChange == null)
    {
      throw new IllegalStateException
        ("No return buffer change! domChange="+_change);
    }
    return _retBufferChange;
  }


  //---------------------------------------------------------------------------
  // INTERNAL LOCATOR MANAGEMENT METHODS

  /**
   * Change the length of the specified SimpleLocator and call
   * mapNodeToLocator for the specified node and locator, adding
   * related changes reflecting both the length change in the
   * SimpleLocator, and the remap (new length) of the locator's node.
   */
  public void changeLocatorLength(
    Node node,
    SimpleLocator simpleLoc,
    int newLength)
  {
    // make copy of SimpleLocator prior to length change
    Locator origLocator = Locator.getCopy(simpleLoc);

    // update the locator
    _manager().locatorLengthChanged(simpleLoc, newLength);

    // perform mapNodeToLocator and related added work just as
    // performed by mapNodeToLocator, using copy of original locator
    // and a simple copy of the new locator.
    mapNodeToLocator(
      node,
      NodeRefFactory.getNodeRef(node),
      simpleLoc,
      origLocator);
  }

  /**
   * Map an attribute node to the specified locator, and register the
   * mapping as a change.
   */
  public void mapAttrToLocator(
    Node owningNode,
    Attr attr,
    Locator locator)
  {
    mapNodeToLocator(
      attr,
      NodeRefFactory.getAttrRef(owningNode, attr),
      locator);
  }

  /**
   * Map a node to the specified locator <b>without</b> recording a
   * related change for it.
   */
  public void mapNodeToLocatorDirectly(
    Node node,
    Locator loc)
  {
    _plugin.mapNodeToLocator(node, loc);
  }

  /**
   * Map a node to the specified locator, adding an associated
   * change with a node ref obtained for the node.
   */
  public void mapNodeToLocator(
    Node node,
    Locator newLoc,
    Locator oldLoc)
  {
    mapNodeToLocator(node, NodeRefFactory.getNodeRef(node), newLoc, oldLoc);
  }

  /**
   * Map a node to the specified locator, adding an associated
   * simple change with the (required, non-null) specified nodeRef.
   */
  public void mapNodeToLocator(
    Node node,
    NodeRef nodeRef,
    Locator newLoc)
  {
    mapNodeToLocator(node, nodeRef, newLoc, _plugin.getLocator(node));
  }

  /**
   * Map a node to the specified locator, adding an associated
   * change with the (required, non-null) specified nodeRef.
   * Copies of both locators are recorded in the change.
   */
  public void mapNodeToLocator(
    Node node,
    NodeRef nodeRef,
    Locator newLoc,
    Locator oldLoc)
  {
    if (_LOGGER.isLoggable(Level.FINEST))
      _LOGGER.log(Level.FINEST, "MapNode: {0} from {1} to {2}",
        new Object[] { nodeRef, oldLoc, newLoc });

    // The plugin mapping is updated first; the recorded change holds copies of both locators, so
    // later in-place edits to either locator do not alter what the change records.
    mapNodeToLocatorDirectly(node, newLoc);

    MapNodeLocatorChange mnlc =
      new MapNodeLocatorChange(
        nodeRef,
        Locator.getCopy(oldLoc),
        Locator.getCopy(newLoc));
    addRelatedChange(mnlc);
  }

  /**
   * Map a node to the specified locator.
   */
  public void simpleMapNodeToLocator(
    Node node,
    Locator newLoc,
    Locator oldLoc)
  {
    // Unlike mapNodeToLocator, the locators are recorded as passed, not copied.
    mapNodeToLocatorDirectly(node, newLoc);

    SimpleMapNodeToLocatorChange smc =
      new SimpleMapNodeToLocatorChange(NodeRefFactory.getNodeRef(node),
                                       newLoc, oldLoc);
    addRelatedChange(smc);
  }


  //---------------------------------------------------------------------------
  // NODE VALIDATION AND LOOKUP METHODS

  /**
   * Assert that node != null and that the node is part of the
   * document. If either of these conditions is untrue, log
   * an error stating that a required node was missing or invalid
   * when handling the currently processed change.
   */
  public void requireNonNullAndInDocument(Node node, Object nodeInfo)
  {
    if (node==null)
    {
      logAssertFailure("Node was null when handling change {0}! Node info: {1}",
        new Object[] { _change, nodeInfo });
    }
    else if (DomUtils.getOwnerDocument(node) != getDocument())
    {
      logAssertFailure(
        "Node was not in model's document when handling change {0}!" +
        " Node info: {1} {2}  Node doc: {3}  Model doc: {4}",
        new Object[] { _change, node.getNodeName(), nodeInfo,
                       String.valueOf(node.getOwnerDocument()),
                       String.valueOf(getDocument())});
    }
  }

  /**
   * Assert various requirements relative to locators associated with an
   * element. For example, these will be logged if something unexpectedly
   * null is discovered while handling a change.
   * @param elementLoc the locator for the element to be validated
   * @param elem the element associated with elementLoc
   * @param requireNameLocator true if assertion should fail when elementLoc
   *    has no name locator
   * @param requireStartTagLocator true if assertion should fail when
   *    elementLoc has no start tag locator
   * @param requireEndTagLocator true if assertion should fail when
   *    elementLoc has no end tag locator
   */
  public void checkElementLocatorParts(
    ElementLocator elementLoc,
    Element elem,
    boolean requireNameLocator,
    boolean requireStartTagLocator,
    boolean requireEndTagLocator)
  {
    if (requireNameLocator && elementLoc.getNameLocator() == null)
    {
      logAssertFailure(
        "ElementLocator for {0} has null name locator! locator={1}",
        elem.getNodeName(), elementLoc);
    }
    if (requireStartTagLocator && elementLoc.getStartTagLocator() == null)
    {
      logAssertFailure(
        "ElementLocator for {0} has null start tag locator! locator={1}",
        elem.getNodeName(), elementLoc);
    }
    if (requireEndTagLocator && elementLoc.getEndTagLocator() == null)
    {
      logAssertFailure(
        "ElementLocator for {0} has null end tag locator! locator={1}",
        elem.getNodeName(), elementLoc);
    }
  }

  /**
   * Get the element locator for the supplied element; logs an assertion
   * failure and throws if it is missing or not an ElementLocator.
   */
  public ElementLocator getElementLocatorRequired(Element elem)
  {
    Locator locator = getLocatorRequired(elem);
    if (! (locator instanceof ElementLocator))
    {
      logAssertFailure(
        "Locator for {0} was not an ElementLocator! locator={1}",
        elem.getNodeName(), locator);
    }
    return (ElementLocator) locator;
  }

  /**
   * Get the locator for the supplied node; logs an assertion failure
   * and throws if the locator is missing.
   */
  public Locator getLocatorRequired(Node node)
  {
    assert(node!=null);
    Locator locator = getLocator(node);
    if (locator == null)
    {
      logAssertFailure("Locator for {0} was null!", node.getNodeName());
    }
    return locator;
  }

  /**
   * Get the locator for the supplied node from the plugin.
   */
  public Locator getLocator(Node node)
  {
    return getPlugin().getLocator(node);
  }

  /**
   * Utility method to get element locator for a node.
   */
  public ElementLocator getElementLocator(Node node)
  {
    return (ElementLocator) getLocator(node);
  }

  /**
   * Convenience method to get an attribute from Event.getRelatedNode().
   */
  public Attr getEventAttr()
  {
    return (Attr) _event.getRelatedNode();
  }


  //---------------------------------------------------------------------------
  // LOGGING AND ASSERTION METHODS

  /**
   * Log an assert failure and throw a RuntimeException.
   */
  public void logAssertFailure(String pattern, Object val1, Object val2)
  {
    logAssertFailure(pattern, new Object[] {val1, val2} );
  }

  /**
   * Log an assert failure and throw a RuntimeException.
   */
  public void logAssertFailure(String pattern, Object val1)
  {
    logAssertFailure(pattern, new Object[] {val1} );
  }

  /**
   * Log an assert failure and throw a RuntimeException.
   */
  public void logAssertFailure(String pattern, Object[] args)
  {
    // The SEVERE log carries a fresh RuntimeException purely to capture the current stack trace;
    // the buffer text is dumped next, and the throw afterwards means this method never returns
    // normally.
    LogUtils.log(_LOGGER, Level.SEVERE, pattern, args,
      new RuntimeException("stack trace"));
    _logBuffer(Level.SEVERE, "when previously logged error occurred");
    // Callers rely on this throw: getLocatorRequired and getElementLocatorRequired return or cast
    // the locator right after logging, which is only reached when the check passed.
    throw new RuntimeException(
      "Assertion failure; detail messages logged.");
  }


  //---------------------------------------------------------------------------
  // OTHER CONTEXT INFORMATION

  /**
   * Visit the node and its attrs and descendants, unmapping each from
   * its locator and recording the previous locators in the supplied
   * MapSubtreeLocatorChange.
   */
  public void unmapSubtreeLocators(
    Node node,
    NodeRef ref,
    MapSubtreeLocatorChange msc)
  {
    // Each node's old locator is copied before the mapping is cleared, because after
    // mapNodeToLocator(node, null) the plugin can no longer supply it.
    msc.addNode(ref, Locator.getCopy(getPlugin().getLocator(node)), null);
    getPlugin().mapNodeToLocator(node, null);
    NamedNodeMap attrs = node.getAttributes();
    // getAttributes returns null for every node type except elements, so only elements contribute
    // attribute entries here.
    if (attrs != null) // covers entityrefs, textnodes, cdata too
    {
      for(int i=0; i<attrs.getLength(); i++)
      {
        Attr attr = (Attr) attrs.item(i);
        NodeRef attrRef = NodeRefFactory.getAttrRef(ref, attr);
        msc.addNode(attrRef, Locator.getCopy(getPlugin().getLocator(attr)),
          null);
        getPlugin().mapNodeToLocator(attr, null);
      }
    }
    // Attribute children are text or entity-reference nodes belonging to the value, so the
    // recursion does not descend into an attribute.
    if (node.getNodeType() != Node.ATTRIBUTE_NODE)
    {
      for(Node child = node.getFirstChild(); child != null;
           child = child.getNextSibling())
      {
        NodeRef childRef = ref.getChildNodeRef(child);
        unmapSubtreeLocators(child, childRef, msc);
      }
    }
  }

  /**
   * Note that a positive number of characters were added to the
   * text buffer, and record this as a related change.
   *
   * @param start the start offset
   * @param addedLength the number of characters added
   */
  public void noteCharactersAdded(int start, int addedLength)
  {
    _checkOffsetLengthNonNegative(start, addedLength);
    // Zero-length additions are accepted but record nothing, so no empty CharsLocatorChange is
    // added.
    if (addedLength == 0)
      return;
    if (_LOGGER.isLoggable(Level.FINEST))
      _LOGGER.log(Level.FINEST, "CharactersAdded: {0} at {1}",
        new Object[] { String.valueOf(addedLength), String.valueOf(start) });

    _manager().charactersAdded(start, addedLength);

    CharsLocatorChange clc =
      new CharsLocatorChange(start, addedLength);
    addRelatedChange(clc);
  }

  /**
   * Add the RelatedChange to the DomChange in this context.
   */
  public void addRelatedChange(RelatedChange related)
  {
    _change.addRelatedChange(related);
  }

  /**
   * Note that a positive number of characters were removed from the
   * text buffer, and record this as a related change with a
   * negative length.
   *
   * @param start the start offset
   * @param removedLength the number of characters removed
   */
  public void noteCharactersRemoved(int start, int removedLength)
  {
    _checkOffsetLengthNonNegative(start, removedLength);
    if (removedLength <= 0)
    {
      return;
    }
    if (_LOGGER.isLoggable(Level.FINEST))
      _LOGGER.log(Level.FINEST, "CharactersRemoved: {0} at {1}",
        new Object[] { String.valueOf(removedLength), String.valueOf(start) });

    _manager().charactersRemoved(start, removedLength);

    // Record with a negative length
    CharsLocatorChange clc =
      new CharsLocatorChange(start, -removedLength);
    addRelatedChange(clc);
  }


  //---------------------------------------------------------------------------
  // LOCATOR CONSTRUCTION SUPPORT METHODS

  /** Update the SlashLocator, if changed, and record changes in which
   * locators were replaced and in the element's startTagComplete
   * flag if changed. Provide for element to be an empty tag, or not,
   * and for its SlashLocator to change if it is or still is an empty tag.
   * Updates the ElementLocator's SlashLocator if it changed, and
   * attaches/detaches the slash locators with the LocatorManager.
   */
  public void setSlashAndComplete(
    Element element,
    SimpleLocator oldSlashLocator,
    SimpleLocator newSlashLocator,
    boolean newStartTagComplete)
  {
    ElementLocator loc = getElementLocatorRequired(element);
    boolean oldStartTagComplete = loc.isStartTagComplete();
    // Nothing is recorded or reattached when both the complete flag and the slash locator are
    // unchanged; _same treats two nulls or two equal locators as unchanged.
    if (oldStartTagComplete != newStartTagComplete ||
        ! _same(oldSlashLocator, newSlashLocator))
    {
      SlashAndCompleteLocatorChange uslcc =
        new SlashAndCompleteLocatorChange(
          element,
          (SimpleLocator) Locator.getCopy(oldSlashLocator),
          (SimpleLocator) Locator.getCopy(newSlashLocator),
          oldStartTagComplete, newStartTagComplete);
      addRelatedChange(uslcc);

      // The old slash locator is detached before the new one is attached, so when both are given
      // the manager no longer tracks the old one when the new one is added.
      if (oldSlashLocator != null)
        _manager().detach(oldSlashLocator);
      if (newSlashLocator != null)
        _manager().attach(newSlashLocator);
      loc.setSlashLocator(newSlashLocator);
      loc.setStartTagComplete(newStartTagComplete);
    }
  }

  /**
   * Add an end tag locator for the specified element and add a related
   * change for this.
   */
  public void addEndTagLocator(
    Element element,
    SimpleLocator endTagLoc)
  {
    ElementLocator loc = getElementLocatorRequired(element);
    _manager().addEndTagAtLocator(loc, endTagLoc);

    AddOrRemoveEndTagLocatorChange arec =
        new AddOrRemoveEndTagLocatorChange(
          element,
          (SimpleLocator) Locator.getCopy(endTagLoc), true);
    addRelatedChange(arec);
  }

  /**
   * Remove the end tag locator from the specified element's ElementLocator,
   * detach it, and record the removal as a related change.
   */
  public void removeEndTagLocator(Element element)
  {
    ElementLocator loc = getElementLocatorRequired(element);

    SimpleLocator endTagLoc = loc.getEndTagLocator();
    assert(endTagLoc != null);

    // The end tag locator is taken out of the element locator before it is detached; the same
    // instance, not a copy, is kept in the recorded change.
    _manager().removeEndTagAtLocator(loc);
    _manager().detach(endTagLoc);

    AddOrRemoveEndTagLocatorChange arec =
        new AddOrRemoveEndTagLocatorChange(
          element,
          endTagLoc, false);
    addRelatedChange(arec);
  }

  /**
   * Create a new simple locator with the given start and length,
   * created without slop.
   */
  public SimpleLocator createSimpleLocator(int offset, int length)
  {
    // The manager takes start and end, so length is turned into an end offset, for example offset
    // 12, length 3 gives 12..15.
    return _manager().createSimpleLocator(offset, offset+length, false);
  }

  /**
   * Create an attribute locator with the given name, value locator and
   * quote style. The equals locator spans from the end of the name to
   * the start of the value.
   */
  public AttributeLocator createAttributeLocator(
    int nameStart,
    int nameLength,
    TextLocator valueLocator,
    short quoteStyle)
  {
    SimpleLocator nameLocator =
      createSimpleLocator(nameStart, nameLength);
    // The equals locator runs from the end of the name to the start of the value, so it also
    // covers any whitespace around the equals sign; for a name at 5 of length 4 and a value
    // starting at 11 it spans 9..11.
    int eqOffset = nameLocator.getEndOffset();
    SimpleLocator eqSign =
      _manager().createSimpleLocator(eqOffset,
        valueLocator.getStartOffset(), false);
    AttributeLocator attrLocator =
      _manager().createAttributeLocator(
        nameLocator, eqSign, valueLocator, quoteStyle, (short) 0);
    return attrLocator;
  }

  /**
   * Create an element locator with the specified other related locators.
   */
  public ElementLocator createElementLocator(
    SimpleLocator startTagLoc,
    SimpleLocator nameLoc,
    SimpleLocator endTagLoc,
    SimpleLocator slashLoc)
  {
    ElementLocator loc =
      _manager().createElementLocator(startTagLoc, nameLoc, endTagLoc);
    loc.setSlashLocator(slashLoc);
    return loc;
  }

  /**
   * Create entityref locator with the given start and end.
   */
  public EntityRefLocator createEntityRefLocator(
    int start,
    int end,
    String entityRefText,
    String replacementText)
  {
    EntityRefLocator erl =
      _manager().createEntityRefLocator(start, end, entityRefText,
        replacementText, false);
    return erl;
  }

  /**
   * Create and return a non-whitespace TextLocator object,
   * for the supplied list of (non-whitespace) ContentLocators.
   * @param contentLocators a non-null List whose elements
   * implement ContentLocator.
   */
  public TextLocator createTextLocator(List contentLocators)
  {
    return _manager().createTextLocator(contentLocators);
  }

  /**
   * Create and return a TextLocator object,
   * for the supplied lists of content and whitespace locators.
   * @param contentLocators a non-null List containing ContentLocators
   * @param wsLocators the whitespace locators
   */
  public TextLocator createTextLocator(List contentLocators, List wsLocators)
  {
    return _manager().createTextLocator(contentLocators, wsLocators);
  }

  /**
   * Return an unspecified attribute locator of zero length
   * at the given offset.
   */
  public AttributeLocator createZeroLengthAttrLocator(
    int offset)
  {
    return _manager().createUnspecifiedAttributeLocator(offset);
  }

  /**
   * Attach each of the locators in the supplied collection
   * using the plugin's locator manager.
   */
  public void attachLocators(Collection locators)
  {
    Iterator itor = locators.iterator();
    while (itor.hasNext())
    {
      Locator locator = (Locator) itor.next();
      attachLocator(locator);
    }
  }

  /**
   * Detach each of the locators in the supplied collection
   * using the plugin's locator manager.
   */
  public void detachLocators(Collection locators)
  {
    Iterator itor = locators.iterator();
    while (itor.hasNext())
    {
      Locator locator = (Locator) itor.next();
      detachLocator(locator);
    }
  }

  /**
   * Attach the locator and all of its subtree of dependents
   * using the plugin's locator manager.
   */
  public void attachLocator(Locator locator)
  {
    Locator.attach(_manager(), true, locator);
  }

  /**
   * Detach the locator and all of its subtree of dependents
   * using the plugin's locator manager.
   */
  public void detachLocator(Locator locator)
  {
    Locator.attach(_manager(), false, locator);
  }

  /**
   * Build a sorted map whose key is a node and whose
   * value is the current (at time of call) Locator associated
   * with that node.
   */
  public SortedMap getSortedNodeToLocatorMap(Collection nodes)
  {
    // The TreeMap orders nodes by their locators, so the result lists nodes in buffer order; nodes
    // with no locator are left out.
    SortedMap map = new TreeMap(_plugin.getNodeByLocatorComparator());

    for(Iterator itor=nodes.iterator(); itor.hasNext();)
    {
      Node node = (Node) itor.next();
      Locator loc = getLocator(node);
      if (loc != null)
        map.put(node, loc);
    }

    return map;
  }

  /**
   * Get the SortedSet of attributes for the given element,
   * as provided by the plugin.
   */
  public SortedSet getSortedAttributesSet(Node node)
  {
    return getPlugin().getSortedAttributesSet(node);
  }

  /**
   * Get the options to be used by the text sync process for the
   * purpose of making decisions about content generation.
   * @return a non-null TextSyncOptions object that delegates to the
   * options of the current configuration, falling back to the default
   * options if those throw.
   */
  public TextSyncOptions getOptions()
  {
    return _options;
  }

  /**
   * Get the current text sync configuration.
   */
  public TextSyncConfiguration getConfig()
  {
    return _plugin.getParserConfiguration().getTextSyncConfiguration();
  }

  /**
   * Get the trimming whitespace mode of the supplied element to determine
   * whether it is preserving or not in its content.
   */
  public WhitespaceMode getElementContentWhitespaceMode(
    Element element)
  {
    WhitespaceHandler whitespaceHandler = getPluginContext().getWhitespaceHandler();
    return whitespaceHandler.getElementContentWhitespaceMode(null, element);
  }

  /**
   * Return true if the column exceeds the right margin.
   */
  public boolean isPastRightMargin(int column)
  {
    return (column > getOptions().getRightMargin());
  }

  /**
   * Return true if the end column for wrapping of the supplied node
   * exceeds the right margin.
   */
  public boolean isPastRightMargin(
    Node node,
    Locator loc)
  {
    return (isPastRightMargin(getEndColumnForWrapping(node, loc)));
  }

  /**
   * Get the "end column for wrapping purposes" of the
   * given node, which is one less than the end column number of
   * its locator.
   * Note that if a node happens to be the last attr of its element,
   * the element's start tag locator is used instead.
   */
  public int getEndColumnForWrapping(Node node, Locator loc)
  {
    if (DomUtils.isAttribute(node))
    {
      // Substitute this node & loc w/parent & its start tag
      // if this is the last attr
      Attr attr = (Attr) node;
      Element elem = attr.getOwnerElement();
      // Assumes the element has at least one attribute, which holds because node is one of them;
      // last() is the final attribute in the plugin's order.
      Attr lastAttr = (Attr) getSortedAttributesSet(elem).last();
      if (lastAttr == node)
      {
        node = elem;
        loc = getElementLocatorRequired(elem).getStartTagLocator();
      }
    }
    // For example, a locator ending at column 81 gives 80 for wrapping, which is then compared
    // with the right margin.
    return loc.getEndColumnNumber()-1;
  }

  /**
   * Given an element and locator, return the locator for its
   * last attribute if it has attributes, or, when
   * ignoreSingleAttr==true, if it has more than one attribute.
   * Else return the locator for the element name.
   */
  public Locator getLastAttributeOrNameLocator(
    Element parent,
    ElementLocator parentLoc,
    boolean ignoreSingleAttr)
  {
    int attrCount = DomUtils.getAttributeCount(parent);
    // With ignoreSingleAttr, an element with exactly one attribute is treated like one with none
    // and answers its name locator.
    if (attrCount == 0 || (ignoreSingleAttr && attrCount == 1))
    {
      return parentLoc.getNameLocator();
    } else {
      SortedSet attrSet = getSortedAttributesSet(parent);
      return getLocatorRequired((Attr)attrSet.last());
    }
  }

  //---------------------------------------------------------------------------
  // PRIVATE UTILITY METHODS

  private void _checkOffsetLengthNonNegative(int offset, int length)
  {
   // Any negative value logs and throws through logAssertFailure, so callers never go on to a
   // later check with a negative offset or length.
   if (offset < 0 || length < 0)
     logAssertFailure("Negative offset or length! offset={0} length={1}",
       offset, length);
  }

  private void _checkOffsetNonNegative(int offset)
  {
    if (offset < 0)
      logAssertFailure("Negative offset! offset={0}", offset);
  }

  private boolean _same(Object o1, Object o2)
  {
    return (o1 == o2 || (o1 != null && o1.equals(o2)));
  }

  private void _logBuffer(Level level, String label)
  {
    // The whole buffer is read only when the level is loggable, since building that string can be
    // costly for large buffers.
    if (_LOGGER.isLoggable(level))
    {
      _LOGGER.log(level, "--- buffer {0} below ---\n{1}\n--- buffer {0} above ---",
        new Object[] { label,
                       _buffer().getString(0, _buffer().getLength()) });
    }
  }

  private LocatorManager _manager()
  {
    return _plugin.getLocatorManager();
  }

  private TextBuffer _buffer()
  {
    return _plugin.getTextBuffer();
  }


  //---------------------------------------------------------------------------
  // INNER CLASS

  // Tolerant TextSyncOptions class to delegate to options in config.
  private class TolerantTextSyncOptions implements TextSyncOptions
  {
    TolerantTextSyncOptions()
    {
      super();
    }

    @Override
    public AttributeWrapMode getAttributeWrapMode(Element element)
    {
      // Any Throwable from the configured options, including errors, is logged and answered from
      // the defaults, so text sync never stops because of a faulty options implementation.
      try
      {
        return _real().getAttributeWrapMode(element);
      }
      catch (Throwable t)
      {
        _log(element, t);
        return DEFAULT_TEXT_SYNC_OPTIONS.getAttributeWrapMode(element);
      }
    }

    @Override
    public int getRightMargin()
    {
      try
      {
        return _real().getRightMargin();
      }
      catch (Throwable t)
      {
        _log(t);
        return DEFAULT_TEXT_SYNC_OPTIONS.getRightMargin();
      }
    }

    @Override
    public int getIndentOverride()
    {
      try
      {
        return _real().getIndentOverride();
      }
      catch (Throwable t)
      {
        _log(t);
        return DEFAULT_TEXT_SYNC_OPTIONS.getIndentOverride();
      }
    }

    @Override
    public boolean isDefaultQuoteStyleDouble(Attr attr)
    {
      try
      {
        return _real().isDefaultQuoteStyleDouble(attr);
      }
      catch (Throwable t)
      {
        _log(attr, t);
        return DEFAULT_TEXT_SYNC_OPTIONS.isDefaultQuoteStyleDouble(attr);
      }
    }

    @Override
    public boolean prefersToWrapText(Element parent, Text text)
    {
      try
      {
        return _real().prefersToWrapText(parent, text);
      }
      catch (Throwable t)
      {
        _log(parent, t);
        return DEFAULT_TEXT_SYNC_OPTIONS.prefersToWrapText(parent, text);
      }
    }

    @Override
    public boolean prefersWhitespaceInside(Element element)
    {
      try
      {
        return _real().prefersWhitespaceInside(element);
      }
      catch (Throwable t)
      {
        _log(element, t);
        return DEFAULT_TEXT_SYNC_OPTIONS.prefersWhitespaceInside(element);
      }
    }

    @Override
    public boolean prefersWhitespaceInsideWhenEmpty(Element element)
    {
      try
      {
        return _real().prefersWhitespaceInsideWhenEmpty(element);
      }
      catch (Throwable t)
      {
        _log(element, t);
        return DEFAULT_TEXT_SYNC_OPTIONS.prefersWhitespaceInsideWhenEmpty(element);
      }
    }

    @Override
    public String addInsignificantWhitespace(WhitespaceContext context,
        Element parent, String value)
    {
      try
      {
        return _real().addInsignificantWhitespace(context, parent, value);
      }
      catch (Throwable t)
      {
        _log(parent, t);
        return DEFAULT_TEXT_SYNC_OPTIONS.addInsignificantWhitespace(context, parent, value);
      }
    }

    @Override
    public boolean useMinimizedForm(Element element)
    {
      try
      {
        return _real().useMinimizedForm(element);
      }
      catch (Throwable t)
      {
        _log(element, t);
        return DEFAULT_TEXT_SYNC_OPTIONS.useMinimizedForm(element);
      }
    }

    @Override
    public boolean wrapBeforeEndOfStartTag(Element element)
    {
      try
      {
        return _real().wrapBeforeEndOfStartTag(element);
      }
      catch (Throwable t)
      {
        _log(element, t);
        return DEFAULT_TEXT_SYNC_OPTIONS.wrapBeforeEndOfStartTag(element);
      }
    }

    @Override
    public String toString()
    {
      // Shows which configured options are being wrapped; _real() is looked up again each time, so
      // the text can change with the configuration.
      return super.toString()+"-"+_real();
    }

    private void _log(Node param, Throwable t)
    {
      LogUtils.log(_LOGGER, Level.WARNING,
        "Exception calling text sync options {0} with param {1}!",
        new Object[] { _real(),
                       (param==null ? "null" : param.getNodeName()) }, t);
    }

    private void _log(Throwable t)
    {
      LogUtils.log(_LOGGER, Level.WARNING,
        "Exception calling text sync options {0}!", _real(), t);
    }

    private TextSyncOptions _real()
    {
      // Resolved on every call rather than cached, so a change to the parser configuration is seen
      // by the next option lookup.
      return _plugin.getParserConfiguration().getTextSyncOptions();
    }
  }


  //---------------------------------------------------------------------------
  // MEMBER FIELD INSTANCE VARIABLES

  // The buffer DOM model this context operates on
  private final BufferDomModel _plugin;

  // Options wrapper that tolerates exceptions thrown by the configured options
  private final TextSyncOptions _options = new TolerantTextSyncOptions();

  // The mutation event that triggered the change
  private final MutationEvent _event;

  // The generic DOM change object associated with the _event
  private final DomChange _change;

  // The return buffer change, or null
  private BufferChange _retBufferChange;

  private static final Logger _LOGGER =
    Logger.getLogger(TextSyncContext.class.getName());
}
