/*
 * Builds reference and declaration factories that create dependency objects by reflection, and
 * finds the references and declarations tied to DOM nodes, positions and text offsets in an
 * XmlModel. The factory methods pick one of eight nested factory classes from two choices: a
 * single span over the whole value or one span per whitespace token, and whether the produced
 * class implements TraversalHandler. The lookup methods map a DomPosition to a node and ask the
 * model's metadata resolver for that node's factory. They feed it the node text from
 * getTextContent and filter the results by type or range. Node paths are encoded as
 * comma-separated child indices so a node can be found again later.
 */
package oracle.bali.xml.model.dependency;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.position.DomPositionFactory;
import oracle.bali.xml.dom.position.DomRange;
import oracle.bali.xml.dom.traversal.DocumentTreeTraversal;
import oracle.bali.xml.dom.traversal.TreeTraversal;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.dom.whitespace.WhitespaceUtils;
import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.model.XmlModel;
import oracle.bali.xml.model.traversal.MutableTraversalData;
import oracle.bali.xml.model.traversal.TraversalHandler;
import oracle.javatools.util.ModelUtil;

import org.w3c.dom.Attr;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Static helpers only; every method and nested factory is reached through the class, and the only
 * static state is the system-property flag and the logger.
 */
public class DependencyUtils
{
  /**
   * The returned factory yields exactly one reference spanning the node's whole text value, built
   * by reflection from the given class.
   */
  public static ReferenceFactory createWholeValueReferenceFactory(
    Class<? extends Reference> clazz)
  {
    // Classes that are themselves TraversalHandlers get a factory that also implements
    // TraversalHandler, so traversal callbacks can be forwarded to the created references.
    if (TraversalHandler.class.isAssignableFrom(clazz))
    {
      return new TraversalReferenceFactory(clazz);
    }

    return new NonTraversalReferenceFactory(clazz);
  }

  /**
   * The returned factory splits the value at whitespace and creates one reference per token, each
   * covering that token's start and end offsets.
   */
  public static ReferenceFactory createListReferenceFactory(
    Class<? extends Reference> clazz)
  {
    if (TraversalHandler.class.isAssignableFrom(clazz))
    {
      return new TraversalListReferenceFactory(clazz);
    }

    return new NonTraversalListReferenceFactory(clazz);
  }

  /**
   * Declaration counterpart of createWholeValueReferenceFactory: one declaration for the whole
   * value.
   */
  public static DeclarationFactory createWholeValueDeclarationFactory(
    Class<? extends Declaration> clazz)
  {
    if (TraversalHandler.class.isAssignableFrom(clazz))
    {
      return new TraversalDeclarationFactory(clazz);
    }

    return new NonTraversalDeclarationFactory(clazz);
  }

  /**
   * Declaration counterpart of createListReferenceFactory: one declaration per
   * whitespace-separated token.
   */
  public static DeclarationFactory createListDeclarationFactory(
    Class<? extends Declaration> clazz)
  {
    if (TraversalHandler.class.isAssignableFrom(clazz))
    {
      return new TraversalListDeclarationFactory(clazz);
    }

    return new NonTraversalListDeclarationFactory(clazz);
  }

  /**
   * Every class handed to the factories must declare a public constructor taking (XmlContext,
   * Node, int, int). Otherwise getConstructor throws NoSuchMethodException, and the calling
   * factory logs it and produces nothing for that value.
   */
  private static Object __createClass(
    Class clazz,
    XmlContext context,
    Node node,
    int start,
    int end) 
    throws NoSuchMethodException,
           InstantiationException,
           IllegalAccessException,
           InvocationTargetException
  {
    // The int parameters are primitive int.class, so a constructor declared with Integer would not
    // match.
    Class[] argTypes = {XmlContext.class, Node.class, int.class, int.class};
    Constructor constructor = clazz.getConstructor(argTypes);

    // start and end are autoboxed into the argument array; reflection unboxes them back for the
    // int parameters.
    Object[] args = {context, node, start, end};
    return constructor.newInstance(args);
  }

