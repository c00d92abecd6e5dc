/*
 * Supplies Japanese text for palette titles, status-bar messages, inspector actions, editor errors
 * and undo names through the standard ResourceBundle mechanism. ResourceBundle.getBundle finds
 * this class by its base name plus the "_ja" suffix and calls getContents, which hands over the
 * static key/pattern table. The public String constants give callers the exact key strings to look
 * up. Callers fill the {0} and {1} placeholders, so each key must keep the same placeholders as
 * its counterparts in the other locale bundles.
 */
package oracle.bali.xml.gui.resource;

import java.util.ListResourceBundle;

public class GuiBundle_ja
  extends ListResourceBundle
{
  /**
   * getBundle creates the bundle reflectively, so this public no-argument constructor must stay.
   */
  public GuiBundle_ja()
  {
    super();
  }

  /**
   * Returns the same static array on every call; ListResourceBundle loads it into its lookup map
   * on first use, and a null key or value there throws NullPointerException.
   */
  public Object[][] getContents()
  {
    return contents;
  }

  /**
   * Each row is a {key, pattern} pair; for DRAG_BEFORE_FORMAT with {0}="A" and {1}="B" the text
   * reads "[A]を[B]の前にドラッグ". The SELECTED_PREFIX value ends in a space so appended text stays
   * separated.
   */
  static final Object[][] contents =
    {
      {"PALETTE.NO_DISPLAY_NAME_TITLE_FORMAT", "すべての{0}要素"},
      {"PALETTE.HAS_DISPLAY_NAME_TITLE_FORMAT", "すべての{0}"},
      {"STATUS_BAR.SELECTED_PREFIX", "選択済: "},
      {"STATUS_BAR.DRAG_BEFORE_FORMAT",
          "[{0}]を[{1}]の前にドラッグ"
      },
      {"STATUS_BAR.DRAG_AFTER_FORMAT",
         "[{0}]を[{1}]の後ろにドラッグ"
      },
      {"STATUS_BAR.DRAG_INSIDE_FORMAT",
         "[{0}]を[{1}]の中にドラッグ"
      },
      {"STATUS_BAR.INSERT_BEFORE_FORMAT",
          "{0}の前に挿入"
      },
      {"STATUS_BAR.INSERT_AFTER_FORMAT",
         "{0}の後ろに挿入"
      },
      {"STATUS_BAR.INSERT_INSIDE_FORMAT",
         "{0}の中に挿入"
      },
      {"EXPLORER.ISSUES_FOLDER_FORMAT",
         "問題({0})"
      },
      {"INSPECTOR.CHANGE_ATTRIBUTE_KEY",
         "属性の変更"
      },
      {"PROCESSINGINSTRUCTION_ERROR_NESTED",
       "処理の指示はネストできないため、\"?>\"や\"<?\"を含むことができません。"
      },
     {"CDATA_ERROR_NESTED",
       "CDATA要素はネストできないため、\"]]>\"を含むことができません。"
      },
      {"INSPECTOR.INVALID_DOCUMENT",
          "アクションは無効なドキュメントになります。"
      },
      {"INSPECTOR.RESET_ACTION",
       "デフォルトにリセット"
       },
      {"INSPECTOR.SET_TO_DEFAULT_FORMAT",
        "デフォルトの{0}に設定"
      },
      {"CHAR_EDITOR_ERROR",
       "{0}は1文字にする必要があります。"
       },
      {"ABSTRACT_EDITOR_ERROR",
       "無効な値: {0}"
       },
      {"BOOLEAN_EDITOR_ERROR",
       "無効なブール値: {0}"
       },
      {"XMLCOMPONENTMODEL_UNDO_CHANGE",
       "{0}の変更"
       },
      {"XMLCOMPONENTMODEL_UNDO_INSERT",
       "{0}の挿入"
       },
      {"XMLCOMPONENTMODEL_UNDO_DELETE",
       "{0}の削除"
       }
    };

  /**
   * Each constant's value, not its name, is the lookup key: PALETTE_NO_DISPLAY_NAME_TITLE_FORMAT
   * holds "PALETTE.NO_DISPLAY_NAME_TITLE_FORMAT" with a dot, while CDATA_ERROR_NESTED keeps only
   * underscores, so a renamed key must change here and in contents together.
   */
  public static final String
    PALETTE_NO_DISPLAY_NAME_TITLE_FORMAT = "PALETTE.NO_DISPLAY_NAME_TITLE_FORMAT",
    PALETTE_HAS_DISPLAY_NAME_TITLE_FORMAT = "PALETTE.HAS_DISPLAY_NAME_TITLE_FORMAT",
    STATUS_BAR_SELECTED_PREFIX = "STATUS_BAR.SELECTED_PREFIX",
    STATUS_BAR_DRAG_BEFORE_FORMAT = "STATUS_BAR.DRAG_BEFORE_FORMAT",
    STATUS_BAR_DRAG_AFTER_FORMAT = "STATUS_BAR.DRAG_AFTER_FORMAT",
    STATUS_BAR_DRAG_INSIDE_FORMAT = "STATUS_BAR.DRAG_INSIDE_FORMAT",
    STATUS_BAR_INSERT_BEFORE_FORMAT = "STATUS_BAR.INSERT_BEFORE_FORMAT",
    STATUS_BAR_INSERT_AFTER_FORMAT = "STATUS_BAR.INSERT_AFTER_FORMAT",
    STATUS_BAR_INSERT_INSIDE_FORMAT = "STATUS_BAR.INSERT_INSIDE_FORMAT",
    EXPLORER_ISSUES_FOLDER_FORMAT = "EXPLORER.ISSUES_FOLDER_FORMAT",
    INSPECTOR_CHANGE_ATTRIBUTE_KEY = "INSPECTOR.CHANGE_ATTRIBUTE_KEY",
    PROCESSINGINSTRUCTION_ERROR_NESTED = "PROCESSINGINSTRUCTION_ERROR_NESTED",
    CDATA_ERROR_NESTED = "CDATA_ERROR_NESTED",
    INSPECTOR_INVALID_DOCUMENT = "INSPECTOR.INVALID_DOCUMENT",
    INSPECTOR_RESET_ACTION = "INSPECTOR.RESET_ACTION",
    INSPECTOR_SET_TO_DEFAULT_FORMAT = "INSPECTOR.SET_TO_DEFAULT_FORMAT",
    CHAR_EDITOR_ERROR = "CHAR_EDITOR_ERROR",
    ABSTRACT_EDITOR_ERROR = "ABSTRACT_EDITOR_ERROR",
    BOOLEAN_EDITOR_ERROR = "BOOLEAN_EDITOR_ERROR",
    XMLCOMPONENTMODEL_UNDO_CHANGE = "XMLCOMPONENTMODEL_UNDO_CHANGE",
    XMLCOMPONENTMODEL_UNDO_INSERT = "XMLCOMPONENTMODEL_UNDO_INSERT",
    XMLCOMPONENTMODEL_UNDO_DELETE = "XMLCOMPONENTMODEL_UNDO_DELETE";
}
