package oracle.bali.xml.gui.base.inspector;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.ListCellRenderer;

import oracle.bali.inspector.PropertyModel;
import oracle.bali.inspector.multi.SelectionModel;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.FixedAttributeElementDef;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.GrammarException;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.SimpleType;
import oracle.bali.xml.grammar.Type;
import oracle.bali.xml.grammar.resolver.GrammarResolverEvent;
import oracle.bali.xml.grammar.resolver.GrammarResolverListener;
import oracle.bali.xml.grammar.util.AttributeValueUtils;
import oracle.bali.xml.grammar.util.JavaTypeManager;
import oracle.bali.xml.grammar.util.SimpleTypeConverter;
import oracle.bali.xml.gui.GuiXmlContext;
import oracle.bali.xml.gui.XmlGui;
import oracle.bali.xml.gui.base.binding.BaseDatabindingEditorGui;
import oracle.bali.xml.gui.base.inspector.editors.BooleanEditor;
import oracle.bali.xml.gui.base.inspector.editors.CharEditor;
import oracle.bali.xml.gui.base.inspector.editors.StringEditor;
import oracle.bali.xml.gui.base.inspector.editors.URIEditor;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.metadata.XmlMetadataConstants;
import oracle.bali.xml.model.XmlMetadataResolver;
import oracle.bali.xml.model.XmlModel;
import oracle.bali.xml.model.XmlModelEvent;
import oracle.bali.xml.model.XmlUsage;
import oracle.bali.xml.model.XmlView;
import oracle.bali.xml.model.message.XmlModelMessage;
import oracle.bali.xml.model.message.XmlModelMessageLog;
import oracle.bali.xml.model.metadata.PropertyEditorContext;
import oracle.bali.xml.util.AttributeValueItem;
import oracle.bali.xml.util.AttributeValueItemComparator;
import oracle.bali.xml.util.AttributeValueItemProvider;
import oracle.bali.xml.util.AttributeValueItemProvider2;
import oracle.bali.xml.util.ContextualActionProvider;
import oracle.bali.xml.util.ContextualActionProvider2;
import oracle.bali.xml.util.ContextualAttributeValueItemProvider;
import oracle.bali.xml.util.DefaultAttributeValueItem;
import oracle.bali.xml.util.SimpleTypePropertyEditorManager;
import oracle.bali.xml.validator.ValidationException;
import oracle.javatools.status.Issue;
import oracle.javatools.status.Severity;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;

/**
 * The Gui for INSPECTOR, as well as base services (metadata, etc.) for
 * other Gui's
 */
public class BaseInspectorGui extends XmlGui {

  /**
   * Registers the <code>identifier</code> for the <code>propertyEditorClass</code>.
   * The <code>propertyEditorClass</code> will be used by the inspector when
   * editing field editors.
   * @param identifier the identifier (cannot equal one of the identifiers listed
   * as public constants on this class)
   * @param propertyEditorClass the class name of the java.beans.PropertyEditor
   * @see #unregisterPropertyEditorIdentifier(java.lang.Object)
   * @throws IllegalArgumentException if the <code>identifier</code> and
   * <code>propertyEditorClass</code> are not both non null.
   * @throws IllegalArgumentException if the <code>identifier</code> has already been
   * registered (see <code>unregisterPropertyEditorIdentifier</code>
   * @throws IllegalArgumentException if the <code>identifier</code> equals one of the
   * identifiers listed as public constants on this class
   */
  public static final void registerPropertyEditorIdentifier(
    Object identifier, String propertyEditorClass)
  {
    if (identifier == null || propertyEditorClass == null)
      throw new IllegalArgumentException("identifier and propertyEditorClass must be non null");
    // Reserved identifiers are resolved from the per-instance default map first, so registering
    // one here would have no effect.
    if (isDefaultIdentifier(identifier)) {
      throw new IllegalArgumentException("identifier is reserved");
    }
    // Duplicates are rejected rather than overwritten; unregister first to replace an entry.
    String c = _identifierToPropertyEditorClass.get(identifier);
    if (c != null) {
      throw new IllegalArgumentException("identifier " + identifier + " already used by " + c);
    }
    _identifierToPropertyEditorClass.put(identifier, propertyEditorClass);
  }

  /**
   * Unregisters the <code>identifier</code>.
   * @see #getPropertyEditor(java.lang.Object)
   * @see #registerPropertyEditorIdentifier
   * @param identifier the identifer
   */
  public static final void unregisterPropertyEditorIdentifier(Object identifier)
  {
    _identifierToPropertyEditorClass.remove(identifier);
  }

  /**
   * Returns the property editor class name as registered using
   * <code>registerPropertyEditorIdentifier</code>.
   * @see #registerPropertyEditorIdentifier
   * @see #unregisterPropertyEditorIdentifier
   */
  public static final String getPropertyEditor(Object identifier)
  {
    return _identifierToPropertyEditorClass.get(identifier);
  }


  /**
   * Default property editor identifier
   */
  public static final Object DEFAULT_EDITOR_BOOLEAN = "BOOLEAN";

  /**
   * Default property editor identifier
   */
  public static final Object DEFAULT_EDITOR_URI = "URI";

  /**
   * Default property editor identifier
   */
  public static final Object DEFAULT_EDITOR_FLOAT = "FLOAT";

  /**
   * Default property editor identifier
   */
  public static final Object DEFAULT_EDITOR_DOUBLE = "DOUBLE";

  /**
   * Default property editor identifier
   */
  public static final Object DEFAULT_EDITOR_INTEGER = "INTEGER";

  /**
   * Default property editor identifier
   */
  public static final Object DEFAULT_EDITOR_LONG    = "LONG";

  /**
   * Default property editor identifier
   */
  public static final Object DEFAULT_EDITOR_SHORT   = "SHORT";

  /**
   * Default property editor identifier
   */
  public static final Object DEFAULT_EDITOR_BYTE    = "BYTE";

  /**
   * Default property editor identifier
   */
  public static final Object DEFAULT_EDITOR_QUALIFIEDNAME  = "QUALIFIEDNAME";

  /**
   * Default property editor identifier
   */
  public static final Object DEFAULT_EDITOR_BIGINTEGER = "BIGINTEGER";

  /**
   * Default property editor identifier
   */
  public static final Object DEFAULT_EDITOR_BIGDECIMAL = "BIGDECIMAL";

  /**
   * Default property editor identifier
   */
  public static final Object DEFAULT_EDITOR_UNSIGNEDINTEGER = "UNSIGNED_INTEGER";

  /**
   * Default property editor identifier
   */
  public static final Object DEFAULT_EDITOR_IMAGE = "IMAGE_URI";

  /**
   * Default property editor identifier
   */
  public static final Object DEFAULT_EDITOR_JAVACLASS = "JAVACLASSNAME";

  /**
   * Default property editor identifier
   */
  public static final Object DEFAULT_EDITOR_DATABINDING = "DATABINDING";

  /**
   * Default property editor identifier
   */
  public static final Object DEFAULT_EDITOR_CHARACTER = "CHARACTER";

