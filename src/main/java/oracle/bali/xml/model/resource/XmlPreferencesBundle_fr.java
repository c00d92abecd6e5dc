/*
 * Supplies French texts for the two preference keys as a fixed ListResourceBundle table, which
 * getContents returns as the shared static array.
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
public class XmlPreferencesBundle_fr
  extends ListResourceBundle
{
  @Override
  public Object[][] getContents()
  {
    return contents;
  }
  /**
   * ListResourceBundle builds its key map from these rows and fails on a null key or value. Row
   * keys must match the constants below.
   */
  static final Object[][] contents =
    {
      {
        "SHOW_EXPERT_ITEMS",                "Afficher les éléments &experts"
      },
      {
        "SHOW_DEPRECATED_ITEMS",            "Afficher les éléments en &phase d\'abandon"
      }
    };
  public static final String SHOW_EXPERT_ITEMS                   = "SHOW_EXPERT_ITEMS";
  public static final String SHOW_DEPRECATED_ITEMS               = "SHOW_DEPRECATED_ITEMS";
}
