package oracle.bali.xml.metadata.structured;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.bali.xml.grammar.QualifiedName;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A metadata value that has structure: a name, properties (the attributes of
 * the metadata element), a text value and child beans (its child elements).
 */
public final class StructuredMetadataBean
{
  /**
   * Creates a bean.
   * @param name the name of the metadata item
   * @param properties the properties, by name
   * @param value the text value, or null
   * @param children the child beans
   */
  public StructuredMetadataBean(
    QualifiedName                      name,
    Map<QualifiedName, String>         properties,
    String                             value,
    List<StructuredMetadataBean>       children)
  {
    _name = name;
    // Copies are taken, so later changes to the caller's map or list do not reach the bean; the
    // LinkedHashMap keeps attribute order.
    _properties = Collections.unmodifiableMap(new LinkedHashMap<QualifiedName, String>(properties));
    _value = value;
    _children = Collections.unmodifiableList(new ArrayList<StructuredMetadataBean>(children));
  }

  /**
   * Creates the bean of a metadata element: its attributes (other than
   * namespace declarations) become properties, its child elements child beans,
   * and its trimmed text, if any, the value.
   */
  public static StructuredMetadataBean create(Element element)
  {
    Map<QualifiedName, String> properties = new LinkedHashMap<QualifiedName, String>();
    NamedNodeMap attributes = element.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++)
    {
      Attr attr = (Attr)attributes.item(i);
      // Namespace declarations are left out, so they never show up as properties.
      if (_XMLNS_NAMESPACE.equals(attr.getNamespaceURI()))
        continue;

      properties.put(_getName(attr), attr.getValue());
    }

    List<StructuredMetadataBean> children = new ArrayList<StructuredMetadataBean>();
    StringBuilder text = new StringBuilder();
    // Text and CDATA pieces are joined before trimming; comments and processing instructions are
    // ignored. For example, "  a" followed by CDATA "b " gives "ab".
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
    {
      short type = child.getNodeType();
      if (type == Node.ELEMENT_NODE)
        children.add(create((Element)child));
      else if (type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE)
        text.append(child.getNodeValue());
    }

    String value = text.toString().trim();
    // Text that is only whitespace gives a null value.
    return new StructuredMetadataBean(_getName(element), properties,
                                      (value.length() > 0)? value: null, children);
  }

  /**
   * Returns the raw value of a metadata item element: its trimmed text if it
   * has neither child elements nor attributes, else its bean.
   */
  public static Object createItemValue(Element item)
  {
    // A single child element is enough to make the item a bean.
    for (Node child = item.getFirstChild(); child != null; child = child.getNextSibling())
    {
      if (child.getNodeType() == Node.ELEMENT_NODE)
        return create(item);
    }

    NamedNodeMap attributes = item.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++)
    {
      // A namespace declaration alone still leaves the item as plain text.
      if (!_XMLNS_NAMESPACE.equals(attributes.item(i).getNamespaceURI()))
        return create(item);
    }

    String value = create(item).getValue();
    // An empty item gives "" rather than null, so the item still has a value.
    return (value != null)? value: "";
  }

  /**
   * Returns a raw item value as a bean: a bean as it is, a text as a bean
   * with that value and nothing else.
   */
  public static StructuredMetadataBean toBean(QualifiedName name, Object itemValue)
  {
    if (itemValue instanceof StructuredMetadataBean)
      return (StructuredMetadataBean)itemValue;

    // Any value that is neither a bean nor a String fails this cast.
    return new StructuredMetadataBean(name, Collections.<QualifiedName, String>emptyMap(),
                                      (String)itemValue,
                                      Collections.<StructuredMetadataBean>emptyList());
  }

  /**
   * @return the name of the metadata item
   */
  public QualifiedName getName()
  {
    return _name;
  }

  /**
   * @return the value of a property, or null if it is not set
   */
  public String getProperty(QualifiedName name)
  {
    return _properties.get(name);
  }

  /**
   * @return the properties, by name (unmodifiable)
   */
  public Map<QualifiedName, String> getProperties()
  {
    return _properties;
  }

  /**
   * @return the text value, or null if there is none
   */
  public String getValue()
  {
    return _value;
  }

  /**
   * @return the child beans, in document order (unmodifiable)
   */
  public List<StructuredMetadataBean> getChildren()
  {
    return _children;
  }

  @Override
  public String toString()
  {
    return "StructuredMetadataBean[" + _name + ", " + _properties + ", " + _value +
           ", " + _children.size() + " children]";
  }

  private static QualifiedName _getName(Node node)
  {
    String localName = node.getLocalName();
    // Nodes made without namespace support have no local name, so the node name is used instead.
    return QualifiedName.getQualifiedName(node.getNamespaceURI(),
                                          (localName != null)? localName: node.getNodeName());
  }

  private final QualifiedName _name;
  private final Map<QualifiedName, String> _properties;
  private final String _value;
  private final List<StructuredMetadataBean> _children;

  private static final String _XMLNS_NAMESPACE = "http://www.w3.org/2000/xmlns/";
}
