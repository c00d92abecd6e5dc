package oracle.bali.xml.share;

import java.text.MessageFormat;

/**
 * Formats messages with the pattern syntax of <code>java.text.MessageFormat</code>
 * without building a MessageFormat for the common case: patterns whose
 * arguments are plain <code>{n}</code> references to String values.
 * <p>
 * Quoting follows MessageFormat: <code>''</code> stands for a single quote,
 * and text between single quotes is taken literally.  Patterns using format
 * types or styles (e.g. <code>{0,number}</code>), or arguments that are not
 * Strings, are handed to MessageFormat.
 */
public final class FastMessageFormat
{
  private FastMessageFormat()
  {
  }

  /**
   * Formats the pattern with the given arguments.
   *
   * @param pattern the MessageFormat pattern
   * @param args the arguments referenced by the pattern
   * @return the formatted message
   */
  public static String formatMessage(String pattern, Object... args)
  {
    // With null args, every {n} reference is written back unchanged.
    if (args == null)
    {
      args = _NO_ARGS;
    }

    int length = pattern.length();
    // The capacity is a guess of 16 characters per argument. For example, a 40-character pattern
    // with 2 arguments starts at 72.
    StringBuilder buffer = new StringBuilder(length + 16 * args.length);
    boolean inQuote = false;

    for (int i = 0; i < length; i++)
    {
      char c = pattern.charAt(i);

      if (c == '\'')
      {
        if ((i + 1 < length) && (pattern.charAt(i + 1) == '\''))
        {
          // a doubled quote is a literal quote, inside or outside quoted text
          buffer.append('\'');
          i++;
        }
        else
        {
          // A lone quote only toggles literal mode and is not written.
          inQuote = !inQuote;
        }
      }
      else if (inQuote || (c != '{'))
      {
        buffer.append(c);
      }
      else
      {
        // If no '}' follows, close is -1. _parseIndex then returns -1 and MessageFormat handles
        // the pattern.
        int close = pattern.indexOf('}', i);
        int index = _parseIndex(pattern, i + 1, close);

        // anything but a plain argument reference is left to MessageFormat
        if (index < 0)
        {
          // The whole pattern is formatted again from the start, and the text built so far is
          // discarded.
          return MessageFormat.format(pattern, args);
        }

        if (index < args.length)
        {
          Object arg = args[index];

          // A null argument is appended as "null", the way MessageFormat writes it.
          if ((arg != null) && !(arg instanceof String))
          {
            return MessageFormat.format(pattern, args);
          }

          buffer.append((String)arg);
        }
        else
        {
          // MessageFormat leaves references to missing arguments as they are
          buffer.append('{').append(index).append('}');
        }

        // The loop's increment then steps past the '}'.
        i = close;
      }
    }

    return buffer.toString();
  }

  /**
   * Returns the argument index written between start and end, or -1 if that
   * text is not a plain decimal number.
   */
  private static int _parseIndex(String pattern, int start, int end)
  {
    // At most 4 digits are accepted, so the index stays at or below 9999. For example, "{12}"
    // gives 12, "{01}" gives 1, and "{}" or "{ 1}" gives -1.
    if ((end <= start) || (end - start > 4))
    {
      return -1;
    }

    int index = 0;

    for (int i = start; i < end; i++)
    {
      char c = pattern.charAt(i);

      if ((c < '0') || (c > '9'))
      {
        return -1;
      }

      index = index * 10 + (c - '0');
    }

    return index;
  }

  private static final Object[] _NO_ARGS = new Object[0];
}
