package oracle.bali.xml.model.dependency;

import java.lang.ref.WeakReference;
import java.net.URL;

import oracle.bali.xml.dom.position.DomRange;
import oracle.bali.xml.dom.traversal.DocumentTreeTraversal;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.XmlCommitException;
import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.model.XmlContextReference;
import oracle.bali.xml.model.XmlModel;
import oracle.bali.xml.model.task.FixedNameTransactionTask;
import oracle.bali.xml.share.FastMessageFormat;
import oracle.bali.xml.share.TransactionToken;
import oracle.javatools.status.Severity;

import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class XmlReference
  extends ReferenceBase
{
  /**
   * Constructor that creates a Reference object backed by XML content.<br>
   * <br>
   * If {@code node} is an attribute node, the reference is located again
   * later through the attribute's owner element.<br>
   * <br>
   * The {@link org.w3c.dom.Node Node} is kept in a
   * {@link java.lang.ref.WeakReference WeakReference}, so {@link #getNode}
   * usually returns the same instance. If the node has been collected or
   * is no longer part of the document, it is found again using the
   * stored node path.
   * 
   * @param xmlContext Must not be a null value. This specifies the file that is
   *                   associated with and that backs this reference.
   * @param node The node in the XML content that contains this reference
   * @param start offset within the <code>node</code> for the start of the 
   *              actual reference.
   * @param end offset within the <code>node</code> that marks the end of the
   *            reference.
   */
  public XmlReference(
    XmlContext xmlContext,
    Node       node,
    int        start,
    int        end
    )
  {
    super();

    _xmlContextRef = xmlContext.getXmlContextReference();
    _fileUrl = xmlContext.getURL();
    
    // if the node is an attribute, then create our node path string
    // using the parent element of the passed in attribute
    _weakNode = new WeakReference(node);
    if(DomUtils.isAttribute(node))
    {
      Attr attr = (Attr) node;
      _attribute = DomUtils.getLocalName(attr);
      String attrNS = attr.getNamespaceURI();
      if(attrNS != null)
        _attributeNS = attrNS;
      node = attr.getOwnerElement();
    }
    _nodePath = DependencyUtils.createNodePathString(node);
    
    _start = start;
    _end = end;
  }

  /**
   * Checks whether the declaration this reference points to exists.
   *
   * @param context provides context for this operation
   * @param declaration the <code>Declaration</code> with which this
   * <code>Reference</code> is associated
   * @return {@link ValidationResult#OK} if the declaration exists; otherwise
   * a result with a <code>Severity.WARNING</code> issue.
   */
  @Override
  public ValidationResult validateDeclaration(
    DependencyContext context,
    Declaration declaration
    )
  {
    if(declaration != null)
      return ValidationResult.OK;
    
    String msg;
    String value = this.getValue(context);
    // An empty or null value gets a message without the referenced text.
    if(value == null || "".equals(value))
      msg = "Reference not found"; 
    else
      msg = String.format("Reference %s not found", value);
    return new ValidationResult(Severity.WARNING, msg);
  }
  
  /**
   * Returns the DomRange of this Reference object.
   * 
   * @return a DomRange spanning the start and end offsets of this
   *         reference within its node.
   */
  public DomRange getDomRange(
    DependencyContext context
    )
  {
    Node node = this.getNode(context);
    return DomRange.create(
      DependencyUtils.__getDomPosition(node, _start),
      DependencyUtils.__getDomPosition(node, _end), 
      DocumentTreeTraversal.INSTANCE);
  }
  
  // Behavior methods
  @Override
  protected String getDisplayTextImpl(
    DependencyContext context
    )
  {
    return context.getDisplayText(this.getXmlContext(context), this.getNode(context));
  }
  
  @Override
  protected boolean supportsUpdateReference()
  {
    return true;
  }

  /**
   * Replaces the referenced text with the new value in a model transaction.
   * 
   * @throws IndexOutOfBoundsException if start or end is greater than the length of the node text value.
   */
  @Override
  protected CommandResult updateReferenceImpl(
    final DependencyContext context,
    final ValueInfo        value)
  {
    // The whole edit runs in one model transaction; a false return from run is reported as an
    // error result.
    boolean didTxn = new FixedNameTransactionTask("Update reference")
      {
        protected void performTask(
          AbstractModel model
        )
          throws XmlCommitException
        {
          Object prop = context.getTransientProperty("transactionToken");
          TransactionToken token = (prop != null) ? (TransactionToken) prop : 
                                  null;
          // if we have a transaction token, then set it before calling
          // updateValue
          
          if(prop != null)
            model.getContext().setTransactionToken(token);
        
          XmlReference.this.updateValue(context, value);
        }
      }.run(this.getXmlContext(context).getModel());
      
    if(!didTxn)
    {
      String format = 
        this.getXmlContext(context).getTranslatedString("REFERENCE_UPDATE_FAILURE");
      String message = FastMessageFormat.formatMessage(format, 
                 (String) this.getMetadata(context, "displayNameMetadata"));
      return new CommandResult<>(
        Severity.ERROR, message);
    }
    
    return CommandResult.OK;
  }
  
  @Override
  protected boolean supportsGotoSelf()
  {
    return true;
  }
  
  @Override
  protected CommandResult gotoSelfImpl(
    DependencyContext context
    )
  {
    context.gotoDeclRef(this.getXmlContext(context), this.getNode(context));
    return CommandResult.OK;
  }
  
  // Helper Methods
  /**
   * Gets the XmlContext associated with this object.
   * @return the XmlContext associated with this object.
   */
  protected final XmlContext getXmlContext(
    DependencyContext context
    )
  {
    return _xmlContextRef.getXmlContext();
  }
  
  /**
   * Returns the DOM node backing this object.
   * 
   * @return the DOM node backing this object.
   */
  protected final Node getNode(
    DependencyContext context
    )
  {
    XmlModel model = this.getXmlContext(context).getModel();
    
    model.acquireReadLock();
    try
    {
      Node node = (Node) _weakNode.get();
      if(node == null || !(DomUtils.isNodeOrDescendant(node, model.getDocument()))) 
      {
        // re-synch with the document. This might happen if the 
        // document is reloaded, such as through a refresh. 
        node = DependencyUtils.getNodeFromInfo(
          this.getXmlContext(context),
          _nodePath,
          _attributeNS, 
          _attribute);
        _weakNode = new WeakReference(node);
      }
      return node;
    }
    finally
    {
      model.releaseReadLock();
    }
  }
  
  /**
   * Returns the text of this Reference object.
   * 
   * @return the text of this Reference.
   */
  protected final String getValue(
    DependencyContext context
    )
  {
    XmlModel model = this.getXmlContext(context).getModel();

    model.acquireReadLock();
    try
    {
      final Node node = this.getNode(context);

      // Text content is used here, so the offsets may span several text or CDATA children.
      String textValue = DependencyUtils.getTextContent(node);
      return textValue.substring(_start, _end);
    }
    finally
    {
      model.releaseReadLock();
    } 
  }
  
  protected final int getStartIndex()
  {
    return _start;
  }
  
  protected final int getEndIndex()
  {
    return _end;
  }
  
  protected final URL getFileURL()
  {
    return _fileUrl;
  }  
  /**
   * Updates the value of this reference to the new value.
   */
  protected void updateValue(
    DependencyContext context,
    ValueInfo        value
    )
  {
    final Node node = this.getNode(context);
    String  currValue = DependencyUtils.getTextContent(node);
    StringBuilder builder = new StringBuilder(currValue);
    builder.replace(_start, _end, value.getNewValue());
    // Attributes and comments hold a single string and are replaced whole.
    if(DomUtils.isAttribute(node))
      node.setNodeValue(builder.toString());
    else if(node.getNodeType() == Node.COMMENT_NODE)
      ((Comment)node).setData(builder.toString());
    else
    {
      // currPos is the offset of the current child within the concatenated text of all text and
      // CDATA children; other child types add no length.
      int currPos = 0;
      if(node.hasChildNodes())
      {
        NodeList children = node.getChildNodes();
        
        childLoop:
        for(int i = 0; i < children.getLength(); i++)
        {
          Node child = children.item(i);
          switch(child.getNodeType())
          {
            case Node.TEXT_NODE:
            case Node.CDATA_SECTION_NODE:
            {
              String curValue = child.getNodeValue();
              
              StringBuilder valBuilder = new StringBuilder(curValue);
              int valStart = currPos;
              int valEnd = currPos + curValue.length();
              
              // The child that holds the start offset receives the new value; if the span ends
              // inside this child, the replacement is done and the loop stops.
              if(valStart <= _start && valEnd > _start)
              {
                if(valEnd >= _end)
                {
                  valBuilder.replace(_start - valStart, _end - valStart, 
                                       value.getNewValue());
                  child.setNodeValue(valBuilder.toString());
                  break childLoop;
                }
                else
                {
                  // end is outside of the range, just replace the start to
                  // end of the current range
                  valBuilder.replace(_start - valStart, curValue.length(), 
                                       value.getNewValue());
                  child.setNodeValue(valBuilder.toString());
                }
              }
              else if(valStart > _start && valStart < _end)
              {
                if(valEnd >  _end)
                {
                  // remove the value to _end
                  valBuilder.delete(0, _end - valStart);
                  child.setNodeValue(valBuilder.toString());
                  break childLoop;
                }
                else
                {
                  // just remove range
                  if(valEnd <= _end)
                  {
                    // A child lying wholly inside the span is removed; currPos is still advanced
                    // by its old length, so offsets stay based on the text before the edit.
                    node.removeChild(child);
                    // the child list is live, so stay on the same index
                    i--;
                  }
                }
              }
              currPos = valEnd;
            }
            break;
          }
        }
      }
      else
      {
        // An element with no children receives a single new text node holding the whole rebuilt
        // string.
        Node textNode = node.getOwnerDocument().createTextNode(builder.toString());
        node.appendChild(textNode);
      }
    }
    // The end offset is moved to the new length so that later updates address the replaced text;
    // for example, start 4 with new value "xyz" gives end 7.
    _end = _start + value.getNewValue().length();
  }

  private XmlContextReference   _xmlContextRef;
  private WeakReference         _weakNode;
  private URL                   _fileUrl;
  private String                _nodePath;
  private String                _attributeNS;
  private String                _attribute; 
  private int                   _start;
  private int                   _end;
}
