package oracle.bali.xml.model.creatable;

import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.XmlMetadataResolver;
import oracle.bali.xml.model.XmlUsage;

import org.w3c.dom.Node;

/**
 * This class represents the context that is needed for obtaining valid
 * {@link XmlCreatable} objects for a particular position within the document.
 * The <code>XmlCreationContext</code> provides access to any specific document
 * position data that is presumed not to change in the expectation of creating/processing
 * a particular XmlCreatable.
 * 
 * This class can take the form of a context for the support of model insertion 
 * actions or a context for the support of model insertion actions on an XmlEditor. 
 * <ul>
 * <li>The <em>insertion actions</em> context retrieves the creatable objects that are 
 * available at the insertion menu and at the palette. The {@link #getDomPosition}
 * method is used to determine which of the creatable objects of the model are
 * valid to return for this model; the options should match what was invoked by the
 * user.
 * 
 * <li>The editor context is the support for model actions that are available on 
 * XmlEditors. This context defaults to the viability of all creatable objects 
 * available on the model. This default behavior can be overriden by providing 
 * an explicit position at which the payload should be inserted - methods that 
 * take that style of context typically return only the subset of creatable objects 
 * that can be added at this particular location.
 * 
 * <p>If the <code>domPosition</code> is supplied and <code>parentKey</code> is null, the latter is automatically computed by calling
 * {@link AbstractModel#getNodeXmlKey} on the position's container node. If <code>parentKey</code> - and
 * <code>domPosition</code> - is not supplied (i.e. set to null), then the parent
 * is the model itself.</li>
 * </ul> 
 */
public class XmlCreationContext {

  /**
   * Usage identifiers compared with matchesUsage, which uses exact string equality.
   */
  public static final String USAGE_PALETTE = "xmlef-palette";
  public static final String USAGE_INSERTION_MENU = "xmlef-insertion-menu";
  public static final String USAGE_MODEL = "xmlef-model";

  /**
   * Creates an XmlCreationContext for the specified model, usage and
   * usageMetadata with no parent DomPosition.
   *
   * @param model the model associated with this context
   * @return a new XmlCreationContext for the specified model, usage and
   *         usageMetadata with no parent DomPosition.
   */
  public static final XmlCreationContext create(AbstractModel model, String usage) {
    // No position and no parent key, so the parent is the model itself.
    return create(model, usage, null, null);
  }
  
  /**
   * Creates an editor context
   *
   * @param model the model to use to resolve xml keys and load metadata
   * @param usage the metadata to use to select creatable objects
   * 
   * @return new XmlCreationContext for the specified model and usage at the parent position
   */
  public static final XmlCreationContext create(AbstractModel model, String usage, XmlUsage editorUsage) {
    // Editor contexts carry an XmlUsage but never a position or a parent key.
    return createForEditor(model,usage, editorUsage);
  }

    /**
   * Creates an XmlCreationContext for the specified model and usage,
   * using the node of the DomPosition provided as the parent key.
   *
   * @param model the model to use to resolve xml keys and load metadata
   * @param usage the model editor kit metadata
   * @param domPosition the parent DomPosition
   *
   * @return new XmlCreationContext for the specified model and usage at the parent position
   */
  public static final XmlCreationContext create(AbstractModel model,
                                               String usage, 
                                               DomPosition domPosition) { 
    // The parent key is derived from the position's container node.
    return create(model, usage, domPosition, null);
  }

  /**
   * Create a new XmlCreationContext object for the specified model and usage at the parent position.
   * This method differs from the {@link #create(AbstractModel, String, DomPosition) }
   * method because it allows information about the parent to be supplied independently from the
   * DomPosition. This can be useful when the parent is not defined in terms of the DomPosition ... 
   *
   * @param model the model within which the transaction may be performed
   * @param usage the used for the metadata contained within the parent xmlKey
   * @param domPosition the parent DomPosition
   * @param parentKey the parent xmlKey to scope the metadata
   * 
   * @return new XmlCreationContext for the specified model and usage at the parent position
   */
  public static final XmlCreationContext create(AbstractModel model,
                                               String usage, 
                                               DomPosition domPosition,
                                               XmlKey parentKey) {
    // An explicit parentKey always wins; one is only computed when a position is given and no key
    // was supplied.
    if (domPosition != null) {
      if (parentKey == null) {
        Node containerNode = domPosition.getContainerNode();
        // A position without a container node leaves the parent key null.
        if (containerNode != null) {
          // The key lookup reads the model, so it runs under the read lock, which the finally
          // block always releases, even if the lookup throws.
          model.acquireReadLock();
          try {
            parentKey = model.getNodeXmlKey(containerNode);   
          }
          finally {
            model.releaseReadLock();
          }    
        }
      }
    }
    
    // Non-editor contexts always have a null editor usage.
    return new XmlCreationContext(model, usage, domPosition, parentKey, null);
  }

