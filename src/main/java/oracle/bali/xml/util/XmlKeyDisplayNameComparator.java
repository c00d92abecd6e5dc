package oracle.bali.xml.util;

import java.text.Collator;
import java.util.Comparator;

import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.XmlMetadataResolver;

/**
 * Orders XmlKeys by their short display names, compared with a Collator
 * for the resolver's locale.  Must be used while the
 * model's read lock is held, since it asks the resolver for display names.
 */
public class XmlKeyDisplayNameComparator implements Comparator<XmlKey>
{
  /**
   * @param resolver the resolver that supplies the display names
   */
  public XmlKeyDisplayNameComparator(XmlMetadataResolver resolver)
  {
    if (resolver == null)
    {
      throw new IllegalArgumentException("null resolver");
    }

    _resolver = resolver;
    // The collator follows the resolver's locale, so names order as a reader of that locale
    // expects rather than by char code.
    _collator = Collator.getInstance(resolver.getLocale());
  }

  public int compare(XmlKey key1, XmlKey key2)
  {
    String name1 = _resolver.getShortDisplayName(key1);
    String name2 = _resolver.getShortDisplayName(key2);

    // keys without a display name sort last
    if (name1 == null)
    {
      // Two keys without a display name compare equal, and any key without one is greater than a
      // key with one.
      return (name2 == null) ? 0 : 1;
    }
    else if (name2 == null)
    {
      return -1;
    }

    return _collator.compare(name1, name2);
  }

  private final XmlMetadataResolver _resolver;
  private final Collator _collator;
}