  /**
   * Default property editor identifier
   */
  public static final Object DEFAULT_EDITOR_MULTILINE = "MULTILINE";

  private static final Object[] _sDEFAULT_IDENTIFIERS=
  {
    DEFAULT_EDITOR_BOOLEAN,
    DEFAULT_EDITOR_URI,
    DEFAULT_EDITOR_FLOAT,
    DEFAULT_EDITOR_DOUBLE,
    DEFAULT_EDITOR_INTEGER,
    DEFAULT_EDITOR_LONG,
    DEFAULT_EDITOR_SHORT,
    DEFAULT_EDITOR_BYTE,
    DEFAULT_EDITOR_QUALIFIEDNAME,
    DEFAULT_EDITOR_BIGINTEGER,
    DEFAULT_EDITOR_BIGDECIMAL,
    DEFAULT_EDITOR_UNSIGNEDINTEGER,
    DEFAULT_EDITOR_IMAGE,
    DEFAULT_EDITOR_JAVACLASS,
    DEFAULT_EDITOR_DATABINDING,
    DEFAULT_EDITOR_CHARACTER,
    DEFAULT_EDITOR_MULTILINE,
  };

  /**
   * Checks if the indicated identifier equals (using equals method) any of the default
   * identifiers listed as public constants on this class.
   */
  private static final boolean isDefaultIdentifier(Object identifier)
  {
    for (int i = 0; i < _sDEFAULT_IDENTIFIERS.length; i++) {
      if (_sDEFAULT_IDENTIFIERS[i].equals(identifier)) {
        return true;
      }
    }
    return false;
  }

  /**
   * This map is static and shared by all instances, and a plain HashMap with no synchronization.
   */
  private static final Map<Object, String> _identifierToPropertyEditorClass =
    new HashMap<Object, String>();

  // Maps default property editor identifiers to the class name of the PropertyEditor.
  private final Map<Object, String> _defaultIdentifierMap = new HashMap<Object, String>();

  // caches the XmlKey to the inspector PropertyId object
  private final ConcurrentHashMap<XmlKey, Object> _keyToPropertyId =
    new ConcurrentHashMap<XmlKey, Object>();

  // Listener for when the grammar changes
  private GrammarResolverListener _listener;

  // Maps node objects in DOM to their corresponding model messages
  private Map<Node, List<XmlModelMessage>> _nodeToMessages =
    new HashMap<Node, List<XmlModelMessage>>();

  /**
   * Creates a PropertyModel whose selection is provided by a new
   * PISelectionModel.
   * @param listenToSelection whether to listen to selection changes
   * @return a new PropertyModel for this view
   */
  public PropertyModel createPropertyModel(boolean listenToSelection)
  {
    return createPropertyModel(new PISelectionModel(this, listenToSelection));
  }

  /**
   * This method is intended for use when one needs to create the property model
   * for multiple selected objects, where the SelectionModel provides the
   * Object's to be edited.
   * @param selectionModel selection model defining the Objects to be edited
   * @return property model for the selections defined by the selection model
   */
  public PropertyModel createPropertyModel(SelectionModel selectionModel)
  {
    TransactedPIMultiModel multiObjectModel = new TransactedPIMultiModel(this);
    multiObjectModel.setSelectionModel(selectionModel);
    return multiObjectModel;
  }


  /**
   * Creates the PropertyModel for the indicated node.
   * @param node the node to inspect
   * @return the PropertyModel for the node
   */
  public XmlDomPropertyModel createPropertyModel(Node node)
  {
    return createPropertyModel(node, getView().getXmlMetadataResolver().getNodeXmlKey(node));
  }

  /**
   * Creates a PropertyModel for the specified key and node
   * @param node the node
   * @param key the key
   * @return the PropertyModel.
   */
  public XmlDomPropertyModel createPropertyModel(Node node, XmlKey key)
  {
    return new XmlDomPropertyModel(node, key, this);
  }

  /**
   * Creates a PropertyModel for the path of keys starting at the
   * indicated node.
   * @param node the starting node of the key path
   * @param keys the path of keys starting at the indicated node
   *
   * @return PropertyModel for the specified node and key
   */
  public XmlDomPropertyModel createPropertyModel(Node node, List<XmlKey> keys)
  {
    return new XmlDomPropertyModel(node, keys, this);
  }

  /**
   * Returns a PropertyEditor for the key.  This method is called when the
   * Inspector needs a PropertyEditor for a value.  Your subclass can override
   * to return things like drill down property editors, etc.
   * The default implementation delegates to <code>createPropertyEditor</code>.
   * @param node the DOM node
   * @param key the key for the node
   * @param value the value for the node key
   * @return PropertyEditor to use when editing this node
   */
  public PropertyEditor getPropertyEditor(Node node, XmlKey key, Object value)
  {
    return createPropertyEditor(node, key, value);
  }

  /**
   * Registers the simple type property editors and the default
   * property editor identifiers.
   */
  public void registerPropertyEditors()
  {
    // Register simple type property editors for simple types which
    // are not handled by java.beans
    SimpleTypePropertyEditorManager.getInstance().registerPropertyEditor(
      "http://www.w3.org/2001/XMLSchema",
      "anyURI",
      URIEditor.class);

    SimpleTypePropertyEditorManager.getInstance().registerPropertyEditor(
      "http://www.w3.org/2001/XMLSchema",
      "boolean",
      BooleanEditor.class);

    // Register some default property editors
    registerDefaultIdentifier(DEFAULT_EDITOR_BOOLEAN, BooleanEditor.class.getName());
    registerDefaultIdentifier(DEFAULT_EDITOR_URI, URIEditor.class.getName());
    registerDefaultIdentifier(DEFAULT_EDITOR_FLOAT, StringEditor.class.getName());
    registerDefaultIdentifier(DEFAULT_EDITOR_DOUBLE, StringEditor.class.getName());
    registerDefaultIdentifier(DEFAULT_EDITOR_INTEGER, StringEditor.class.getName());
    registerDefaultIdentifier(DEFAULT_EDITOR_LONG, StringEditor.class.getName());
    registerDefaultIdentifier(DEFAULT_EDITOR_SHORT, StringEditor.class.getName());
    registerDefaultIdentifier(DEFAULT_EDITOR_BYTE, StringEditor.class.getName());
    registerDefaultIdentifier(DEFAULT_EDITOR_QUALIFIEDNAME, StringEditor.class.getName());
    registerDefaultIdentifier(DEFAULT_EDITOR_BIGINTEGER, StringEditor.class.getName());
    registerDefaultIdentifier(DEFAULT_EDITOR_BIGDECIMAL, StringEditor.class.getName());
    registerDefaultIdentifier(DEFAULT_EDITOR_UNSIGNEDINTEGER, StringEditor.class.getName());
    registerDefaultIdentifier(DEFAULT_EDITOR_JAVACLASS, StringEditor.class.getName());
    registerDefaultIdentifier(DEFAULT_EDITOR_IMAGE, StringEditor.class.getName());
    registerDefaultIdentifier(DEFAULT_EDITOR_CHARACTER, CharEditor.class.getName());
  }

