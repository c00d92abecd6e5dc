package oracle.bali.xml.gui.base.xmlComponent;

import java.beans.PropertyEditor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.position.DomPositionFactory;
import oracle.bali.xml.dom.traversal.NodeFilterTreeTraversal;
import oracle.bali.xml.dom.traversal.TreeTraversal;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.gui.XmlGui;
import oracle.bali.xml.gui.base.inspector.XmlComponentSupport;
import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.XmlCommitException;
import oracle.bali.xml.model.XmlMetadataResolver;
import oracle.bali.xml.model.XmlView;
import oracle.bali.xml.model.message.MessageUtils;
import oracle.bali.xml.model.task.FixedNameTransactionTask;
import oracle.bali.xml.model.task.NonDomMutationTransactionTask;
import oracle.bali.xml.model.task.ReadOnlyTask;
import oracle.bali.xml.share.FastMessageFormat;
import oracle.bali.xml.util.AttributeValueItemProvider;
import oracle.bali.xml.util.ContextualActionProvider;
import oracle.javatools.status.Issue;
import oracle.javatools.status.IssueList;
import oracle.javatools.status.Severity;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeFilter;

/**
 * Provides basic behavior to manipulate a model for an XmlComponent.
 */
public class XmlComponentModel {
  public static XmlComponentModel createXmlComponentModel(XmlKey xmlKey,
                                                          XmlKey rootXmlKey,
                                                          XmlGui xmlGui) {
    return new XmlComponentModel(xmlKey, rootXmlKey, xmlGui);
  }
  
  public XmlComponentModel(XmlKey xmlKey, 
                           XmlKey rootXmlKey,
                           XmlGui xmlGui) {
    _xmlKey = xmlKey;
    _navigationXmlKey = ImmutableXmlKey.createElementKey(xmlKey.getElementQName());
    _rootXmlKey = rootXmlKey;
    _xmlGui = xmlGui;
    _selectedIndex = -1;
  }

  public XmlKey getXmlKey() {
    return _xmlKey;
  }
  
  public XmlKey getNavigationXmlKey() {
    return _navigationXmlKey;
  }
  
  public void setNavigationXmlKey(XmlKey xmlKey) {
    _navigationXmlKey = xmlKey;
  }

  public XmlKey getRootXmlKey() {
    return _rootXmlKey;
  }
  
  public XmlGui getXmlGui() {
    return _xmlGui;
  }
  
  public XmlView getView() {
    return _xmlGui.getView();
  }
  
  public XmlComponentModel getParentXmlComponentModel() {
    return _parentXmlComponentModel;
  }
  
  public void setParentXmlComponentModel(XmlComponentModel parentXmlComponentModel) {
    _parentXmlComponentModel = parentXmlComponentModel;
  }
  
  public XmlMetadataResolver getXmlMetadataResolver() {
    return getView().getXmlMetadataResolver();
  }

  /** Returns the short display name for this component. */
  public String getShortDisplayName() {
    return getView().getXmlMetadataResolver().getShortDisplayName(_xmlKey);
  }
  
  /** Returns whether the component is required based on the parent component's key. */
  public Boolean isRequired() {
    boolean isRequired = false;
    if( getXmlKey().getNodeType() == Node.ATTRIBUTE_NODE ) {
      XmlKey parentKey = ImmutableXmlKey.createElementKey(getXmlKey().getElementQNamePath());
      isRequired = getView().getXmlMetadataResolver().isRequired(getXmlKey(), parentKey);
    } else {
      XmlKey parentKey;
      if( _parentXmlComponentModel != null ) {
        parentKey = _parentXmlComponentModel.getXmlKey();
      } else {
        parentKey = _rootXmlKey;
      }
      isRequired = getView().getXmlMetadataResolver().isRequired(getXmlKey(), parentKey);
    }
    return isRequired;
  }
  
  /** Returns the medium display name for this component. */
  public String getMediumDisplayName() {
    return getView().getXmlMetadataResolver().getMediumDisplayName(_xmlKey);
  }
  
  /** Returns the long display name for this component. */
  public String getLongDisplayName() {
    return getView().getXmlMetadataResolver().getLongDisplayName(_xmlKey);
  }
  
  /** Returns the small icon for this component. */
  public Icon getSmallIcon() {
    return getView().getXmlMetadataResolver().getSmallIcon(_xmlKey);
  }
  
