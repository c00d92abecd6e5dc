package oracle.bali.xml.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

import oracle.bali.xml.dom.NodeChangeDetails;
import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.position.DomPositionFactory;
import oracle.bali.xml.dom.position.DomRange;
import oracle.bali.xml.dom.traversal.DocumentTreeTraversal;
import oracle.bali.xml.dom.traversal.SimulateInsertingFragmentTreeTraversal;
import oracle.bali.xml.dom.traversal.TreeTraversal;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.DerivedXmlKey;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.Selection;
import oracle.bali.xml.model.XmlCommitException;
import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.model.XmlMetadataResolver;
import oracle.bali.xml.model.XmlModel;
import oracle.bali.xml.model.XmlModelEvent;
import oracle.bali.xml.model.XmlView;
import oracle.bali.xml.model.task.NoNameTransactionTask;
import oracle.bali.xml.share.FastMessageFormat;
import oracle.bali.xml.validator.DefaultValidationContext;
import oracle.bali.xml.validator.ValidationErrorLog;
import oracle.bali.xml.validator.ValidationException;
import oracle.bali.xml.validator.Validator;
import oracle.javatools.util.AccessibleUtils;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
  * Utility class for dealing with operations on XmlModels
  *
  */
public final class XmlModelUtils
{
  private XmlModelUtils()
  {
  }

  /**
    * Returns the displayed name of the node in the context of the given model
    * @param model the model matching the node
    * @param node the node whose name should be computed
    * @return the node's name
    */
  public static String getDisplayName(final AbstractModel model,
                                      final Node node)
  {
    // A null node gives null. model must not be null.
    if(node == null) return null;
      
    // Nodes outside the model's document get a translated "not in document" message built from
    // their raw node name.
    if(!model.isInModelDocumentHierarchy(node))
    {
      String returnFormat = model.getTranslatedString("NODE_NOT_IN_DOCUMENT_FORMAT");
      return FastMessageFormat.formatMessage(returnFormat, node.getNodeName());
    }

    return model.getXmlMetadataResolver().getMediumDisplayName(node);
  }

  /**
    * Finds the first node in the given model that has a matching XmlKey
    * starting at the root of the document of the model.
    * @param model the model to search
    * @param key the XmlKey to match
    * @return the first node in document order that matches the XmlKey
    */
  public static Node findFirstNodeByKey(final AbstractModel model,
                                        final XmlKey key)
  {
    if (model == null)
      throw new IllegalArgumentException("null model");

    if (key == null)
      throw new IllegalArgumentException("null key");

    final Document doc = model.getDocument();
    final TreeTraversal traversal = model.getTreeTraversal();

    // The walk starts at the document node itself, so the document can match, and it follows the
    // model's traversal order.
    for (Node walk = doc;
         walk != null;
         walk = traversal.getNextNode(walk)) 
    {
      XmlKey walkKey = model.getNodeXmlKey(walk);
      if (key.equals(walkKey))
      {
        return walk;
      }
    }
    return null;
  }    

  /**
    * Either deletes the given range of nodes or the collection of nodes
    * @param model the model to operate on
    * @param txnName the name of the transaction
    * @param nodes the nodes to delete if range is null
    * @param range the range of nodes to delete (overrides nodes if not null)
    */
  public static void deleteNodesOrRange(final AbstractModel model,
                                        final String txnName,
                                        final Collection nodes,
                                        final DomRange range,
                                        final boolean updateSelection)
    throws XmlCommitException
  {
    // A non-null range wins and nodes is ignored; if both are null, nothing is deleted.
    if (range != null)
    {
      model.deleteNodes(txnName, range, updateSelection);
    }
    else
    {
      if (nodes != null)
      {
        model.deleteNodes(txnName, nodes, updateSelection);
      }
    }
  }