  public BaseInspectorGui(XmlView view)
  {
    super(view);

    // Grammar changes invalidate the property id and row caches, which are derived from grammar
    // components.
    _listener = new GrammarResolverListener() {
        public void grammarResolverChanged(GrammarResolverEvent e) {
          _clearCache();
        }
      };
    getGuiContext().getGrammarResolver().addGrammarResolverListener(_listener);
    // Runs from the constructor, so an override of registerPropertyEditors or
    // registerDefaultIdentifier is called before the subclass's fields are initialized.
    registerPropertyEditors();
  }


  /**
   * Destructor
   */
  @Override
  public void dispose()
  {
    super.dispose();
    // The listener is removed on dispose so that the grammar resolver does not keep a reference to
    // this gui.
    getGuiContext().getGrammarResolver().removeGrammarResolverListener(_listener);

    _clearCache();
  }

  /**
   * Subclasses can override to show the error for a value which couldn't be set.
   * The default implementation logs a warning.
   * @param nodeKey the node set
   * @param value the value that couldn't be set
   * @param t the error
   */
  public void showError(XmlKey nodeKey, Object value, Throwable t) {
    LogRecord lr = new LogRecord(Level.WARNING, "Error setting {0} to {1}");
    lr.setThrown(t);
    lr.setParameters(new Object[] {nodeKey, value});
    _LOGGER.log(lr);
  }

  /**
   * Overridden to return false to disallow the Inspector from being viewed
   * in the Docview.
   * @return false
   */
  @Override
  public boolean isGuiActivatable()
  {
    return false;
  }

  /**
   * Returns the enumerated values for the given attribute.
   * @param attr DOM Attr representing the attribute
   * @param attrKey XmlKey for the attribute
   * @param ownerKey XmlKey for the parent of the attribute (the element)
   * @param nearestAncestor DOM Element representing the nearest drill-down ancestor
   *                        of the parent
   * @param targetNode the Node targeted for edit in the IDE (see
   *                   RowProvider.getNearestAncestor javadoc for more
   *                   info about targetNode)
   * @return Set of AttributeValueItem's representing enumerated values
   */
  public final Set<AttributeValueItem> getAttributeValues(
    Node attr, XmlKey attrKey,
    XmlKey ownerKey,
    Node nearestAncestor,
    Node targetNode
  )
  {
    return getAttributeValues(attr, attrKey, null, null, ownerKey, nearestAncestor, targetNode);
  }

  /**
   * Returns the enumerated values for the given attribute.
   * @param attr DOM Attr representing the attribute
   * @param attrKey XmlKey for the attribute
   * @param value the value of the attribute, this can be null if attr is
   *        an actual Attr node
   * @param ownerNode the parent of the attribute, this can be null if attr is
   *        an actual Attr node
   * @param ownerKey XmlKey for the parent of the attribute (the element)
   * @param nearestAncestor DOM Element representing the nearest drill-down ancestor
   *                        of the parent
   * @param targetNode the Node targeted for edit in the IDE (see
   *                   RowProvider.getNearestAncestor javadoc for more
   *                   info about targetNode)
   * @return Set of AttributeValueItem's representing the enumerated values
   */
  public final Set<AttributeValueItem> getAttributeValues(
    Node attr, XmlKey attrKey,
    Object value, Node ownerNode, XmlKey ownerKey,
    Node nearestAncestor, Node targetNode)
  {
    Attr a = _getAttr(attr);

    return getAttributeValuesImpl(
      a, attrKey, _getValue(a, value), _getParent(a, ownerNode), ownerKey,
      nearestAncestor, targetNode);
  }

  /**
   * Returns the ListCellRenderer for the attribute value XmlKey and value
   * combination where the nodeType of the key is ATTRIBUTE and the grammar
   * provides us an allowable set of values.<p>
   * This method defers to the <code>getCustomListCellRenderer</code> which takes
   * the parent node.
   * @param key the attribute xmlkey
   * @param value the attribute value
   * @param attrParent the parent of the attribute (for possible resolution of the
   *                   list cell renderer for this attribute
   * @param item possible enumerated value item
   * @return ListCellRenderer
   */
  public final ListCellRenderer getCustomListCellRenderer(XmlKey key, Object value,
      Node attrParent, AttributeValueItem item)
  {
    // Passes a null Attr, so the property editor is chosen from the key and value only.
    return getCustomListCellRenderer(null, key, value, attrParent, item);
  }

  /**
   * Returns the ListCellRenderer for the attribute value XmlKey and value
   * combination where the nodeType of the key is ATTRIBUTE and the grammar
   * provides us an allowable set of values.
   * @param attrNode attribute DOM node
   * @param item the value in the list
   * @return ListCellRenderer
   */
  public final ListCellRenderer getCustomListCellRenderer(Attr attrNode,
    AttributeValueItem item)
  {
    // Without an attribute node there is no key to resolve, so there is no custom renderer.
    if (attrNode == null)
      return null;
    return getCustomListCellRenderer(attrNode,
      getView().getXmlMetadataResolver().getNodeXmlKey(attrNode),
      attrNode.getValue(),
      attrNode.getOwnerElement(), item);
  }

  /**
   * Returns the ListCellRenderer for the attribute value XmlKey and value
   * combination where the nodeType of the key is ATTRIBUTE and the grammar
   * provides us an allowable set of values.<p>
   * The renderer comes from the attribute's property editor, if it is an
   * AttributeValueItemProvider with a custom renderer.
   * @param key the attribute xmlkey
   * @param value the attribute value
   * @param attrParent the parent of the attribute (for possible resolution of the
   *                   list cell renderer for this attribute
   * @param item the value in the list
   * @return ListCellRenderer
   */
  public final ListCellRenderer getCustomListCellRenderer(Attr attrNode, XmlKey key, Object value,
      Node attrParent, AttributeValueItem item)
  {
    PropertyEditor pe = getPropertyEditor(attrNode, key, value);
    // Only an AttributeValueItemProvider that reports a custom renderer supplies one; otherwise
    // null means the default renderer is used.
    if (pe instanceof AttributeValueItemProvider) {
      AttributeValueItemProvider avip = (AttributeValueItemProvider) pe;
      if (avip.hasCustomRenderer()) {
        return avip.getCustomListCellRenderer(item);
      }
    }
    return null;
  }

  /**
   * Returns the tool tip to use for the node.  Normally the tool tip is
   * returned based on the node's model message, but this can be override
   * by a client.  If the node has errors, then the error message is returned,
   * else the warning message is returned, else null.
   * @param node the node
   * @return tool tip text, or null
   */
  public String getNodeToolTip(Node node)
  {
    // If it's an error, show that.  Else if it's a warning show that.
    // Else don't show anything.
    List list = getNodeMessageList(node);
    String error = getErrorMessage(list);
    if (error != null) {
      return error;
    }
    String warning = getWarningMessage(list);
    if (warning != null) {
      return warning;
    }
    return null;
  }