  /**
   * Returns a compact, comma-separated string of the child indices
   * on the path to the node.
   */
  public static String createNodePathString(Node node)
  {
    // For example, a path of child indices {0, 2, 1} produces the string "0,2,1", which
    // getNodefromPath parses back.
    int[] pathInts = DomUtils.getPathToNode(node);
    // The capacity is only a sizing hint that assumes about one digit plus a comma per index;
    // longer indices simply grow the buffer.
    StringBuffer buf = new StringBuffer(pathInts.length * 3);
    for (int i = 0; i < pathInts.length; i++)
    {
      if (i > 0)
      {
        buf.append(",");
      }
      buf.append(String.valueOf(pathInts[i]));
    }
    return buf.toString();
  }

  /**
   * Returns the node specified by the string computed
   * by {@link #createNodePathString(Node)}, or null
   * if there is no such node.
   */
  public static Node getNodefromPath(
    Document document,
    String nodePath)
  {
    // A null path yields null without consulting the document.
    if (nodePath != null)
    {
      // Splitting on commas reverses createNodePathString, so "0,2,1" becomes the index array {0,
      // 2, 1}.
      String[] indicesStr = nodePath.split(",");
      int[] indices = new int[indicesStr.length];
      try
      {
        for (int i = 0; i < indicesStr.length; i++)
        {
          indices[i] = Integer.parseInt(indicesStr[i]);
        }        
      }
      catch (NumberFormatException nfe)
      {
        // Any token that is not an integer makes the whole path unusable, so null is returned
        // instead of a partial lookup.
        return null;
      }
      Node node = DomUtils.getNodeFromPath(document, indices);
      if (node == null)
      {
        return null;
      }
      return node;
    }
    return null;
  }

  /**
   * Resolves a node from a stored path and, when an attribute name is given, returns that
   * attribute of the node instead of the node itself. A null or empty attribute name means the
   * node is the target.
   */
  public static Node getNodeFromInfo(
    XmlContext xmlContext,
    String nodePath,
    String attributeNS,
    String attribute)
  {
    XmlModel xmlModel = xmlContext.getModel();
    Node node = getNodefromPath(xmlModel.getDocument(), nodePath);
    if (node != null && attribute != null && !"".equals(attribute))
    {
      // getAttributes is null for nodes that cannot carry attributes, such as text nodes, and the
      // result is then null because the attribute cannot exist.
      NamedNodeMap attrs = node.getAttributes();
      if (attrs == null)
      {
        return null;
      }
      // The lookup is namespace-aware, so attributeNS must match the attribute's namespace URI; a
      // mismatch gives null.
      node = attrs.getNamedItemNS(attributeNS, attribute);
    }
    return node;
  }

  /**
   * True when the node at the position has at least one reference according to its factory. A null
   * position or a missing attribute gives false.
   */
  public static boolean hasReference(
    XmlContext xmlContext,
    DomPosition pos)
  {
    if (pos == null)
    {
      return false;
    }

    Node node = pos.getTargetNode();
    // A position inside text or CDATA is charged to the enclosing element, since references are
    // defined on elements and attributes. Comments keep their own node because a comment can carry
    // references itself.
    if (node instanceof CharacterData && !(node instanceof Comment))
    {
      node = node.getParentNode();
    }
    else if (pos.hasAttributeQName())
    {
      // A position that names an attribute is assumed to target an Element; the attribute node is
      // then the one examined.
      node = DomUtils.getAttribute((Element) node, pos.getAttributeQName());
      if (node == null)
      {
        return false;
      }
    }

    if (!getReferences(xmlContext, node).isEmpty())
    {
      return true;
    }

    return false;
  }

  /**
   * Asks the metadata resolver for the node's reference factory and calls it with the node's text.
   * With no factory registered the result is an empty list.
   */
  public static Collection<Reference> getReferences(
    XmlContext xmlContext, 
    Node node)
  {
    XmlModel model = xmlContext.getModel();
    ReferenceFactory factory =
      model.getXmlMetadataResolver().getReferenceFactory(node);
    if (factory != null)
    {
      String text = getTextContent(node);
      // skip the factory for blank values unless it supports empty values
      Boolean supportsEmpty = 
        (Boolean)factory.getProperty("ReferenceFactory.SUPPORTS_EMPTY_VALUE");
      // A factory that does not set the property is treated as not supporting empty values.
      if (supportsEmpty == null)
      {
        supportsEmpty = false;
      }
      // Unless empty values are supported, text that is null or blank after trimming skips the
      // factory. An element holding only whitespace therefore yields no references.
      if (supportsEmpty || (text != null && ModelUtil.hasLength(text.trim())))
      {
        Collection<Reference> infos = factory.getReferences(xmlContext, node, text);
        if (infos != null)
        {
          // The factory's collection is wrapped read-only so callers cannot change it through this
          // result.
          return Collections.unmodifiableCollection(infos);
        }
      }
    }
    return Collections.emptyList();
  }
  
