package oracle.bali.xml.metadata;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.structured.StructuredMetadataBean;

/**
 * A source of raw metadata.  Metadata is kept per key (usually an
 * {@link XmlKey}) as items named by qualified names; a raw item value is the
 * text of the item (a String, possibly an expression) or, for items with
 * structure, a {@link StructuredMetadataBean}.  A {@link MetadataEvaluator}
 * turns raw values into typed values.
 */
public interface MetadataProvider
{
  /**
   * @param key identifies what the metadata is about
   * @return the items of the key by item name, or null if there are none
   */
  public Map getMetadata(Object key);

  /**
   * @param key identifies what the metadata is about
   * @param itemKey the name of the item
   * @return the raw value of the item, or null if the key has no such item
   */
  public Object getMetadataItem(Object key, Object itemKey);

  /**
   * Returns metadata that is about no particular key (such as category or
   * contract definitions), from every source of this provider.
   * @param name the name of the items
   * @return the items with that name, or null or an empty list if there are none
   */
  public List<StructuredMetadataBean> getGlobalMetadata(QualifiedName name);

  /**
   * Returns the keys that the metadata adds as variants of an element key:
   * elements told apart by the fixed value of an attribute, which the grammar
   * does not declare as variants.
   * @param key an element key
   * @return the variant keys, never null
   */
  public Collection<XmlKey> getPseudoXmlKeys(XmlKey key);
}