  /** Returns the small icon location for this component. */
  public String getSmallIconLocation() {
    return getView().getXmlMetadataResolver().getSmallIconLocation(_xmlKey);
  }

  /** Returns the AttributeValueItemProvider for this component. */
  public AttributeValueItemProvider getAttributeValueProvider() {
    return getView().getXmlMetadataResolver().getAttributeValueProvider(getNode());
  }

  /** Returns the ContextualActionProvider for this component. */
  public ContextualActionProvider getContextualActionProvider() {
    return getView().getXmlMetadataResolver().getContextualActionProvider(getNode());
  }

  /** Returns the deprecated message for this component. */
  public String getDeprecated() {
    return getView().getXmlMetadataResolver().getDeprecated(getNode());
  }

  /** Returns the display order for this component. */
  public int getDisplayOrder() {
    return getView().getXmlMetadataResolver().getDisplayOrder(getNode());
  }

  /** Returns the property editor for this component. */
  public PropertyEditor getPropertyEditor() {
    // Start node may be null for simple elements
    Node node = getNode();
    Object value = node;
    if( node != null ) {
      value = getModelValue();
    } else {
      // Support pre-created node - attribute or element
      node = getPrecreatedNode();
    }
    
    PropertyEditor metadataPropertyEditor =
      XmlComponentSupport.getPropertyEditor(getXmlGui(), getXmlKey(), node, value);

    // Set the property editor context
    Node ownerNode = node;
    // An attribute's context owner is its element, so the nearest ancestor is taken from the
    // element's parent.
    if( getXmlKey().getNodeType() == Node.ATTRIBUTE_NODE ) {
      ownerNode = getParentAttrNode();
    }

    XmlKey ownerKey =
      ImmutableXmlKey.createElementKey(getXmlKey().getElementQNamePath());

    Node nearestAncestor = null;
    if( ownerNode != null ) {
      nearestAncestor = ownerNode.getParentNode();
    }
    // The document element is the fallback ancestor for a detached or top-level node.
    if( nearestAncestor == null ) {
      nearestAncestor = _getRootNode();
    }
    Node targetNode = node;

    XmlComponentSupport.setPropertyEditorContext(metadataPropertyEditor, getXmlGui(),
                                                 getXmlKey(), node, ownerNode, 
                                                 ownerKey, nearestAncestor, targetNode);

    return metadataPropertyEditor;
  }

  /**
   * Sets the property editor context. It is similar to getPropertyEditor, but doesn't
   * get or create a new property editor object.
   */
  public void setupPropertyEditor(PropertyEditor propertyEditor) {
    // Start node may be null for simple elements
    Node node = getNode();
    Object value = node;
    if( node != null ) {
      value = getModelValue();
    } else {
      // Support pre-created node - attribute or element
      node = getPrecreatedNode();
    }
    
    // Set the property editor context
    Node ownerNode = node;
    if( getXmlKey().getNodeType() == Node.ATTRIBUTE_NODE ) {
      ownerNode = getParentAttrNode();
    }

    XmlKey ownerKey =
      ImmutableXmlKey.createElementKey(getXmlKey().getElementQNamePath());

    Node nearestAncestor = null;
    if( ownerNode != null ) {
      nearestAncestor = ownerNode.getParentNode();
    }
    if( nearestAncestor == null ) {
      nearestAncestor = _getRootNode();
    }
    Node targetNode = node;

    XmlComponentSupport.setPropertyEditorContext(propertyEditor, getXmlGui(),
                                                 getXmlKey(), node, ownerNode,
                                                 ownerKey, nearestAncestor, targetNode);
  }

  /**
   * Returns the XML node for this component or null if not found in the XML model.
   */
  public Node getNode() {
    if( _node != null ) {
      return _node;
    }

    _node = createFindNodeTask().run(getView());
    // A null result is not cached, so each call searches again until the node exists.
    return _node;
  }

  /** Creates a ReadOnlyTask to find this component's node. */
  public ReadOnlyTask<Node> createFindNodeTask() {
    return new ReadOnlyTask<Node>() {
      @Override
      protected Node runImpl(AbstractModel model) {
         return findNode(getParentXmlComponentModel(), getNavigationXmlKey());
      }
    };
  }

  /** Sets the XML node for this component model. */
  public void setNode(Node node) {
    _node = node;
  }
  
  /** Invalidate cached model node so getNode refresh will find a good model node. */
  public void invalidateNode() {
    _node = null;
    _precreatedNode = null;
  }