  /**
   * Collects the references of every node in the document, and of every attribute of each node,
   * into a new mutable list. Each node's own references come before those of its attributes.
   */
  public static Collection<Reference> getReferences(XmlContext xmlContext)
  {
    Collection<Reference> allRefs = new ArrayList<Reference>();
    
    XmlModel model = xmlContext.getModel();
    // The read lock is held across the whole traversal so the tree cannot change while nodes and
    // attributes are visited.
    model.acquireReadLock();
    try
    {
      TreeTraversal traversal = model.getTreeTraversal();
      Iterable<Node> domNodes = traversal.allNodes(model.getDocument());
      for (Node domNode : domNodes)
      {
        allRefs.addAll(getReferences(xmlContext, domNode));
        // look for references in every attribute
        final NamedNodeMap attrs = domNode.getAttributes();
        // Attributes are visited explicitly here, each passed to getReferences as its own node.
        if (attrs != null)
        {
          for (int i = 0; i < attrs.getLength(); ++i)
          {    
            final Node attr = attrs.item(i);
            allRefs.addAll(getReferences(xmlContext, attr));
          }
        }
      }
    }
    finally
    {
      // Released in finally so an exception from a factory cannot leave the model read-locked.
      model.releaseReadLock();
    }

    return allRefs;
  }

  public static Collection<Declaration> getDeclarations(
      XmlContext xmlContext,
      Node node)
  {
    XmlModel model = xmlContext.getModel();
    DeclarationFactory factory =
      model.getXmlMetadataResolver().getDeclarationFactory(node);
    if (factory != null)
    {
      String text = getTextContent(node);
      Collection<Declaration> infos = factory.getDeclarations(xmlContext, node, text);
      if (infos != null)
      {
        return Collections.unmodifiableCollection(infos);
      }
    }

    return Collections.emptyList();
  }

  /**
   * Looks at the contents of the node containing the given position, and 
   * determines if it defines a reference, and that the position is contained
   * within that reference. If so, that XmlReference is returned; otherwise this
   * returns null.
   */
  public static XmlReference findReferenceContainingPosition(
    DependencyContext dc,
    XmlContext context, 
    DomPosition pos)
  {
    // Same position-to-node mapping as hasReference: text goes to its parent element, and an
    // attribute position goes to the Attr, returning null if the attribute is missing.
    Node node = pos.getTargetNode();
    if (node instanceof CharacterData && !(node instanceof Comment))
    {
      node = node.getParentNode();
    }
    else if (pos.hasAttributeQName())
    {
      node = DomUtils.getAttribute((Element)node, pos.getAttributeQName());
      if (node == null)
      {
        return null;
      }
    }

    XmlModel model = context.getModel();
    ReferenceFactory factory =
      model.getXmlMetadataResolver().getReferenceFactory(node);
    if (factory != null)
    {
      String text = getTextContent(node);
      Boolean supportsEmpty = 
        (Boolean)factory.getProperty("ReferenceFactory.SUPPORTS_EMPTY_VALUE");
      if (supportsEmpty == null)
      {
        supportsEmpty = false;
      }
      // Unlike getReferences(XmlContext, Node), the text is not trimmed before this check.
      if (supportsEmpty || ModelUtil.hasLength(text))
      {
        Collection<Reference> infos = factory.getReferences(context, node, text);
        if (infos != null)
        {
          // References are tried in factory order, and the first XmlReference whose range contains
          // the position wins; any other reference type is ignored.
          for (Reference ref : infos)
          {
            // is this a reference to XML content (vs. a file)
            if ((ref instanceof XmlReference))
            {
              XmlReference xmlRef = (XmlReference)ref;
              // is the position within the XML reference?
              DomRange range = xmlRef.getDomRange(dc);
              // The range's compareTo is given the document traversal and the position, and a
              // result of zero means the position lies within the range.
              if (range.compareTo(DocumentTreeTraversal.INSTANCE, pos, true) == 0)
              {
                return xmlRef;
              }
            }
          }
        }
      }
    }

    return null;
  }
  
