package oracle.bali.xml.metadata;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.util.JavaTypeManager;
import oracle.bali.xml.grammar.util.SimpleTypeConverter;
import oracle.bali.xml.metadata.textlanguage.TextLanguage;

import org.apache.xerces.impl.xs.XSImplementationImpl;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSLoader;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSNamedMap;
import org.apache.xerces.xs.XSSimpleTypeDefinition;
import org.apache.xerces.xs.XSTypeDefinition;

/**
 * Knows the value types of the metadata items.  Each metadata namespace
 * declares its items as global elements of an XML Schema; the schema is
 * registered here, and the type of each element tells how the text of the
 * item is turned into a Java value:
 * <ul>
 * <li><code>xs:boolean</code> gives a Boolean, the integer types an Integer,
 *     the other numeric types a Double;</li>
 * <li>list types give a List of the Strings;</li>
 * <li>the types <code>javaClass</code>, <code>javaClassInstance</code> and
 *     <code>resourcePath</code> of the core metadata namespace (and types
 *     derived from them) give a Class, an instance, or a resource URL;</li>
 * <li>the type <code>textLanguage</code> gives a TextLanguage;</li>
 * <li>complex types mark structured items, whose values are
 *     StructuredMetadataBeans;</li>
 * <li>anything else, and items no schema declares, stay Strings.</li>
 * </ul>
 * The schema of the core items is registered when the registry is created.
 */
public final class MetadataSchemaRegistry
{
  /**
   * @return the registry
   */
  public static MetadataSchemaRegistry getInstance()
  {
    return _sInstance;
  }

  /**
   * Reads the item declarations of a metadata schema.  A schema is read once;
   * a null URL is ignored.
   * @param schema the location of the schema
   */
  public void registerSchema(URL schema)
  {
    if (schema == null)
      return;

    synchronized (_registered)
    {
      // The URL is marked before loading. A schema that fails to load is therefore not tried
      // again, and a second caller returns at once even while the first is still loading.
      if (!_registered.add(schema.toExternalForm()))
        return;
    }

    XSLoader loader = new XSImplementationImpl().createXSLoader(null);
    XSModel model = loader.loadURI(schema.toExternalForm());
    if (model == null)
    {
      _LOGGER.log(Level.WARNING, "Metadata schema could not be read: {0}", schema);
      return;
    }

    XSNamedMap elements = model.getComponents(XSConstants.ELEMENT_DECLARATION);
    for (int i = 0; i < elements.getLength(); i++)
    {
      XSElementDeclaration element = (XSElementDeclaration)elements.item(i);
      // Declarations in the XML Schema namespace itself are not metadata items.
      if (_XSD_NAMESPACE.equals(element.getNamespace()))
        continue;

      QualifiedName name = QualifiedName.getQualifiedName(element.getNamespace(),
                                                          element.getName());
      // A later schema that declares the same item name replaces its type.
      _itemTypes.put(name, _getItemType(element.getTypeDefinition()));
    }
  }

  /**
   * Turns the text of an item into the Java value its declared type calls for.
   * @param itemName the name of the item
   * @param text the text
   * @return the value
   * @throws MetadataException if the text is not a value of the type
   */
  Object __convertValue(QualifiedName itemName, String text)
    throws MetadataException
  {
    Object type = _itemTypes.get(itemName);
    // Undeclared items, plain strings and structured items keep their text untrimmed.
    if (type == null || type == _STRING || type == _STRUCTURED)
      return text;

    String value = text.trim();
    try
    {
      if (type == _BOOLEAN)
        return Boolean.valueOf("true".equals(value) || "1".equals(value));

      if (type == _INTEGER)
        return Integer.valueOf(value);

      if (type == _DOUBLE)
        return Double.valueOf(value);

      if (type == _LIST)
        return (value.length() == 0)? new ArrayList<String>():
                                      new ArrayList<String>(Arrays.asList(value.split("\\s+")));

      if (type == _TEXT_LANGUAGE)
        return TextLanguage.getTextLanguage(value);

      // the converters of the Java-related types
      SimpleTypeConverter converter =
        JavaTypeManager.getInstance().getSimpleTypeConverter((QualifiedName)type);
      return converter.convertToJavaType(value, null);
    }
    catch (Exception e)
    {
      throw new MetadataException("Value \"" + text + "\" of metadata item " + itemName +
                                  " is not of its type", e);
    }
  }

