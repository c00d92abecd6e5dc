package oracle.bali.xml.beanmodel.impl.handlers.element.list;

import java.lang.reflect.Type;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import oracle.bali.xml.beanmodel.BeanBaseRegistry;
import oracle.bali.xml.beanmodel.XmlBaseType;
import oracle.bali.xml.beanmodel.impl.DynamicProxyContext;
import oracle.bali.xml.beanmodel.impl.handlers.element.ElementInvocationHandler;
import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.position.DomPositionFactory;
import oracle.bali.xml.dom.traversal.DocumentTreeTraversal;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.Wildcard;
import oracle.bali.xml.grammar.resolver.GrammarResolver;
import oracle.bali.xml.grammar.util.TypeUtils;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.XmlModel;
import oracle.bali.xml.validator.prospective.ProspectiveValidationContext;
import oracle.bali.xml.validator.prospective.ProspectiveValidator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The base class for implementations of InvocationHandler that need to deal
 * with List return types.
 */
public abstract class ElementListInvocationHandler
  extends ElementInvocationHandler
{
  /**
   * Create and return a Java List to be returned with the specified
   * parameters.
   * 
   * @param context the DynamicProxyContext associated with the proxy
   * @param parent the Element parent of the list item elements
   * @param childNames the list of valid QualifiedNames for the list item
   *    elements
   * @param listItemType the type of list item
   * @return a Java List implementation
   */
  protected final <T> List<T> createChildList(DynamicProxyContext context,
                                              Element parent,
                                              List<QualifiedName> childNames,
                                              Type listItemType)
  {
    // A new view is made on every call; each view caches its own child snapshot, so changes made
    // to the DOM through other means after the first access are not seen by it.
    return new ListImpl<T>(context, parent, childNames, listItemType);
  }

  /**
   * A private inner class used to implement List.  The list is backed by the
   * matching child elements of a parent Element, which are collected lazily
   * on first access.
   */
  private class ListImpl<T>
    extends AbstractList<T>
  {
    /**
     * Create a ListImpl, which is a Java List backed by the specified
     * parameters.
     * 
     * @param context the DynamicProxyContext associated with the proxy
     * @param parent the Element parent of the list item elements
     * @param childNames the list of valid QualifiedNames for the list item
     *    elements
     * @param listItemType the type of list item
     * @throws IllegalArgumentException if context, parent, childNames, or
     * listItemType are null
     */
    public ListImpl(DynamicProxyContext context, Element parent,
                    List<QualifiedName> childNames, Type listItemType)
    {
      // All four are needed later: childNames for matching and for naming wrapped simple values,
      // and listItemType as the conversion fallback.
      if (context == null || parent == null || childNames == null ||
          listItemType == null)
      {
        throw new IllegalArgumentException("ElementList constructor " +
                                           "passed null parameter (all params " +
                                           "are required to have non null values)");
      }

      _context = context;
      _parent = parent;
      _childNames = childNames;
      _listItemType = listItemType;
      
      _prospectiveValidationContext =
        new DynamicProxyProspectiveValidationContext(_context);
    }

    public T get(int index)
    {
      _verifyContextState(false);
      Element childElement = _getChildList().get(index);
      return _convertToListItemType(childElement);
    }

    public int size()
    {
      _verifyContextState(false);
      return _getChildList().size();
    }

    // This is one of the optional List methods that we do actually permit
    // users to use
    @SuppressWarnings("unchecked")
    public T remove(int index)
    {
      // The element is removed from both the cached list and the DOM, so the cache stays in step
      // with the parent's children.
      _verifyContextState(true);
      Element childElement = _getChildList().remove(index);
      _parent.removeChild(childElement);
      modCount++;
      return _convertToListItemType(childElement);
    }

    // This is one of the optional List methods that we do actually permit
    // users to use
    @SuppressWarnings("unchecked")
    public T set(int index, T listItem)
    {
      // Set is carried out as remove followed by add at the same index, so the new item lands
      // where the old one was and the same insertion rules apply.
      _verifyContextState(true);
      // This creates an Element if one does not exist
      Element newChildElement = _getOrCreateUnderlyingElement(listItem);      
      List<Element> childList = _getChildList();
      // Unlike add, index == size is rejected because there is no element there to replace.
      if (index >= 0 && index < childList.size())
      {
        // Checked before removal; replacing an item with itself or with another position's element
        // would leave one DOM node in the list twice.
        if (childList.contains(newChildElement))
        {
          throw new IllegalArgumentException("Set method passed instance " +
                                             "that is already contained in " +
                                             "this List.  Duplicate " +
                                             "elements of type " +
                                             _listItemType + " are not " +
                                             "supported by this list " +
                                             "implementation.");
        }
        T previous = remove(index);
        add(index, listItem);
        return previous;
      }
      else
      {
        throw new IndexOutOfBoundsException("Invalid index passed to set " +
                                            "method.  Invalid index: " + index +
                ",  current list size: " + childList.size());
      }
    }

    // This is one of the optional List methods that we do actually permit
    // users to use
    public void add(int index, T listItem)
    {
      _verifyContextState(true);
      // This creates an Element if one does not exist
      Element newChildElement = _getOrCreateUnderlyingElement(listItem);
      List<Element> childList = _getChildList();
      // Index may equal size, which appends after the last list item.
      if (index >= 0 && index <= childList.size())
      {
        if (childList.contains(newChildElement))
        {
          throw new IllegalArgumentException("Add method passed instance " +
                                             "that is already contained in " +
                                             "this List.  Duplicate " +
                                             "elements of type " +
                                             _listItemType + " are not " +
                                             "supported by this list " +
                                             "implementation.");
        }

        DomPosition firstAcceptablePosition = null;
        DomPosition lastAcceptablePosition = null;
        // The items at index-1 and index bound where the new element may go; for example, index 2
        // in a list of 3 gives "after item 1" and "before item 2".
        int previousIndex = index - 1;
        if (previousIndex >= 0)
        {
          firstAcceptablePosition =
              DomPositionFactory.after(childList.get(previousIndex));
        }

        if (index < childList.size())
        {
          lastAcceptablePosition =
              DomPositionFactory.before(childList.get(index));
        }

        // Inside the parent is used only for an empty list, where there are no neighbouring items
        // to anchor to.
        DomPosition requestedPosition = DomPositionFactory.inside(_parent);
        // Prefer inserting before the element currently at the index, then
        // after the previous element, and otherwise inside the parent
        if (lastAcceptablePosition != null)
        {
          requestedPosition = lastAcceptablePosition;
        }
        else if (firstAcceptablePosition != null)
        {
          requestedPosition = firstAcceptablePosition;
        }

        XmlKey newChildKey =
            _context.getXmlModel().getElementKey(_context.getXmlKey(),
                                                 DomUtils.getQualifiedName(newChildElement));
        // A null result means no constraint, and the requested position is used as it is.
        Set<DomPosition> validPositions =
            ProspectiveValidator.findValidInsertionPositions(_prospectiveValidationContext,
                                                             newChildKey,
                                                             newChildElement,
                                                             requestedPosition,
                                                             _context.getXmlKey());

        DomPosition bestPosition = requestedPosition;
        // When the requested spot is not grammar-valid, the last valid position lying between the
        // two bounds is taken; if none does, the requested position stays.
        if (validPositions != null &&
            !DomUtils.containsPositionOrEquivalent(DocumentTreeTraversal.INSTANCE,
                                                   validPositions,
                                                   bestPosition))
        {
          for (DomPosition validPosition : validPositions)
          {
            if ((firstAcceptablePosition != null &&
                 validPosition.compare(DocumentTreeTraversal.INSTANCE,
                                       firstAcceptablePosition) < 0) ||
                (lastAcceptablePosition != null &&
                 validPosition.compare(DocumentTreeTraversal.INSTANCE,
                                       lastAcceptablePosition) > 0))
            {
              continue;
            }
            bestPosition = validPosition;
          }
        }

        // The cache is updated at the list index and not the DOM position, so list order follows
        // the caller's index even if bestPosition differs.
        childList.add(index, newChildElement);
        
        XmlModel model = _context.getXmlModel();
        // Prefixes are fixed only when the parent belongs to the model's document; for a detached
        // parent this step is skipped.
        if (model.isInModelDocumentHierarchy(_parent))
        {
          model.fixPrefixes(_parent, newChildElement);
        }
        
        DomUtils.insertNodeAtPosition(bestPosition, newChildElement);
        modCount++;
      }
      else
      {
        throw new IndexOutOfBoundsException("Invalid index passed to add " +
                                            "method.  Invalid index: " + index +
                ",  current list size: " + childList.size());
      }

    }

    /**
     * Returns the child list, creating it if necessary.
     * @return child list
     */
    private List<Element> _getChildList()
    {
      // Double-checked creation: the field is volatile, so a thread that sees a non-null value
      // also sees a fully built list.
      if (_currentChildList == null)
      {
        synchronized (_currentChildListCreationLock)
        {
          if (_currentChildList == null)
          {
            List<Element> newList =
              _createMutableChildList(_parent, _childNames);
            
            _currentChildList = newList;
          }
        }
      }
      return _currentChildList;
    }

    /**
     * The element's bean class is looked up from its name, so a list of a base type can return
     * more specific beans for each child.
     */
    @SuppressWarnings("unchecked")
    private T _convertToListItemType(Element element)
    {
      Type returnType = null;
      
      QualifiedName childName = DomUtils.getQualifiedName(element);
      XmlKey newChildKey =
          _context.getXmlModel().getElementKey(_context.getXmlKey(),
                                               childName);
      
      // Walk each of the bean registries to see if a known class exists for
      // the qualified name
      if (newChildKey.getElementQNamePath().size() == 1)
      {
        List<BeanBaseRegistry> registries =
            _context.getXmlModel().getContext().getBeanRegistries();
        // The first registry that knows the name wins, so registry order decides ties.
        for (BeanBaseRegistry registry : registries)
        {
          Type type = registry.getClassForQualifiedName(childName);
          if (type != null)
          {
            returnType = type;
            break;
          }
        }
      }
      
      if (returnType == null)
      {
        returnType = _listItemType;
      }
      
      return (T)convertToType(returnType, _context, element,
                              newChildKey);
  
    }

    /**
     * Create a mutable list of the child elements that belong to this list.
     * @param parent the parent element
     * @param names the element names
     * @return a list of elements
     */
    private List<Element> _createMutableChildList(Element parent, 
                                                  List<QualifiedName> names)
    {
      // A snapshot in document order of the parent's direct children that match; text and other
      // non-element nodes are skipped.
      List<Element> list = new ArrayList<Element>();

      for (Node currChild = parent.getFirstChild();
        currChild != null;
        currChild = currChild.getNextSibling())
      {
        if (isListItem(currChild, names))
        {
          list.add((Element)currChild);
        }
      }
      
      return list;
    }
    

    @SuppressWarnings("unchecked")
    private Element _getOrCreateUnderlyingElement(T listItem)
    {
      // A bean is reused as its own DOM element and is not copied, so adding a bean moves its
      // element into this parent.
      if (listItem instanceof XmlBaseType)
      {
        XmlBaseType listItemBean = (XmlBaseType)listItem;
        Node node = listItemBean.getDomNode();
        if (!DomUtils.isElement(node))
        {
          throw new IllegalStateException("Expected node to be of Element " +
                                          "type, but found: " + node);
        }
        Element element = (Element)node;
        QualifiedName elementName = DomUtils.getQualifiedName(element);
        
        // The anyType name in childNames accepts a bean of any element name.
        if (!_childNames.contains(elementName) &&
            !_childNames.contains(ANY_TYPE_QN))
        {
          throw new UnsupportedOperationException("Attempt to set a child that " +
                                                  "was created with a conflicting " +
                                                  "qualified name.");
        }
        return element;
      }
      else
      {
        // A simple value: wrap it in a new element named by the first
        // child name
        QualifiedName childName = _childNames.get(0);
        XmlKey newChildKey =
            _context.getXmlModel().getElementKey(_context.getXmlKey(),
                                                 childName);
        String stringValue = convertSimpleTypeToString(_context.getXmlModel(),
                                                       newChildKey,
                                                       listItem);

        Document document = _context.getXmlModel().getDocument();
        Element newElement =
          document.createElementNS(childName.getNamespace(),
                                   childName.getName());

        // The metadata for the child key decides whether the text is written as CDATA or as plain
        // text.
        boolean preferCDATA =
            _context.getXmlModel().getXmlMetadataResolver().getPrefersCDATAValue(newChildKey);            
        DomUtils.setTextContent(newElement, stringValue, preferCDATA);
        return newElement;
      }
    }

    /**
     * Verifies that this list can be accessed.  isWrite should be {@code true}
     * only if this access results in a mutator call.
     * 
     * @param isWrite {@code true} if calling this method is part of a write
     *    operation,
     *    {@code false} otherwise
     */
    private void _verifyContextState(boolean isWrite)
    {
      // An expired context is rejected first, so use after the task ends fails even when a lock is
      // held.
      if (_context.isExpired())
      {
        throw new IllegalStateException("XMLEF Bean Model List " +
                                        "implementation called with expired " +
                                        "DynamicProxyContext. Beans can only " +
                                        "be used within the task they were " +
                                        "created");
      }
      
      // Mutators need the write lock; reads need only some lock on the DOM model.
      if (isWrite)
      {
        _context.getXmlModel().getDomModel().verifyWriteLock();
      }
      else
      {
        _context.getXmlModel().getDomModel().verifyLock();
      }
    }

    private boolean isListItem(Node node, List<QualifiedName> names)
    {
      if (DomUtils.isElement(node))
      {
        QualifiedName qName = DomUtils.getQualifiedName(node);
        if (names.contains(qName))
        {
          return true;
        }
        
        // When anyType is among the names, an element also counts if the parent's grammar does not
        // declare it and a wildcard admits its namespace and name.
        if (names.contains(ANY_TYPE_QN))
        {
          ElementDef elemDef =
            (ElementDef)_context.getXmlModel().getGrammarComponent(_context.getXmlKey());
          ElementDef childDef = elemDef.getElementDefByName(qName);
          if (childDef == null)
          {
            List wildcards = TypeUtils.getElementWildcards(elemDef);
            Wildcard wildcard =
                TypeUtils.getMatchingWildcard(wildcards,
                                              qName.getNamespace());
            if (wildcard != null && TypeUtils.wildcardAllowsName(wildcard,
                                                                 qName))
            {
              // A nonzero processing rule admits the element with no further check; with rule 0
              // the element must be declared by the grammar for its own namespace.
              if (wildcard.getProcessingRule() != 0)
              {
                return true;
              }

              // Otherwise the element must be defined by the grammar of its
              // namespace
              Grammar g =
                _context.getGrammarResolver().getGrammarForNamespace(qName.getNamespace());
              if (g != null && g.getElementDefByName(qName.getName()) != null)
              {
                return true;
              }
            }
          }
        }
      }
      return false;
    }
    
    private final DynamicProxyContext _context;
    private final Element _parent;
    private final List<QualifiedName> _childNames;
    private final Type _listItemType;
    
    private volatile List<Element> _currentChildList = null;
    /**
     * Used only to guard the one-time creation of the child list; it does not protect later reads
     * or writes, which rely on the model's locks.
     */
    private Object _currentChildListCreationLock = new Object();

    private final DynamicProxyProspectiveValidationContext _prospectiveValidationContext;
    /**
     * This is the XML Schema anyType name; a list whose childNames include it matches wildcard
     * children too.
     */
    private final QualifiedName ANY_TYPE_QN =
        QualifiedName.getQualifiedName("http://www.w3.org/2001/XMLSchema", "anyType");
  }
    
  /**
   * Adapts the proxy context to the prospective validator, answering grammar, key and ordering
   * queries from the context's model.
   */
  private class DynamicProxyProspectiveValidationContext
    extends ProspectiveValidationContext
  {
    public DynamicProxyProspectiveValidationContext(DynamicProxyContext context)
    {
      _context = context;
    }
    
    public XmlKey getNodeXmlKey(Node node)
    {
      return _context.getXmlModel().getNodeXmlKey(node);
    }
    
    public GrammarComponent getGrammarComponent(XmlKey xmlKey)
    {
      return _context.getXmlModel().getGrammarComponent(xmlKey);
    }

    public Comparator getInsertionComparator(Node node)
    {
      return _context.getXmlModel().getXmlMetadataResolver().getInsertionComparator(node);
    }
    
    public GrammarResolver getGrammarResolver()
    {
      return _context.getGrammarResolver();
    }

    private final DynamicProxyContext _context;
  }

}
