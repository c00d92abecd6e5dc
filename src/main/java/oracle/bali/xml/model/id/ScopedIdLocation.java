package oracle.bali.xml.model.id;

import oracle.bali.xml.dom.position.DomPositionFactory;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.model.XmlCommitException;
import oracle.bali.xml.model.XmlModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A scoped id location is a location within a given document scope at which
 * an id value might be located and at which an id value might reasonably need
 * to be stored.
 *
 * <p>This class identifies the containing element and the portion of that element
 * that represents the location of the id value.  This could be the entire
 * element's text value, the text of a specific child element, or an
 * attribute.  A ScopedIdLocation would be created to represent one of these
 * locations.</p>
 */
public final class ScopedIdLocation
{
  public static final ScopedIdLocation createAttrLocation(
    Scope               scope,
    Element             element,
    QualifiedName       attrName)
  {
    if (scope == null)
    {
      throw new IllegalArgumentException("null scope argument");
    }
    if (element == null)
    {
      throw new IllegalArgumentException("null element argument");
    }
    if (attrName == null)
    {
      throw new IllegalArgumentException("null attrName argument");
    }

    // The flag true means the name is an attribute; with false, a non-null name is a child element
    // and a null name is the element's own text.
    return new ScopedIdLocation(scope, element, attrName, true);
  }

  public static final ScopedIdLocation createChildLocation(
    Scope               scope,
    Element             element,
    QualifiedName       childName)
  {
    if (scope == null)
    {
      throw new IllegalArgumentException("null scope argument");
    }
    if (element == null)
    {
      throw new IllegalArgumentException("null element argument");
    }
    if (childName == null)
    {
      throw new IllegalArgumentException("null childName argument");
    }

    return new ScopedIdLocation(scope, element, childName, false);
  }

  public static final ScopedIdLocation createTextValueLocation(
    Scope               scope,
    Element             element)
  {
    if (scope == null)
    {
      throw new IllegalArgumentException("null scope argument");
    }
    if (element == null)
    {
      throw new IllegalArgumentException("null element argument");
    }

    return new ScopedIdLocation(scope, element, null, false);
  }

  public Scope getScope()
  {
    return _scope;
  }

  public Element getElement()
  {
    return _element;
  }

  public QualifiedName getIdentifyingProperty()
  {
    return _identifyingProperty;
  }

  public boolean isIdentifyingPropertyAttr()
  {
    return _identifyingPropertyIsAttr;
  }

  public String getValue()
  {
    String returnValue = null;
    Node idHolder = _getNodeAtLocation();

    if (idHolder != null)
    {
      if (DomUtils.isElement(idHolder))
      {
        // For a child element or the element itself, the value is its text content rather than
        // getNodeValue, which is null for elements.
        returnValue = DomUtils.getTextNodeValue(idHolder);
      }
      else
      {
        returnValue = idHolder.getNodeValue();
      }
    }

    // there is no sense distinguishing the empty string from null
    if ("".equals(returnValue))
    {
      returnValue = null;
    }
    return returnValue;
  }

  public void setValue(XmlModel model, String newId) throws XmlCommitException
  {
    if (_identifyingPropertyIsAttr)
    {
      // The namespace and local name come from the qualified name; an existing attribute with the
      // same namespace and name is overwritten.
      _element.setAttributeNS(_identifyingProperty.getNamespace(),
                              _identifyingProperty.getName(),
                              newId);
    }
    else
    {
      if (_identifyingProperty != null)
      {
        // set the sub element's text node value (or create it)
        Element child =
          (Element)DomUtils.getNamedChild(_element,
                                          _identifyingProperty.getNamespace(),
                                          _identifyingProperty.getName());
        if (child == null)
        {
          // create the child element that doesn't currently exist
          Document document = _element.getOwnerDocument();
          child =
            document.createElementNS(_identifyingProperty.getNamespace(),
                                     _identifyingProperty.getName());

          // The child is inserted through the model rather than plain DOM, and the returned node
          // is used since the model may give back a different instance.
          child = (Element)model.insertNode(child,
                                            DomPositionFactory.inside(_element),
                                            false);
        }

        // If the model insert returns null, the id is silently not written.
        if (child != null)
        {
          DomUtils.setTextNodeValue(child, newId);
        }
      }
      else
      {
        // set the element's text node value (or create it)
        DomUtils.setTextNodeValue(_element, newId);
      }
    }
  }

  private ScopedIdLocation(
    Scope               scope,
    Element             element,
    QualifiedName       identifyingProperty,
    boolean             identifyingPropertyIsAttr)
  {
    _scope                      = scope;
    _element                    = element;
    _identifyingProperty        = identifyingProperty;
    _identifyingPropertyIsAttr  = identifyingPropertyIsAttr;
  }

  private Node _getNodeAtLocation()
  {
    Node returnValue = null;

    if (_identifyingPropertyIsAttr)
    {
      returnValue =
        _element.getAttributeNodeNS(_identifyingProperty.getNamespace(),
                                    _identifyingProperty.getName());

    }
    else if (_identifyingProperty != null)
    {
      returnValue =
        DomUtils.getNamedChild(_element, _identifyingProperty.getNamespace(),
                               _identifyingProperty.getName());
    }
    else
    {
      returnValue = _element;
    }

    return returnValue;
  }


  private final Scope _scope;
  private final Element _element;
  private final QualifiedName _identifyingProperty;
  private final boolean _identifyingPropertyIsAttr;
}
