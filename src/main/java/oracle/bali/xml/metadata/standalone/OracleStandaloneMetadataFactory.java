/*
 * Parses a standalone metadata file from a URL into an unmodifiable GrammarMetadata tree.
 * createStandaloneMetadataFile parses the file namespace-aware, checks the root element and then
 * runs _read on a fresh instance, whose state is the root's target namespace and a name-to-group
 * table. _read first creates every metadataGroup and then fills it, so a metadataGroupRef
 * anywhere, even inside its own group, can be looked up while the element metadata is read. Next
 * it sorts the root's children into global elements, global attributes and namespace items, and
 * _readElement recurses into nested local elements.
 */
package oracle.bali.xml.metadata.standalone;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.XmlMetadataConstants;
import oracle.bali.xml.metadata.structured.StructuredMetadataBean;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import org.xml.sax.InputSource;

/**
 * Reads standalone metadata files.  A file gives the metadata of one grammar
 * namespace; its structure is in the metadata namespace
 * (<code>http://xmlns.oracle.com/bali/xml/metadata</code>):
 * <pre>
 * &lt;md:grammarMetadata xmlns:md="http://xmlns.oracle.com/bali/xml/metadata"
 *                     targetNamespace="urn:example"&gt;
 *   &lt;md:defaultBundle&gt;example.Bundle&lt;/md:defaultBundle&gt;   (items of the namespace)
 *   &lt;md:elementMetadata elementName="root"&gt;               (a global element)
 *     &lt;md:shortDisplayName&gt;${md:getTranslatedString("ROOT")}&lt;/md:shortDisplayName&gt;
 *     &lt;md:attributeMetadata attributeName="id"&gt; items &lt;/md:attributeMetadata&gt;
 *     &lt;md:elementMetadata elementName="child"&gt; items &lt;/md:elementMetadata&gt;  (a local element)
 *     &lt;md:metadataGroupRef name="common"/&gt;
 *   &lt;/md:elementMetadata&gt;
 *   &lt;md:attributeMetadata attributeName="lang"&gt; items &lt;/md:attributeMetadata&gt;  (a global attribute)
 *   &lt;md:metadataGroup name="common"&gt; attribute and element metadata &lt;/md:metadataGroup&gt;
 * &lt;/md:grammarMetadata&gt;
 * </pre>
 * Every other child element is a metadata item named by its qualified name;
 * its value is its trimmed text, or a StructuredMetadataBean if it has child
 * elements or attributes.  Elements are in the target namespace and
 * attributes of elements in none, unless a <code>targetNamespace</code>
 * attribute says otherwise (global attributes are in the target namespace).
 * An element metadata with <code>fixedAttributeName</code> and
 * <code>fixedAttributeValue</code> is about the variant of the element with
 * that attribute value.
 */
public final class OracleStandaloneMetadataFactory
{
  /**
   * Reads a standalone metadata file.
   * @param location where the file is
   * @return the file's metadata
   * @throws StandaloneMetadataFileException if the file cannot be read or
   *         is not a metadata file
   */
  public static StandaloneMetadataFile createStandaloneMetadataFile(URL location)
    throws StandaloneMetadataFileException
  {
    Document document;
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // _isStructure compares namespace URI and local name, and DOM only fills both for
      // namespace-aware parsing, so without this no root would be accepted.
      factory.setNamespaceAware(true);
      DocumentBuilder builder = factory.newDocumentBuilder();
      InputStream in = location.openStream();
      try
      {
        InputSource source = new InputSource(in);
        // Gives the parsed source the file's URL as its system id, so relative references inside
        // the file resolve against its location.
        source.setSystemId(location.toExternalForm());
        document = builder.parse(source);
      }
      finally
      {
        // Closes the stream whether or not parsing succeeds; a failure here is also wrapped by the
        // catch below.
        in.close();
      }
    }
    catch (Exception e)
    {
      // Parser setup, I/O and parse errors all reach the caller as one exception type, with the
      // original as its cause.
      throw new StandaloneMetadataFileException("Cannot read metadata file " + location, e);
    }

    Element root = document.getDocumentElement();
    // The root must be grammarMetadata in the metadata namespace; an element with the same local
    // name in another namespace is rejected.
    if (!_isStructure(root, _GRAMMAR_METADATA))
      throw new StandaloneMetadataFileException("Not a metadata file: " + location);

