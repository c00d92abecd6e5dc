package oracle.bali.xml.dom;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.event.UndoableEditListener;

import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.position.DomRange;
import oracle.bali.xml.dom.whitespace.WhitespaceHandler;
import oracle.bali.xml.model.TransactionOptions;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * A DOM-based model of XML. The model offers transactions, locking,
 * mapping between text offsets and DOM positions, and listeners for
 * changes to the model.
 */
public abstract class DomModel
{
  /**
   * The DomModelEvent property name for document changes (the document was
   * created or destroyed, or changed from one document to another). 
   */
  public static final String DOCUMENT_CHANGED_PROPERTY = "documentChanged";

  /**
   * The DomModelEvent property name for text buffer modification changes (the
   * text buffer got modified, or the modification flag was cleared).
   */
  public static final String TEXTBUFFER_MODIFIED_PROPERTY = "textBufferModified";

  /**
   * The DomModelEvent property name for parse problem changes (parse problems
   * were detected, or parse problems were cleared).
   */
  public static final String PARSE_PROBLEMS_PROPERTY = "parseProblems";

  /**
   * The DomModelEvent property name for document read-only changes (the
   * document became readonly or could be modified again).
   */
  public static final String READONLY_PROPERTY = "readOnly";


  /**
   * Constructs a new DomModel with the given context.
   */
  protected DomModel(DomModelContext context)
  {
    // A null handler makes the other constructor fall back to the default whitespace handler.
    this(context, null);
  }

  /**
   * Constructs a new DomModel with the given context and whitespace
   * handler. A null handler means the default whitespace handler.
   */
  protected DomModel(DomModelContext context, WhitespaceHandler whitespaceHandler)
  {
    super();

    // A context is required, because getContext promises a non-null result and
    // flushContextPendingEvents dereferences it.
    if (context == null)
      throw new IllegalArgumentException("null context");

    // Replacing null here keeps getWhitespaceHandler from ever returning null.
    if (whitespaceHandler == null)
      whitespaceHandler = WhitespaceHandler.getDefaultWhitespaceHandler();
    
    this._context = context;
    this._whitespaceHandler = whitespaceHandler;
  }


  /**
   * Returns the context associated with this DomModel.
   * 
   * @return non-null DomModelContext.
   */
  final public DomModelContext getContext()
  {
    return this._context;
  }


   /**
    * Get the whitespace handler associated with this DomModel.
    *
    * @return non-null WhitespaceHandler.
    */
  final public WhitespaceHandler getWhitespaceHandler()
  {
    return this._whitespaceHandler;
  }


  /**
   * Get the logger for the DomModel class and all subclasses.
   *
   * @return non-null Logger
   */
  final public Logger getLogger()
  {
    return this._logger;
  }


  /**
   * Returns a weak reference to this DomModel.
   *
   * @return non-null reference.
   */
  final public Reference getDomModelReference()
  {
    // The same reference object is returned on every call. Holders can reach the model without
    // keeping it alive, and after dispose() get() returns null.
    return _domModelRef;
  }


  /**
   * Returns the DOMImplementation used by this DomModel.
   */
  abstract public DOMImplementation getDOMImplementation();


  /**
   * Returns the Document associated with this DomModel.
   */
  abstract public Document getDocument();

  /**
   * Destroys the document associated with this DomModel.
   */
  abstract public void destroyDocument();

  /**
   * Determines whether this DomModel is read-only.
   * 
   * @return the value of the "readOnly" property
   */
  abstract public boolean isReadOnly();

  /**
   * Returns true if the given Node cannot be changed.
   * 
   * @param node the Node being queried
   */
  abstract public boolean isImmutable(Node node);
  
  /**
   * Returns true if the given Node may be deleted.
   * 
   * @param node the Node being queried
   */
  abstract public boolean isDeletable(Node node);
  
  /**
   * Tests whether the DomModel allows addition of a child at the given
   * position.
   * 
   * @param position position to test against.
   */
  abstract public boolean canAddChild(DomPosition position);

  /**
   * Tests whether the DomModel allows addition of the specified attribute.
   * 
   * @param parent the Element to which the attribute is to be added
   * @param namespace the namespace of the attribute to be added
   * @param name the name of the attribute to be added
   */
  abstract public boolean canAddAttribute(Element parent,
                                          String namespace,
                                          String name);

  /**
   * Sets the DOCTYPE for this model.
   *
   * @param name -Name of the DOCTYPE element.
   * @param publicId -Public ID for the entity defined by the DOCTYPE.
   * @param systemId -System ID for the entity defined by the DOCTYPE.
   */
  abstract public void setDocType(String name,
                                  String publicId,
                                  String systemId);


  /**
   * Removes the DOCTYPE from the model.
   */
  abstract public void removeDocType();

  /**
   * Returns true if the value of the given node may be modified.
   * 
   * @param node the Node being queried
   */
  abstract public boolean isValueModifiable(Node node);

