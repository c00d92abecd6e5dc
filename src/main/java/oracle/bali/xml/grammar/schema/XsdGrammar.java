/*
 * Presents the global components of one namespace of an XsdModel through the Grammar interface.
 * Each list getter goes through _list, which asks the model once per component kind and keeps the
 * unmodifiable result in _lists. Lookups by name go to the Xerces model on every call, and the
 * model's getComponent returns its shared wrapper. The annotation merges the annotations of every
 * schema document in this namespace and is built once. Only the lazy caches are synchronized on
 * this grammar.
 */
package oracle.bali.xml.grammar.schema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import oracle.bali.xml.grammar.Annotation;
import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.AttributeGroup;
import oracle.bali.xml.grammar.ContentGroup;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.Type;

import org.apache.xerces.impl.xs.util.XSObjectListImpl;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSNamespaceItem;
import org.apache.xerces.xs.XSNamespaceItemList;
import org.apache.xerces.xs.XSObject;
import org.apache.xerces.xs.XSObjectList;

/**
 * The global components of one namespace of a schema model.
 */
final class XsdGrammar
  implements Grammar
{
  XsdGrammar(XsdModel model, String namespace)
  {
    _model = model;
    _namespace = namespace;
  }

  @Override
  public String getTargetNamespace()
  {
    return _namespace;
  }

  @Override
  public synchronized Annotation getAnnotation()
  {
    // The flag, not a null test on _annotation, marks the work as done, so a null result is also
    // computed only once.
    if (!_annotationKnown)
    {
      List<XSObject> annotations = new ArrayList<XSObject>();
      XSNamespaceItemList items = _xsModel().getNamespaceItems();
      for (int i = 0; i < items.getLength(); i++)
      {
        XSNamespaceItem item = items.item(i);
        // The namespace of each document is normalized so that an empty string matches the null
        // this grammar uses for no namespace. When several documents share the namespace, their
        // annotations are appended in document order.
        if (!Objects.equals(XsdModel.normalize(item.getSchemaNamespace()), _namespace))
          continue;
        XSObjectList list = item.getAnnotations();
        for (int j = 0; j < list.getLength(); j++)
          annotations.add(list.item(j));
      }
      // When no document has annotations, the wrapped list has zero entries.
      _annotation = XsdAnnotation.create(
        new XSObjectListImpl(annotations.toArray(new XSObject[annotations.size()]),
                             annotations.size()));
      _annotationKnown = true;
    }
    return _annotation;
  }

  @Override
  public Collection<ElementDef> getElementDefs()
  {
    return _list(XSConstants.ELEMENT_DECLARATION);
  }

  @Override
  public ElementDef getElementDefByName(String name)
  {
    // For an unknown name Xerces gives null, and getComponent(null) returns null, so the caller
    // gets null rather than an exception.
    return (ElementDef)_model.getComponent(_xsModel().getElementDeclaration(name, _namespace));
  }

  @Override
  public Collection<AttributeDef> getAttributeDefs()
  {
    return _list(XSConstants.ATTRIBUTE_DECLARATION);
  }

  @Override
  public AttributeDef getAttributeDefByName(String name)
  {
    return (AttributeDef)_model.getComponent(_xsModel().getAttributeDeclaration(name, _namespace));
  }

  @Override
  public Collection<Type> getTypes()
  {
    // The list holds simple and complex types alike, because the model sends type definitions to
    // getType, which takes built-in types from BUILT_INS.
    return _list(XSConstants.TYPE_DEFINITION);
  }

  @Override
  public Collection<ContentGroup> getContentGroups()
  {
    return _list(XSConstants.MODEL_GROUP_DEFINITION);
  }

  @Override
  public Collection<AttributeGroup> getAttributeGroups()
  {
    return _list(XSConstants.ATTRIBUTE_GROUP);
  }

  @Override
  public String toString()
  {
    return "Grammar[" + _namespace + "]";
  }

  private XSModel _xsModel()
  {
    return _model.getXSModel();
  }

  /**
   * The first call for a kind builds the list in the model's name order, and later calls return
   * that same unmodifiable list. The unchecked cast holds only while each caller pairs its kind
   * with the matching T, for example ELEMENT_DECLARATION with ElementDef.
   */
  private synchronized <T> Collection<T> _list(short kind)
  {
    Collection<T> cached = (Collection<T>)_lists.get(kind);
    if (cached == null)
    {
      List<T> list = new ArrayList<T>();
      for (GrammarComponent component : _model.getGlobalComponents(kind, _namespace))
        list.add((T)component);
      cached = Collections.unmodifiableList(list);
      _lists.put(kind, cached);
    }
    return cached;
  }

  private final XsdModel _model;
  private final String _namespace;
  private Annotation _annotation;
  private boolean _annotationKnown;
  /**
   * Keyed by the boxed XSConstants kind, with one cached list for each kind asked so far.
   */
  private final Map<Short, Collection<?>> _lists = new HashMap<Short, Collection<?>>();
}
