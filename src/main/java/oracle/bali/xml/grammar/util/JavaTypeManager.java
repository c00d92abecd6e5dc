package oracle.bali.xml.grammar.util;

import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;

import oracle.bali.xml.grammar.GrammarException;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.SimpleType;
import oracle.bali.xml.grammar.Type;

/**
 * Maps simple types to Java classes and converts values between their
 * string form and Java objects.  The classes are reference classes, never
 * primitives: the built-in XML Schema types map to String, Boolean, the
 * number wrappers, BigDecimal, BigInteger, XMLGregorianCalendar, Duration
 * and byte[]; list types map to List; a union maps to the class its members
 * share, else String.  A type takes the class of its nearest built-in
 * ancestor.  Converters are also kept for three types of the metadata
 * namespace: <code>javaClass</code> (a class name to a Class),
 * <code>javaClassInstance</code> (a class name to a new instance) and
 * <code>resourcePath</code> (a class-path resource to its URL).
 */
public final class JavaTypeManager
{
  /**
   * The namespace of the metadata types.
   */
  public static final String METADATA_NAMESPACE =
    "http://xmlns.oracle.com/bali/xml/metadata";

  /**
   * A class name, converted to the Class.
   */
  public static final QualifiedName TYPE_JAVACLASS =
    QualifiedName.getQualifiedName(METADATA_NAMESPACE, "javaClass");

  /**
   * A class name, converted to a new instance of the class.
   */
  public static final QualifiedName TYPE_JAVACLASSINSTANCE =
    QualifiedName.getQualifiedName(METADATA_NAMESPACE, "javaClassInstance");

  /**
   * A class-path resource, converted to its URL.
   */
  public static final QualifiedName TYPE_RESOURCEPATH =
    QualifiedName.getQualifiedName(METADATA_NAMESPACE, "resourcePath");

  /**
   * @return the single instance
   */
  public static JavaTypeManager getInstance()
  {
    // The instance is built while the class initializes; see the order of the static fields at the
    // end.
    return _sInstance;
  }

  /**
   * Returns the converter kept for a type name: a built-in XML Schema type
   * or a metadata type.
   * @param typeName the type's qualified name
   * @return the converter, or null if none is kept for the name
   */
  public SimpleTypeConverter getSimpleTypeConverter(QualifiedName typeName)
  {
    return _converters.get(typeName);
  }

  /**
   * Returns the converter for a simple type: for a list or union type one
   * that handles the items or members, else the one of the nearest built-in
   * or metadata ancestor.
   * @return the converter, never null
   */
  public SimpleTypeConverter getSimpleTypeConverter(SimpleType type)
  {
    // The variety is checked before names because a list or union type's base chain can reach
    // anySimpleType. Its string converter would otherwise handle the whole value.
    switch (type.getVariety())
    {
      case Type.VARIETY_LIST:
        return _LIST_CONVERTER;
      case Type.VARIETY_UNION:
        return _UNION_CONVERTER;
      default:
        SimpleTypeConverter converter =
          (SimpleTypeConverter)findBestMatch(type, _converters, false);
        // A type whose chain names no registered type gets the string converter.
        return (converter != null) ? converter : _STRING_CONVERTER;
    }
  }

  /**
   * @return the Java class of the values of a simple type, never null and
   *         never a primitive
   * @throws GrammarException if the type is null
   */
  public Class getJavaClass(SimpleType type)
    throws GrammarException
  {
    if (type == null)
      throw new GrammarException("No simple type");
    if (type.getVariety() == Type.VARIETY_UNION)
    {
      // Every member must map to the same class. For example, int and unsignedShort both give
      // Integer, while int and long give String. An empty union also gives String.
      Class common = null;
      for (SimpleType member : type.getUnionMemberTypes())
      {
        Class memberClass = getJavaClass(member);
        if (common == null)
          common = memberClass;
        else if (common != memberClass)
          return String.class;
      }
      return (common != null) ? common : String.class;
    }
    return getSimpleTypeConverter(type).getJavaClass();
  }

  /**
   * Converts a value of a simple type to a Java object of the type's class.
   * @throws GrammarException if the value is not valid for the type
   */
  public Object convertToJavaType(String value, SimpleType type)
    throws GrammarException
  {
    // Null passes through without validation.
    if (value == null)
      return null;
    return getSimpleTypeConverter(type).convertToJavaType(value, type);
  }