  /**
    * Will delete the current selection in the model, either as a range or a 
    * set of nodes depending on what type of selection it is
    * @param model the model to operate on
    * @param txnName the name of the transaction
    */
  public static Collection deleteSelection(final AbstractModel model,
                                           final String txnName,
                                           final boolean updateSelection)
    throws XmlCommitException
  {
    // have to use an array because `ret' can't be final
    // otherwise.
    final Collection[] ret = new Collection[1];
    new NoNameTransactionTask() {
        protected void performTask(final AbstractModel model)
          throws XmlCommitException
        {
          final Selection sel = model.getSelection();
          if (sel.hasRangeSelection())
          {
            ret[0] = model.deleteNodes(txnName, 
                                       sel.getRangeSelection(),
                                       updateSelection);
          }
          else
          {
            ret[0] = model.deleteNodes(txnName, 
                                       sel.getSelectedNodesList(), 
                                       updateSelection);
          }
        }
      }.runThrowingXCE(model);

    // This holds whatever deleteNodes returned inside the task.
    return ret[0];
  }

  /**
    * Creates a node in the document using the NodeCreator if one
    * has been registered for this XmlKey.
    */
  public static Node createNodeFromKey(final AbstractModel model,
                                       final XmlKey xmlKey,
                                       final DomPosition position)
  {
    Node node = DomUtils.createNodeFromKey(model.getDocument(), xmlKey);
    return initializeAndInvokeCreatorIfNeededOrSpecified(model, xmlKey, position, node);
  }    

  /**
    * If node is an element, ask the base model to initialize it. If that
    * initialization does not succeed, or the node is not an element, the
    * context's default node creator is used when no creation wizard has been
    * registered for the XmlKey.
    *
    * If a creator was found, it is invoked and its result is returned.
    */
  public static Node initializeAndInvokeCreatorIfNeededOrSpecified(final AbstractModel model,
                                                                   final XmlKey xmlKey,
                                                                   final DomPosition position,
                                                                   final Node inNode)
  {
    Node node = inNode;
    // The modal flag covers both initialization and any creator dialog, and the finally block
    // clears it even if the creator throws.
    setModalDialogRunning(true);
    try
    {
      XmlMetadataResolver resolver = model.getXmlMetadataResolver();
      XmlContext context = model.getContext();
      boolean forceCreator;
      // A registered creation wizard is always used. The context default is used only when no
      // wizard exists and the node either is not an element or failed to initialize.
      if(DomUtils.isElement(node))
      {
        forceCreator = !model.getBaseModel().initializeNewNode(node, xmlKey);
      }
      else
      {
        forceCreator = true;
      }
  
      NodeCreator creator = resolver.getCreationWizard(xmlKey);
      
      if (creator == null && forceCreator)
      {
        creator = model.getContext().getDefaultNodeCreator(xmlKey);
      }
      
      if (creator != null)
      {
        node = invokeCreator(creator, context, xmlKey, position, node);
      }
    }
    finally
    {
      setModalDialogRunning(false);
    }

    return node;
  }

  /**
    * Returns a Collection of nodes that are a clone of the
    * current selection in the document such that the nodes
    * may be persisted outside the lifetime of the read lock.
    */
  public static Collection getCloneOfSelection(final AbstractModel model)
  {
    // Clones are made while the read lock is held, so they reflect one consistent document and
    // stay usable after release.
    model.acquireReadLock();
    try
    {
      Selection sel = model.getSelection();
      if (sel.isEmpty()) 
      {
        // The shared immutable empty list is returned, so callers must not add to it.
        return Collections.EMPTY_LIST;
      }
      else if (sel.hasRangeSelection()) 
      {
        return DomUtils.cloneRangeToList(model.getTreeTraversal(),
                                         sel.getRangeSelection());
      }
      else
      {
        // The selected nodes are rationalized before they are cloned.
        Collection rationalized = DomUtils.rationalizeCollectionOfNodes(model.getTreeTraversal(),
                                                                        sel.getSelectedNodesList());
        return _cloneNodes(rationalized);
      }
    }
    finally
    {
      model.releaseReadLock();
    }
  }
  
  /**
    * Returns the NodeCustomizer if <code>Node</code> is not null. Otherwise,
    * returns node customizer registered for the <code>xmlKey</code>.
    * If that is <code>null</code>, the default customizer is returned.
    * @see XmlContext#getDefaultNodeCustomizer(XmlKey)
    */
  public static NodeCustomizer getCustomizerOrDefault(final AbstractModel model,
                                                      final XmlKey key,
                                                      final Node node)
  {
    NodeCustomizer ret = getCustomizer(model, key, node);
    if (ret == null)
      ret = model.getContext().getDefaultNodeCustomizer(key);

    return ret;
  }

