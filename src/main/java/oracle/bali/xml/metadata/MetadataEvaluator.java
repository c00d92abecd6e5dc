package oracle.bali.xml.metadata;

import java.util.Collection;
import java.util.List;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.structured.StructuredMetadataBean;

import org.w3c.dom.Node;

/**
 * Gives typed metadata values: the raw values of a {@link MetadataProvider},
 * with expressions evaluated and the text converted to the type the metadata
 * schemas declare for the item.
 */
public interface MetadataEvaluator
{
  /**
   * @param key identifies what the metadata is about, usually an XmlKey
   * @param itemKey the name of the item, a QualifiedName
   * @param node the node the key stands for, or null; expressions may use it
   * @return the value of the item, or null if there is none
   */
  public Object getMetadataItem(Object key, Object itemKey, Node node);

  /**
   * @param name the name of the items
   * @return the global metadata items with that name, or null if there are none
   * @see MetadataProvider#getGlobalMetadata
   */
  public List<StructuredMetadataBean> getGlobalMetadata(QualifiedName name);

  /**
   * @param key an element key
   * @return the variant keys the metadata adds for the element, never null
   * @see MetadataProvider#getPseudoXmlKeys
   */
  public Collection<XmlKey> getPseudoXmlKeys(XmlKey key);
}
