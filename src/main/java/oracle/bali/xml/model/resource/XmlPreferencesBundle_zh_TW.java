/*
 * Supplies Chinese texts for the zh_TW locale. ResourceBundle.getBundle selects this class by its
 * name suffix, so it stays apart from the zh_CN table.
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
public class XmlPreferencesBundle_zh_TW
  extends ListResourceBundle
{
  @Override
  public Object[][] getContents()
  {
    return contents;
  }
  /**
   * Each row holds a key followed by its text, and both keys must match the constants below.
   */
  static final Object[][] contents =
    {
      {
        "SHOW_EXPERT_ITEMS",                "顯示專家項目(&E)"
      },
      {
        "SHOW_DEPRECATED_ITEMS",            "顯示不再使用的項目(&D)"
      }
    };
  public static final String SHOW_EXPERT_ITEMS                   = "SHOW_EXPERT_ITEMS";
  public static final String SHOW_DEPRECATED_ITEMS               = "SHOW_DEPRECATED_ITEMS";
}