  /**
   * Converts a Java object to the string form of a simple type.  A String
   * is returned as it is.
   * @return the string form, or null for null
   * @throws GrammarException if the object cannot be converted
   */
  public String convertToString(Object value, SimpleType type)
    throws GrammarException
  {
    // A String is returned without being validated against the type. With no type, any object
    // gives its toString.
    if (value == null || value instanceof String)
      return (String)value;
    if (type == null)
      return value.toString();
    return getSimpleTypeConverter(type).convertToString(value, type);
  }

  /**
   * Finds the entry of a map, keyed by type names, that best fits a simple
   * type: the entry of the type's own name, else (unless exactMatch) the
   * entry of the nearest ancestor named in the map.
   * @param type the simple type
   * @param map a map from QualifiedName to anything
   * @param exactMatch true to look at the type's own name only
   * @return the value found, or null
   */
  public Object findBestMatch(SimpleType type, Map map, boolean exactMatch)
  {
    Type current = type;
    while (current != null)
    {
      // Anonymous types are skipped, but the walk goes on to their base. With exactMatch, an
      // anonymous type finds nothing.
      if (current.getName() != null)
      {
        Object value = map.get(QualifiedName.getQualifiedName(
                                 current.getTargetNamespace(), current.getName()));
        if (value != null)
          return value;
      }
      if (exactMatch)
        break;
      current = current.getBaseType();
    }
    return null;
  }

  // --------------------------------------------------------------------------

  private JavaTypeManager()
  {
    // Built-in types not listed here, such as token or nonNegativeInteger, take the converter of
    // their nearest listed ancestor through findBestMatch (here string and integer).
    _register(_STRING_CONVERTER, "anySimpleType", "string", "anyURI", "QName",
              "NOTATION");
    _register(new BooleanConverter(), "boolean");
    _register(new NumberConverter(BigDecimal.class), "decimal");
    // Each unsigned type maps to the next wider class so that its maximum fits. unsignedLong
    // 18446744073709551615 needs BigInteger, unsignedInt 4294967295 needs Long, unsignedShort
    // 65535 needs Integer and unsignedByte 255 needs Short.
    _register(new NumberConverter(BigInteger.class), "integer",
              "unsignedLong");
    _register(new NumberConverter(Long.class), "long", "unsignedInt");
    _register(new NumberConverter(Integer.class), "int", "unsignedShort");
    _register(new NumberConverter(Short.class), "short", "unsignedByte");
    _register(new NumberConverter(Byte.class), "byte");
    _register(new NumberConverter(Float.class), "float");
    _register(new NumberConverter(Double.class), "double");
    _register(new CalendarConverter(), "dateTime", "date", "time", "gYear",
              "gYearMonth", "gMonth", "gMonthDay", "gDay");
    _register(new DurationConverter(), "duration");
    _register(new BinaryConverter(true), "hexBinary");
    _register(new BinaryConverter(false), "base64Binary");

    // The metadata types are outside the XML Schema namespace, so they are put directly rather
    // than through _register.
    _converters.put(TYPE_JAVACLASS, new ClassConverter(false));
    _converters.put(TYPE_JAVACLASSINSTANCE, new ClassConverter(true));
    _converters.put(TYPE_RESOURCEPATH, new ResourceConverter());
  }

  private void _register(SimpleTypeConverter converter, String... names)
  {
    for (String name : names)
    {
      _converters.put(QualifiedName.getQualifiedName(TypeUtils.XSD_NAMESPACE, name),
                      converter);
    }
  }

  private static void _validate(String value, Object context)
    throws GrammarException
  {
    // Only a SimpleType context validates; a ClassLoader or null context converts without
    // checking. Validation sees the value before any trimming.
    if (context instanceof SimpleType)
      ((SimpleType)context).validateValue(value);
  }

  private static ClassLoader _loader(Object context)
  {
    // A ClassLoader context wins. Otherwise the thread's context loader is used, and without one
    // the loader of this class.
    if (context instanceof ClassLoader)
      return (ClassLoader)context;
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    return (loader != null) ? loader : JavaTypeManager.class.getClassLoader();
  }

  private static GrammarException _error(String message, Throwable cause)
  {
    return new GrammarException(message, cause);
  }

  private static DatatypeFactory _datatypeFactory()
    throws GrammarException
  {
    try
    {
      // A factory is made for each conversion. A configuration failure becomes a GrammarException,
      // so callers handle a single exception type.
      return DatatypeFactory.newInstance();
    }
    catch (DatatypeConfigurationException e)
    {
      throw _error("No DatatypeFactory", e);
    }
  }