  /** 
   * Sets node in a NonDomMutationTransactionTask as selection.
   * If this is an attribute component model, sets the owning element as selected.
   */
  public void setSelection() {
    new NonDomMutationTransactionTask() {
      @Override
      protected void performTask(AbstractModel model) {
        // Attributes cannot be selected directly, so the owning element is selected instead.
        Node selection = getNode();
        if( selection != null ) {
          if( selection.getNodeType() == Node.ATTRIBUTE_NODE ) {
            selection = getParentAttrNode();
          }
        }
        
        if( selection != null ) {
          model.getSelection().set(selection);
        }
      }
    }.run(getView());
  }

  /** Returns whether component is read only. */
  public boolean isReadOnly() {
    return new ReadOnlyTask<Boolean>() {
      @Override
      protected Boolean runImpl(AbstractModel model) {
        return model.getXmlMetadataResolver().isImmutable(getXmlKey());
      }
    }.run(getView());
  }
  
  /** Returns whether view is read only. */
  public boolean isViewReadOnly() {
    return new ReadOnlyTask<Boolean>() {
      @Override
      protected Boolean runImpl(AbstractModel model) {
        return model.isReadOnly();
      }
    }.run(getView());
  }

  /** Returns the current start node for this component model. */
  public Node getStartNode() {
    if( _startNode != null ) {
      return _startNode;
    }

    _startNode = createStartNodeTask().run(getView());
    return _startNode;
  }
  
  /**
   * Creates a ReadOnlyTask to find the current start node for this
   * component model.
   */
  public ReadOnlyTask<Node> createStartNodeTask() {
    return new ReadOnlyTask<Node>() {
      @Override
      protected Node runImpl(AbstractModel model) {
        Node startNode = model.getDocument().getDocumentElement();
        if( startNode == null ) {
          return null;
        }

        // Use the document element when it matches the root key, else its first child
        if( getView().getNodeXmlKey(startNode).equals(getRootXmlKey()) ) {
          return startNode;
        }
        
        startNode = model.getTreeTraversal().getFirstChild(startNode);
        return startNode;
      }
    };
  }

  /** Sets the start node for this component model. */
  public void setStartNode(Node startNode) {
    _startNode = startNode;
  }

  /** Returns the value in the model. */
  public String getModelValue() {
    return new ReadOnlyTask<String>() {
      @Override
      protected String runImpl(AbstractModel model) {
        Node currNode = getNode();

        if( currNode == null ) {
          return null;
        }
        String modelValue = DomUtils.getTextNodeValue(currNode);
        return modelValue;
      }
    }.run(getView());
  }
  
  /**
   * Insert or update the model value with the given value. 
   * 
   * @param value New value or an empty string to delete node.
   */
  public void updateModelValue(String value) {
    createUpdateModelValueTask(value).run(getView());
  }

  /**
   * Creates a Fixed name transaction task to insert or update the model value with
   * the given value.
   * 
   * @param value New value or an empty string to delete node.
   */
  public FixedNameTransactionTask createUpdateModelValueTask(String value) {
    String msg = getXmlGui().getTranslatedString(UNDO_CHANGE);
    String undoChangeMsg = FastMessageFormat.formatMessage(msg, getShortDisplayName());

    return new FixedNameTransactionTask(undoChangeMsg) {

      @Override
      protected void performTask(AbstractModel model) throws XmlCommitException {
        
        Node currNode = getNode();
        
        // A null or empty value means delete. If no node exists, nothing is deleted and nothing is
        // created.
        if( value == null || value.length() == 0 ) {
          if( currNode == null ) {
            return;
          }
          
          if( currNode.getNodeType() == Node.ATTRIBUTE_NODE ) {
            // Attributes are removed through the owning element recorded by the last findNode or
            // findOrCreateNode call. An attribute cannot be detached with removeChild.
            DomUtils.removeAttribute((Element)_parentAttrNode, getXmlKey().getAttributeQName());
          } else if( currNode.getParentNode() != null ) {
            currNode.getParentNode().removeChild(currNode);
          }
          
          // Invalidate cached model node so getNode will find a good model node.
          invalidateNode();
          return;
        }
        
        // Reaching this point means the value is non-empty. A missing node is created together
        // with any missing path elements, and for attributes the attribute is created with an
        // empty value.
        if( currNode == null ) {
          currNode = findOrCreateNode(getParentXmlComponentModel(), getNavigationXmlKey());
          if( value.isEmpty() )
            return;
        }

        if( currNode == null ) {
          return;
        }
        
        // Update the node
        if( currNode.getNodeType() == Node.ATTRIBUTE_NODE ) {
          // Attributes take the value directly. Elements have their text content replaced through
          // DomUtils.
          currNode.setNodeValue(value);
        } else {
          DomUtils.setTextNodeValue(currNode, value);
        }
      }
    };
  }
  