  /**
   * Returns an editor context on which XmlEditors should be operating.
   *
   * @param model the model
   * @param usage the metadata usage
   * 
   * @return the creation context used for a given editor
   */
  private static XmlCreationContext createForEditor(AbstractModel model,
                                                    String usage,
                                                    XmlUsage xmlUsage) {

    return new XmlCreationContext(model, usage, null, null, xmlUsage);
  }

  /**
   * Returns the model associated with this context.
   *
   * @return the model associated with this context
   */
  public final AbstractModel getModel() {
    return _model;
  }

  /**
   * Returns the metadata resolver used by this context.
   * 
   * @return the metadata resolver used by this context
   */
  public final XmlMetadataResolver getMetadataResolver() {
    return getModel().getXmlMetadataResolver();
  }

  /**
   * Get the Document position where the operations should be performed.
   *
   * @return the Document position where the operations should be performed,
   *         typically a position along the path of the operation's parent
   */
  public final DomPosition getDomPosition() {
    return _domPosition;
  }

  /**
   * Returns the xml key for the parent of the insertion point
   * 
   * @return the xml key for the parent of the insertion point
   */
  public final XmlKey getParentKey() {
    return _parentKey;
  }

  /**
   * Return the usage for this context.
   * 
   * @return the usage for this context.
   */
  public final String getUsage() {
    return _usage;
  }
  
  /**
   * Get the XmlUsage associated with the editor at the current creation context.
   * 
   * @return the xml usage associated with the editor at the current creation context.
   */
  public final XmlUsage getEditorUsage() {
    return _editorUsage;
  }
  
  /**
   * Returns <code>true</code> if the specified usage is equal to this
   * context's usage.
   *
   * @param usage the usage identifier that should be checked
   *
   * @return true if the usages match, false if they do not match
   */
  public final boolean matchesUsage(String usage) {
    // Never throws here, because the constructor rejects a null usage; a null argument simply
    // returns false.
    return _usage.equals(usage);
  }
  
  /**
   * Constructs a new creation context using the specified model, usage,
   * position, parent key and editor usage
   *
   * @param model the model for the usageMetadata in the context
   * @param usage the usageMetadata
   * @param domPosition the DomPosition
   * @param parentKey the parent xml key
   * @param xmlUsage the editor usage
   */
  private XmlCreationContext(AbstractModel model, String usage, 
                             DomPosition domPosition, XmlKey parentKey, XmlUsage xmlUsage) {
    // Model and usage are required by every factory path; position, parent key and editor usage
    // may be null.
    if (model == null || usage == null) {
      throw new IllegalArgumentException("XmlCreationContext requires a non-null model and usage");
    }
    _model = model;
    _usage = usage;
    _domPosition = domPosition;
    _parentKey = parentKey;
    _editorUsage = xmlUsage;
  }

  /**
   * Attribute representing the model associated with the insertion point. 
   */
  private final AbstractModel _model;
  
  /**
   * Attribute representing the metadata usage for extracting metadata
   * from the model.
   */
  private final String _usage;
  
  /**
   * Attribute representing the position in the model around which the
   * insertion action is performed. This is needed since the scope used for
   * retrieving metadata may differ from the node associated with the insertion
   * point.
   * 
   * For example, inserting an element whose metatdata is associated with 
   * the grandparent can be done. This can happen when a complex type with a simple
   * content has an extension element, for example.
   */
  private final DomPosition _domPosition;
  
  /**
   * Attribute representing the xml key of the parent. This has to be optionally
   * supplied by the caller. Otherwise, the parent xmlkey is computed from the
   * DomPosition.
   */
  private final XmlKey _parentKey;
  
  /**
   * The XmlUsage of the editor for this context, or null if none was given.
   */
  private final XmlUsage _editorUsage;
}