  /**
   * Gets the node to which this position applies, then if that node 
   * defines a reference, this returns that reference, otherwise
   * this returns null.
   */
  public static XmlReference findReferenceIncludingAttributes(
    XmlContext context,
    DomPosition pos)
  {
    // Holds the single XmlReference found so far; a second one makes the lookup ambiguous.
    XmlReference xmlRef = null;

    Node node = pos.getTargetNode();
    // Here every CharacterData, comments included, is replaced by its parent.
    if (node instanceof CharacterData)
    {
      node = node.getParentNode();
    }
    else if (pos.hasAttributeQName())
    {
      // Positions that name an attribute are not resolved by this method, so it returns null for
      // them.
      return null;
    }

    Collection<Reference> refs = getReferences(context, node);
    for (Reference ref : refs)
    {
      if (ref instanceof XmlReference)
      {
        // Two XmlReferences on the same node cannot be told apart without a position, so null is
        // returned rather than picking one.
        if (xmlRef != null)
        {
          // have more than one match, fail
          return null;
        }
        xmlRef = (XmlReference)ref;
      }
    }
    if (xmlRef != null)
    {
      return xmlRef;
    }

    // Attributes are examined only when the node itself has no XmlReference. Exactly one
    // XmlReference across all attributes is required, and a second one anywhere returns null.
    if (DomUtils.isElement(node))
    {
      NamedNodeMap attrs = node.getAttributes();
      for (int i = 0; i < attrs.getLength(); i++)
      {
        Attr attr = (Attr)attrs.item(i);
        refs = getReferences(context, attr);
        for (Reference ref : refs)
        {
          if (ref instanceof XmlReference)
          {
            if (xmlRef != null)
            {
              // have more than one match, fail
              return null;
            }
            xmlRef = (XmlReference)ref;
          }
        }
      }
    }
    return xmlRef;
  }

  /**
   * Returns the reference declaration having the given position
   * within the text buffer.
   */
  public static XmlDeclaration findDeclarationFromOffset(
    DependencyContext dc,
    XmlContext context,
    int offset)
  {
    // Converts a text-buffer offset to a DOM position under the read lock, then looks for a
    // declaration at that position.
    XmlDeclaration decl = null;
    XmlModel model = context.getModel();
    model.acquireReadLock();
    try
    {
      // The second argument to getDomPosition is passed as true; if no position exists for the
      // offset, the result is null.
      DomPosition pos = model.getDomModel().getDomPosition(offset, true);
      if (pos != null)
      {
        decl = findDeclarationContainingPosition(dc, context, pos, offset);
        // The offset-based search runs first; the node-wide search, which also scans attributes,
        // is only a fallback when it finds nothing.
        if (decl == null)
        {
          // we need to check attribute values since, for offset calculations,
          // these are considered to be "on the node"
          decl = findDeclarationIncludingAttributes(context, pos);
        }
      }
    }
    finally
    {
      model.releaseReadLock();
    }
    return decl;
  }

  /**
   * Looks at the contents of the node containing the given position, and 
   * determines if it defines a declaration, and that the position is contained
   * within that declaration. If so, that XmlDeclaration is returned; otherwise this
   * returns null.
   */
  public static XmlDeclaration findDeclarationContainingPosition(
    DependencyContext dc, 
    XmlContext context, 
    DomPosition pos)
  {
    // Derives the text-buffer offset of the position so the four-argument overload can compare
    // offsets rather than DOM positions.
    int textBufferOffset = context.getModel().getDomModel().getTextOffset(pos);
    return findDeclarationContainingPosition(dc, context, pos, textBufferOffset);
  }