  /**
   * Returns the marker of the way values of a type are converted: one of the
   * private markers, or the converter id of a Java-related type.
   */
  private static Object _getItemType(XSTypeDefinition type)
  {
    // A missing type definition is treated like a complex type.
    if (type == null || type.getTypeCategory() == XSTypeDefinition.COMPLEX_TYPE)
      return _STRUCTURED;

    // types of the metadata namespace named for a converter, here or further up
    for (XSTypeDefinition t = type; t != null && !_XSD_NAMESPACE.equals(t.getNamespace());
         t = t.getBaseType())
    {
      // The walk stops at the first type of the XML Schema namespace, so a type derived from
      // javaClass several steps down still converts as javaClass.
      if (t.getName() != null && XmlMetadataConstants.NAMESPACE.equals(t.getNamespace()))
      {
        QualifiedName name = QualifiedName.getQualifiedName(t.getNamespace(), t.getName());
        if (_CONVERTED_TYPES.contains(name))
          return name;

        if (_TEXT_LANGUAGE_TYPE.equals(name))
          return _TEXT_LANGUAGE;
      }
    }

    // The complex case has already returned, so the type is simple here.
    XSSimpleTypeDefinition simpleType = (XSSimpleTypeDefinition)type;
    if (simpleType.getVariety() == XSSimpleTypeDefinition.VARIETY_LIST)
      return _LIST;

    // getBuiltInKind gives the built-in ancestor, so restrictions of xs:int also count as
    // integers.
    switch (simpleType.getBuiltInKind())
    {
      case XSConstants.BOOLEAN_DT:
        return _BOOLEAN;
      case XSConstants.INTEGER_DT:
      case XSConstants.INT_DT:
      case XSConstants.LONG_DT:
      case XSConstants.SHORT_DT:
      case XSConstants.BYTE_DT:
      case XSConstants.NONNEGATIVEINTEGER_DT:
      case XSConstants.NONPOSITIVEINTEGER_DT:
      case XSConstants.POSITIVEINTEGER_DT:
      case XSConstants.NEGATIVEINTEGER_DT:
      case XSConstants.UNSIGNEDINT_DT:
      case XSConstants.UNSIGNEDSHORT_DT:
      case XSConstants.UNSIGNEDBYTE_DT:
        return _INTEGER;
      case XSConstants.DECIMAL_DT:
      case XSConstants.FLOAT_DT:
      case XSConstants.DOUBLE_DT:
        // xs:decimal becomes a Double, so digits beyond double precision are lost.
        return _DOUBLE;
      default:
        return _STRING;
    }
  }

  private MetadataSchemaRegistry()
  {
  }

  private final Map<QualifiedName, Object> _itemTypes = new ConcurrentHashMap<QualifiedName, Object>();
  private final Set<String> _registered = new HashSet<String>();

  private static final String _XSD_NAMESPACE = "http://www.w3.org/2001/XMLSchema";

  /**
   * The markers are compared by identity, never with equals.
   */
  private static final Object _STRING = "string";
  private static final Object _BOOLEAN = "boolean";
  private static final Object _INTEGER = "integer";
  private static final Object _DOUBLE = "double";
  private static final Object _LIST = "list";
  private static final Object _TEXT_LANGUAGE = "textLanguage";
  private static final Object _STRUCTURED = "structured";

  private static final QualifiedName _TEXT_LANGUAGE_TYPE =
    QualifiedName.getQualifiedName(XmlMetadataConstants.NAMESPACE, "textLanguage");

  private static final List<QualifiedName> _CONVERTED_TYPES =
    Arrays.asList(XmlMetadataConstants.TYPE_JAVACLASS,
                  XmlMetadataConstants.TYPE_JAVACLASSINSTANCE,
                  XmlMetadataConstants.TYPE_RESOURCEPATH);

  private static final Logger _LOGGER = Logger.getLogger(MetadataSchemaRegistry.class.getName());

  private static final MetadataSchemaRegistry _sInstance = new MetadataSchemaRegistry();

  /**
   * Static fields initialize in textual order. This block must stay after the constants, logger
   * and instance it uses, or they would still be null.
   */
  static
  {
    _sInstance.registerSchema(MetadataSchemaRegistry.class.getResource("XmlMetadata.xsd"));
  }
}
