package oracle.bali.xml.metadata.textlanguage;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * The language of the text content of an element (for example a script or
 * style language), as named by the <code>textLanguage</code> metadata item.
 * There is one instance per name.
 */
public final class TextLanguage
{
  /**
   * Returns the text language with a name.
   */
  public static TextLanguage getTextLanguage(String name)
  {
    // A null name fails here, because ConcurrentHashMap does not accept null keys.
    TextLanguage language = _sLanguages.get(name);
    if (language == null)
    {
      TextLanguage newLanguage = new TextLanguage(name);
      // When two threads race, only the instance that was stored is returned, so there is still
      // one instance per name.
      language = _sLanguages.putIfAbsent(name, newLanguage);
      if (language == null)
        language = newLanguage;
    }

    return language;
  }

  /**
   * @return the name of the language
   */
  public String getName()
  {
    return _name;
  }

  @Override
  public String toString()
  {
    return _name;
  }

  private TextLanguage(String name)
  {
    _name = name;
  }

  private final String _name;

  private static final ConcurrentMap<String, TextLanguage> _sLanguages =
    new ConcurrentHashMap<String, TextLanguage>();
}
