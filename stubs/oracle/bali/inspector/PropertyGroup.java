package oracle.bali.inspector;

import java.util.Locale;

/**
 * Stand-in for the property inspector widget library: a named group of
 * properties, such as a category of the inspector.
 */
public interface PropertyGroup
{
  /**
   * Returns the name of the group shown in the locale.
   */
  public String getName(Locale locale);
}
