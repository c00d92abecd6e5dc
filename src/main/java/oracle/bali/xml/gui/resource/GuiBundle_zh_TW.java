package oracle.bali.xml.gui.resource;

import java.util.ListResourceBundle;

/**
 * Traditional Chinese resource bundle for the XML GUI strings.
 */
public class GuiBundle_zh_TW extends ListResourceBundle
{
  /**
   * ListResourceBundle calls this once, on the first lookup, and builds its own map from the
   * pairs. A null key or value makes that load fail with NullPointerException. A repeated key
   * keeps only its last value.
   */
  public Object[][] getContents()
  {
    // This returns the shared static array itself. Later changes to it do not reach a bundle
    // instance that has already loaded.
    return contents;
  }

  /**
   * Each row is {key, translated text}, and the key must equal the matching constant below
   * exactly. Keys missing here fall through to the parent bundle. {0} and {1} are caller-supplied
   * arguments that must each survive translation. If these strings go through MessageFormat, a
   * single quote would start a quoted section and hide the markers after it.
   */
  static final Object[][] contents =
  {
    // the "{0} Elements" title that appears in the palette
    // for items that do not have a display name
    {"PALETTE.NO_DISPLAY_NAME_TITLE_FORMAT", "所有 {0} 元素"},

    // the title that appears in the palette
    // for items that do have a display name
    {"PALETTE.HAS_DISPLAY_NAME_TITLE_FORMAT", "所有 {0}"},

    // the prefix string appearing in the status bar when an element
    // is selected
    {"STATUS_BAR.SELECTED_PREFIX", "已選取: "},

    // status bar messages for drag and drop operations --
    // the first format argument is the dragged item, the second
    // argument is the drop target
    {"STATUS_BAR.DRAG_BEFORE_FORMAT", "將 [{0}] 拖曳到 [{1}] 之前"},
    {"STATUS_BAR.DRAG_AFTER_FORMAT", "將 [{0}] 拖曳到 [{1}] 之後"},
    {"STATUS_BAR.DRAG_INSIDE_FORMAT", "將 [{0}] 拖曳到 [{1}] 之中"},

    // status bar messages for insert operations --
    // the format argument is the insert target
    {"STATUS_BAR.INSERT_BEFORE_FORMAT", "插到 {0} 之前"},
    {"STATUS_BAR.INSERT_AFTER_FORMAT", "插到 {0} 之後"},
    {"STATUS_BAR.INSERT_INSIDE_FORMAT", "插到 {0} 之中"},

    // the format for the name of the issues folder that appears in the
    // explorer
    {"EXPLORER.ISSUES_FOLDER_FORMAT", "問題 ({0})"},

    // the name of an operation that modifies the value of an attribute
    {"INSPECTOR.CHANGE_ATTRIBUTE_KEY", "變更屬性"},

    // error used when PI data contains a "?>" or a "<?"
    {"PROCESSINGINSTRUCTION_ERROR_NESTED", 
      "處理指示不得包含 \"?>\" 或 \"<?\", 因為它們不能是巢狀的."},

    // error used when CDATA contains a "]]>"
    {"CDATA_ERROR_NESTED",
      "CDATA 元素不得包含 \"]]>\", 因為它們不能是巢狀的."},

    // error used in the Inspector when a change would result in
    // an invalid document
    {"INSPECTOR.INVALID_DOCUMENT",
      "此動作將會導致產生無效的文件."},

    // presentation name for an action that sets the value of a property
    // to its default value
    {"INSPECTOR.RESET_ACTION", "重設為預設值"},

    // message for an action that sets the value of a property
    // to its default value -- the format argument is the
    // default value
    {"INSPECTOR.SET_TO_DEFAULT_FORMAT", "設成預設 {0}"},

    // error message when validation fails on a character
    {"CHAR_EDITOR_ERROR", "{0} 必須是單一字元."},

    // used when validation fails for an invalid value
    {"ABSTRACT_EDITOR_ERROR", "無效值: {0}"},

    // used when validation fails for a boolean type
    {"BOOLEAN_EDITOR_ERROR", "無效的布林值: {0}"},

    // XMLComponentModel undo change
    {"XMLCOMPONENTMODEL_UNDO_CHANGE", "變更 {0}"},

    // XMLComponentModel undo insert
    {"XMLCOMPONENTMODEL_UNDO_INSERT", "插入 {0}"},

    // XMLComponentModel undo delete
    {"XMLCOMPONENTMODEL_UNDO_DELETE", "刪除 {0}"},
  };