    // Each file gets its own instance, so the groups and target namespace of one file never affect
    // another.
    return new StandaloneMetadataFile(location, new OracleStandaloneMetadataFactory(root)._read(root));
  }

  private OracleStandaloneMetadataFactory(Element root)
  {
    _targetNamespace = _getNamespace(root, "targetNamespace", null);
  }

  private GrammarMetadata _read(Element root)
    throws StandaloneMetadataFileException
  {
    // make the groups first, so that references to them (even from within
    // themselves) can be resolved
    Map<Element, Map<QualifiedName, AttributeMetadata>> groupAttributes =
      new HashMap<Element, Map<QualifiedName, AttributeMetadata>>();
    // Both maps are keyed by the group's element rather than its name, so the second pass can fill
    // each group's own maps.
    Map<Element, Map<QualifiedName, ElementMetadata>> groupElements =
      new HashMap<Element, Map<QualifiedName, ElementMetadata>>();
    for (Element child : _getChildElements(root))
    {
      if (_isStructure(child, _METADATA_GROUP))
      {
        Map<QualifiedName, AttributeMetadata> attributes =
          new LinkedHashMap<QualifiedName, AttributeMetadata>();
        Map<QualifiedName, ElementMetadata> elements =
          new LinkedHashMap<QualifiedName, ElementMetadata>();
        groupAttributes.put(child, attributes);
        groupElements.put(child, elements);
        // MetadataGroup wraps these maps as unmodifiable views, so entries added in the next pass
        // show through the already created group; a later group with the same name replaces the
        // earlier one in _groups.
        _groups.put(child.getAttribute("name"),
                    new MetadataGroup(child.getAttribute("name"), attributes, elements));
      }
    }

    // All groups exist in _groups by now, so a reference met while reading a group's elements
    // always finds a declared group; HashMap order does not matter because each pass only adds
    // entries to one group's maps.
    for (Map.Entry<Element, Map<QualifiedName, AttributeMetadata>> entry : groupAttributes.entrySet())
    {
      Element group = entry.getKey();
      for (Element child : _getChildElements(group))
      {
        if (_isStructure(child, _ATTRIBUTE_METADATA))
        {
          AttributeMetadata attribute = _readAttribute(child, null);
          entry.getValue().put(attribute.getAttributeQualifiedName(), attribute);
        }
        else if (_isStructure(child, _ELEMENT_METADATA))
        {
          ElementMetadata element = _readElement(child);
          groupElements.get(group).put(element.getQualifiedName(), element);
        }
      }
    }

    // Third pass over the root; group elements were handled above and are skipped here.
    Map<QualifiedName, Object> items = new LinkedHashMap<QualifiedName, Object>();
    Map<QualifiedName, ElementMetadata> elements = new LinkedHashMap<QualifiedName, ElementMetadata>();
    Map<QualifiedName, AttributeMetadata> attributes =
      new LinkedHashMap<QualifiedName, AttributeMetadata>();
    for (Element child : _getChildElements(root))
    {
      if (_isStructure(child, _ELEMENT_METADATA))
      {
        ElementMetadata element = _readElement(child);
        elements.put(element.getQualifiedName(), element);
      }
      else if (_isStructure(child, _ATTRIBUTE_METADATA))
      {
        // Global attributes default to the target namespace, whereas attributes inside elements
        // and groups default to no namespace.
        AttributeMetadata attribute = _readAttribute(child, _targetNamespace);
        attributes.put(attribute.getAttributeQualifiedName(), attribute);
      }
      else if (!_isStructure(child, _METADATA_GROUP))
      {
        // Any other element, including other elements of the metadata namespace, becomes a
        // namespace item; a later item with the same name replaces an earlier one.
        _addItem(items, child);
      }
    }

    return new GrammarMetadata(_targetNamespace,
                               Collections.unmodifiableMap(items),
                               Collections.unmodifiableMap(elements),
                               Collections.unmodifiableMap(attributes));
  }

  private ElementMetadata _readElement(Element element)
    throws StandaloneMetadataFileException
  {
    // A nested element defaults to the file's target namespace, not its parent's: with
    // targetNamespace "urn:a" on the root and "urn:b" on a parent, a child without the attribute
    // is in "urn:a".
    String namespace = _getNamespace(element, "targetNamespace", _targetNamespace);
    String name = element.getAttribute("elementName");
    QualifiedName qualifiedName;
    // A variant's name carries the fixed attribute, which GrammarUtils.getPlainName strips to find
    // the plain definition; a missing fixedAttributeValue reads as the empty string, as DOM
    // getAttribute returns for absent attributes.
    if (element.hasAttribute("fixedAttributeName"))
    {
      qualifiedName = QualifiedName.getQualifiedName(namespace, name, null,
                                                     element.getAttribute("fixedAttributeName"),
                                                     element.getAttribute("fixedAttributeValue"));
    }
    else
    {
      qualifiedName = QualifiedName.getQualifiedName(namespace, name);
    }

    Map<QualifiedName, Object> items = new LinkedHashMap<QualifiedName, Object>();
    Map<QualifiedName, AttributeMetadata> attributes =
      new LinkedHashMap<QualifiedName, AttributeMetadata>();
    Map<QualifiedName, ElementMetadata> elements = new LinkedHashMap<QualifiedName, ElementMetadata>();
    List<MetadataGroup> groups = new ArrayList<MetadataGroup>();
    for (Element child : _getChildElements(element))
    {
      if (_isStructure(child, _ATTRIBUTE_METADATA))
      {
        AttributeMetadata attribute = _readAttribute(child, null);
        attributes.put(attribute.getAttributeQualifiedName(), attribute);
      }
      else if (_isStructure(child, _ELEMENT_METADATA))
      {
        // Local elements recurse, so the metadata tree nests as deeply as the file does.
        ElementMetadata childElement = _readElement(child);
        elements.put(childElement.getQualifiedName(), childElement);
      }
      else if (_isStructure(child, _METADATA_GROUP_REF))
      {
        // References resolve only against groups declared directly under the root; an unknown name
        // aborts the whole file.
        MetadataGroup group = _groups.get(child.getAttribute("name"));
        if (group == null)
        {
          throw new StandaloneMetadataFileException("Unknown metadata group " +
                                                    child.getAttribute("name"));
        }

        groups.add(group);
      }
      else
      {
        // Unlike _read, no branch skips metadataGroup here, so a group element nested in an
        // element metadata is read as an ordinary item.
        _addItem(items, child);
      }
    }

    return new ElementMetadata(qualifiedName,
                               Collections.unmodifiableMap(items),
                               Collections.unmodifiableMap(attributes),
                               Collections.unmodifiableMap(elements),
                               Collections.unmodifiableList(groups));
  }

  private AttributeMetadata _readAttribute(Element attribute, String defaultNamespace)
  {
    // An absent attributeName attribute yields an empty local name rather than an error.
    QualifiedName name =
      QualifiedName.getQualifiedName(_getNamespace(attribute, "targetNamespace", defaultNamespace),
                                     attribute.getAttribute("attributeName"));
    Map<QualifiedName, Object> items = new LinkedHashMap<QualifiedName, Object>();
    for (Element child : _getChildElements(attribute))
    {
      _addItem(items, child);
    }

    return new AttributeMetadata(name, Collections.unmodifiableMap(items));
  }

  private static void _addItem(Map<QualifiedName, Object> items, Element item)
  {
    // The item's key is the item element's own namespace and local name; createItemValue gives the
    // trimmed text or a StructuredMetadataBean.
    items.put(QualifiedName.getQualifiedName(item.getNamespaceURI(), item.getLocalName()),
              StructuredMetadataBean.createItemValue(item));
  }

  private static String _getNamespace(Element element, String attribute, String defaultNamespace)
  {
    // An absent attribute means the caller's default, but a present empty one means no namespace:
    // targetNamespace="" on a nested element clears the file's target namespace to null.
    if (!element.hasAttribute(attribute))
      return defaultNamespace;

    String namespace = element.getAttribute(attribute);
    return (namespace.length() > 0)? namespace: null;
  }

  private static boolean _isStructure(Element element, String localName)
  {
    // Comparing from the constant side keeps elements with no namespace URI (null) from failing
    // and simply returns false.
    return XmlMetadataConstants.NAMESPACE.equals(element.getNamespaceURI()) &&
           localName.equals(element.getLocalName());
  }

  private static List<Element> _getChildElements(Element element)
  {
    // Collects only element children, skipping text, comments and processing instructions, in
    // document order.
    List<Element> children = new ArrayList<Element>();
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
    {
      if (child.getNodeType() == Node.ELEMENT_NODE)
        children.add((Element)child);
    }

    return children;
  }

  private final String _targetNamespace;
  /**
   * Filled completely in the first pass of _read before any element metadata is read, and
   * consulted by _readElement for metadataGroupRef.
   */
  private final Map<String, MetadataGroup> _groups = new HashMap<String, MetadataGroup>();

  private static final String _GRAMMAR_METADATA = "grammarMetadata";
  private static final String _ELEMENT_METADATA = "elementMetadata";
  private static final String _ATTRIBUTE_METADATA = "attributeMetadata";
  private static final String _METADATA_GROUP = "metadataGroup";
  private static final String _METADATA_GROUP_REF = "metadataGroupRef";
}