  /**
   * Sets model check results for current value such as gets error results from report model.
   */
  public void checkForErrorsAndWarnings() {
    // Results are reset before the scan, so flags and messages from an earlier check never
    // survive. When several issues share a severity, the last one in the list supplies the
    // message.
    _currentValueContainsError = false;
    _currentValueContainsWarning = false;
    _currentErrorMessage = null;
    _currentWarningMessage = null;

    new ReadOnlyTask<Boolean>() {
      @Override
      protected Boolean runImpl(AbstractModel model) {
        Node node = getNode();
        if( node != null ) {
          IssueList issueList = getView().getContext().getIssueList();
          List<Issue> issuesForNode = MessageUtils.getIssuesForNode(issueList, node);
          if( issuesForNode != null && !issuesForNode.isEmpty() ) {
            for( Issue issue : issuesForNode ) {
              if( issue.getSeverity() == Severity.WARNING ) {
                _currentValueContainsWarning = true;
                _currentWarningMessage = issue.getMessage();
              }
              if( issue.getSeverity() == Severity.ERROR ) {
                _currentValueContainsError = true;
                _currentErrorMessage = issue.getMessage();
              }
            }
          }
        }

        // This lookup runs only for required attributes that have no node. Optional missing
        // attributes produce no issues.
        if( node == null && isRequired() && getXmlKey().getNodeType() == Node.ATTRIBUTE_NODE ) {
          // Handle attribute nodes which do not have a parent element to hang validation.
          // Since they don't have model nodes, the messages are models logs.
          IssueList issueList = getView().getBaseModel().getXmlModelInternalMessageLog();
          node   = getParentAttrNode();
          for( int i=0; i < issueList.size(); i++ ) {
            Issue issue = issueList.getIssueAt(i);
            handleIssue(issue, getXmlKey().getAttributeQName().getName());
          }
        }
        
        return true;
      }
    }.run(getXmlGui().getView());
  }

  private void handleIssue(Issue issue, String nodeName) {

    String issueMessage = issue.getMessage();

    // A message matches only when the attribute name appears as a separate word with a space on
    // each side, and not at position zero. For a name "id", the text "Missing id value" matches
    // but "identity" does not.
    if( issue.getSeverity() == Severity.WARNING &&
        issueMessage.indexOf(" "+nodeName+" ") > 0 ) {
      _currentValueContainsWarning = true;
      _currentWarningMessage = issueMessage;
    }

    if( issue.getSeverity() == Severity.ERROR &&
        issueMessage.indexOf(" "+nodeName+" ") > 0 ) {
      _currentValueContainsError = true;
      _currentErrorMessage = issueMessage;
    }
    
  }

  /**
   * Returns whether model value contains an error.
   * 
   * @see checkForErrorsAndWarnings
   */
  public boolean modelValueContainsError() {
    return _currentValueContainsError;
  }

  /**
   * Returns whether model value contains a warning.
   * 
   * @see checkForErrorsAndWarnings
   */
  public boolean modelValueContainsWarning() {
    return _currentValueContainsWarning;
  }
  
  /** Returns the current model error message or null. */
  public String getCurrentErrorMessage() {
    return _currentErrorMessage;
  }

  /** Returns the current model warning message or null. */
  public String getCurrentWarningMessage() {
    return _currentWarningMessage;
  }