  /**
    * Returns the NodeCustomizer for the node if node is not null. Otherwise, returns
    * <code>NodeCustomizer</code> registered for the <code>xmlKEy</code>. If that is
    * <code>null</code>, returns <code>null</code>
    * @see #getCustomizerOrDefault(oracle.bali.xml.model.AbstractModel, oracle.bali.xml.metadata.XmlKey, org.w3c.dom.Node)
    */
  public static NodeCustomizer getCustomizer(final AbstractModel model,
                                             final XmlKey key,
                                             final Node node)
  {
    NodeCustomizer ret;
    XmlMetadataResolver resolver = model.getXmlMetadataResolver();
    // When a node is given, the key is not used for the lookup.
    if(node == null)
    {
      ret = resolver.getCustomizer(key);
    }
    else
    {
      ret = resolver.getCustomizer(node);
    }
    
    return ret;
  }
  
  /**
    * Performs a CDATA-to-text, text-to-CDATA, or element-to-element conversion
    * on nodeToConvert. nodeToConvert will not be changed in-place
    * -- instead, it will be replaced with a new node of the type indicated by
    * convertTo. The newly created node will be returned
    * so the user of this method can replace references such as those in the
    * Selection if necessary. null will be returned if the conversion failed
    * (e.g., because the attempted conversion violated maxoccurs) or if the
    * conversion to convertTo is not supported.
    *
    * If any of the attributes were automatically deleted, the validator will
    * mark those attributes as invalid.
    * 
    * @param model the model to operate on
    * @param nodeToConvert the node to convert; must be element, CDATA, or text
    * @param convertTo an XmlKey for a node of the same node type as nodeToConvert
    */
  public static Node convert(final XmlModel model,
                             final Node nodeToConvert,
                             final XmlKey convertTo,
                             final Set invalidNodes)
  {
    // Note how some bugs could occur if it is possible for an Element, CDATA, or Text
    // node to have two different XmlKey types associated with that node type.
    final short sourceType = nodeToConvert.getNodeType();
    final short targetType = convertTo.getNodeType();

    // Only the text value moves to the replacement. nodeToConvert must have a parent, and any
    // other pair of node types gives null.
    if (Node.TEXT_NODE == sourceType && Node.CDATA_SECTION_NODE == targetType)
    {
      Node ret = model.getDocument().createCDATASection(nodeToConvert.getNodeValue());
      nodeToConvert.getParentNode().replaceChild(ret, nodeToConvert);
      return ret;

    }
    else if (Node.CDATA_SECTION_NODE == sourceType && Node.TEXT_NODE == targetType)
    {
      Node ret = model.getDocument().createTextNode(nodeToConvert.getNodeValue());
      nodeToConvert.getParentNode().replaceChild(ret, nodeToConvert);
      return ret;
    }
    else if (Node.ELEMENT_NODE == sourceType && Node.ELEMENT_NODE == targetType)
    {
      return _convertElement(model, nodeToConvert, convertTo, invalidNodes);
    }
    else
    {
      return null;
    }
  }