  /**
   * Returns the customization details for the given node.
   *
   * @param node Node to query.
   */
  abstract public NodeCustomizationDetails getCustomizationDetails(Node node);

  /**
   * Returns the tip customization layer of this DomModel.
   */
  abstract public CustomizationLayer getTipCustomizationLayer();

  /**
   * Returns whether this DomModel prefers the smallest possible node as
   * the change root.
   */
  abstract public boolean prefersSmallestPossibleChangeRoot();
  
  /**
   * Indicates whether the DOM for this model is stale and needs to be
   * reparsed.
   * @return true if the DOM is currently out of date.
   * @see #forceReparse
   */
  abstract public boolean needsReparse();

  /**
   * Forces the DOM to be reparsed so that the DOM is no longer stale.
   * 
   * @see #needsReparse
   */
  abstract public void forceReparse();
  
  /**
   * Reformats a "subtree" of the DOM.
   *
   * @param label String name of this change (e.g. for Edit/Undo labels).
   * @param change - Node to reformat.
   */
  public final void reformatSubtree( String label,
                                     Node   change)
  {
    // Uses null as the extra reformatter data.
    this.reformatSubtree(label, change, null);
  }

  /**
   * Reformats a "subtree" of the DOM.
   *
   * @param name String name of this change (e.g. for Edit/Undo labels).
   * @param node - Node to reformat.
   * @param extraDataForReformatter to pass to reformatter.
   */
  abstract public void reformatSubtree( String name,
                                        Node   node,
                                        Object extraDataForReformatter);

  /**
   * Starts a transaction with the given description.
   */
  public final void startTransaction( String transactionName )
  {
    // Builds default options that carry only the transaction name.
    this.startTransaction(new TransactionOptions(transactionName));
  }

  /**
   * Starts a transaction which consists of modifications to the model, which
   * will later be committed or rolled back.
   */
  abstract public void startTransaction(TransactionOptions options);

  /**
   * Called before committing a transaction to determine whether problems
   * were discovered.
   *
   * @return an exception, if the commit cannot proceed.
   */
  abstract public DomCommitException precommitTransaction();


  /**
   * Commits the current transaction.
   */
  abstract public void commitTransaction();


  /**
   * Rolls back the current transaction.
   */
  abstract public void rollbackTransaction();


  /**
   * Returns the lock status of the model.
   * @return lock status.
   */
  abstract public int getLockStatus();

  /**
   * Acquires a read lock on the DomModel.
   */
  abstract public void acquireReadLock();

  /**
   * Release a lock acquired from DomModel.acquireReadLock().
   */
  abstract public void releaseReadLock();

  /**
   * Acquires a write lock on the DomModel.
   */
  abstract public void acquireWriteLock();

  /**
   * Release a lock acquired from DomModel.acquireWriteLock().
   */
  abstract public void releaseWriteLock();

  /**
   * Acquires a stale data lock on the DomModel.
   */
  abstract public void acquireStaleDataLock();

  /**
   * Release a lock acquired from DomModel.acquireStaleDataLock().
   */
  abstract public void releaseStaleDataLock();

  /**
   * Verifies lock state.
   */
  abstract public void verifyLock();

  /**
   * Verifies write lock state.
   */
  abstract public void verifyWriteLock();


  /**
   * Marks the most recently added undoable edit as mergable.
   */
  abstract public void markCurrentUndoableEditMergable();
                                                        
  
  /**
   * Returns the change target Node.
   */
  abstract public Node getChangeTarget();


  /**
   * Returns the description of the current transaction.
   */
  abstract public String getTransactionDescription();


  /**
   * Returns true if a transaction is currently active.
   */
  abstract public boolean isInTransaction();


  /**
   * Returns true if inside of a top-level transaction.
   */
  abstract public boolean isInTopLevelTransaction();


  /**
   * Finds the text offset corresponding to the specified position.
   */
  abstract public int getTextOffset(DomPosition position);


  /**
   * Returns the node, if any, at the specified offset in the document.
   */
  abstract public Node getNodeAtOffset(int offset);


  /**
   * Returns a DomPosition corresponding to the specified offset.
   */
  public final DomPosition getDomPosition(int offset)
  {
    // Defaults isForward to false.
    return getDomPosition(offset, false);
  }


  /**
   * Returns a DomPosition corresponding to the specified offset.
   */
  abstract public DomPosition getDomPosition(int offset, boolean isForward);


  /**
   * Returns the start and end offsets for the node in the text buffer.
   *
   * @param node Node for which to find offsets.
   * @param offsets Integer array to populate with start (e.g. offsets[0]) and end (e.g. offsets[1]) offsets.
   */
  abstract public void getTextOffsets( Node node,
                                       int[] offsets);