  /**
   * Insert this component's node in a FixedNameTransactionTask, creating missing
   * parent nodes first. If no parent node is found, nothing is inserted.
   */
  public void insertChildNode() {

    String msg = getXmlGui().getTranslatedString(UNDO_INSERT);
    String undoInsertMsg = FastMessageFormat.formatMessage(msg, getShortDisplayName());

    new FixedNameTransactionTask(undoInsertMsg) {
      @Override
      protected void performTask(AbstractModel model) throws XmlCommitException {
        Node currNode = getNode();
        Node parentNode = null;
        XmlKey parentXmlKey = null;
        if( currNode != null ) {
          parentNode = currNode.getParentNode();
          parentXmlKey = getNavigationXmlKey();
        } else if( getParentXmlComponentModel() != null ) {
          parentNode = getParentXmlComponentModel().getNode();
          parentXmlKey = getParentXmlComponentModel().getXmlKey();
        } else {
          // Find the parent node
          List<QualifiedName> qNavXmlKey =
            getNavigationXmlKey().getElementQNamePath();
          // A one-name path has no parent key, so parentXmlKey stays null and the start node is
          // used.
          if( qNavXmlKey.size() > 1 ) {
            List<QualifiedName> qualifiedElementNameList = new ArrayList<QualifiedName>();
            for( int i=0; i < qNavXmlKey.size() - 1; i++ ) {
              qualifiedElementNameList.add(qNavXmlKey.get(i));
            }
            parentXmlKey = ImmutableXmlKey.createElementKey(qualifiedElementNameList);
          }
        }
  
        // Create missing parent nodes
        if( parentNode == null ) {
          if( parentXmlKey == null ) {
            // parentNode  - insert into document element
            parentNode = getStartNode();
          } else {
            // parentNode  - insert within missing parent node
            parentNode = findOrCreateNode(getParentXmlComponentModel(), parentXmlKey);
          }
        } else if( getNavigationXmlKey().getElementQNamePath().size() > 1 ) {
          // Gen missing parent node - e.g. template: baz/bar/foo but src foo: none
          List<QualifiedName> qNavXmlKey =
            getNavigationXmlKey().getElementQNamePath();
          List<QualifiedName> qualifiedElementNameList = new ArrayList<QualifiedName>();
          for( int i=0; i < qNavXmlKey.size() - 1; i++ ) {
            qualifiedElementNameList.add(qNavXmlKey.get(i));
          }
          parentXmlKey = ImmutableXmlKey.createElementKey(qualifiedElementNameList);
          parentNode = findOrCreateNode(getParentXmlComponentModel(), parentXmlKey);
        }
  
        // Insertion is skipped silently when no parent could be found or created.
        if( parentNode != null ) {
          DomPosition position = DomPositionFactory.createInsideOrAfterPosition(parentNode);
          getView().insertXmlKey(getXmlKey(), position);
        }
      }
    }.run(getView());
  }

  /** Deletes the given node from the XML model. */
  public void deleteNode(Node node) {
    boolean errorFlag = false;
    try {
      String msg = getXmlGui().getTranslatedString(UNDO_DELETE);
      String undoDeleteMsg = FastMessageFormat.formatMessage(msg, getShortDisplayName());
      // Deletion goes through the view with an undo label. A commit failure is caught here and not
      // passed on to the caller.
      getView().deleteNodes(undoDeleteMsg, Collections.singleton(node), true);
    } catch( XmlCommitException xce ) {
      errorFlag = true;
    }
  }
  
  /** Returns parent node of component. */
  public Node getParentNode() {
    return new ReadOnlyTask<Node>() {
      @Override
      protected Node runImpl(AbstractModel model) {
        Node node = getNode();
        if( node == null ) {
          return null;
        }
        
        if( node.getNodeType() == Node.ATTRIBUTE_NODE ) {
          node = _parentAttrNode;
        }
        
        return getView().getTreeTraversal().getParentNode(node);
      }
    }.run(getView());
  }

  /** Returns a node filter to limit selection to Xml component model's node. */
  public NodeFilter getNodeFilter() {
    // Nodes are accepted only when they have this key's local name and share a traversal parent
    // with this component's node. The filter calls getNode on every node and expects it to be
    // non-null.
    NodeFilter nodeFilter = new NodeFilter() {
      @Override
      public short acceptNode(Node node) {
          String nodeName = node.getLocalName();
          Node parentNode = getNode().getParentNode();
          String xmlKeyLocalName = getXmlKey().getLocalName();
          Node traversalParentNode = getView().getTreeTraversal().getParentNode(node);
          if( xmlKeyLocalName.equals(nodeName) && traversalParentNode == parentNode ) {
            return NodeFilter.FILTER_ACCEPT;
          }
        return NodeFilter.FILTER_SKIP;
      }
    };
    return nodeFilter;
  }

  /**
   * Returns a TreeTraversal composite to limit selection to Xml component model's node.
   */
  public TreeTraversal getNodeFilterTreeTraversal() {
    TreeTraversal xmlKeyTreeTraversal =
      new NodeFilterTreeTraversal(getView().getTreeTraversal(),
                                  NodeFilter.SHOW_ELEMENT, getNodeFilter());
    return xmlKeyTreeTraversal;
  }