  /**
    * Will twizzle and surround a set of nodes in the document, first inserting
    * the surrounding key at the cursor location, and then inserting clones of
    * the selected nodes inside of the surrounder.
    *
    * @param surroundingKey the key of the surrounding node; must be an element
    * @return the surrounding node, or <code>null</code> if nothing was surrounded
    */
  public static Node surroundSelection(final XmlModel model,
                                       final XmlKey surroundingKey) 
    throws XmlCommitException
  {
    // Currently only allow surrounding with elements since our knowledge
    // of CharacterData nodes is impacted by "coalescing".
    if (   model == null 
        || surroundingKey == null
        || surroundingKey.getNodeType() != Node.ELEMENT_NODE) 
    {
      throw new IllegalArgumentException("Invalid arguments passed to surround");
    }

    Selection selection = model.getSelection();
    Collection        clonedNodes;
    DomRange rangeToDelete;
    Collection        nodesToDelete;

    //
    // Split if we need to.
    //
    if (selection.hasRangeSelection())
    {
      clonedNodes = DomUtils.cloneRangeToList(model.getTreeTraversal(),
                                              selection.getRangeSelection());

      // The cursor moves to the range start and the position is split there. The range is read
      // again after the split rather than reusing the earlier one.
      DomPosition origStart = selection.getRangeSelection().getStart();
      selection.setCursorLocation(origStart);

      // delete left and right if needed
      model.splitAtPositionIfNeeded(origStart, true);

      rangeToDelete = selection.getRangeSelection();
      nodesToDelete = null;
    }
    else {
      // Discrete selections are surrounded only when every selected node shares one parent;
      // otherwise nothing is changed and null is returned.
      List nodes = _getSelectedNodesInOrderUnderOneParent(selection);
      if (nodes.isEmpty())
      {
        return null;
      }
      nodesToDelete = nodes;

      // The cursor goes before the first selected sibling, so the surrounding element takes the
      // place of the whole run once the originals are deleted.
      selection.setCursorLocation(DomPositionFactory.before((Node) nodes.get(0)));
      clonedNodes = _cloneNodes(nodesToDelete);
      rangeToDelete = null;
    }

    // The node is created (possibly through a creator dialog) while the originals are still in
    // place, and it is inserted only after they are deleted.
    Node createdNode = createNodeFromKey(model,
                                         surroundingKey, 
                                         selection.getCursorLocation());

    // Delete old nodes
    deleteNodesOrRange(model, "delete old nodes in surround",
                       nodesToDelete, rangeToDelete, false);
    
    Node surroundingNode = model.insertXmlKey(surroundingKey,
                                                         selection.getCursorLocation(),
                                                         createdNode);

    // inserting new node, if success, then add nodeToSurround subtree to it.
    if (surroundingNode != null)
    {
      Collection insertedChildren;
      insertedChildren = model.insertNodes(DomPositionFactory.inside(surroundingNode),
                                           "inserting old nodes' clones in surround", 
                                           clonedNodes, false);

      // A non-null result requires both the surrounding element and its cloned children to be
      // inserted.
      if (insertedChildren != null)
        return surroundingNode;
    }
    return null;
  }

  /**
   * Returns true if the given event is an attribute change event that
   * indicates any attributes have been added or removed and might affect
   * whether a fixed attribute had to be added.
   */
   public static boolean fixedAttributeMightHaveChanged(XmlModelEvent event)
   {
     // The flag value is passed as it stands. Only events matching it can report true.
     if (event.matchesFlags(8))
     {
       NodeChangeDetails details = event.getNodeChangeDetails();
       // When the change details are missing or unavailable, the answer is true, because it cannot
       // be ruled out.
       if (details != null && details != NodeChangeDetails.NO_DETAILS_AVAILABLE)
       {
         final Set changedNodes = details.getChangedNodes();
         if (!changedNodes.isEmpty())
         {
           Iterator itor = changedNodes.iterator();
           while (itor.hasNext())
           {
             Node changedNode = (Node) itor.next();
             if (DomUtils.isElement(changedNode))
             {
               // Get fixed attribute namespace and name
               XmlKey changedNodeKey = event.getModel().getNodeXmlKey(changedNode);
               QualifiedName changedNodeQName = changedNodeKey.getElementQName();
               String fixedAttrName = changedNodeQName.getAttributeName();
               if (fixedAttrName != null)
               {
                 // True only if the element's prior attribute values include the attribute named
                 // by its key's QName, in that attribute namespace.
                 Map changedAttrs = details.getPriorAttributeValues(changedNode);
                 QualifiedName fixedAttrQName = QualifiedName.getQualifiedName(changedNodeQName.getAttributeNamespace(),
                                                                               fixedAttrName);
                 if (changedAttrs.containsKey(fixedAttrQName))
                   return true;
               }
             }
           }
         }
       }
       else
       {
         return true; // err on the side of caution
       }
     }
     return false;
   }   

   /**
    * Invokes the creator object and stores the position in a LinkedList on the thread local storage to be
    * popped off when the creator returns. {@link #getPropertyEditorOwnerTraversal} uses
    * the latest creator position, if any.
    */
   public static Node invokeCreator(NodeCreator creator,
                                    XmlContext context,
                                    XmlKey key,
                                    DomPosition position,
                                    Node prototypeNode)
   {
     try
     {
       // The position is pushed per thread and popped in finally, so nested creator calls stack
       // correctly and an exception still pops the entry. position must not be null.
       _pushCreatorPosition(position);
       return creator.createNode(context, key, position, prototypeNode);
     }
     finally
     {
       _popCreatorPosition(position);
     }

   }