  /**
   * Looks at the contents of the node containing the given position, and 
   * determines if it defines a declaration, and that the position is contained
   * within that declaration. If so, that XmlDeclaration is returned; otherwise this
   * returns null.
   */
  public static XmlDeclaration findDeclarationContainingPosition(
    DependencyContext dc, 
    XmlContext context, 
    DomPosition pos, 
    int textBufferOffset)
  {
    Node node = pos.getTargetNode();
    // Unlike findReferenceContainingPosition, comments are also mapped to their parent here, so a
    // declaration inside a comment is not looked up on the comment.
    if (node instanceof CharacterData)
    {
      node = node.getParentNode();
    }
    else if (pos.hasAttributeQName())
    {
      node = DomUtils.getAttribute((Element)node, pos.getAttributeQName());
      if (node == null)
      {
        return null;
      }
    }

    XmlModel model = context.getModel();
    DeclarationFactory factory =
      model.getXmlMetadataResolver().getDeclarationFactory(node);
    if (factory != null)
    {
      String text = getTextContent(node);
      Collection<Declaration> infos = factory.getDeclarations(context, node, text);
      if (infos != null)
      {
        // No SUPPORTS_EMPTY_VALUE check is made, so the declaration factory is called even for
        // blank or null text.
        for (Declaration decl : infos)
        {
          // is this a declaration of XML content (vs. a file)
          if ((decl instanceof XmlDeclaration))
          {
            XmlDeclaration xmlDecl = (XmlDeclaration)decl;
            // is the position within the XML declaration?
            DomRange range = xmlDecl.getDomRange(dc);
            // Both ends of the declaration's DOM range are turned into buffer offsets so they can
            // be compared with the given offset.
            int start = model.getDomModel().getTextOffset(range.getStart());
            int end   = model.getDomModel().getTextOffset(range.getEnd());
            // Both ends are inclusive: a declaration spanning offsets 10 to 15 matches offsets 10
            // through 15, so a caret right after the last character still finds it.
            if (start <= textBufferOffset && textBufferOffset <= end)
            {
              return xmlDecl;
            }
          }
        }
      }
    }

    return null;
  }

  /**
   * Gets the node to which this position applies, then if that node 
   * defines a declaration, this returns that declaration, otherwise
   * this returns null.
   */
  public static XmlDeclaration findDeclarationIncludingAttributes(
    XmlContext context,
    DomPosition pos)
  {
    // Holds the single XmlDeclaration found so far. The method mirrors
    // findReferenceIncludingAttributes: it checks the node first, then its attributes, and returns
    // null on any ambiguity.
    XmlDeclaration xmlDecl = null;

    Node node = pos.getTargetNode();
    if (node instanceof CharacterData)
    {
      node = node.getParentNode();
    }
    else if (pos.hasAttributeQName())
    {
      // A position that names an attribute is not handled here and yields null.
      return null;
    }

    Collection<Declaration> decls = getDeclarations(context, node);
    for (Declaration decl : decls)
    {
      if (decl instanceof XmlDeclaration)
      {
        if (xmlDecl != null)
        {
          // have more than one match, fail
          return null;
        }
        xmlDecl = (XmlDeclaration)decl;
      }
    }
    if (xmlDecl != null)
    {
      return xmlDecl;
    }

    if (DomUtils.isElement(node))
    {
      NamedNodeMap attrs = node.getAttributes();
      for (int i = 0; i < attrs.getLength(); i++)
      {
        Attr attr = (Attr)attrs.item(i);
        decls = getDeclarations(context, attr);
        for (Declaration decl : decls)
        {
          if (decl instanceof XmlDeclaration)
          {
            if (xmlDecl != null)
            {
              // have more than one match, fail
              return null;
            }
            xmlDecl = (XmlDeclaration)decl;
          }
        }
      }
    }
    return xmlDecl;
  }

  /**
   * Gives the string that factories parse for a node: an attribute's value, an element's text
   * content, a comment's data, or a doctype's system identifier.
   */
  public static String getTextContent(Node node)
  {
    if (DomUtils.isAttribute(node))
    {
      return node.getNodeValue();
    }
    else if (DomUtils.isElement(node))
    {
      return DomUtils.getTextContent(node);
    }
    else if (node.getNodeType() == Node.COMMENT_NODE)
    {
      return ((Comment)node).getData();
    }
    else if (node.getNodeType() == Node.DOCUMENT_TYPE_NODE)
    {
      // For a doctype, the system identifier is what references and declarations are computed
      // over.
      return ((DocumentType)node).getSystemId();
    }
    else
    {
      // Text, CDATA and other node types have no value of their own here and yield null, which
      // factories must accept.
      return null;
    }
  }