  /**
   * Returns the number of filtered children for this parent.
   */
  public int getChildCount(final Object parent) {
    // A parent that is null or not a Node is reported as having no children.
    if( parent == null || !(parent instanceof Node) ) {
      return 0;
    }
    
    final Node parentNode = (Node)parent;
    return new ReadOnlyTask<Integer>() {
      @Override
      protected Integer runImpl(AbstractModel model) {
        return getNodeFilterTreeTraversal().getChildCount(parentNode);
      }
    }.run(getView());
  }

  /** Returns the filtered child of parent at the given index. */
  public Object getChild(final Object parent, final int index) {
    if( parent == null || !(parent instanceof Node) ) {
      return null;
    }
    final Node parentNode = (Node)parent;
    return new ReadOnlyTask<Node>() {
      @Override
      protected Node runImpl(AbstractModel model) {
        return getNodeFilterTreeTraversal().getChild(parentNode, index);
      }
    }.run(getView());
  }

  /** Returns whether changeRoot is the node or one of its descendants. */
  public boolean isNodeOrDescendant(Node changeRoot) {
    // A fresh lookup is used here rather than the cache, so the answer reflects the current
    // document.
    Node node = createFindNodeTask().run(getView());
    if( node == null ) {
      // Find the parent node instead - attribute components not in model
      if( getXmlKey().getNodeType() == Node.ATTRIBUTE_NODE && _parentAttrNode != null ) {
        return DomUtils.isNodeOrDescendant(getView().getTreeTraversal(),
                                           _parentAttrNode, changeRoot);
      }
      return false;
    } else if( node.getNodeType() == Node.ATTRIBUTE_NODE ) {
      node = _parentAttrNode;
    }
    boolean isNodeOrDescendant =
      DomUtils.isNodeOrDescendant(getView().getTreeTraversal(), node, changeRoot);
    
      // Handle <element>Text</element> by looking for the text node child
      // as the changeRoot.
    if( !isNodeOrDescendant && node.getNodeType() == Node.ELEMENT_NODE ) {
      // A change to an element's first text child counts as a change to the element.
      Node textNode = _getTextNode(node);
      if( textNode != null && textNode == changeRoot ) {
        isNodeOrDescendant = true;
      }
    }
    return isNodeOrDescendant;
  }

  public int getSelectedIndex() {
    return _selectedIndex;
  }

  public void setSelectedIndex(int selectedIndex) {
    _selectedIndex = selectedIndex;
  }

  /**
   * Returns model node if found or null if not found based on parent model and navigation xml key.
   */
  public Node findNode(XmlComponentModel parentXmlComponentModel, XmlKey navigationXmlKey) {
    Node startNode = null;
    XmlKey startKey = null;
    Node currNode = null;
    Node attrNode = null;
    
    if( parentXmlComponentModel == null ) {
      startNode = getStartNode();
      startKey = navigationXmlKey;
    } else {
      startNode = parentXmlComponentModel.getNode();
      if( startNode == null ) {
        return null;
      }

      // An attribute parent starts from its owning element
      if( startNode.getNodeType() == Node.ATTRIBUTE_NODE ) {
        startNode = parentXmlComponentModel.getParentAttrNode();
      }
      startKey = navigationXmlKey;
    }
    
    if( startNode == null ) {
      // The key's element path is walked down from the start node. The walk stops early at the
      // first path name that equals the current node's own name, so a path of the form root/a/b
      // that starts at "root" is resolved from there. Any missing element on the path yields null.
      return null;
    }
    
    // For templates, elements may not be present
    List<QualifiedName> qNamePath = startKey.getElementQNamePath();
    currNode = startNode;
    for( QualifiedName qn : qNamePath ) {

      if( qn.compareTo(DomUtils.getQualifiedName(currNode)) == 0 ) {
        break;
      }
      Node newNode = _findChildElement(getView().getTreeTraversal(), currNode, qn);
      if( newNode == null ) {
        // Missing element on the path
        return null;
      } else {
        currNode = newNode;
      }
    }
    // For attribute keys the element that was reached is remembered as the owner. The attribute
    // itself may be null when it is absent, and the owner is still recorded so callers can create
    // or validate against it.
    if( getXmlKey().getNodeType() == Node.ATTRIBUTE_NODE ) {
      attrNode = _getAttrNode(currNode, getXmlKey(), false);
      _parentAttrNode = currNode;
      return attrNode;
    } 
    // Element components clear the owner. This keeps getParentAttrNode null for elements.
    _parentAttrNode = null;
    return currNode;
  }

