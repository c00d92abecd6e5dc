package oracle.bali.xml.model.dependency;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.List;
import java.util.ListIterator;

import oracle.bali.xml.dom.position.DomRange;
import oracle.bali.xml.dom.traversal.DocumentTreeTraversal;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.XmlCommitException;
import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.model.XmlContextReference;
import oracle.bali.xml.model.XmlModel;
import oracle.bali.xml.model.task.NonValidatingTransactionTask;
import oracle.bali.xml.share.FastMessageFormat;
import oracle.bali.xml.share.TransactionToken;
import oracle.javatools.status.Severity;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;

/**
 * Abstract base class used to more easily implement a
 * {@linkplain oracle.bali.xml.model.dependency.Declaration Declaration}
 * that is backed by XML content.
 */
public abstract class XmlDeclaration
  extends DeclarationBase
{
  /**
   * Constructor that creates a Declaration object that represents a portion of 
   * XML content.
   * 
   * @param xmlContext Must not be a null value. This specifies the file that is
   *                   associated with and that backs this declaration.
   * @param node The node in the XML content that exposes (defines) this 
   *             declaration
   * @param start offset within the <code>node</code> for the start of the 
   *              actual declaration. For example, an ELEMENT declaration
   *              for an attribute value will be from the start of the attribute
   *              value to the end of the attribute value.
   * @param end offset within the <code>node</code> that marks the end of the
   *            declaration.
   * Offsets begin at zero.
   */
  public XmlDeclaration(
    XmlContext xmlContext,
    Node       node,
    int        start,
    int        end
    )
  {
    super();
    
    // The context is held through its reference object and re-resolved on each use, rather than
    // keeping the context itself.
    _xmlContextRef = xmlContext.getXmlContextReference();
    _fileUrl = xmlContext.getURL();
    
    // if the node is an attribute, then create our node path string
    // using the parent element of the passed in attribute
    _weakNode = new WeakReference(node);
    // For an attribute the path is built from the owner element, and the attribute's name and
    // namespace are stored so the node can be found again later.
    if(DomUtils.isAttribute(node))
    {
      Attr attr = (Attr) node;
      _attribute = DomUtils.getLocalName(attr);
      String attrNS = attr.getNamespaceURI();
      if(attrNS != null)
        _attributeNS = attrNS;
      // The weak reference above still points to the attribute itself, not to this owner element.
      node = attr.getOwnerElement();
    }
    _nodePath = DependencyUtils.createNodePathString(node);
    
    // The offsets index the node's text value; for example, start 3 and end 7 on the text
    // "id=abcd" select "abcd".
    _start = start;
    _end = end;
  }
  
  /**
   * Returns the DomRange of this Declaration object.
   * 
   * @return a DomRange spanning the start and end offsets of this
   *         declaration within its node.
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
  
  @Override
  protected String getDisplayTextImpl(
    DependencyContext context
    )
  {
    return context.getDisplayText(this.getXmlContext(context), this.getNode(context));
  }
  
  @Override
  protected boolean supportsRename(
    DependencyContext context
    )
  {
    // see if the node itself is modifiable
    XmlModel model = getXmlContext(context).getModel();
    // The read lock keeps the node and its metadata from changing during the check.
    model.acquireReadLock();
    try
    {
      Node node = this.getNode(context);
      return model.getXmlMetadataResolver().isValueModifable(node);
    }
    finally
    {
      model.releaseReadLock();
    }
  }
  
  @Override
  protected CommandResult renameImpl(
    DependencyContext context,
    ValueInfo        value
    )
  {
    final CommandResult result = new CommandResult<>();
    // do a model transaction and set the new value, and update references
    // that support it
    final XmlContext xmlContext = this.getXmlContext(context);
    // get transient transaction token
    Object prop    = context.getTransientProperty("transactionToken");
    // A token supplied by the caller lets this rename join, and abort, a larger operation.
    final TransactionToken token = (prop != null) ? 
                              (TransactionToken) prop : null;
    
    // obtain usages - first check to see if we have it in the context
    List<Reference> refs = null;
    // Usages that were already gathered are reused; otherwise they are searched for now, before
    // the model changes, so references still match the old value.
    prop = context.getTransientProperty("handlerUsages");
    if(prop != null)
    {
      refs = (List<Reference>) prop;
    }
    else
    {
      FindUsagesCallback callback = new FindUsagesCallback();
      this.findUsages(context, callback);
      refs = callback.getReferences();
    }

    NonValidatingTransactionTask task = new NonValidatingTransactionTask()
      {
        @Override
        protected final String getTransactionNameWithoutModelAccess()
        {
          return "Rename operation";
        }
        
        @Override
        protected final String computeTransactionName(AbstractModel model)
        {
          return null;
        }
        
        @Override
        protected void performTask(AbstractModel model)
          throws XmlCommitException
        {
          if(token != null)
          {
            // Set the context's transaction token before making any xml
            // modeling updates
            xmlContext.setTransactionToken(token);
          }
          
          // The declaration text changes inside the transaction, but the references below are
          // updated after it has finished.
          XmlDeclaration.this.updateValue(context, value);
        }
      };
    boolean didTxn = task.run(xmlContext.getModel());
    // If the transaction did not run, an empty result is returned and no reference is touched.
    if(didTxn)
    { 
      // we succeeded in modifying the model. Now go through the
      // previously gathered usages and update those that support it
      boolean canUpdate = true;
      Boolean bSkipUpdate = (Boolean) context.getTransientProperty("skipUpdate");
      boolean skipUpdate = (bSkipUpdate != null) ? bSkipUpdate.booleanValue() : false;
      
      // walk the usages in reverse order
      ListIterator<Reference> itr_r = refs.listIterator(refs.size());
      while (itr_r.hasPrevious()) 
      {
        Reference ref = itr_r.previous();
        // update all references to this declaration
        if(ref.supportsCommand(
              context, 
              "updateReferenceCommand"))
        {
          // Once any reference cannot be updated, no later reference is updated either, although
          // advisories continue to be collected.
          if(!canUpdate)
            continue;
          
          try
          {
            CommandResult updateResult = 
              ref.performCommand(
                context,
                "updateReferenceCommand", 
                value);
            // The first failed update stops the loop and asks the token to abort the whole
            // operation; references already updated are not reverted here.
            if(updateResult.getResult() != Severity.OK)
            {
              // an error occurred updating the references, return
              // an error result
              result.addIssues(updateResult.getIssueList());
              if(token != null)
                token.setAbortOnCompletion();
              return result;
            }
          }
          catch(Exception e)
          {
            // A thrown exception is reported as an error with its message, which may be null.
            result.addIssue(Severity.ERROR, e.getMessage());
            if(token != null)
              token.setAbortOnCompletion();
            return result;
          }
        }
        // reference doesn't support updating. if we haven't said to skip
        // updates, then report this fact as an advisory on the result
        else
        {
          // Unless skipUpdate is set, each reference that cannot be updated adds one advisory
          // naming it.
          canUpdate = false;
          if(!skipUpdate)
          {
            String format = 
              xmlContext.getTranslatedString("REFERENCE_NO_UPDATE");
            result.addIssue(
              Severity.ADVISORY,
              FastMessageFormat.formatMessage(format, 
                (String) ref.getMetadata(context, "displayNameMetadata")));
          }
        }
      }
      
      return result;
    }
    return result;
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
  
  //  Helper Methods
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
      // The node is found again from its stored path when it was collected or is no longer in the
      // current document, for example after a reload.
      if(node == null || !(DomUtils.isNodeOrDescendant(node,model.getDocument())))
      {
        // re-synch with the document. This might happen if the 
        // document is reloaded, such as through a refresh
        node = DependencyUtils.getNodeFromInfo(
          this.getXmlContext(context),  
          _nodePath,
          _attributeNS, 
          _attribute);
        // The weak reference is replaced even when the lookup returns null.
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
   * Returns the text of this Declaration object.
   * 
   * @return the text of this Declaration.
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

      String textValue = DomUtils.getTextNodeValue(node);
      // The result throws IndexOutOfBoundsException if the offsets lie past the current text.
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
  
  /**
   * Updates the value of this declaration to the new value.
   * 
   * @param value
   */
  protected final void updateValue(
    DependencyContext context,
    ValueInfo        value
    )
  {
    final Node node = this.getNode(context);
    String  currValue = DomUtils.getTextNodeValue(node);
    StringBuilder builder = new StringBuilder(currValue);
    // The new text replaces only the start-to-end span. For example, "a.old.b" with start 2, end 5
    // and new value "nu" becomes "a.nu.b".
    builder.replace(_start, _end, value.getNewValue());
    if(node instanceof Attr)
      node.setNodeValue(builder.toString());
    else
      DomUtils.setTextNodeValue(node, builder.toString());
    // The end offset is moved to fit the new length so that repeated renames address the right
    // span; the start offset stays fixed.
    _end = _start + value.getNewValue().length();
  }
  
  private XmlContextReference _xmlContextRef;
  private WeakReference       _weakNode;
  private URL                 _fileUrl;
  private String              _nodePath;
  private String              _attributeNS;
  private String              _attribute; 
  private int                 _start;
  private int                 _end;
}