   /**
    * Will return a traversal suitable for calculating the document
    * positions where any children of a node that a property editor
    * is initialized with will live.
    * @param propertyEditorOwnerNode the node that a property editor will be initialized with
    */
   public static TreeTraversal getPropertyEditorOwnerTraversal(Node propertyEditorOwnerNode)
   {
     // A detached node is treated as inserted at the innermost creator position on this thread. A
     // null node, an attached node, or no active creator all fall back to the plain document
     // traversal.
     if (propertyEditorOwnerNode != null && !DomUtils.isInDocumentHierarchy(propertyEditorOwnerNode))
     {
       DomPosition pos = _peekCreatorPosition();
       if (pos != null)
       {
         return new SimulateInsertingFragmentTreeTraversal(pos,
                                                           Collections.singletonList(propertyEditorOwnerNode));
       }
     }
     
     return DocumentTreeTraversal.INSTANCE;
   }

    /**
     * Will return a unique element or attribute value for a node in the specified model and
     * <code>XmlKey</code> with the specified prefix.
     * 
     */
    public static String getUniqueValue(final XmlModel model,
        final XmlKey key,
        final String prefix)
    {
    
      // prefix must not be null.
      final Integer i = getUniqueInteger(model, key);
      return prefix.concat(i.toString());
    }

    /**
     * Will return a unique element or attribute <code>Integer</code> for a node in the specified model and
     * <code>XmlKey</code>;
     * If none found, returns 1
     */
    public static Integer getUniqueInteger(final XmlModel model,
                                       final XmlKey key)                                 
    {
      // The value is never incremented past Integer.MAX_VALUE, so it cannot wrap to a negative
      // number. For example, if the highest in use is 3, the result is 4, and getUniqueValue with
      // prefix "item" yields "item4".
      Integer lastValue = _getHighestIntegerInUse(model, key);
      if (lastValue == null)
        lastValue = 1;
      else if (lastValue != Integer.MAX_VALUE)
        lastValue++;
      
      return lastValue;
    }

    /**
     * Will return a DerivedXmlKey for a node that is not yet in the document
     * @param ownerTraversal The TreeTraversal for this request (used to find nodes ancestors)
     * @param n the Node the key will be generated for
     * @param xmlView The XmlView for this request (used to find nodes ancestor key)
     */
    public static XmlKey getOwnerTraversalDerivedXmlKey(final TreeTraversal ownerTraversal,
                                                        Node n,
                                                        final XmlView xmlView)
    {
      XmlKey xmlKey = null;
      ArrayList qualifiedNamePath = new ArrayList();
      //add in this node
      qualifiedNamePath.add(0, DomUtils.getQualifiedName(n));
      //add in this nodes parents until parent found in document
      Node parentNode = ownerTraversal.getParentNode(n);
      while (parentNode != null && !DomUtils.isInDocumentHierarchy(parentNode))
      {
        qualifiedNamePath.add(0, DomUtils.getQualifiedName(parentNode));
        parentNode = ownerTraversal.getParentNode(parentNode);
      }
      // abort if we can't get a document parent (should NEVER happen)
      if (parentNode == null)
        return null;

      XmlKey parentKey = xmlView.getNodeXmlKey(parentNode);
      xmlKey = DerivedXmlKey.createElementKey(xmlView.getContext().getGrammarResolver(), 
                                              parentKey, qualifiedNamePath);
      return xmlKey;     
    }

  /**
   * Use setModalDialogRunning() to let the XmlModelUtils class know that
   * a modal dialog is running (NodeCreator.createNode) so that accessibility
   * access to the model from a non-event thread can be detected.
   *
   * Important Usage Note: If NodeCreator opens non-modal editing windows of any sort
   * those should not receive or process accessibility thread requests.
   * */
   public static void setModalDialogRunning(boolean modalDialogRunning)
   {
     _creatorRunning = modalDialogRunning;
   }

