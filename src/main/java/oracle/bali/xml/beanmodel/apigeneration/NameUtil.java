package oracle.bali.xml.beanmodel.apigeneration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Turns XML names and values into Java names: type, method and parameter
 * names, enum constant names and package names.
 */
public final class NameUtil
{
  private NameUtil()
  {
  }

  /**
   * Splits a name at every character that is not a letter or a digit and
   * joins the parts with their first letter in upper case, keeping the rest
   * as it is: "purchaseOrder" gives "PurchaseOrder", "ship-to" "ShipTo".
   * @param name an XML name
   * @return the name as a Java type-style identifier
   */
  public static String upperCamelCase(String name)
  {
    StringBuilder sb = new StringBuilder(name.length());
    // Words are not split at case changes and keep their case, so "XMLFile" stays "XMLFile".
    for (String part : _splitWords(name, false))
    {
      sb.append(Character.toUpperCase(part.charAt(0)));
      sb.append(part, 1, part.length());
    }
    // An empty name gives "_" and "1st" gives "_1st", so the result is never empty.
    return _identifierStart(sb.toString());
  }

  /**
   * Like upperCamelCase, with the first letter in lower case:
   * "TextContent" gives "textContent".
   * @param name an XML name
   * @return the name as a Java variable-style identifier
   */
  public static String lowerCamelCase(String name)
  {
    String upper = upperCamelCase(name);
    // upper is never empty, so charAt(0) holds. For "_1st", the lower-case step leaves it
    // unchanged.
    return Character.toLowerCase(upper.charAt(0)) + upper.substring(1);
  }

  /**
   * Turns any value into an enum constant name: the words of the value
   * (split at characters that are not letters or digits and where lower
   * case turns to upper case) in upper case joined by '_'.  "purchaseOrder"
   * gives "PURCHASE_ORDER", "light-blue" "LIGHT_BLUE", "1.0" "_1_0".  A value
   * without letters or digits is spelt by its character codes: "+" gives
   * "_2B".
   * @param value an enumeration value
   * @return a valid Java identifier
   */
  public static String upperCaseUnderbar(String value)
  {
    List<String> words = _splitWords(value, true);
    // With no letters or digits, each character becomes '_' followed by its code in hex. Only the
    // empty string gives "EMPTY".
    if (words.isEmpty())
    {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < value.length(); i++)
        sb.append('_').append(Integer.toHexString(value.charAt(i)).toUpperCase(Locale.ENGLISH));
      return (sb.length() == 0)? "EMPTY": sb.toString();
    }