  /**
   * This class keeps no listener lists; registration and notification are left entirely to
   * subclasses.
   */
  abstract public void addUndoableEditListener(UndoableEditListener listener);


  abstract public void removeUndoableEditListener(UndoableEditListener listener);


  abstract public void addDomChangeListener(DomModelListener listener);


  abstract public void removeDomChangeListener(DomModelListener listener);


  abstract public void addDomMutationListener(DomMutationListener listener);


  abstract public void removeDomMutationListener(DomMutationListener listener);


  /**
   * Returns a value representing the number of changes to the document.
   */
  abstract public int getDocChangeCount();


  /**
   * Returns true if the model has modifications.
   */
  abstract public boolean hasModifications();


  /**
   * Returns list of DomParseProblem objects holding information about the
   * problems discovered by the DOM parser.
   */
  abstract public List getCurrentDomParseProblems();


  /**
   * Updates the information about the xml decl in the document.
   * @param newInfo - XmlDeclarationInfo representing the change.
   */
  abstract public void setXmlDeclarationInfo(XmlDeclarationInfo newInfo);


  /**
   * Gets the current information about the xml decl in a document.
   */
  abstract public XmlDeclarationInfo getXmlDeclarationInfo();


   /**
    * Encapsulates the results of a fragment parse into a
    * document fragment.
    */
  public static final class FragmentParseResult
  {
    /**
     * @param frag non-null DocumentFragment to initialize with.
     */
    public FragmentParseResult( DocumentFragment frag)
    {
      // Rejecting null here guarantees that getDocumentFragment never returns null.
      if (frag == null)
        throw new IllegalArgumentException("null fragment");
      
      this._frag = frag;
    }
  
    public DocumentFragment getDocumentFragment()
    {
      return _frag;
    }
  
    private final DocumentFragment _frag;
  }

  /**
   * Parses a fragment in the given context node, with no parameters.
   */
  public final FragmentParseResult parseFragment(Node context,String fragmentString)
  {
    // Collections.EMPTY_MAP is immutable, so implementations must not write into the parameters
    // map they receive.
    return this.parseFragment(context, Collections.EMPTY_MAP, fragmentString);
  }

  /**
   * Parses a fragment in the given context node.
   */
  abstract public FragmentParseResult parseFragment( Node context,
                                                     Map parameters,
                                                     String fragmentString);


  /**
   * Returns true if the specified attribute is not specified in the document.
   */
  abstract public boolean isUnspecifiedAttribute( Attr att);


  /**
   * Sets the value of the specified attribute on an element.
   */
  abstract public Attr setUnspecifiedAttribute( Element  element,
                                                String   uri,
                                                String   qname,
                                                String   value);

  /**
   * Merges adjacent text nodes.
   *
   * @param left - left Text node in pair to merge.
   * @param right - right Text node in pair to merge.
   */
  abstract public void mergeTextNodes(Text left, Text right);


  /**
   * Splits a text node in two at the given offset.
   */
  abstract public Text splitTextNode( Text node,
                                      int   initialOffset);


  /**
   * Comments out the content given by the range.
   */
  abstract public void commentOut(DomRange range, boolean canUseInnerComment);


  abstract public void uncomment(DomRange range);


  /**
   * Returns the details of the node changes.
   */
  abstract public NodeChangeDetails getNodeChangeDetails();

  /**
   * Final, so the weak reference is always cleared whatever disposeImpl does.
   */
  public final void dispose()
  {
    try
    {
      disposeImpl();
    }
    finally
    {
      // Runs in finally, so the reference is cleared even if disposeImpl throws; that exception
      // still propagates to the caller.
      getDomModelReference().clear();
    }
  }

  /**
   * Disposes of the DomModel. Subclasses should implement this.
   */
  abstract protected void disposeImpl();

  /**
   * Refreshes the model.
   *
   * @param forceRefresh Whether the refresh is forced.
   */
  abstract protected void refreshModel(boolean forceRefresh);


  /**
   * Flushes any events pending on the context.
   */
  protected final void flushContextPendingEvents()
  {
    // DomModelContext.flushPendingEvents does nothing unless the context subclass overrides it.
    this.getContext().flushPendingEvents();
  }


   /**
    * Create the logger for any DomModel (or subclass).
    *
    * @return Logger to use for client logging.
    */
  final protected Logger createLogger()
  {
    // Logger.getLogger returns the same instance for the same name, so every DomModel shares one
    // logger.
    return Logger.getLogger("oracle.bali.xml.dom");
  }
  
  /**
   * Field initialisers run before the constructor body. The reference therefore exists for the
   * model's whole life until dispose clears it.
   */
  private final Reference _domModelRef = new WeakReference(this);

  private final DomModelContext _context;
  /**
   * createLogger is final, so calling it from a field initialiser cannot run subclass code before
   * the subclass fields are set.
   */
  private final Logger _logger = createLogger();
  private final WhitespaceHandler _whitespaceHandler;
}
