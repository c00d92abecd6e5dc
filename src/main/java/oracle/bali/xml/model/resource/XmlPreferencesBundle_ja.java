/*
 * Supplies Japanese texts for two preference keys as a ListResourceBundle, whose getContents
 * returns the static table of key and text rows.
 */
package oracle.bali.xml.model.resource;

import java.util.ListResourceBundle;

// <editor-fold defaultstate="collapsed" desc="Comment(s).">
/**
 *  Resource Bundle for XML editor features.
 *
 *
 */
// </editor-fold>
public class XmlPreferencesBundle_ja
  extends ListResourceBundle
{
  @Override
  public Object[][] getContents()
  {
    return contents;
  }
  /**
   * When this class is loaded through ResourceBundle.getBundle, a key missing from these rows is
   * looked up in the parent bundle that getBundle links.
   */
  static final Object[][] contents =
    {
      {
        "SHOW_EXPERT_ITEMS",                "エキスパート・アイテムの表示(&E)"
      },
      {
        "SHOW_DEPRECATED_ITEMS",            "推奨されないアイテムの表示(&D)"
      }
    };
  public static final String SHOW_EXPERT_ITEMS                   = "SHOW_EXPERT_ITEMS";
  public static final String SHOW_DEPRECATED_ITEMS               = "SHOW_DEPRECATED_ITEMS";
}
