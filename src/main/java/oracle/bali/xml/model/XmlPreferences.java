package oracle.bali.xml.model;

import java.util.ArrayList;
import java.util.List;

import oracle.bali.xml.preference.Preference;

/**
 * Holder of common XML preferences.
 */
public final class XmlPreferences
{
  /** Preference for showing expert items. */
  public static final Preference SHOW_EXPERT_ITEMS = new Preference(
    Boolean.class,
    Boolean.FALSE,
    "ShowExpertItems"
  );

  /**
   * Preference for showing deprecated items.
   */
  public static final Preference SHOW_DEPRECATED_ITEMS = new Preference(
    Boolean.class,
    Boolean.FALSE,
    "ShowDeprecatedItems"
  );

  /** Preference for disabling translatable string inline-editing. */
  public static final Preference TRANSLATABLE_INLINE_EDITING_DISABLED = new Preference(
    Boolean.class,
    Boolean.valueOf(false),
    "translatableInlineEditingDisabled"
  );

  /**
   * Prevent instantiation of this utility class.
   */
  private XmlPreferences()
  {
  }

  /**
   * Returns all common preferences.
   * @return A List of Preference constants.
   */
  public static List<Preference> getPreferences()
  {
    // The list is new on every call, so callers may change it without affecting the constants;
    // capacity 5 is larger than the three entries.
    List<Preference> preferences = new ArrayList<Preference>(5);
    preferences.add(SHOW_EXPERT_ITEMS);
    preferences.add(SHOW_DEPRECATED_ITEMS);
    preferences.add(TRANSLATABLE_INLINE_EDITING_DISABLED);
    return preferences;
  }
}