  /**
   * Finds or creates the model node based on parent model and navigation Xml key.
   */
  public Node findOrCreateNode(XmlComponentModel parentXmlComponentModel, XmlKey navigationXmlKey) {
    Node startNode = null;
    XmlKey startKey = null;
    Node currNode = null;
    Node attrNode = null;
    
    if( parentXmlComponentModel == null ) {
      startNode = getStartNode();
      startKey = navigationXmlKey;
      
      // When the document has no usable start node, the root key's element path is created from
      // the document downward. Each element that already exists is reused, so running this twice
      // does not duplicate the root elements.
      if( startNode == null ) {
        // Create the root path elements before path nodes
        startNode = getView().getBaseModel().getDocument();
        try {
          List<QualifiedName> qRootKeyPath = _rootXmlKey.getElementQNamePath();
          for( QualifiedName qn : qRootKeyPath ) {
            Node newNode = _findChildElement(getView().getBaseModel().getTreeTraversal(), 
                                                     startNode, qn);
            if( newNode == null ) {
              // Create the missing root path element
              newNode =
                getView().getBaseModel().getDocument().createElementNS(qn.getNamespace(), qn.getName());
              DomPosition position = DomPositionFactory.inside(startNode);
              getView().getBaseModel().insertNode(newNode, position);
            }
            startNode = newNode;
          }
        } catch (XmlCommitException xce) {
            _LOGGER.log(Level.SEVERE, "XmlComponentModel.findOrCreateNode() XmlCommitException startNode="+startNode, xce);
            return null;
        }
      }
    } else {
      startNode = parentXmlComponentModel.getNode();
      // A parent model with no node gets its node chain built first by createParentNode. If that
      // still yields nothing, no node is created for this component.
      if( startNode == null ) {
        startNode = createParentNode(parentXmlComponentModel);
        
        if( startNode == null ) {
          // Unable to create parent node
          return null;
        }
        // fall through to continue findOrCreateNode
      }
      startKey = navigationXmlKey;
    }
    
    try {
        // For templates, elements may not be present
        List<QualifiedName> qNamePath = startKey.getElementQNamePath();
        currNode = startNode;
        for( QualifiedName qn : qNamePath ) {
          // The walk mirrors findNode, but missing path elements are created inside the current
          // node instead of ending the search.
          if( qn.compareTo(DomUtils.getQualifiedName(currNode)) == 0 ) {
            break;
          }
        
          Node newNode = _findChildElement(getView().getTreeTraversal(), currNode, qn);
          if( newNode == null ) {
            // Create the missing element on the path
            newNode = getView().getDocument().createElementNS(qn.getNamespace(), qn.getName());
            DomPosition position = DomPositionFactory.inside(currNode);
            getView().insertNode(newNode, position, false);
          }
          currNode = newNode;
        }
        if( getXmlKey().getNodeType() == Node.ATTRIBUTE_NODE ) {
          // An absent attribute is created with an empty value so that there is an Attr node to
          // return and update.
          attrNode = _getAttrNode(currNode, getXmlKey(), true);
          _parentAttrNode = currNode;
          return attrNode;
        } 
        _parentAttrNode = null;
    } catch (XmlCommitException xce) {
      _LOGGER.log(Level.SEVERE, "XmlComponentModel.findOrCreateNode() XmlCommitException currNode="+currNode, xce);
      return null;
    }
    return currNode;
  }

  /**
   * Create parent node of xmlComponentModel node be recursively creating parent
   * components until the start node detected.
   */
  public Node createParentNode(XmlComponentModel xmlComponentModel) {
    // The recursion climbs to the top-level model, creates a root document element if there is
    // none, and inserts that model's node. Only the top model's node is returned, even when this
    // is called for a deeper model.
    if( xmlComponentModel.getParentXmlComponentModel() == null ) {
      if( xmlComponentModel.getView().getDocument().getDocumentElement() == null ) {
        // Add the top-level root element.
        Node rootNode = xmlComponentModel.getView().getDocument().
                        createElementNS(getRootXmlKey().getNamespace(), getRootXmlKey().getLocalName());
        xmlComponentModel.getView().getDocument().appendChild(rootNode);
      }
      xmlComponentModel.insertChildNode();
      return xmlComponentModel.getNode();
    } else {
      return createParentNode(xmlComponentModel.getParentXmlComponentModel());
    }
  }
  
