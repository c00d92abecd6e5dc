package oracle.bali.xml.dom.buffer.parser;

import oracle.bali.xml.util.XmlNameUtils;

/**
 *  A name split into its prefix and local name and resolved to a
 *  namespace against a set of namespace declarations.
 */
public class ResolvedName
{
  /**
   * Constructs a ResolvedName from String raw name and a
   * NamespaceDeclarations prefix to namespace mapping.
   *
   * @param rawName
   * @param declarations
   */
  public ResolvedName(String rawName,
                      NamespaceDeclarations declarations)
  {
    this(rawName, declarations, false);
  }


  /**
   *  Constructs a ResolvedName from String raw name and a
   *  NamespaceDeclarations prefix to namespace mapping.  This
   *  constructor additionally has a flag indicating whether
   *  or not it represents the name of an attribute.
   *
   * @param rawName
   * @param declarations
   * @param attributeName
   */
  public ResolvedName(String rawName,
                      NamespaceDeclarations declarations,
                      boolean attributeName)
  {
    String prefix = null;
    String localName = null;

    int separatorIndex = -1;

    if (rawName != null)
    {
      separatorIndex = rawName.indexOf(':');
    }

    // A leading colon leaves the prefix null, and a trailing colon leaves the local name null. For
    // example, ":a" gives local name "a", and "p:" gives prefix "p" with no local name.
    if (separatorIndex != -1)
    {
      if (separatorIndex != 0)
      {
        prefix = rawName.substring(0, separatorIndex);
      }
      if ( separatorIndex == rawName.length() - 1)
      {
        localName = null;
      }
      else
      {
        localName = rawName.substring(separatorIndex + 1);
      }
    }
    else
    {
      localName = rawName;
    }
    
    // Illegal characters for any name parts must be removed.
    prefix = _removeIllegalCharacters(prefix);
    localName = _removeIllegalCharacters(localName);

    _resolveName(prefix, localName, declarations, attributeName);
  }


  /**
   * Retrieves the raw name of this ResolvedName.
   *
   * @return The raw name as a string.
   */
  public String getRawName()
  {
    return _rawName;
  }


  /**
   * Retrieves the local name of this ResolvedName.
   *
   * @return The local name as a string.
   */
  public String getLocalName()
  {
    return _localName;
  }


  /**
   * Retrieves the prefix of this ResolvedName.
   *
   * @return The prefix as as string.
   */
  public String getPrefix()
  {
    return _prefix;
  }


  /**
   * Retrieves the namespace of this ResolvedName.
   *
   * @return The namespace as as string.
   */
  public String getNamespace()
  {
    return _namespace;
  }


  /**
   *  Convenience function which compares the namespace first,
   *  then the local name, and null != whatever.
   *
   * @param test
   *
   */
  public final boolean matches(ResolvedName test)
  {
    // Namespaces and local names are compared as strings. Both null counts as equal, but null
    // never matches a non-null value.
    if (this == test)
      return true;

    boolean namespacesMatch = false;
    String thisNamespace = getNamespace();
    String testNamespace = test.getNamespace();

    // Compare namespaces if we have a non-null 'this' namespace.
    if (thisNamespace != null)
    {
      if (thisNamespace.equals(testNamespace))
      {
        namespacesMatch = true;
      }
    }
    else if (testNamespace == null)
    {
      namespacesMatch = true;
    }

    if (namespacesMatch)
    {
      String thisLocalName = getLocalName();
      String testLocalName = test.getLocalName();

      if (thisLocalName != null)
      {
        if (thisLocalName.equals(testLocalName))
        {
          return true;
        }
      }
      else if (testLocalName == null)
      {
        return true;
      }
    }

    return false;
  }


  protected String getErrorPrefix()
  {
    return _errorPrefix;
  }


