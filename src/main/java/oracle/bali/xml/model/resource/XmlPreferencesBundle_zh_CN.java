/*
 * Supplies Chinese texts for the zh_CN locale, which ResourceBundle.getBundle picks by the
 * class-name suffix, from a static key and text table.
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
public class XmlPreferencesBundle_zh_CN
  extends ListResourceBundle
{
  /**
   * getContents returns the static array itself, not a copy, so every caller shares one table.
   */
  @Override
  public Object[][] getContents()
  {
    return contents;
  }
  static final Object[][] contents =
    {
      {
        "SHOW_EXPERT_ITEMS",                "显示专家项(&E)"
      },
      {
        "SHOW_DEPRECATED_ITEMS",            "显示过时项(&D)"
      }
    };
  public static final String SHOW_EXPERT_ITEMS                   = "SHOW_EXPERT_ITEMS";
  public static final String SHOW_DEPRECATED_ITEMS               = "SHOW_DEPRECATED_ITEMS";
}