   /**
    * Throws if assistive technology accesses the model from a non-event thread
    * while a modal dialog is running.
    *
    * Use setModalDialogRunning to control whether a modal dialog is considered running.
    */
   public static void throwIfAccessibilityThreadAccessDisallowed()
   {
    // It throws only when all three hold: assistive technology is set, the current thread is not
    // the event dispatch thread, and a creator or customizer has set the flag.
    if (AccessibleUtils.isAssistiveTechnologySet())
    {
      if (!SwingUtilities.isEventDispatchThread())
      {
        if (_creatorRunning)
        {
          throw new RuntimeException("Accessbility thread access to the model on non-event thread" +
                                     " while XMLEF modal dialogs are running, is disallowed.");
        }
      }
    }
   }

  /**
   * returns whether the convert customizer is currently running.
   */
  public static boolean isConvertCustomizerRunning()
  {
    return _isConvertCustomizerRunning;
  }

   // @see getUniqueInteger   
   private static Integer _getHighestIntegerInUse(final XmlModel model,
                                                  final XmlKey key)
   {                                
      // Search for nodes that have the same xmlKey as the key passed in (e.g. element key matches an element being searched for)
      int highest = 0;
      for (Node node : DocumentTreeTraversal.INSTANCE.allNodes(model.getDocument()))
      {
        // For an element whose key matches, its text is used and its attributes are not examined.
        // Attributes are scanned only on elements whose key does not match.
        if (DomUtils.isElement(node))
        {
          XmlKey tmpKey = null; 

          tmpKey = model.getNodeXmlKey(node);
          if (tmpKey.equals(key))
          {
            highest = _getHigerIntForNode(node, highest);
          }
          else
          {
            NamedNodeMap nnm = node.getAttributes();
            if (nnm != null)
            {
              for (int i = 0; i < nnm.getLength(); i++)
              {
                Node tmpNode = nnm.item(i);
                tmpKey = model.getNodeXmlKey(tmpNode);
                if (tmpKey.equals(key))
                {
                  highest = _getHigerIntForNode(tmpNode, highest);
                }
              }
            }
          }
        }
      }
      // Zero means no positive number was found, including when the only values are 0. The caller
      // then starts at 1.
      if (highest == 0)
        return null;
      else
        return highest;
    }    

    private static int _getHigerIntForNode(Node node, int highest)
    {
      String s = _getIntFromString(DomUtils.getTextContent(node));  
      if (null != s)
      {
        try 
        {
          // A digit run too long for an int (such as "99999999999") throws NumberFormatException,
          // and the current highest is kept.
          int i = Integer.parseInt(s);
          if (i > highest)
            highest = i; 
        }
        catch (NumberFormatException ex)
        {
          return highest;
        }          
      }
      return highest;
    }

    //@see getUniqueInteger
    private static String _getIntFromString(String value)
    {
      if (value == null)
        return null;
      
      //convert string to char array
      char data[] = new char[value.length()];
      value.getChars(0, value.length(), data, 0);
      // find number in this string
      int beginIndex = 0;
      int numLength = 0;
      int currIndex = 0;
      // Only the first run of digits is taken, and a sign is not part of it. For example,
      // "ab12c34" gives "12", "-5" gives "5", and "abc" gives null.
      boolean inside = false;
      while (currIndex < value.length())
      {
        if (Character.isDigit(data[currIndex]))
        {
          if (numLength == 0)
          {
            inside = true;
            beginIndex = currIndex;
          }
          numLength++;
        }
        else if (inside)
        { // outside after inside
          break; 
        }
        currIndex++;
      }      
      if (numLength ==0)  
        return null;
      
      return value.substring(beginIndex, beginIndex + numLength);
    }  

  /**
    * Returns a List of nodes in order under the same parent. If there are no nodes
    * in the selection or if there are no selected nodes under the same parent, this
    * method returns an empty List.
    */
  private static List _getSelectedNodesInOrderUnderOneParent(final Selection selection)
  {
    int count = selection.getSelectedNodesCount();

    if (count == 1)
    {
      // A single selected node is returned as the selection's own list, with no parent check.
      return selection.getSelectedNodesList();
    }
    else if (count > 1)
    {
      Node parent = selection.getFirstSelectedNode().getParentNode();

      // save a bunch of serious checking since we know most of the time 
      // people will select nodes that all share the same parent
      ArrayList out = new ArrayList(selection.getSelectedNodesCount());
      // The result follows sibling order under the first node's parent, not selection order. If
      // any selected node has a different parent, the count is never reached and an empty list is
      // returned.
      for(Node child = parent.getFirstChild(); 
          child != null;
          child = child.getNextSibling())
      {
        if (selection.contains(child))
        {
          out.add(child);

          // we've found all and they were all parented together
          // so we know we're done
          if (out.size() == count)
          {
            return out;
          }
        }
      }
    }

    return Collections.EMPTY_LIST;
  }