  // the "{0} Elements" title that appears in the palette
  // for items that do not have a display name
  public static final String PALETTE_NO_DISPLAY_NAME_TITLE_FORMAT = 
    "PALETTE.NO_DISPLAY_NAME_TITLE_FORMAT";

  // the title that appears in the palette
  // for items that do have a display name
  public static final String PALETTE_HAS_DISPLAY_NAME_TITLE_FORMAT = 
    "PALETTE.HAS_DISPLAY_NAME_TITLE_FORMAT";

  // the prefix string appearing in the status bar when an element
  // is selected
  public static final String STATUS_BAR_SELECTED_PREFIX = 
    "STATUS_BAR.SELECTED_PREFIX";

  // status bar messages for drag and drop operations --
  // the first format argument is the dragged item, the second
  // argument is the drop target
  public static final String STATUS_BAR_DRAG_BEFORE_FORMAT = 
    "STATUS_BAR.DRAG_BEFORE_FORMAT";
  /**
   * The arguments are the same as in the "before" form: {0} is the dragged item and {1} is the
   * drop target.
   */
  public static final String STATUS_BAR_DRAG_AFTER_FORMAT = 
    "STATUS_BAR.DRAG_AFTER_FORMAT";
  /**
   * With {0} = "a" and {1} = "b" this reads "將 [a] 拖曳到 [b] 之中", where b is the container.
   */
  public static final String STATUS_BAR_DRAG_INSIDE_FORMAT = 
    "STATUS_BAR.DRAG_INSIDE_FORMAT";

  // status bar messages for insert operations --
  // the format argument is the insert target
  public static final String STATUS_BAR_INSERT_BEFORE_FORMAT = 
    "STATUS_BAR.INSERT_BEFORE_FORMAT";
  /**
   * This uses {0} only, the insert target. A second argument from the caller would not be shown.
   */
  public static final String STATUS_BAR_INSERT_AFTER_FORMAT = 
    "STATUS_BAR.INSERT_AFTER_FORMAT";
  /**
   * With {0} = "book" this reads "插到 book 之中".
   */
  public static final String STATUS_BAR_INSERT_INSIDE_FORMAT = 
    "STATUS_BAR.INSERT_INSIDE_FORMAT";

  // the format for the name of the issues folder that appears in the
  // explorer
  public static final String EXPLORER_ISSUES_FOLDER_FORMAT = 
    "EXPLORER.ISSUES_FOLDER_FORMAT";

  // the name of an operation that modifies the value of an attribute
  public static final String INSPECTOR_CHANGE_ATTRIBUTE_KEY =
    "INSPECTOR.CHANGE_ATTRIBUTE_KEY";

  // error used when PI data contains a "?>" or a "<?"
  public static final String PROCESSINGINSTRUCTION_ERROR_NESTED = 
    "PROCESSINGINSTRUCTION_ERROR_NESTED";

  // error used when CDATA contains a "]]>"
  public static final String CDATA_ERROR_NESTED = 
    "CDATA_ERROR_NESTED";

  // error used in the Inspector when a change would result in
  // an invalid document
  public static final String INSPECTOR_INVALID_DOCUMENT = 
      "INSPECTOR.INVALID_DOCUMENT";

  // presentation name for an action that sets the value of a property
  // to its default value
  public static final String INSPECTOR_RESET_ACTION = 
      "INSPECTOR.RESET_ACTION";

  // message for an action that sets the value of a property
  // to its default value -- the format argument is the
  // default value
  public static final String INSPECTOR_SET_TO_DEFAULT_FORMAT = 
    "INSPECTOR.SET_TO_DEFAULT_FORMAT";

  // error message when validation fails on a character
  public static final String CHAR_EDITOR_ERROR = 
      "CHAR_EDITOR_ERROR";

  // used when validation fails for an invalid value
  public static final String ABSTRACT_EDITOR_ERROR = 
      "ABSTRACT_EDITOR_ERROR";

  // used when validation fails for a boolean type
  public static final String BOOLEAN_EDITOR_ERROR = 
      "BOOLEAN_EDITOR_ERROR";

  // XMLComponentModel undo change
  public static final String XMLCOMPONENTMODEL_UNDO_CHANGE = 
      "XMLCOMPONENTMODEL_UNDO_CHANGE";

  // XMLComponentModel undo insert
  public static final String XMLCOMPONENTMODEL_UNDO_INSERT =
      "XMLCOMPONENTMODEL_UNDO_INSERT";

  // XMLComponentModel undo delete
  public static final String XMLCOMPONENTMODEL_UNDO_DELETE =
      "XMLCOMPONENTMODEL_UNDO_DELETE";
}