  /**
   * Returns a dom position for the text contained in the given node
   * at the indicated index. For an element, the index is interpreted
   * using the concatenation of its text and CDATA children.
   * 
   * <br>This computation is performed by traversing the node's immediate
   * children; if there is no such index then IllegalArgumentException is thrown.
   */
  public static DomPosition __getDomPosition(Node node, int textContentIndex)
  {
    // For an attribute, the index is applied directly to the attribute value.
    if (DomUtils.isAttribute(node))
    {
      return DomPositionFactory.createAttributePosition((Attr)node,
                                                        textContentIndex);
    }
    else if (DomUtils.isElement(node))
    {
      // Only direct text and CDATA children are counted. Child elements, comments and processing
      // instructions are skipped and add nothing to the index.
      Node child = node.getFirstChild();
      while (child != null)
      {
        switch (child.getNodeType())
        {
          case Node.TEXT_NODE:
          case Node.CDATA_SECTION_NODE:
            CharacterData cd = (CharacterData)child;
            int cdLen = cd.getLength();
            // The test uses >=, so an index equal to a chunk's length lands at the end of that
            // chunk. For children "ab" then "cde", index 2 is the end of "ab" and index 3 becomes
            // offset 1 in "cde".
            if (cdLen >= textContentIndex)
            {
              return DomPositionFactory.createTextPosition(cd, 
                                                           textContentIndex);
            }
            // The index is reduced by each chunk passed over, so it stays relative to the current
            // child.
            textContentIndex -= cdLen;
            break;
          default:
            break;
        }
        child = child.getNextSibling();
      }
      // Reached when the index exceeds the total text length. The message shows the remaining
      // index after subtraction, not the one passed in.
      throw new IllegalArgumentException("index " + textContentIndex + " not found in " + node);
    }
    else if (node.getNodeType() == Node.COMMENT_NODE)
    {
      return DomPositionFactory.createTextPosition((Comment)node, 
                                                   textContentIndex);
    }
    else
    {
      // Only attributes, elements and comments can be resolved; a doctype or bare text node is
      // rejected with an exception.
      throw new IllegalArgumentException("invalid node type passed to __getDomPosition: " + node);
    }
  }
  
  /**
   * Name of the system property read once, during class initialization, to set DISABLE_XDF.
   */
  private static final String ENABLE_XDF_KEY = "xdf.enablexdf";

  /**
   * True only when the property is set to "false" in any case. An unset property or any other
   * value leaves it false.
   */
  public static final boolean DISABLE_XDF = getDisableXDF();
  
  /**
   * Produces at most one reference per call, covering offsets 0 to the value's length.
   */
  public static class NonTraversalReferenceFactory 
    extends ReferenceFactory 
  {
    public NonTraversalReferenceFactory(
      Class<? extends Reference> clazz)
    {
      this.clazz = clazz;
    }

    public Collection<Reference> getReferences(
      XmlContext context,
      Node node,
      String value)
    {
      Reference reference = null;

      try
      {
        // A null value gives an empty span from 0 to 0 rather than skipping creation.
        int end = 0;
        if (value != null)
        {
          end = value.length();
        }
        // A new reference instance is created reflectively on every call.
        reference = (Reference)__createClass(clazz,
                                             context,
                                             node,
                                             0,
                                             end);
      }
      catch (Exception e)
      {
        // Construction failures, including a constructor that throws, are logged as warnings and
        // the node ends up with no reference.
        _LOGGER.log(Level.WARNING,
                    "Error creating reference for " +
                    clazz,
                    e);
      }

      if (reference == null)
      {
        return Collections.emptyList();
      }

      // The singleton list is immutable.
      return Collections.singletonList(reference);
    }

    /**
     * The class the constructor passes to __createClass; it is set once in the constructor.
     */
    private Class<? extends Reference> clazz;
  }

  /**
   * Forwards traversal start and end events to each created reference that is itself a
   * TraversalHandler.
   */
  public static class TraversalReferenceFactory 
    extends NonTraversalReferenceFactory 
    implements TraversalHandler 
  {
    public TraversalReferenceFactory(
      Class<? extends Reference> clazz)
    {
      super(clazz);
    }

    public void handleStartNode(
      XmlModel model, 
      Node node, 
      MutableTraversalData data)
    {
      XmlContext context = model.getContext();
      // References are rebuilt on each callback, so the objects that get handleEndNode are new
      // instances, not the ones that got handleStartNode.
      Collection<Reference> refs = getReferences(context, node, DependencyUtils.getTextContent(node));
      for (Reference ref : refs)
      {
        if (ref instanceof TraversalHandler)
        {
          ((TraversalHandler)ref).handleStartNode(model, node, data);
        }
      }
    }

    public void handleEndNode(
      XmlModel model, 
      Node node, 
      MutableTraversalData data)
    {
      XmlContext context = model.getContext();
      Collection<Reference> refs = getReferences(context, node, DependencyUtils.getTextContent(node));
      for (Reference ref : refs)
      {
        if (ref instanceof TraversalHandler)
        {
          ((TraversalHandler)ref).handleEndNode(model, node, data);
        }
      }
    }
  }