  /**
   * Returns the tool tip to use for the node.  Normally the tool tip is
   * returned based on the node's model message, but this can be override
   * by a client.  If the node has errors, then the error message is returned,
   * else the warning message is returned, else null.
   * @param owner the owner
   * @param key the node key
   * @return tool tip text, or null
   */
  public String getNodeToolTip(Node owner, XmlKey key)
  {
    // If it's an error, show that.  Else if it's a warning show that.
    // Else don't show anything.
    List list = getNodeMessageList(owner, key);
    String error = getErrorMessage(list);
    if (error != null) {
      return error;
    }
    String warning = getWarningMessage(list);
    if (warning != null) {
      return warning;
    }
    return null;
  }

  /**
   * Returns whether the model messages contain an error.
   * @param modelMessages model messages in the format returned by push
   *        inspector (i.e. as an object)
   * @return true if error messages are contained, false otherwise
   */
  public boolean containsErrorMessage(Object modelMessages)
  {
    // The instanceof test already rejects null; anything that is not a List is reported as
    // containing no messages.
    if (modelMessages != null && (modelMessages instanceof List)) {
      List<XmlModelMessage> messageList = (List<XmlModelMessage>) modelMessages;
      return _getFirstOfSeverity(messageList, Severity.ERROR) != null;
    }
    return false;
  }

  /**
   * Returns whether the model messages contain a warning.
   * @param modelMessages model messages in the format returned by push
   *        inspector (i.e. as an object)
   * @return true if warning messages are contained, false otherwise
   */
  public boolean containsWarningMessage(Object modelMessages)
  {
    if (modelMessages != null && (modelMessages instanceof List)) {
      List<XmlModelMessage> messageList = (List<XmlModelMessage>) modelMessages;
      return _getFirstOfSeverity(messageList, Severity.WARNING) != null;
    }
    return false;
  }

  /**
   * Returns the first error message found in the message list, or null
   * if no errors were found
   * @param messageList the messages
   * @return error message, or null
   */
  public String getErrorMessage(List<XmlModelMessage> messageList)
  {
    return _getMessage(messageList, Severity.ERROR);
  }

  /**
   * Returns the first warning message found in the message list, or null
   * if no warnings were found
   * @param messageList the messages
   * @return warning message, or null
   */
  public String getWarningMessage(List<XmlModelMessage> messageList)
  {
    return _getMessage(messageList, Severity.WARNING);
  }

  /**
   * Returns the model message list for the indicated node
   * @param node the node to query
   * @return list of model messages for the node
   */
  public List<? extends Issue> getNodeMessageList(Node node)
  {
    if (node == null) {
      // A null node has no messages; an empty list is returned so that callers can iterate over it
      // without a null check.
      return Collections.emptyList();
    }
    List<XmlModelMessage> list = _nodeToMessages.get(node);
    if (list == null) {
      XmlModel model = getView().getBaseModel();
      XmlModelMessageLog log = model.getXmlModelInternalMessageLog();
      // Nodes detached from the document get an empty list, which is cached as well; the cache is
      // cleared only when the DOM tree changes or for one node through __clearNodeMessages.
      if (DomUtils.isInDocumentHierarchy(node))
        list = log.getNodeMessageList(node);
      else
        list = Collections.emptyList();
      _nodeToMessages.put(node, list);
    }
    return list;
  }

  /**
   * Returns a list of XmlModelMessages which match the indicated key.
   * By default, a message (exception) will only be returned if it is an
   * instance of ValidationException for either an attribute or element
   * and the RELATED_OBJECT of the exception matches the xmlkey.
   * @param owner the owner
   * @param key the xml key
   * @return list of XmlModelMessages
   */
  public List<? extends Issue> getNodeMessageList(Node owner, XmlKey key)
  {
    List<XmlModelMessage> messages = Collections.emptyList();
    List<? extends Issue> list = getNodeMessageList(owner);
    for (Issue issue : list) {
      if (issue instanceof XmlModelMessage) {
        XmlModelMessage message = (XmlModelMessage) issue;
        if (message.getCause() instanceof ValidationException) {
          ValidationException ve = (ValidationException)message.getCause();
          QualifiedName toCheck = null;
          // 32 is an attribute error, 23 an element error
          if (ve.getType() == 32) {
            toCheck = key.getAttributeQName();
          }
          else if (ve.getType() == 23) {
            toCheck = key.getElementQName();
          }
          QualifiedName qname = null;
          if (ve.getRelatedObject() instanceof QualifiedName) {
            qname = (QualifiedName) ve.getRelatedObject();
          }
          // A message whose related object is not a QualifiedName, or whose type is neither of the
          // two above, is never included.
          if (toCheck != null && toCheck.equals(qname)) {
            // Compares by identity against the shared empty list so that a new ArrayList is
            // allocated only on the first match; adding to the immutable empty list would throw
            // UnsupportedOperationException.
            if (messages == Collections.EMPTY_LIST) {
              messages = new ArrayList<XmlModelMessage>();
            }
            messages.add(message);
          }
        }
      }
    }
    return messages;
  }

  /**
   * Hook for subclasses to refactor a value change of the node.
   * The default implementation does nothing.
   * @param node the node whose property value is being changed
   * @param oldValue old value
   * @param newValue new value
   * @return true if the refactoring was done, false otherwise
   */
  public boolean doValueRefactoring(Node node, String oldValue, String newValue)
  {
    return false;
  }

  /**
   * Subclasses can override this
   */
  protected Set<AttributeValueItem> getAttributeValuesImpl(
    Attr attribute, XmlKey attrKey,
    Object value, Node attrParent,
    XmlKey ownerKey,
    Node nearestAncestor,
    Node targetNode
    )
  {
    XmlMetadataResolver resolver = getView().getXmlMetadataResolver();

    // check fixed
    String fixed = _getFixedValue(attrKey, ownerKey);
    if (fixed != null) {
      // A fixed value is the only allowed value, so it short-circuits all the providers and the
      // grammar.
      return __convertCollection(Collections.singletonList(fixed));
    }

    // check contextual attribute values
    ContextualAttributeValueItemProvider cavip =
      resolver.getContextualAttributeValueItemProvider(attrKey);
    // A contextual provider replaces the merge below entirely and decides for itself which other
    // sources it consults.
    if (cavip != null) {
      return _getContextualAttributeValueItemImpl(attribute, attrKey,
        value, attrParent, ownerKey, nearestAncestor, targetNode);
    }


    PropertyEditor pe = _getPropertyEditor(attribute, attrKey, value, attrParent);
    Set<AttributeValueItem> propertyEditorSet = _getPropertyEditorSet(
      pe, attrKey, attribute, attrParent, ownerKey, nearestAncestor, targetNode);

    Set<AttributeValueItem> globalProviderSet = _getPropertyEditorSet(
      XmlMetadataResolver.getGlobalAttributeValueProvider(attrKey),
      attrKey, attribute, attrParent, ownerKey, nearestAncestor, targetNode);


    List<AttributeValueItem> providerList = null;
    AttributeValueItemProvider avip = resolver.getAttributeValueProvider(attrKey);
    if (avip != null) {
      providerList = avip.getAttributeValueItems();
    }


    // check grammar attribute value data
    Set<String> grammarSet = AttributeValueUtils.getAttributeValues(
      resolver.getModifiedSimpleType(attribute, attrKey, value));


    // An empty set is returned only when every source is null; _getPropertyEditorSet never returns
    // null, so in practice the two editor sets always reach the merge.
    if (grammarSet == null && globalProviderSet == null &&
      propertyEditorSet == null && providerList == null)
    {
      return Collections.emptySet();
    }

    Set<AttributeValueItem> newSet = __createAVIPSet();

    if (propertyEditorSet != null) {
      newSet.addAll(propertyEditorSet);
    }
    if (globalProviderSet != null) {
      newSet.addAll(globalProviderSet);
    }
    if (providerList != null) {
      newSet.addAll(providerList);
    }
    _eliminateDuplicates(newSet, grammarSet);
    return newSet;
  }