  // --------------------------------------------------------------------------

  /**
   * Base of the converters: toString for the string form.
   */
  private abstract static class BaseConverter
    implements SimpleTypeConverter
  {
    BaseConverter(Class javaClass)
    {
      _javaClass = javaClass;
    }

    @Override
    public Class getJavaClass()
    {
      return _javaClass;
    }

    @Override
    public String convertToString(Object value, Object context)
      throws GrammarException
    {
      // Null maps to null in every converter that reaches this.
      return (value == null) ? null : value.toString();
    }

    private final Class _javaClass;
  }

  private static class StringConverter
    extends BaseConverter
  {
    StringConverter()
    {
      super(String.class);
    }

    @Override
    public Object convertToJavaType(String value, Object context)
      throws GrammarException
    {
      _validate(value, context);
      return value;
    }
  }

  private static class BooleanConverter
    extends BaseConverter
  {
    BooleanConverter()
    {
      super(Boolean.class);
    }

    @Override
    public Object convertToJavaType(String value, Object context)
      throws GrammarException
    {
      _validate(value, context);
      // Surrounding whitespace is ignored, and both the word and digit forms are accepted. For
      // example, " 1 " gives TRUE.
      String v = value.trim();
      if ("true".equals(v) || "1".equals(v))
        return Boolean.TRUE;
      if ("false".equals(v) || "0".equals(v))
        return Boolean.FALSE;
      throw new GrammarException("Not a boolean: " + value);
    }
  }

  private static class NumberConverter
    extends BaseConverter
  {
    NumberConverter(Class javaClass)
    {
      super(javaClass);
    }

    @Override
    public Object convertToJavaType(String value, Object context)
      throws GrammarException
    {
      _validate(value, context);
      String v = value.trim();
      // Only one leading plus is removed. "+5" parses as 5, and "+INF" as positive infinity.
      if (v.startsWith("+"))
        v = v.substring(1);
      Class c = getJavaClass();
      try
      {
        if (c == BigDecimal.class)
          return new BigDecimal(v);
        if (c == BigInteger.class)
          return new BigInteger(v);
        if (c == Long.class)
          return Long.valueOf(v);
        if (c == Integer.class)
          return Integer.valueOf(v);
        if (c == Short.class)
          return Short.valueOf(v);
        // An out-of-range value throws NumberFormatException, for example "128" for byte, and that
        // becomes a GrammarException.
        if (c == Byte.class)
          return Byte.valueOf(v);
        // XML Schema writes infinities as INF and -INF, which Double.parseDouble does not accept,
        // so they are mapped first. Float values are parsed as double and then narrowed.
        double d = "INF".equals(v) ? Double.POSITIVE_INFINITY :
                   "-INF".equals(v) ? Double.NEGATIVE_INFINITY :
                   "NaN".equals(v) ? Double.NaN : Double.parseDouble(v);
        if (c == Float.class)
          return Float.valueOf((float)d);
        return Double.valueOf(d);
      }
      catch (NumberFormatException e)
      {
        throw _error("Not a number: " + value, e);
      }
    }

    @Override
    public String convertToString(Object value, Object context)
      throws GrammarException
    {
      // toPlainString keeps decimal notation: a BigDecimal of 1E+3 prints as 1000 instead of 1E+3,
      // and decimal's lexical form has no exponent.
      if (value instanceof BigDecimal)
        return ((BigDecimal)value).toPlainString();
      if (value instanceof Double || value instanceof Float)
      {
        double d = ((Number)value).doubleValue();
        if (Double.isNaN(d))
          return "NaN";
        // INF, -INF and NaN are written so the string parses back through convertToJavaType;
        // Java's own form would be Infinity.
        if (Double.isInfinite(d))
          return (d > 0) ? "INF" : "-INF";
      }
      return super.convertToString(value, context);
    }
  }

  private static class CalendarConverter
    extends BaseConverter
  {
    CalendarConverter()
    {
      super(XMLGregorianCalendar.class);
    }

    @Override
    public Object convertToJavaType(String value, Object context)
      throws GrammarException
    {
      _validate(value, context);
      try
      {
        // One calendar class serves every date and time type. The factory rejects a bad lexical
        // form with IllegalArgumentException.
        return _datatypeFactory().newXMLGregorianCalendar(value.trim());
      }
      catch (IllegalArgumentException e)
      {
        throw _error("Not a date or time: " + value, e);
      }
    }

    @Override
    public String convertToString(Object value, Object context)
      throws GrammarException
    {
      // toXMLFormat gives the lexical form the factory reads back.
      if (value instanceof XMLGregorianCalendar)
        return ((XMLGregorianCalendar)value).toXMLFormat();
      return super.convertToString(value, context);
    }
  }

