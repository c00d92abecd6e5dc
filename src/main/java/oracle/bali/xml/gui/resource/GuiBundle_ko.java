/*
 * Supplies Korean text for palette titles, status-bar messages, inspector actions, editor errors
 * and undo names through ResourceBundle. getBundle picks this class for the "_ko" locale and reads
 * the key/pattern table that getContents returns. Any key left out here is looked up in the parent
 * bundle instead. The String constants repeat the key strings so callers need not type the
 * literals themselves.
 */
package oracle.bali.xml.gui.resource;

import java.util.ListResourceBundle;

public class GuiBundle_ko
  extends ListResourceBundle
{
  /**
   * Kept public and argument-free because getBundle instantiates bundles by reflection.
   */
  public GuiBundle_ko()
  {
    super();
  }

  /**
   * Hands back the shared static table itself rather than a copy; ListResourceBundle reads it once
   * into its map, where the last row wins if a key repeats.
   */
  public Object[][] getContents()
  {
    return contents;
  }

  /**
   * Patterns take one or two arguments; DRAG_AFTER_FORMAT with {0}="A" and {1}="B" gives "[A]을(를)
   * [B] 뒤에 끌어오는 중". The "을(를)" and "(으)로" forms cover both particle spellings, since the inserted
   * name is not known in advance.
   */
  static final Object[][] contents =
    {
      {"PALETTE.NO_DISPLAY_NAME_TITLE_FORMAT", "모든 {0} 요소"},
      {"PALETTE.HAS_DISPLAY_NAME_TITLE_FORMAT", "모든 {0}"},
      {"STATUS_BAR.SELECTED_PREFIX", "선택됨: "},
      {"STATUS_BAR.DRAG_BEFORE_FORMAT",
          "[{0}]을(를) [{1}] 앞에 끌어오는 중"
      },
      {"STATUS_BAR.DRAG_AFTER_FORMAT",
          "[{0}]을(를) [{1}] 뒤에 끌어오는 중"
      },
      {"STATUS_BAR.DRAG_INSIDE_FORMAT",
          "[{0}]을(를) [{1}] 안에 끌어오는 중"
      },
      {"STATUS_BAR.INSERT_BEFORE_FORMAT",
          "{0} 앞에 삽입 중"
      },
      {"STATUS_BAR.INSERT_AFTER_FORMAT",
          "{0} 뒤에 삽입 중"
      },
      {"STATUS_BAR.INSERT_INSIDE_FORMAT",
          "{0} 안에 삽입 중"
      },
      {"EXPLORER.ISSUES_FOLDER_FORMAT",
          "문제({0})"
      },
      {"INSPECTOR.CHANGE_ATTRIBUTE_KEY",
          "속성 변경"
      },
      {"PROCESSINGINSTRUCTION_ERROR_NESTED",
       "처리 명령은 중첩될 수 없으므로 \"?>\" 또는 \"<?\"를 포함하면 안됩니다."
      },
     {"CDATA_ERROR_NESTED",
       "CDATA 요소는 중첩될 수 없으므로 \"]]>\"를 포함하면 안됩니다."
      },
      {"INSPECTOR.INVALID_DOCUMENT",
          "이 작업을 수행하면 부적합한 문서가 발생합니다."
      },
      {"INSPECTOR.RESET_ACTION",
          "기본값으로 재설정"
      },
      {"INSPECTOR.SET_TO_DEFAULT_FORMAT",
          "기본값 {0}(으)로 설정"
      },
      {"CHAR_EDITOR_ERROR",
          "{0}은(는) 단일 문자여야 합니다."
      },
      {"ABSTRACT_EDITOR_ERROR",
          "잘못된 값: {0}"
      },
      {"BOOLEAN_EDITOR_ERROR",
          "부적합한 부울: {0}"
      },
      {"XMLCOMPONENTMODEL_UNDO_CHANGE",
          "{0} 변경"
      },
      {"XMLCOMPONENTMODEL_UNDO_INSERT",
          "{0} 삽입"
      },
      {"XMLCOMPONENTMODEL_UNDO_DELETE",
          "{0} 삭제"
      }
    };

  /**
   * These values must match the first column of contents character for character, dots included; a
   * constant whose value has no row in any bundle makes getString throw MissingResourceException.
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