  private Set<AttributeValueItem> _getContextualAttributeValueItemImpl(
    Node node, XmlKey nodeKey, Object value,
    Node parent, XmlKey parentKey, Node nearestAncestor,
    Node targetNode
    )
  {
    XmlMetadataResolver resolver = getView().getXmlMetadataResolver();

    ContextualAttributeValueItemProvider cavip =
      resolver.getContextualAttributeValueItemProvider(nodeKey);
    PropertyEditorContext pec = PropertyEditorContext.create(getView().getContext(),
      nodeKey, node, parent, parentKey, nearestAncestor, targetNode);
    // The context is set before the null check, and the finally block clears it on every exit
    // path, so a provider never keeps a stale context between queries.
    PropertyEditorContext.setContextOnContextualAttributeValueItemProvider(cavip, pec);
    try {
      if (cavip == null) {
        return Collections.emptySet();
      }
      Set<AttributeValueItem> newSet = null;
      // Insertion order is kept only when all values come from this one provider and it asks not
      // to sort; any merge with the grammar or other sources uses the provider's comparator so
      // that the combined list has a stable order.
      boolean valuesFromSingleSource = !cavip.queryOtherSources() && !cavip.queryGrammar();
      if (valuesFromSingleSource && !cavip.doSortSingleSourceValues()) {
        newSet = new LinkedHashSet<AttributeValueItem>();
      }
      else {
        newSet = new TreeSet<AttributeValueItem>(cavip.getComparator());
      }

      newSet.addAll(cavip.getAttributeValueItems());
      // check grammar attribute value data
      if (cavip.queryGrammar()) {
        Set<String> grammarSet = AttributeValueUtils.getAttributeValues(
          resolver.getModifiedSimpleType(node, nodeKey, value));
        _eliminateDuplicates(newSet, grammarSet);
      }
      // Without other sources, the provider's items and any grammar values are returned without
      // property editor tags.
      if (!cavip.queryOtherSources()) {
        return newSet;
      }
      if (cavip.queryPropertyEditorTags()) {
        newSet.addAll(__getTags(_getPropertyEditor(node, nodeKey, value, parent)));
      }
      return newSet;
    }
    finally {
      PropertyEditorContext.clearContextOnContextualAttributeValueItemProvider(cavip);
    }
  }

  private void _eliminateDuplicates(Set<AttributeValueItem> newSet, Set<String> grammarSet)
  {
    if (grammarSet != null && !grammarSet.isEmpty()) {
      Iterator itr_r = newSet.iterator();
      Set<String> newGrammarSet = new TreeSet<String>();
      newGrammarSet.addAll(grammarSet);
      // The loop stops early once every grammar value has been matched by an existing item, so
      // large item sets are not scanned needlessly.
      while (itr_r.hasNext() && !newGrammarSet.isEmpty()) {
        AttributeValueItem item = (AttributeValueItem) itr_r.next();
        if (item instanceof DefaultAttributeValueItem) {
          DefaultAttributeValueItem defaultItem = (DefaultAttributeValueItem) item;
          // Iterates the original grammarSet while removing from the copy, which avoids a
          // ConcurrentModificationException.
          for (String s : grammarSet) {
            if (defaultItem.equalsSelectedValue(s)) {
              newGrammarSet.remove(s);
            }
          }
        }
      }
      // Only grammar values that no DefaultAttributeValueItem already selects are added, so a
      // provider's item and the grammar's plain string never both appear for the same value.
      for (String s : newGrammarSet) {
        newSet.add(new DefaultAttributeValueItem(s));
      }
    }
  }

  private PropertyEditor _getPropertyEditor(
    Node attribute,
    XmlKey attrKey,
    Object value,
    Node attrParent
    )
  {
    GuiXmlContext context = getGuiContext();

    BaseDatabindingEditorGui bdeg = null;
    // Only consult the DatabindingEditorGui if the attribute key
    // supports databinding
    if (getView().getXmlMetadataResolver().getSupportsDatabinding(attrKey))
    {
      // The databinding gui is looked up only for keys whose metadata supports databinding;
      // otherwise bdeg stays null and the value is treated as not databound.
      bdeg = (BaseDatabindingEditorGui)
          context.getGui(XmlUsage.DATABINDING_PROPERTY_EDITOR);
    }
    boolean isDataBound;
    if (bdeg == null) {
      isDataBound = false;
    }
    else {
      // An existing Attr node is checked directly; without one, the key, parent and value are used
      // instead.
      if (attribute != null) {
        isDataBound = bdeg.isDatabound(attribute, attrParent);
      }
      else {
        isDataBound = bdeg.isDatabound(attrKey, attrParent, value);
      }
    }

    // When the attribute is databound, the databinding gui supplies the editor; otherwise the
    // normal, possibly overridden, lookup is used.
    PropertyEditor pe = isDataBound ?
      bdeg.getDatabindingPropertyEditor(context, attrKey, attribute, attrParent) :
      getPropertyEditor(attribute, attrKey, value);
    return pe;
  }

  /**
   * This method is called by the gui when the model invalidates.
   * Subclasses can override.  The default implementation invalidates
   * the internal message cache.
   */
  @Override
  protected void handleModelInvalidateEvent(XmlModelEvent e)
  {
    if (e.isDomTreeChanged()) {
      // Only DOM tree changes drop the message cache; other invalidations keep it.
      _nodeToMessages.clear();
    }
  }

  /**
   * Calls <code>_getDefaultPropertyEditor</code>, which looks to
   * get identifier from our default map.  If that is null, then we
   * call <code>getPropertyEditor</code>, which looks to get
   * the identifier from our hash map.
   * @return the property editor class to use for the identifier
   * @see #_getDefaultPropertyEditor
   * @see #getPropertyEditor(java.lang.Object)
   */
  protected String getPropertyEditorUsingIdentifier(String identifier)
  {
    // The default map takes precedence over the static registry; the registry cannot shadow a
    // default anyway, since default identifiers are rejected there.
    String s = _getDefaultPropertyEditor(identifier);
    if (s == null) {
      s = getPropertyEditor(identifier);
    }
    return s;
  }

