/*
 * Supplies Korean texts for two preference keys from a static table of key and text rows that
 * getContents returns.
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
public class XmlPreferencesBundle_ko
  extends ListResourceBundle
{
  @Override
  public Object[][] getContents()
  {
    return contents;
  }
  static final Object[][] contents =
    {
      {
        "SHOW_EXPERT_ITEMS",                "Expert 항목 표시(&E)"
      },
      {
        "SHOW_DEPRECATED_ITEMS",            "사용되지 않는 항목 표시(&D)"
      }
    };
  /**
   * These constants repeat the row keys above. Changing one side alone leaves the lookup
   * unmatched, and getObject then throws MissingResourceException unless a parent bundle has the
   * key.
   */
  public static final String SHOW_EXPERT_ITEMS                   = "SHOW_EXPERT_ITEMS";
  public static final String SHOW_DEPRECATED_ITEMS               = "SHOW_DEPRECATED_ITEMS";
}