  private static Node _convertElement(final XmlModel model,
                                      final Node nodeToConvert,
                                      final XmlKey convertTo,
                                      final Set invalidNodes)
  {
    if (_wouldViolateMaxoccurs(nodeToConvert, convertTo))
      return null;

    // Create the new element without the children and attributes -- those
    // are copied over below.
    final Element created = (Element)
      DomUtils.createNodeFromKey(model.getDocument(), convertTo);

    // Attributes and children are deep clones, so the original element is untouched until
    // replaceChild swaps it out.
    _copyAttributes(convertTo, (Element)nodeToConvert, created);
    _copyChildren(nodeToConvert, created);
    // Account for namespace prefixing issues. Existing prefixes should be
    // preserved.
    final Node parent = nodeToConvert.getParentNode();

    // Prefixes are fixed while created is still detached and parent still holds the original, so
    // existing prefixes can be kept before the swap.
    model.fixPrefixes(parent, created);

    // Entire conversions are supposed to be atomic -- no need to further batch
    // the non-atomic operations within this method.
    parent.replaceChild(created, nodeToConvert);

    // Initialization runs only after created is in the tree. If it fails, a customizer is required
    // and the default one is the fallback; if it succeeds, only a customizer registered for
    // created is offered.
    final boolean customizerRequired
      = !model.initializeNewNode(created, convertTo);

    NodeCustomizer customizer = null;

    if (customizerRequired)
    {
      customizer = getCustomizerOrDefault(model, convertTo, created);
    }
    else {
      customizer = model.getXmlMetadataResolver().getCustomizer(created);
    }

    if (customizer != null
        && customizer.isNodeCustomizable(model.getContext(), created, convertTo))
    {
      setModalDialogRunning(true);
      _isConvertCustomizerRunning = true;
      try
      {
        boolean ok = customizer.customizeNode(model.getContext(),
                                              created, convertTo);
        if (!ok)
          return null;        
      }
      finally {
        // If the customizer declines, null is returned even though created has already replaced
        // nodeToConvert in the parent.
        setModalDialogRunning(false);
        _isConvertCustomizerRunning = false;
      }
    } 

    if(created == null)
    {
      return null;
    }

    // Also go through and mark other invalid parts of the node. Note that the
    // validator doesn't catch everything (e.g., existing required attributes). This is
    // for optimization and is still required for nodes that can't be populated
    // with initializeNewNode(). XSD optimization for invalid attributes is still required.
    _handleInvalidNodes(model, created, invalidNodes);

    // Remove the node itself from invalidNodes because we want to leave it 
    // selected in this case.
    invalidNodes.remove(created);

    return created;
  }

  private static boolean _wouldViolateMaxoccurs(Node nodeToConvert, XmlKey convertTo)
  {
    final Node parentNode = nodeToConvert.getParentNode();
    final QualifiedName elementQName = convertTo.getElementQName();

    // This check covers only one element, "contents" in this namespace: it is refused when the
    // parent already has such a child. Every other target passes here.
    if ("http://xmlns.oracle.com/uix/ui".equals(elementQName.getNamespace())
        && "contents".equals(elementQName.getName()))
    {
      final Node existing = DomUtils.getNamedChild(parentNode,
                                                   elementQName.getNamespace(),
                                                   elementQName.getName());

      return existing != null;
    }

    return false;
  }

  private static void _copyAttributes(final XmlKey targetKey,
                                      final Element nodeToConvert,
                                      final Element copy)
  {
    final QualifiedName qname = targetKey.getElementQName();
    final String fixedAttrName = qname.getAttributeName();
    final String fixedAttrNS = qname.getAttributeNamespace();

    final NamedNodeMap attributes = nodeToConvert.getAttributes();
    
    for (int i = 0; i < attributes.getLength(); i++)
    {
      final Attr attr = (Attr) attributes.item(i);

      // The attribute named by the target key's QName is skipped, so the source's value for it is
      // not carried over. When the key names no attribute, every attribute is copied.
      if (!_hasName(attr, fixedAttrNS, fixedAttrName))
      {
        Attr attrCopy = (Attr) attr.cloneNode(true);
        copy.setAttributeNodeNS(attrCopy);
      }
    }
  }