  /**
   * Registers the identifier for the default property editor.
   * @param identifier one of the DEFAULT_EDITOR_<type> constant fields
   * @param propertyEditor the property editor class name for the identifier
   */
  protected void registerDefaultIdentifier(Object identifier, String propertyEditor)
  {
    _defaultIdentifierMap.put(identifier, propertyEditor);
  }


  /**
   * Returns a PropertyEditor for the nodeKey.  This method is called when the
   * Inspector needs a PropertyEditor for a value.  Your subclass can override
   * to return things like drill down property editors, etc.
   * The default implementation uses the metadata property editor name,
   * then uses the registered identifiers to figure out if it's a known
   * default class.  If not, the name is assumed to be a PropertyEditor
   * class and is instantiated with its no-argument constructor.
   * <p>
   * Failing that, the SimpleTypePropertyEditorManager is asked for an editor
   * for the simple type, then the Java type of the key is used, and finally
   * a String editor is returned.
   *
   * @param node the DOM node
   * @param nodeKey the key for the node
   * @param value the value for the node key
   * @return PropertyEditor to use when editing this node.
   */
  protected PropertyEditor createPropertyEditor(Node node, XmlKey nodeKey, Object value)
  {
    XmlMetadataResolver resolver = getView().getXmlMetadataResolver();
    String s = resolver.getPropertyEditor(nodeKey);

    // If metadata doesn't have the indicator, then we need to see if we
    // have one by looking up an SimpleType, and if not, get the JavaType
    // and use our default property editors to find out which invokes Java's
    // property editor manager - or returns null.
    PropertyEditor pe = null;
    if (s != null) {
      String propertyEditorFromIdentifier = getPropertyEditorUsingIdentifier(s);
      if (propertyEditorFromIdentifier != null) {
        pe = __loadPropertyEditor(propertyEditorFromIdentifier);
      }

      // The databinding editor is asked only when the identifier is DATABINDING and no class was
      // registered for it, so a registered class takes precedence.
      if (pe == null && DEFAULT_EDITOR_DATABINDING.equals(s)) {
        BaseDatabindingEditorGui bdeg = (BaseDatabindingEditorGui)
          getGuiContext().getGui(XmlUsage.DATABINDING_PROPERTY_EDITOR);
        if (bdeg != null) {
          // The owner element is passed only for an attribute node; for any other node it is null.
          Node owner = node != null && node.getNodeType() == Node.ATTRIBUTE_NODE
              ? ((Attr)node).getOwnerElement() : null;
          pe = bdeg.getDatabindingPropertyEditor(getGuiContext(),
            nodeKey, node, owner);
        }
      }


      if (pe == null) {

        // If we were given an identifier, and we didn't find a property editor
        // class for it, then we should check to see if it's a class.
        // If it is a class and it's assignable to a PropertyEditor, then
        // instantiate it and set it as the property editor.
        pe = __loadPropertyEditor(s);
      }
    }

    // Find the SimpleType for the key, then find a property editor for that.
    // It is possible this action can throw a GrammarException if the type has
    // not been seen, in which case, we don't set a PE.
    if (pe == null) {
      SimpleType simpleType = null;
      // The simple type lookup reads the model, so it runs under the view's read lock, which is
      // released even if the lookup throws.
      getView().acquireReadLock();
      try {
        simpleType = resolver.getModifiedSimpleType(node, nodeKey, value);
      }
      finally {
        getView().releaseReadLock();
      }

      if (simpleType != null)  {
        try {
          pe = SimpleTypePropertyEditorManager.getInstance().getPropertyEditor(simpleType);
        }
        catch (GrammarException e) {
          // no editor for this simple type; fall back to the Java type below
        }
      }
    }

    // If we couldn't find a SimpleType, and therefore find a property editor,
    // then fall back to using the Java Type to do try defaults
    if (pe == null) {
      Class type = resolver.getJavaType(nodeKey, value);
      pe = __getEditorFromJavaType(type);
      // no default found for this type, so return a String editor
      // IMPORTANT!  String editors are used to handle editing when no property
      // editor is available.
      if (pe == null) {
        // A StringEditor is the final fallback, so this method never returns null.
        pe = new StringEditor();
      }
    }

    return pe;
  }

  PropertyEditor __getEditorFromJavaType(
                                  Class type)
  {
    PropertyEditor pe = null;
    Class stringClass = String.class;

    // A null Java type is treated as String and so gets a StringEditor.
    if (type == null)
      type = stringClass;
    if (type == stringClass) {
      pe = new StringEditor();
    }
    else {
      // Assume this is a a regular object or primitive type.
      // This calls the PropertyEditorManager
      pe = PropertyEditorManager.findEditor(type);
    }
    return pe;
  }

  /**
   * Returns true if the node or key is drillable.  This can be
   * overridden to support things like drill ElementInspectors,
   * where a node in the tree can be rendered as a drill button.
   * <p>
   * The default implementation only allows an element node to be
   * drilled into.  It is permissible for the node to be null, but
   * it must be non null if called on a node which can actually
   * be drilled into.
   *
   * @param key the node key to query
   * @param node the node being queried, this can be null
   * @param ownerKey the node key's owner
   * @param ownerNode the owner node (can be null)
   * @return true to indicate I can show this object in my table
   *   model and it should be drillable.
   * @see #createDrilledPropertyModel
   */
  protected boolean isDrillable(XmlKey key, Node node, XmlKey ownerKey, Node ownerNode)
  {
    return key.getNodeType() == Node.ELEMENT_NODE;
  }

  /**
   * If <code>key<code> can be drilled into, the model for the drilled
   * property model is returned.
   * <p>
   * Subclasses can override this method
   * to support drill down ability.  If you don't want to support drill
   * down, just return null.
   * <p>
   * The default implementation returns a model for a non null node
   * whose key is of type Node.ELEMENT_NODE.
   *
   * @param key the key we want to drill into
   * @param node the key's DOM node
   * @param ownerKey the drilled key's owner key
   * @param ownerNode the drilled key's owner node
   * @return the PropertyModel the Inspector can inspect, or null
   */
  protected PropertyModel createDrilledPropertyModel(
    XmlKey key, Node node, XmlKey ownerKey, Node ownerNode)
  {
    if ((node != null) && (key.getNodeType() == Node.ELEMENT_NODE)) {
      return createPropertyModel(node, key);
    }
    return null;
  }


  /**
   * Returns a default property row implementation for XmlKey and Node.
   * @param key the xmlkey for the property row
   * @param node the node for the property row
   * @param owner the property row owner
   * @return PropertyRow
   * @see XmlKeyPropertyRow
   */
  protected final PropertyRow createPropertyRow(XmlKey key, Node node, PropertyRowOwner owner)
  {
    return new XmlKeyPropertyRow(this, key, node, owner);
  }

  /**
   * Returns a simple element property row implementation for XmlKey and Node.
   * @param key the xmlkey for the property row
   * @param node the node for the property row
   * @param owner the property row owner 
   * @return PropertyRow
   */
  protected final PropertyRow createSimpleElementPropertyRow(XmlKey key, Node node, PropertyRowOwner owner)
  {
    return new SimpleElementPropertyRow(this, key, node, owner);
  }

