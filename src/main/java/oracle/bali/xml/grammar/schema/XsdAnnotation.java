/*
 * Turns the Xerces annotations of one schema component into DOM nodes, so callers can read the
 * documentation and appinfo children of its xs:annotation elements. create wraps only a non-empty
 * list. The first call to either getter writes every annotation once into a private DOM document
 * and caches the resulting elements. Each getter then filters their direct children by local name
 * in the XML Schema namespace.
 */
package oracle.bali.xml.grammar.schema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.bali.xml.grammar.Annotation;
import oracle.bali.xml.grammar.util.TypeUtils;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.xs.XSAnnotation;
import org.apache.xerces.xs.XSObjectList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The annotations of a schema component, as DOM nodes.
 */
final class XsdAnnotation
  implements Annotation
{
  /**
   * @return the annotation of a list of Xerces annotations, or null if the
   *         list is empty
   */
  static Annotation create(XSObjectList annotations)
  {
    // Null and empty lists both give no annotation, so a component without annotations reports
    // null rather than an empty object.
    if (annotations == null || annotations.getLength() == 0)
      return null;
    return new XsdAnnotation(annotations);
  }

  @Override
  public Collection<Node> getUserInformation()
  {
    return _getChildren("documentation");
  }

  @Override
  public Collection<Node> getApplicationInformation()
  {
    return _getChildren("appinfo");
  }

  /**
   * @return the children of the xs:annotation elements with a local name in
   *         the XML Schema namespace
   */
  private Collection<Node> _getChildren(String localName)
  {
    List<Node> children = new ArrayList<Node>(1);
    for (Node annotation : _getAnnotationElements())
    {
      // Only direct children are scanned, so a matching element nested deeper is not returned.
      for (Node n = annotation.getFirstChild(); n != null; n = n.getNextSibling())
      {
        if (n.getNodeType() == Node.ELEMENT_NODE &&
            localName.equals(n.getLocalName()) &&
            TypeUtils.XSD_NAMESPACE.equals(n.getNamespaceURI()))
          children.add(n);
      }
    }
    // A new read-only list is returned on each call, and it is empty when no child matches.
    return Collections.unmodifiableList(children);
  }

  private synchronized List<Node> _getAnnotationElements()
  {
    if (_elements == null)
    {
      List<Node> elements = new ArrayList<Node>(_annotations.getLength());
      // One document owns the nodes of every annotation in the list.
      Document document = new DocumentImpl();
      for (int i = 0; i < _annotations.getLength(); i++)
      {
        XSAnnotation annotation = (XSAnnotation)_annotations.item(i);
        // writeAnnotation appends into a target node, and the holder is only that target. Only its
        // element children are kept, which skips any text nodes.
        Element holder = document.createElement("annotations");
        annotation.writeAnnotation(holder, XSAnnotation.W3C_DOM_ELEMENT);
        for (Node a = holder.getFirstChild(); a != null; a = a.getNextSibling())
        {
          if (a.getNodeType() == Node.ELEMENT_NODE)
            elements.add(a);
        }
      }
      _elements = elements;
    }
    return _elements;
  }

  private XsdAnnotation(XSObjectList annotations)
  {
    _annotations = annotations;
  }

  private final XSObjectList _annotations;
  private List<Node> _elements;
}