  /**
   * Declaration counterpart of NonTraversalReferenceFactory: it produces at most one declaration
   * spanning offsets 0 to the value's length.
   */
  public static class NonTraversalDeclarationFactory 
    extends DeclarationFactoryBase 
  {
    public NonTraversalDeclarationFactory(
      Class<? extends Declaration> clazz)
    {
      this.clazz = clazz;
    }

    public Collection<Declaration> getDeclarationsImpl(
      XmlContext context,
      Node node, 
      String value)
    {
      Declaration declaration = null;

      try
      {
        // value.length() is evaluated before construction, so the end offset is always the full
        // value length.
        declaration = (Declaration)__createClass(clazz,
                                                 context,
                                                 node,
                                                 0,
                                                 value.length());
      }
      catch (Exception e)
      {
        _LOGGER.log(Level.WARNING,
                    "Error creating declaration for " +
                    clazz,
                    e);
      }

      if (declaration == null)
      {
        return Collections.emptyList();
      }

      return Collections.singletonList(declaration);
    }

    private Class<? extends Declaration> clazz;
  }

  /**
   * Forwards traversal callbacks to each declaration that implements TraversalHandler, building
   * new declarations on each callback.
   */
  public static class TraversalDeclarationFactory 
    extends NonTraversalDeclarationFactory 
    implements TraversalHandler 
  {
    public TraversalDeclarationFactory(
      Class<? extends Declaration> clazz)
    {
      super(clazz);
    }

    public void handleStartNode(
      XmlModel model, 
      Node node, 
      MutableTraversalData data)
    {
      XmlContext context = model.getContext();
      Collection<Declaration> decls = getDeclarations(context, node, DependencyUtils.getTextContent(node));
      for (Declaration decl : decls)
      {
        if (decl instanceof TraversalHandler)
        {
          ((TraversalHandler)decl).handleStartNode(model, node, data);
        }
      }
    }

    public void handleEndNode(
      XmlModel model, 
      Node node, 
      MutableTraversalData data)
    {
      XmlContext context = model.getContext();
      Collection<Declaration> decls = getDeclarations(context, node, DependencyUtils.getTextContent(node));
      for (Declaration decl : decls)
      {
        if (decl instanceof TraversalHandler)
        {
          ((TraversalHandler)decl).handleEndNode(model, node, data);
        }
      }
    }
  }

  /**
   * Produces one reference per whitespace-delimited token of the value.
   */
  public static class NonTraversalListReferenceFactory 
    extends ReferenceFactory 
  {
    public NonTraversalListReferenceFactory(
      Class<? extends Reference> clazz)
    {
      this.clazz = clazz;
    }

    public Collection<Reference> getReferences(
      XmlContext context,
      Node node,
      String value)
    {
      // With no value, a single reference spanning 0 to 0 is created and returned without
      // tokenizing.
      if (value == null)
      {
        try
        {
          Reference reference = (Reference)__createClass(clazz,
                                                         context,
                                                         node,
                                                         0,
                                                         0);
          // This return is reached only if construction succeeds; after a logged failure, control
          // falls through to the tokenizing code below.
          return Collections.singletonList(reference);
        }
        catch (Exception ex)
        {
          _LOGGER.log(Level.WARNING,
                      "Error creating reference for " +
                      clazz,
                      ex);
        }
      }

      // Each boundary pair is read as a start offset in element 0 and an end offset in element 1
      // within the value.
      List<int[]> bounds = WhitespaceUtils.getTokenBoundaries(value);

      List<Reference> ret = new ArrayList<Reference>(bounds.size());

      for (int[] bound : bounds)
      {
        Reference reference = null;

        int s = bound[0];
        int e = bound[1];

        try
        {
          reference = (Reference)__createClass(clazz,
                                               context,
                                               node,
                                               s,
                                               e);
        }
        catch (Exception ex)
        {
          _LOGGER.log(Level.WARNING,
                      "Error creating reference for " +
                      clazz,
                      ex);
        }

        // Tokens whose reference could not be built are dropped, so the list can be shorter than
        // the boundary list.
        if (reference != null)
        {
          ret.add(reference);
        }
      }

      return ret;
    }

    private Class<? extends Reference> clazz;
  }