  /**
   * Called when a context menu is being created for a property row.
   * @param row the PropertyRow
   * @param actions the list of executable Action's (add implementations of
   *                Action interface)
   */
  protected void gatherPropertyLevelActions(PropertyRow row, List<Action> actions)
  {
    if (row instanceof XmlKeyPropertyRow) {
      XmlKeyPropertyRow xrow = (XmlKeyPropertyRow) row;
      Node node = xrow.getNode();

      ContextualActionProvider2.Param param =
          ContextualActionProvider2.Param.create(
            getGuiContext(), xrow.getOwner().getTargetNode(),
            xrow.getOwner().getTargetKey(), node, xrow.getKey());

      // For a real node, the provider is looked up from the node and passed to invoke even if it
      // is null; without a node, the key is used and a null provider is skipped.
      if (node != null) {
        ContextualActionProvider mdProvider =
          getView().getXmlMetadataResolver().getContextualActionProvider(node);
        actions.addAll(ContextualActionProvider2.invoke(mdProvider, param));
      }
      else {
        ContextualActionProvider mdProvider =
          getView().getXmlMetadataResolver().getContextualActionProvider(xrow.getKey());

        if (mdProvider != null) {
          actions.addAll(ContextualActionProvider2.invoke(mdProvider, param));
        }
      }
      // Global providers are consulted for every XmlKeyPropertyRow, in addition to the metadata
      // provider.
      Iterable<ContextualActionProvider> globals =
        getGuiContext().getGlobalContextualActionProviders();
      actions.addAll(ContextualActionProvider2.invokeAll(globals, param));
    }

    // The reset action is offered for any row type that ResetToDefaultAction supports, not only
    // XmlKeyPropertyRows.
    if (ResetToDefaultAction.__supported(row)) {
      actions.add(new ResetToDefaultAction(this));
    }
  }


  Set<AttributeValueItem> getAttributeValues(XmlKey attrKey, Node attr,
    Object value, PropertyRowOwner owner)
  {
    return getAttributeValues(
      attr, attrKey, value, owner.getParentNode(), owner.getParentKey(),
      owner.getNearestAncestor(), owner.getTargetNode());
  }

  boolean isAttributeValueEditable(Node attribute, XmlKey attrKey, PropertyRowOwner owner,
      Object value)
  {
    Node attrParent = owner.getParentNode();
    XmlMetadataResolver resolver = getView().getXmlMetadataResolver();
    XmlKey ownerKey = attrParent == null ? null : resolver.getNodeXmlKey(attrParent);

    // Fixed values are automatically not editable
    if (_getFixedValue(attrKey, ownerKey) != null) {
      return false;
    }
    SimpleType type = resolver.getModifiedSimpleType(attribute, attrKey, value);

    // provider first
    ContextualAttributeValueItemProvider cavip =
        resolver.getContextualAttributeValueItemProvider(attrKey);

    if (cavip != null) {
      // A contextual provider takes precedence over the grammar enumerations and the property
      // editor in deciding whether free text is allowed.
      return !cavip.isConstrainedToEnumeration();
    }

    if (AttributeValueUtils.containsEnumerations(type)) {
      return !AttributeValueUtils.isConstrainedToEnumerations(type);
    }

    PropertyEditor pe = getPropertyEditor(attribute, attrKey, value);
    PropertyEditorContext.setContext(pe,
        PropertyEditorContext.create(getView().getContext(),
        attrKey, attribute, attrParent, owner.getParentKey(),
        owner.getNearestAncestor(), owner.getTargetNode()));
    try {
      if (pe instanceof AttributeValueItemProvider2) {
        return !((AttributeValueItemProvider2) pe).isConstrainedToEnumeration();
      }
      else if (pe instanceof AttributeValueItemProvider) {
        // If it is a provider but not a provider2, then we don't know how
        // much data it has in it so we just say this value is editable.
        // The other elements must determine what is shown in the combo if they
        // are to show things beyond the AttributeValueItemProvider contract.
        // (i.e. values from the grammar which the AttributeValueItemProvider
        // doesn't return.
        return true;
      }
      else {
        // Now grab global and avip and check the same information
        pe = XmlMetadataResolver.getGlobalAttributeValueProvider(attrKey);
        if (pe instanceof AttributeValueItemProvider) {
          return true;
        }
        AttributeValueItemProvider avip = resolver.getAttributeValueProvider(attrKey);
        if (avip instanceof AttributeValueItemProvider2) {
          return !((AttributeValueItemProvider2) avip).isConstrainedToEnumeration();
        }
        else if (avip == null) {
          // With no property editor provider, no global provider and no attribute value provider,
          // the value is not editable; a provider that is present but unconstrained falls through
          // to true.
          return false;
        }
      }
      return true;
    }
    finally {
      // pe may have been reassigned to the global provider above; in that case the context cleared
      // here belongs to a different object from the one on which it was set.
      PropertyEditorContext.clearContext(pe);
    }
  }

  /**
   * Drops the cached model messages for the node.
   */
  void __clearNodeMessages(Node node)
  {
    if (node != null) {
      _nodeToMessages.remove(node);
    }
  }

  /**
   * Returns the property id for the key.  Element and attribute keys
   * get an XmlPropertyId, any other key is its own id.
   * <p>
   * Ids of non-global keys under the target node are cached.
   */
  Object __getPropertyId(XmlKey key,
                 PropertyRowOwner owner)
  {
    Object created;
    // The id cache is keyed only by XmlKey, so it is used only for rows directly under the target
    // node, and never for global keys or the target key itself, whose ids depend on the owner's
    // promotion path and would otherwise be shared across different owners.
    boolean useCache = owner.isTargetNodeParent() &&
      !_isGlobalKey(key) && !key.equals(owner.getTargetKey());
    if (useCache) {
      created = _keyToPropertyId.get(key);
      if (created != null)
        return created;
    }
    switch (key.getNodeType()) {
      case Node.ATTRIBUTE_NODE:
        created = _getElemAttrPropertyId(key, owner, true);
        break;
      case Node.ELEMENT_NODE:
        created = _getElemAttrPropertyId(key, owner, false);
        break;
      default:
        created = key;
    }
    if (useCache) {
      _keyToPropertyId.put(key, created);
    }
    return created;
  }

  Comparator<PropertyRow> __getRowComparator() {
    return _rowComparator;
  }

  List<PropertyRow> __createPropertyRows(PropertyRowOwner owner)
  {
    XmlView view = getView();
    // Rows are built under the view's read lock, which is released even if building them fails.
    view.acquireReadLock();
    try {
      return _rowsProvider.createAllRows(owner, this);
    }
    finally {
      view.releaseReadLock();
    }
  }

  Set<AttributeValueItem> __createAVIPSet()
  {
    return new TreeSet<AttributeValueItem>(
      AttributeValueItemComparator.getComparator());
  }