  /** Returns the element owning this attribute component's node. */
  public Node getParentAttrNode() {
    return _parentAttrNode;
  }
  
  /**
   * Returns pre-created node - not yet added to view's document.
   */
  public Node getPrecreatedNode() {
    if( _precreatedNode != null ) {
      return _precreatedNode;
    }

    final QualifiedName qn = getXmlKey().getElementQName();
    _precreatedNode = new ReadOnlyTask<Node>() {
      @Override
      protected Node runImpl(AbstractModel model) {
        Node currNode = getView().getDocument().createElementNS(qn.getNamespace(), qn.getName());

        if( getXmlKey().getNodeType() == Node.ATTRIBUTE_NODE ) {
          _parentAttrNode = currNode;
          return _getAttrNode(currNode, getXmlKey(), true);
        } 
        return currNode;
      }
    }.run(getView());
    return _precreatedNode;
  }

  /**
   * With create set, a missing attribute is added with an empty value and read back. Nodes that
   * are not elements always yield null.
   */
  private static Node _getAttrNode(Node currNode, XmlKey key, boolean create) {
    
    if( currNode instanceof Element ) {
      QualifiedName qn = key.getAttributeQName();
      String namespace = qn.getNamespace();
      String name = qn.getName();
      Attr attrNode = DomUtils.getAttribute((Element)currNode, qn);
      if( attrNode == null && create ) {
        ((Element)currNode).setAttributeNS(namespace, name, "");
        attrNode = DomUtils.getAttribute((Element)currNode, qn);
      }
      return attrNode;
    }

    return null;
  }
  
  private static Element _findChildElement(TreeTraversal treeTraversal, 
                                           Node parent, QualifiedName child) {
    if( parent == null ) {
      return null;
    }
    int childCount = treeTraversal.getChildCount(parent);
    for( int i = 0; i < childCount; i++ ) {
      Node n = treeTraversal.getChild(parent, i);
      if( _matches(n, child) ) {
        return (Element)n;
      }
    }
    return null;
  }
  
  private static boolean _matches(Node n, QualifiedName qn) {
    if( n instanceof Element ) {
      String nsUri = n.getNamespaceURI();
      String localName = n.getLocalName();
      
      // A null namespace in the name matches only elements that have no namespace. Otherwise the
      // namespace and local name must both be equal.
      if ( qn.getNamespace() == null ) {
        return nsUri == null && qn.getName().equals(localName);
      } else {
        return qn.getNamespace().equals(nsUri) && qn.getName().equals(localName);
      }

    }
    return false;
  }

  /**
   * Only the first direct text child is returned. Text nested in child elements is ignored.
   */
  private static Node _getTextNode(Node node) {
    Node textNode = null;
    if( node.hasChildNodes() ) {
      NodeList children = node.getChildNodes();
      for( int i = 0; i < children.getLength(); i++ ) {
        Node child = children.item(i);
        if( child.getNodeType() == Node.TEXT_NODE ) {
          textNode = child;
          break;
        }
      }
    }
    return textNode;
  }

  /**
   * Returns the document element.
   */
  private Node _getRootNode() {
    Node rootNode = new ReadOnlyTask<Node>() {
      @Override
      protected Node runImpl(AbstractModel model) {
        return getView().getDocument().getDocumentElement();
      }
    }.run(getView());
    return rootNode;
  }

  private static final Logger _LOGGER =
    Logger.getLogger(XmlComponentModel.class.getName());

  private static final String UNDO_CHANGE = "XMLCOMPONENTMODEL_UNDO_CHANGE"; //NOI18N
  private static final String UNDO_INSERT = "XMLCOMPONENTMODEL_UNDO_INSERT"; //NOI18N
  private static final String UNDO_DELETE = "XMLCOMPONENTMODEL_UNDO_DELETE"; //NOI18N
  
  private XmlGui _xmlGui;
  private Node _startNode;
  private XmlKey _xmlKey;
  private XmlKey _navigationXmlKey;
  private XmlKey _rootXmlKey;
  private Node _node;
  private Node _precreatedNode;
  private Node _parentAttrNode;
  private XmlComponentModel _parentXmlComponentModel;
  private boolean _currentValueContainsError;
  private boolean _currentValueContainsWarning;
  private String _currentErrorMessage;
  private String _currentWarningMessage;
  /**
   * The value -1, set in the constructor, means nothing is selected.
   */
  private int _selectedIndex;
}