  private static boolean _hasName(final Node node, 
                                  final String namespace, 
                                  final String localName)
  {
    final String nodeName = DomUtils.getLocalName(node);

    if (nodeName.equals(localName))
    {
      final String nodeNS = node.getNamespaceURI();

      // A null namespace matches only attributes that have no namespace URI; a non-null one must
      // match exactly.
      if (namespace == null)
      {
        return nodeNS == null;
      }
      else {
          return namespace.equals(nodeNS);
      }
    }

    return false;
  }

  private static void _copyChildren(final Node nodeToConvert, final Node target)
  {
    final NodeList children = nodeToConvert.getChildNodes();
    
    for (int i = 0; i < children.getLength(); i++)
    {
      final Node child = children.item(i);
      // Clones are appended, so the source's child list is not changed during the loop and
      // getLength stays fixed.
      target.appendChild(child.cloneNode(true));
    }
  }

  private static void _handleInvalidNodes(final XmlModel model, 
                                          final Node node,
                                          final Set invalidNodes)
  {
    // Validate the subtree and add all invalid nodes to the invalid nodes collection.
    // Note that validation will only return one level of heirarchy of invalid
    // nodes at a time!
    final ValidationErrorLog errorLog = new ValidationErrorLog();
    final DefaultValidationContext valContext = new DefaultValidationContext(
                                                     model.getContext().getGrammarResolver(),
                                                     errorLog, null);
    final boolean isValid = Validator.validateSubtree(valContext, node);

    if (!isValid)
    {
      final Iterator iter = errorLog.getErrors().iterator();

      while (iter.hasNext())
      {
        final Object error = iter.next();

        // Only ValidationException entries name an invalid node; other entries in the log are
        // ignored.
        if (error instanceof ValidationException)
        {
          final ValidationException ve = (ValidationException) error;
          invalidNodes.add(ve.getInvalidNode());
        }
      }
    }
  }

  /**
   * return a collection of copies of the collection of nodes passed in
   */
  private static Collection _cloneNodes(final Collection in)
  {
    final ArrayList out = new ArrayList(in.size());

    final Iterator itor = in.iterator();
    while (itor.hasNext())
    {
      out.add(((Node) itor.next()).cloneNode(true));
    }

    return out;
  }

  private static void _pushCreatorPosition(DomPosition position)
  {
    assert position != null;
    LinkedList<DomPosition> stack = _sCreatorPositions.get();
    if (stack == null)
    {
      stack = new LinkedList<>();
      _sCreatorPositions.set(stack);
    }
    
    stack.addLast(position);
  }
  
  private static void _popCreatorPosition(DomPosition position)
  {
    assert position != null;
    LinkedList<DomPosition> stack = _sCreatorPositions.get();
    assert stack != null;
    assert !stack.isEmpty();
    // The innermost entry is removed; the argument is only checked for null.
    stack.removeLast();
  }

  private static DomPosition _peekCreatorPosition()
  {
    LinkedList<DomPosition> stack = _sCreatorPositions.get();
        
    if (stack != null && !stack.isEmpty())
    {
      return stack.getLast();
    }
    
    return null;
  }

  /**
   * Volatile so that isConvertCustomizerRunning sees the current value from any thread.
   */
  private static volatile boolean _isConvertCustomizerRunning = false;

  /**
   * Stores the positions from calls to {@link #invokeCreator} so that
   * the current creation position (if any) can be quickly retrieved
   * to (e.g.) help simulate what the XmlModel will look like once
   * the node has been inserted.
   */
  private static final ThreadLocal<LinkedList<DomPosition>> _sCreatorPositions =
    new ThreadLocal<LinkedList<DomPosition>>();
  
  /**
   * Volatile because throwIfAccessibilityThreadAccessDisallowed reads it from threads other than
   * the one that sets it.
   */
  private static volatile boolean _creatorRunning;
}