  private Attr _getAttr(Node n)
  {
    // Returns null for anything other than an attribute node, so callers may pass elements or
    // null.
    return n != null && n.getNodeType() == Node.ATTRIBUTE_NODE
      ? (Attr) n : null;
  }
  /**
   * An explicit value takes precedence over the Attr's own value.
   */
  private Object _getValue(Attr a, Object v)
  {
    if (v != null) {
      return v;
    }
    return a != null ? a.getNodeValue() : null;
  }
  /**
   * An explicit parent takes precedence over the Attr's owner element.
   */
  private Node _getParent(Attr a, Node p)
  {
    if (p != null) {
      return p;
    }
    return a != null ? a.getOwnerElement() : null;
  }

  // returns the fixed value from the key, if available
  private String _getFixedValue(XmlKey key, XmlKey ownerKey)
  {
    GrammarComponent gc = getView().getXmlMetadataResolver().getGrammarComponent(key);
    if (gc instanceof AttributeDef) {
      // A fixed attribute value is ignored when the owning element is a FixedAttributeElementDef,
      // so the attribute is then handled like any other attribute.
      if (ownerKey == null ||
          !(getView().getXmlMetadataResolver().getGrammarComponent(ownerKey) instanceof
            FixedAttributeElementDef))
      {
        return ((AttributeDef) gc).getFixedValue();
      }
    }
    else if (gc instanceof ElementDef) {
      return ((ElementDef) gc).getFixedValue();
    }
    return null;
  }


  /**
   * Returns true if the key is global: either an attribute key without
   * an element, or an element key whose qname path has only one element.
   */
  private boolean _isGlobalKey(XmlKey key)
  {
    // Example: an element key with a qname path of length 1, or an attribute key with no element
    // qname, counts as global; a nested element or an owned attribute does not.
    if (key.getAttributeQName() == null) {
      if (key.getElementQNamePath().size() != 1)
        return false;
    }
    else if (key.getElementQName() != null )
      return false;
    return true;
  }

  Set<AttributeValueItem> __convertCollection(Collection<String> c) {
    // Returns null, not an empty set, for null or empty input, so callers must check for null.
    if (c == null || c.size() == 0)
      return null;
    Set<AttributeValueItem> set = __createAVIPSet();
    for (String s : c) {
      set.add(new DefaultAttributeValueItem(s));
    }
    return set;
  }

  Set<AttributeValueItem> __getTags(PropertyEditor pe) {
    Set<AttributeValueItem> set = __createAVIPSet();
    if (pe != null) {
      String[] tags = pe.getTags();
      if (tags != null && tags.length > 0) {
        // Example: the tags {"a","b"} become two DefaultAttributeValueItems; null or empty tags
        // leave an empty set rather than null.
        set = __convertCollection(Arrays.asList(tags));
      }
    }
    return set;
  }

  private Set<AttributeValueItem> _getPropertyEditorSet(PropertyEditor pe,
    XmlKey attrKey, Node attribute, Node attrParent,
    XmlKey ownerKey, Node nearestAncestor, Node targetNode)
  {
    Set<AttributeValueItem> set = __createAVIPSet();

    if (pe != null) {
      PropertyEditorContext.setContext(pe,
        PropertyEditorContext.create(getView().getContext(),
        attrKey, attribute, attrParent, ownerKey,
        nearestAncestor, targetNode));
      try {
        if (pe instanceof AttributeValueItemProvider) {
          List l = ((AttributeValueItemProvider)pe).getAttributeValueItems();
          set.addAll(l);
        }
        else {
          set.addAll(__getTags(pe));
        }
      }
      catch (Throwable t) {
        // ThreadDeath is rethrown so that stopping a thread still works; every other failure from
        // a property editor is logged, and the values gathered so far are returned.
        if (t instanceof ThreadDeath) {
          throw (ThreadDeath) t;
        }
        // print the exception and continue
        LogRecord lr = new LogRecord(Level.WARNING, "Error querying property editor {0} for enumerated values");
        lr.setParameters(new Object[] {pe});
        lr.setThrown(t);
        _LOGGER.log(lr);
      }
      finally {
        // The context is always cleared, even after a failure, so the editor does not keep
        // references to this node and key.
        PropertyEditorContext.clearContext(pe);
      }
    }
    return set;
  }

  private String _getDefaultPropertyEditor(Object identifier)
  {
    return _defaultIdentifierMap.get(identifier);
  }

  PropertyEditor __loadPropertyEditor(String s)
  {
    if (s == null)
      return null;
    try { // tries to parse for a class of identifier
      SimpleTypeConverter converter = JavaTypeManager.getInstance().getSimpleTypeConverter(
        XmlMetadataConstants.TYPE_JAVACLASS);
      // A GrammarException here means the string does not name a class; only classes assignable to
      // PropertyEditor are instantiated, through their no-argument constructor.
      Class c = (Class) converter.convertToJavaType(s, null);
      // okay, valid class, but is it property editor?
      if (!PropertyEditor.class.isAssignableFrom(c)) {
        return null;
      }
      return (PropertyEditor) c.newInstance();
    }
    catch (GrammarException e) {} // means not a class

    catch (IllegalAccessException e) {}// failed to load editor

    catch (InstantiationException e) {}// failed to load editor

    return null;
  }

  private void _clearCache()
  {
    _keyToPropertyId.clear();
    _rowsProvider.clearCaches();
  }

  private Object _getElemAttrPropertyId(XmlKey key, PropertyRowOwner owner,
    boolean isAttribute)
  {
    GrammarComponent gc = getView().getXmlMetadataResolver().getGrammarComponent(key);
    Type type = null;
    if (gc instanceof ElementDef) {
      type = ((ElementDef) gc).getType();
    }
    else if (gc instanceof AttributeDef) {
      type = ((AttributeDef)gc).getType();
    }
    XmlPropertyId.PropertyType propertyType = XmlPropertyId.PropertyType.ELEMENT;
    if (isAttribute) {
      propertyType = XmlPropertyId.PropertyType.ATTRIBUTE;
    }

    return new XmlPropertyId(this,
      isAttribute ? key.getAttributeQName() : key.getElementQName(), type, propertyType,
      owner.getPromotionPath());
  }


  private static String _getMessage(List<XmlModelMessage> messageList, Severity severity)
  {
    XmlModelMessage msg = _getFirstOfSeverity(messageList, severity);
    if (msg != null) {
      return msg.getShortDescription();
    }
    return null;
  }

  private static XmlModelMessage _getFirstOfSeverity(List<XmlModelMessage> messageList, Severity severity)
  {
    // Severity is compared by identity, and the first match in list order wins.
    for (XmlModelMessage message : messageList) {
      if (message.getSeverity() == severity) {
        return message;
      }
    }
    return null;
  }

  private final PropertyRowsProvider _rowsProvider = new PropertyRowsProvider();
  private final Comparator<PropertyRow> _rowComparator =
    Comparators.createPropertyRowComparator(this);
  private static Logger _LOGGER =
    Logger.getLogger(BaseInspectorGui.class.getName());
}
