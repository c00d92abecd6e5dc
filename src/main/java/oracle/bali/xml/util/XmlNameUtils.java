package oracle.bali.xml.util;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * The XML 1.0 (fifth edition) rules for names, and a check of namespace
 * names.
 */
public final class XmlNameUtils
{
  private XmlNameUtils()
  {
  }

  /**
   * Returns true if the character may start an XML name.  Surrogate
   * characters are accepted, since the supplementary characters
   * #x10000-#xEFFFF may start a name.
   */
  public static boolean isNameStartChar(char c)
  {
    // A single char cannot show whether it belongs to a pair in #x10000-#xEFFFF, so every
    // surrogate passes here. isValidName checks whole code points instead.
    return _isNameStartCodePoint(c) || Character.isSurrogate(c);
  }

  /**
   * Returns true if the character may appear in an XML name after its
   * first character.  Surrogate characters are accepted, as for
   * <code>isNameStartChar</code>.
   */
  public static boolean isNameChar(char c)
  {
    return _isNameCodePoint(c) || Character.isSurrogate(c);
  }

  /**
   * Returns true if the string is an XML name (the Name production; it may
   * contain colons).
   */
  public static boolean isValidName(String name)
  {
    if ((name == null) || (name.length() == 0))
    {
      return false;
    }

    int length = name.length();
    int i = 0;

    while (i < length)
    {
      // codePointAt joins a surrogate pair into one code point, and charCount then skips both
      // chars. For "a" followed by the pair for U+10000, the pair is checked once at i=1 and i
      // becomes 3.
      int c = name.codePointAt(i);

      // Only the first code point uses the start rule, so "1a" and "-a" are rejected while "a1"
      // and "a-" are accepted.
      if ((i == 0) ? !_isNameStartCodePoint(c) : !_isNameCodePoint(c))
      {
        return false;
      }

      i += Character.charCount(c);
    }

    return true;
  }

  /**
   * Checks that the string is an XML name.
   *
   * @throws IllegalArgumentException if it is not
   */
  public static void validateName(String name)
  {
    if (!isValidName(name))
    {
      throw new IllegalArgumentException("Invalid XML name: \"" + name + "\"");
    }
  }

  /**
   * Checks that the string may be a namespace name, that is, a URI
   * reference.  The empty string, as in <code>xmlns=""</code>, is accepted.
   *
   * @throws IllegalArgumentException if it may not
   */
  public static void validateNamespace(String namespace)
  {
    if (namespace == null)
    {
      throw new IllegalArgumentException("null namespace");
    }

    try
    {
      // Only the syntax is parsed. The URI is neither resolved nor required to be absolute, and ""
      // parses as an empty relative reference.
      new URI(namespace);
    }
    catch (URISyntaxException e)
    {
      throw new IllegalArgumentException("Invalid namespace: \"" + namespace + "\"", e);
    }
  }

  private static boolean _isNameStartCodePoint(int c)
  {
    // Digits, '-' and '.' are left out here. _isNameCodePoint admits them after the first
    // character.
    if (c < 0x80)
    {
      return ((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z')) ||
             (c == '_') || (c == ':');
    }

    // The gaps in these ranges (#xD7, #xF7, #x37E, #x2000-#x200B and others) are characters the
    // Name production excludes.
    return ((c >= 0xC0) && (c <= 0xD6)) ||
           ((c >= 0xD8) && (c <= 0xF6)) ||
           ((c >= 0xF8) && (c <= 0x2FF)) ||
           ((c >= 0x370) && (c <= 0x37D)) ||
           ((c >= 0x37F) && (c <= 0x1FFF)) ||
           ((c >= 0x200C) && (c <= 0x200D)) ||
           ((c >= 0x2070) && (c <= 0x218F)) ||
           ((c >= 0x2C00) && (c <= 0x2FEF)) ||
           ((c >= 0x3001) && (c <= 0xD7FF)) ||
           ((c >= 0xF900) && (c <= 0xFDCF)) ||
           ((c >= 0xFDF0) && (c <= 0xFFFD)) ||
           ((c >= 0x10000) && (c <= 0xEFFFF));
  }

  private static boolean _isNameCodePoint(int c)
  {
    if (_isNameStartCodePoint(c))
    {
      return true;
    }

    // These may follow the first character but never start a name.
    return (c == '-') || (c == '.') || ((c >= '0') && (c <= '9')) || (c == 0xB7) ||
           ((c >= 0x300) && (c <= 0x36F)) ||
           ((c >= 0x203F) && (c <= 0x2040));
  }
}
