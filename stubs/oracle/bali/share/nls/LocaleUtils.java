package oracle.bali.share.nls;

import java.awt.Component;
import java.awt.IllegalComponentStateException;

import java.util.Locale;

/**
 * Locale helpers. Stand-in for outside code: a small working replacement
 * written from the callers in this tree.
 */
public final class LocaleUtils
{
  private LocaleUtils()
  {
  }

  /**
   * Returns the locale of a component, or the default locale if there is no
   * component or its locale is not known yet.
   * @param component a component, or null
   */
  public static Locale getDefaultableLocale(Component component)
  {
    if (component != null)
    {
      try
      {
        return component.getLocale();
      }
      catch (IllegalComponentStateException e)
      {
        // neither the component nor its parents have a locale yet
      }
    }
    return Locale.getDefault();
  }
}
