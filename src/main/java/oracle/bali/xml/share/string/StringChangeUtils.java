package oracle.bali.xml.share.string;

/**
 * Utilities for StringChanges.
 */
public final class StringChangeUtils
{
  private StringChangeUtils()
  {
  }

  /**
   * Computes the smallest single change that turns one string into another:
   * the text the two strings share at their start and at their end is left
   * out, and the rest is a removal, an insertion or a replacement.
   *
   * @param prevValue the string before the change; null counts as ""
   * @param newValue the string after the change; null counts as ""
   * @return the change; of type NO_CHANGE if the strings are equal
   */
  public static StringChange computeStringChange(String prevValue, String newValue)
  {
    if (prevValue == null)
    {
      prevValue = "";
    }

    if (newValue == null)
    {
      newValue = "";
    }

    int prevLength = prevValue.length();
    int newLength = newValue.length();
    int maxCommon = Math.min(prevLength, newLength);

    int prefix = 0;

    while ((prefix < maxCommon) && (prevValue.charAt(prefix) == newValue.charAt(prefix)))
    {
      prefix++;
    }

    // the suffix may not reach into the prefix, e.g. "ab" -> "abab" inserts
    // "ab" at 2, not "ba" at 1
    int suffix = 0;
    int maxSuffix = maxCommon - prefix;

    while ((suffix < maxSuffix) &&
           (prevValue.charAt(prevLength - 1 - suffix) == newValue.charAt(newLength - 1 - suffix)))
    {
      suffix++;
    }

    // E.g. "abcd" to "axd": prefix 1 ("a"), suffix 1 ("d"), so "x" is inserted at 1 in place of
    // the 2 removed characters "bc".
    String inserted = newValue.substring(prefix, newLength - suffix);
    // Never negative, since prefix plus suffix is at most the shorter length; equal strings give
    // an empty insertion and zero removals.
    int removalCount = prevLength - suffix - prefix;

    return new StringChange(prefix, inserted, removalCount);
  }
}
