/*
 * Supplies the display labels of two XML preference options as a list resource bundle, each looked
 * up by the key constant of the same name.
 */
package oracle.bali.xml.model.resource;

import java.util.ListResourceBundle;

/**
 *  Resource Bundle for the XML preferences.
 */
public class XmlPreferencesBundle
  extends ListResourceBundle
{
  @Override
  public Object[][] getContents()
  {
    return contents;
  }

  /**
   * The ampersand marks the mnemonic character.
   */
  static final Object[][] contents =
    {
      {
        "SHOW_EXPERT_ITEMS",                "Show &Expert Items"
      },
      {
        "SHOW_DEPRECATED_ITEMS",            "Show &Deprecated Items"
      }
    };
  /**
   * Each key equals the first element of its row in contents, so getString with it finds that
   * label.
   */
  public static final String SHOW_EXPERT_ITEMS                   = "SHOW_EXPERT_ITEMS";
  public static final String SHOW_DEPRECATED_ITEMS               = "SHOW_DEPRECATED_ITEMS";
}
