package oracle.bali.xml.metadata.grammar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import oracle.bali.xml.grammar.Annotation;
import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.resolver.GrammarResolver;
import oracle.bali.xml.metadata.MetadataProvider;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.metadata.structured.StructuredMetadataBean;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A MetadataProvider that reads the metadata written in the grammars: the
 * child elements of the <code>xs:appinfo</code> of a definition are the
 * metadata items of its key, and those of the schema itself are the items of
 * the namespace key and the global metadata.
 */
public class GrammarMetadataProvider
  implements MetadataProvider
{
  /**
   * @param resolver the grammars
   */
  public GrammarMetadataProvider(GrammarResolver resolver)
  {
    _resolver = resolver;
  }

  /**
   * @return the items in the appinfo of the definition of the key (an
   *         XmlKey), or null if there are none
   */
  public Map getMetadata(Object key)
  {
    Annotation annotation = _getAnnotation(key);
    return (annotation != null)? _getItems(annotation): null;
  }

  /**
   * @return the item in the appinfo of the definition of the key, or null
   */
  public Object getMetadataItem(Object key, Object itemKey)
  {
    Map metadata = getMetadata(key);
    return (metadata != null)? metadata.get(itemKey): null;
  }

  /**
   * @return the items with the name in the appinfo of the schemas, as beans
   */
  public List<StructuredMetadataBean> getGlobalMetadata(QualifiedName name)
  {
    List<StructuredMetadataBean> result = new ArrayList<StructuredMetadataBean>();
    for (Grammar grammar : _resolver.getGrammars())
    {
      Annotation annotation = grammar.getAnnotation();
      if (annotation != null)
      {
        // A grammar without an annotation, or without the item, adds nothing; the result is empty,
        // never null, when no schema has the item.
        Object value = _getItems(annotation).get(name);
        if (value != null)
          result.add(StructuredMetadataBean.toBean(name, value));
      }
    }

    return result;
  }

  /**
   * @return an empty collection: variants in the grammar are no pseudo keys
   */
  public Collection<XmlKey> getPseudoXmlKeys(XmlKey key)
  {
    return Collections.emptyList();
  }

  private Annotation _getAnnotation(Object key)
  {
    // Keys of any other type have no definition in the grammars, so they have no metadata.
    if (!(key instanceof XmlKey))
      return null;

    XmlKey xmlKey = (XmlKey)key;
    // A node type of 0 marks the namespace key; its items are those of the schema's own
    // annotation, not of a definition.
    if (xmlKey.getNodeType() == 0)
    {
      Grammar grammar = _resolver.getGrammarForNamespace(xmlKey.getNamespace());
      return (grammar != null)? grammar.getAnnotation(): null;
    }

    GrammarComponent component = GrammarUtils.getGrammarComponent(_resolver, xmlKey);
    return (component != null)? component.getAnnotation(): null;
  }

  private Map<QualifiedName, Object> _getItems(Annotation annotation)
  {
    // The cache is shared by all callers, so the lookup and the fill happen under one lock and the
    // items of an annotation are built once.
    synchronized (_items)
    {
      Map<QualifiedName, Object> items = _items.get(annotation);
      if (items == null)
      {
        items = new LinkedHashMap<QualifiedName, Object>();
        for (Node appInfo : annotation.getApplicationInformation())
        {
          for (Node child = appInfo.getFirstChild(); child != null; child = child.getNextSibling())
          {
            if (child.getNodeType() == Node.ELEMENT_NODE)
            {
              QualifiedName name = QualifiedName.getQualifiedName(child.getNamespaceURI(),
                                                                  child.getLocalName());
              // When several appinfo children have the same name, the last one's value wins but
              // keeps the first one's place in the order.
              items.put(name, StructuredMetadataBean.createItemValue((Element)child));
            }
          }
        }

        // The same map goes to every caller and stays in the cache, so callers must not be able to
        // change it.
        items = Collections.unmodifiableMap(items);
        _items.put(annotation, items);
      }

      return items;
    }
  }

  private final GrammarResolver _resolver;

  // the items of each annotation; annotations go with their grammars
  private final Map<Annotation, Map<QualifiedName, Object>> _items =
    new WeakHashMap<Annotation, Map<QualifiedName, Object>>();
}