  /**
   * Traversal-aware version of the token-list reference factory; it delegates each callback to
   * token references that are TraversalHandlers.
   */
  public static class TraversalListReferenceFactory 
    extends NonTraversalListReferenceFactory 
    implements TraversalHandler 
  {
    public TraversalListReferenceFactory(
      Class<? extends Reference> clazz)
    {
      super(clazz);
    }

    public void handleStartNode(
      XmlModel model, 
      Node node, 
      MutableTraversalData data)
    {
      XmlContext context = model.getContext();
      Collection<Reference> refs = getReferences(context, node, DependencyUtils.getTextContent(node));
      for (Reference ref : refs)
      {
        if (ref instanceof TraversalHandler)
        {
          ((TraversalHandler)ref).handleStartNode(model, node, data);
        }
      }
    }

    public void handleEndNode(
      XmlModel model, 
      Node node, 
      MutableTraversalData data)
    {
      XmlContext context = model.getContext();
      Collection<Reference> refs = getReferences(context, node, DependencyUtils.getTextContent(node));
      for (Reference ref : refs)
      {
        if (ref instanceof TraversalHandler)
        {
          ((TraversalHandler)ref).handleEndNode(model, node, data);
        }
      }
    }
  }

  /**
   * Produces one declaration per whitespace-delimited token, with the same start and end offsets
   * as the reference list factory.
   */
  public static class NonTraversalListDeclarationFactory 
    extends DeclarationFactoryBase 
  {
    public NonTraversalListDeclarationFactory(
      Class<? extends Declaration> clazz)
    {
      this.clazz = clazz;
    }

    public Collection<Declaration> getDeclarationsImpl(
      XmlContext context,
      Node node, 
      String value)
    {
      // There is no null-value branch here, so the value goes straight to tokenizing.
      List<int[]> bounds = WhitespaceUtils.getTokenBoundaries(value);
      List<Declaration> ret = new ArrayList<Declaration>(bounds.size());

      for (int[] bound : bounds)
      {
        Declaration declaration = null;

        int s = bound[0];
        int e = bound[1];

        try
        {
          declaration = (Declaration)__createClass(clazz,
                                                   context,
                                                   node,
                                                   s,
                                                   e);
        }
        catch (Exception ex)
        {
          _LOGGER.log(Level.WARNING,
                      "Error creating declaration for " +
                      clazz,
                      ex);
        }

        // A failed construction is logged and skipped, so the result can hold fewer declarations
        // than there are tokens.
        if (declaration != null)
        {
          ret.add(declaration);
        }
      }

      return ret;
    }

    private Class<? extends Declaration> clazz;
  }

  /**
   * Traversal-aware version of the token-list declaration factory; it delegates callbacks to each
   * token declaration that is a TraversalHandler.
   */
  public static class TraversalListDeclarationFactory 
    extends NonTraversalListDeclarationFactory 
    implements TraversalHandler 
  {
    public TraversalListDeclarationFactory(
      Class<? extends Declaration> clazz)
    {
      super(clazz);
    }

    public void handleStartNode(
      XmlModel model, 
      Node node, 
      MutableTraversalData data)
    {
      XmlContext context = model.getContext();
      Collection<Declaration> decls = getDeclarations(context, node, DependencyUtils.getTextContent(node));
      for (Declaration decl : decls)
      {
        if (decl instanceof TraversalHandler)
        {
          ((TraversalHandler)decl).handleStartNode(model, node, data);
        }
      }
    }

    public void handleEndNode(
      XmlModel model, 
      Node node, 
      MutableTraversalData data)
    {
      XmlContext context = model.getContext();
      Collection<Declaration> decls = getDeclarations(context, node, DependencyUtils.getTextContent(node));
      for (Declaration decl : decls)
      {
        if (decl instanceof TraversalHandler)
        {
          ((TraversalHandler)decl).handleEndNode(model, node, data);
        }
      }
    }
  }

  private static boolean getDisableXDF()
  {
    // Read only once, while DISABLE_XDF is being initialized, so later changes to the property
    // have no effect.
    String enableXDF = System.getProperty(ENABLE_XDF_KEY);
    return "false".equalsIgnoreCase(enableXDF);
  }
  
  /**
   * Declared after DISABLE_XDF, but it is only used by factory methods that run after class
   * initialization has finished.
   */
  private static final Logger _LOGGER =
    Logger.getLogger(DependencyUtils.class.getName());
}