  /**
   * Updates ResolvedName values for the local name, prefix, and namespace
   * of this ResolvedName.  This should only be called when the namespace
   * declarations were computed for the scope of either the parent element
   * or the element itself.  When namespaces declarations are both declared
   * and used within the dynamic flow of an start and end element event, this
   * method should not be called.  It will only result in wasted processing.
   */
  protected void updateAttributeResolvedName(
    NamespaceDeclarations declarations)
  {
    String originalLocalName = _localName;
    String originalPrefix = _prefix;

    // A prefix that failed to resolve earlier is retried from the error prefix. Names with no
    // prefix at all are left unchanged.
    if (originalPrefix == null)
    {
      originalPrefix = _errorPrefix;
    }

    if (originalPrefix != null)
    {
      // All fields are cleared first, so a stale namespace or error prefix cannot survive a
      // resolution that now succeeds.
      _rawName = null;
      _localName = null;
      _prefix = null;
      _namespace = null;
      _errorPrefix = null;

      _resolveName(originalPrefix, originalLocalName, declarations, true);
    }
  }
  
  
  private void _resolveName(String prefix, 
                            String localName, 
                            NamespaceDeclarations declarations, 
                            boolean attributeName)
  {
    _prefix = prefix;
    _localName = localName;

    // For an element, the name "xmlns" loses its local name. For an attribute, it is kept so it
    // can map to the xmlns namespace below.
    if (!attributeName && "xmlns".equals(_localName))
    {
      _localName = null;
    }

    // Set the prefix here if it can be found.  If not found, leave
    // it unmapped - mostly the prefix will be used in error reporting.
    if (_prefix != null)
    {
      _namespace = declarations.getNamespaceForPrefix(_prefix);

      // If the prefix is not mapped, keep it as the error prefix
      // and drop it from the name.
      if (_namespace == null)
      {
        // The unmapped prefix is dropped from the name, so the raw name becomes just the local
        // name and the default namespace rules apply. The prefix is kept only for error reports.
        _errorPrefix = _prefix;
        _prefix = null;
      }
    }

    if (_prefix == null)
    {
      _rawName = _localName;

      // Unprefixed attributes never take the default namespace. The only exception is a bare
      // xmlns, which gets the xmlns namespace.
      if (attributeName)
      {
        if ("xmlns".equals(_localName))
        {
          _namespace = NamespaceDeclarations.XMLNS_NAMESPACE;
        }
        else
        {
          _namespace = null;
        }
      }
      else
      {
        _namespace = declarations.getDefaultNamespace();
      }
    }
    else if (_localName != null)
    {
      _rawName = _prefix + ':' + _localName;
    }
    else
    {
      // Here the prefix is mapped but there is no local name, so the raw name is the prefix alone.
      _rawName = _prefix;
    }
  }


  /**
   *  Removes illegal characters from the input String and
   *  returns the new String.
   *  
   * @param name
   *
   */
  private String _removeIllegalCharacters(String name)
  {
    if (name != null)
    {
      int length = name.length();
      int start = 0;
      StringBuffer buffer = new StringBuffer(length);
      buffer.append(name);

      // Walk past all illegal name start characters, then delete up to
      // the start index. This cleans up excess prefix and local name chars.
      // A name part holds no colon.
      while (start < length)
      {
        if (XmlNameUtils.isNameStartChar(buffer.charAt(start)) && buffer.charAt(start) != ':')
        {
          break;
        }
        start++;
      }
      buffer.delete(0, start);
      length -= start;

      // Walk from the end to the second member of the buffer.  Delete
      // any illegal chars.
      for (int i = length - 1; i > 0; --i)
      {
        if (!XmlNameUtils.isNameChar(buffer.charAt(i)) || buffer.charAt(i) == ':')
        {
          buffer.deleteCharAt(i);
        }
      }

      // An all-illegal name becomes null, not an empty string.
      if (buffer.length() > 0)
      {
        name = buffer.toString();
      }
      else
      {
        name = null;
      }
    }

    return name;
  }

  private String _rawName = null;
  private String _localName = null;
  private String _prefix = null;
  private String _namespace = null;
  private String _errorPrefix = null;
}