  private static class DurationConverter
    extends BaseConverter
  {
    DurationConverter()
    {
      super(Duration.class);
    }

    @Override
    public Object convertToJavaType(String value, Object context)
      throws GrammarException
    {
      _validate(value, context);
      try
      {
        return _datatypeFactory().newDuration(value.trim());
      }
      catch (IllegalArgumentException e)
      {
        throw _error("Not a duration: " + value, e);
      }
    }
  }

  private static class BinaryConverter
    extends BaseConverter
  {
    BinaryConverter(boolean hex)
    {
      super(byte[].class);
      _hex = hex;
    }

    @Override
    public Object convertToJavaType(String value, Object context)
      throws GrammarException
    {
      _validate(value, context);
      // All whitespace is removed, not just at the ends, because the basic Base64 decoder rejects
      // line breaks inside the data.
      String v = value.replaceAll("\\s", "");
      try
      {
        if (!_hex)
          return Base64.getDecoder().decode(v);
        // Two hex digits make one byte. The odd-length error is an IllegalArgumentException, and
        // so is the NumberFormatException of parseInt, so one catch reports both.
        if (v.length() % 2 != 0)
          throw new IllegalArgumentException("odd length");
        byte[] bytes = new byte[v.length() / 2];
        for (int i = 0; i < bytes.length; i++)
          bytes[i] = (byte)Integer.parseInt(v.substring(2 * i, 2 * i + 2), 16);
        return bytes;
      }
      catch (IllegalArgumentException e)
      {
        throw _error("Not binary data: " + value, e);
      }
    }

    @Override
    public String convertToString(Object value, Object context)
      throws GrammarException
    {
      if (!(value instanceof byte[]))
        return super.convertToString(value, context);
      byte[] bytes = (byte[])value;
      if (!_hex)
        return Base64.getEncoder().encodeToString(bytes);
      StringBuilder s = new StringBuilder(bytes.length * 2);
      for (byte b : bytes)
      {
        // The mask undoes sign extension. -1 >> 4 is still -1, and & 0xF turns it into 15, so byte
        // -1 prints as FF. Digits are written in upper case.
        s.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)));
        s.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
      }
      return s.toString();
    }

    private final boolean _hex;
  }

  /**
   * A list type: a List of the items, each converted for the item type.
   */
  private static class ListConverter
    extends BaseConverter
  {
    ListConverter()
    {
      super(List.class);
    }

    @Override
    public Object convertToJavaType(String value, Object context)
      throws GrammarException
    {
      _validate(value, context);
      SimpleType itemType = (context instanceof SimpleType) ?
        ((SimpleType)context).getListItemType() : null;
      List<Object> items = new ArrayList<Object>();
      // The default delimiters are space, tab, newline, carriage return and form feed, so an empty
      // or blank value gives an empty list. The whole value is validated against the list type
      // before each item is converted against the item type.
      StringTokenizer tokens = new StringTokenizer(value);
      while (tokens.hasMoreTokens())
      {
        String token = tokens.nextToken();
        // Without an item type, the tokens stay strings.
        items.add((itemType == null) ? token :
                  getInstance().convertToJavaType(token, itemType));
      }
      return items;
    }

    @Override
    public String convertToString(Object value, Object context)
      throws GrammarException
    {
      if (!(value instanceof List))
        return super.convertToString(value, context);
      SimpleType itemType = (context instanceof SimpleType) ?
        ((SimpleType)context).getListItemType() : null;
      StringBuilder s = new StringBuilder();
      for (Object item : (List)value)
      {
        // Items are joined with single spaces, which the tokenizer splits on when reading back.
        if (s.length() > 0)
          s.append(' ');
        s.append((itemType == null) ? String.valueOf(item) :
                 getInstance().convertToString(item, itemType));
      }
      return s.toString();
    }
  }

  /**
   * A union type: the value converted for the first member type that
   * accepts it when the members share a class, else the string.
   */
  private static class UnionConverter
    extends BaseConverter
  {
    UnionConverter()
    {
      // Object is reported because a union's class depends on its members;
      // getJavaClass(SimpleType) works it out for each union.
      super(Object.class);
    }

    @Override
    public Object convertToJavaType(String value, Object context)
      throws GrammarException
    {
      _validate(value, context);
      if (!(context instanceof SimpleType))
        return value;
      SimpleType union = (SimpleType)context;
      // When the members map to different classes, the value stays a string. Otherwise members are
      // tried in declaration order and the first that converts wins. If none does, the already
      // validated string is returned rather than an error.
      if (getInstance().getJavaClass(union) == String.class)
        return value;
      for (SimpleType member : union.getUnionMemberTypes())
      {
        try
        {
          return getInstance().convertToJavaType(value, member);
        }
        catch (GrammarException e)
        {
          // try the next member
        }
      }
      return value;
    }

    @Override
    public String convertToString(Object value, Object context)
      throws GrammarException
    {
      if (context instanceof SimpleType)
      {
        for (SimpleType member : ((SimpleType)context).getUnionMemberTypes())
        {
          // The first member whose class accepts the object writes it. When the members share a
          // class, that is always the first member.
          if (getInstance().getJavaClass(member).isInstance(value))
            return getInstance().convertToString(value, member);
        }
      }
      return super.convertToString(value, context);
    }
  }

  /**
   * <code>javaClass</code> and <code>javaClassInstance</code>: a class
   * name, loaded through the ClassLoader given as context (else the
   * thread's context class loader).
   */
  private static class ClassConverter
    extends BaseConverter
  {
    ClassConverter(boolean instance)
    {
      super(instance ? Object.class : Class.class);
      _instance = instance;
    }

    @Override
    public Object convertToJavaType(String value, Object context)
      throws GrammarException
    {
      String name = value.trim();
      Class c;
      try
      {
        // Loading runs static initializers. Their failures, such as NoClassDefFoundError or
        // ExceptionInInitializerError, are LinkageErrors and become GrammarExceptions.
        c = Class.forName(name, true, _loader(context));
      }
      catch (ClassNotFoundException e)
      {
        throw _error("Class not found: " + name, e);
      }
      catch (LinkageError e)
      {
        throw _error("Class cannot be loaded: " + name, e);
      }
      if (!_instance)
        return c;
      try
      {
        // A no-argument constructor is required; setAccessible lets a private one serve. An
        // abstract class, a missing constructor and a constructor that throws all end in a
        // GrammarException.
        Constructor constructor = c.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
      }
      catch (Exception e)
      {
        throw _error("Class cannot be instantiated: " + name, e);
      }
    }

    @Override
    public String convertToString(Object value, Object context)
      throws GrammarException
    {
      if (value instanceof Class)
        return ((Class)value).getName();
      // An instance is written as its class name, so converting back makes a new instance of the
      // same class, not the same object.
      return (value == null) ? null : value.getClass().getName();
    }

    private final boolean _instance;
  }

  /**
   * <code>resourcePath</code>: a resource on the class path of the
   * ClassLoader given as context (else the thread's context class loader),
   * with or without a leading slash.
   */
  private static class ResourceConverter
    extends BaseConverter
  {
    ResourceConverter()
    {
      super(URL.class);
    }

    @Override
    public Object convertToJavaType(String value, Object context)
      throws GrammarException
    {
      String path = value.trim();
      // ClassLoader.getResource takes paths without a leading slash, so "/a/b.xml" and "a/b.xml"
      // find the same resource.
      if (path.startsWith("/"))
        path = path.substring(1);
      URL url = _loader(context).getResource(path);
      // This falls back to this class's own loader when the context or thread loader cannot see
      // the resource.
      if (url == null)
        url = JavaTypeManager.class.getClassLoader().getResource(path);
      if (url == null)
        throw new GrammarException("Resource not found: " + value);
      return url;
    }

    @Override
    public String convertToString(Object value, Object context)
      throws GrammarException
    {
      if (value instanceof URL)
        return ((URL)value).toExternalForm();
      return super.convertToString(value, context);
    }
  }

  /**
   * These must stay above _sInstance. Static fields initialize in text order, and the constructor
   * registers _STRING_CONVERTER, which would still be null if _sInstance came first.
   */
  private static final SimpleTypeConverter _STRING_CONVERTER = new StringConverter();
  private static final SimpleTypeConverter _LIST_CONVERTER = new ListConverter();
  private static final SimpleTypeConverter _UNION_CONVERTER = new UnionConverter();

  /**
   * This map is filled only by the constructor and only read afterwards.
   */
  private final Map<QualifiedName, SimpleTypeConverter> _converters =
    new HashMap<QualifiedName, SimpleTypeConverter>();

  private static final JavaTypeManager _sInstance = new JavaTypeManager();
}