    StringBuilder sb = new StringBuilder();
    for (String word : words)
    {
      if (sb.length() > 0)
        sb.append('_');
      sb.append(word.toUpperCase(Locale.ENGLISH));
    }
    // Words never hold '_', so only a digit start needs fixing: "1.0" joins to "1_0", then becomes
    // "_1_0".
    return _identifierStart(sb.toString());
  }

  /**
   * Appends '_' to a Java keyword or literal, so "class" gives "class_".
   * @param name an identifier
   * @return a name that is not reserved
   */
  public static String nonJavaKeyword(String name)
  {
    return _KEYWORDS.contains(name)? name + "_": name;
  }

  /**
   * Appends "Type" to the name of a common java.lang class, so a schema
   * type "string" does not give an interface that hides java.lang.String.
   * @param name a type name
   * @return a name that is not the name of a common java.lang class
   */
  public static String nonJavaCommonClassName(String name)
  {
    return _COMMON_CLASS_NAMES.contains(name)? name + "Type": name;
  }

  /**
   * Derives a package name from a namespace URI, the way XML binding tools
   * do: the scheme is dropped; for a URL the host name, without "www", is
   * reversed and followed by the path, without a file extension; for a URN
   * the parts after "urn:" are used.  "urn:example:po" gives "example.po",
   * "http://www.x.com/a/b" "com.x.a.b".  Each part is made a lower-case
   * identifier.  No namespace gives "generated".
   * @param namespace the namespace URI, or null
   * @return a package name
   */
  public static String getPackageFromNamespace(String namespace)
  {
    List<String> parts = new ArrayList<String>();
    if (namespace != null)
    {
      String rest = namespace.trim();
      int colon = rest.indexOf(':');
      // With no colon, or one at index 0, the scheme is empty and colon is -1 or 0.
      String scheme = (colon > 0)? rest.substring(0, colon).toLowerCase(Locale.ENGLISH): "";
      // With colon at -1 this tests index 0, so "//host/path" is also taken as a URL. colon + 3
      // skips "://", or just "//" in that case.
      if (rest.startsWith("//", colon + 1))
      {
        // a URL: reversed host, then the path
        rest = rest.substring(colon + 3);
        int slash = rest.indexOf('/');
        String host = (slash < 0)? rest: rest.substring(0, slash);
        rest = (slash < 0)? "": rest.substring(slash + 1);

        // A port after the host is dropped. "www" is removed only as the first label.
        int port = host.indexOf(':');
        if (port >= 0)
          host = host.substring(0, port);
        List<String> hostParts = new ArrayList<String>(Arrays.asList(host.split("\\.")));
        if (!hostParts.isEmpty() && "www".equalsIgnoreCase(hostParts.get(0)))
          hostParts.remove(0);
        for (int i = hostParts.size() - 1; i >= 0; i--)
          parts.add(hostParts.get(i));
      }
      else if (colon > 0 && scheme.matches("[a-z][a-z0-9+.-]*"))
      {
        // The scheme is dropped only when it matches URI scheme syntax. Otherwise the whole text,
        // scheme included, is split below.
        rest = rest.substring(colon + 1);
      }

      // The query and fragment are cut before splitting.
      int end = _indexOfAny(rest, "?#");
      if (end >= 0)
        rest = rest.substring(0, end);
      String[] pathParts = rest.split("[/:]");
      for (int i = 0; i < pathParts.length; i++)
      {
        String part = pathParts[i];
        // Only the last part loses an extension, so "po.xsd" gives "po".
        if (i == pathParts.length - 1)
          part = _stripExtension(part);
        parts.add(part);
      }
    }

    StringBuilder sb = new StringBuilder();
    for (String part : parts)
    {
      String segment = _packageSegment(part);
      // Empty parts, such as those from "//" in a path or a trailing '/', are skipped.
      if (segment == null)
        continue;
      if (sb.length() > 0)
        sb.append('.');
      sb.append(segment);
    }
    // This also gives "generated" when every part was empty.
    return (sb.length() == 0)? _NO_NAMESPACE_PACKAGE: sb.toString();
  }

  // ---------------------------------------------------------------------

  /**
   * Splits a string into its runs of letters and digits; with camelHumps
   * also where a lower-case letter or digit is followed by an upper-case
   * letter, and before the last capital of a run of capitals followed by a
   * lower-case letter ("XMLFile" gives "XML", "File").
   */
  private static List<String> _splitWords(String s, boolean camelHumps)
  {
    List<String> words = new ArrayList<String>();
    StringBuilder word = new StringBuilder();
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (!Character.isLetterOrDigit(c))
      {
        _addWord(words, word);
        continue;
      }

      // For "XMLFile", at 'F' the previous 'L' is upper case but 'i' is lower, so it splits into
      // "XML" and "File". "ABC" stays one word, and "a1B" splits into "a1" and "B".
      if (camelHumps && word.length() > 0 && Character.isUpperCase(c))
      {
        char previous = word.charAt(word.length() - 1);
        boolean nextLower = (i + 1 < s.length()) && Character.isLowerCase(s.charAt(i + 1));
        if (!Character.isUpperCase(previous) || nextLower)
          _addWord(words, word);
      }
      word.append(c);
    }
    _addWord(words, word);
    return words;
  }

  private static void _addWord(List<String> words, StringBuilder word)
  {
    if (word.length() > 0)
    {
      words.add(word.toString());
      word.setLength(0);
    }
  }

  /**
   * Puts '_' before a name that cannot start an identifier (empty or
   * starting with a digit).
   */
  private static String _identifierStart(String name)
  {
    if (name.isEmpty() || !Character.isJavaIdentifierStart(name.charAt(0)))
      return "_" + name;
    return name;
  }

  private static int _indexOfAny(String s, String chars)
  {
    for (int i = 0; i < s.length(); i++)
    {
      if (chars.indexOf(s.charAt(i)) >= 0)
        return i;
    }
    return -1;
  }

  private static String _stripExtension(String part)
  {
    int dot = part.lastIndexOf('.');
    // dot > 0 keeps a name like ".hidden" whole. Only 2 to 4 letters count as an extension, so
    // "v1.0" stays.
    if (dot > 0 && part.substring(dot + 1).matches("[A-Za-z]{2,4}"))
      return part.substring(0, dot);
    return part;
  }

  /**
   * Makes one part of a namespace a lower-case package segment, or returns
   * null for an empty part.
   */
  private static String _packageSegment(String part)
  {
    StringBuilder sb = new StringBuilder(part.length());
    for (int i = 0; i < part.length(); i++)
    {
      char c = Character.toLowerCase(part.charAt(i));
      // '$' is replaced even though Java allows it, as is every other character that cannot be
      // part of an identifier.
      sb.append(Character.isJavaIdentifierPart(c) && c != '$'? c: '_');
    }
    if (sb.length() == 0)
      return null;

    String segment = sb.toString();
    if (!Character.isJavaIdentifierStart(segment.charAt(0)))
      segment = "_" + segment;
    // The keyword check runs on the lower-cased segment, so "Class" becomes "class_".
    return nonJavaKeyword(segment);
  }

  private static final String _NO_NAMESPACE_PACKAGE = "generated";

  /**
   * This includes the literals true, false and null, and "_", none of which can be used as an
   * identifier.
   */
  private static final Set<String> _KEYWORDS = new HashSet<String>(Arrays.asList(
    "_", "abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class",
    "const", "continue", "default", "do", "double", "else", "enum", "extends", "false",
    "final", "finally", "float", "for", "goto", "if", "implements", "import", "instanceof",
    "int", "interface", "long", "native", "new", "null", "package", "private", "protected",
    "public", "return", "short", "static", "strictfp", "super", "switch", "synchronized",
    "this", "throw", "throws", "transient", "true", "try", "void", "volatile", "while"));

  /**
   * Matched case-sensitively, so an upper-camel "String" becomes "StringType" but "string" is left
   * unchanged.
   */
  private static final Set<String> _COMMON_CLASS_NAMES = new HashSet<String>(Arrays.asList(
    "Boolean", "Byte", "Character", "Class", "Double", "Enum", "Error", "Exception", "Float",
    "Integer", "Long", "Number", "Object", "Override", "Short", "String", "System", "Thread",
    "Void"));
}
