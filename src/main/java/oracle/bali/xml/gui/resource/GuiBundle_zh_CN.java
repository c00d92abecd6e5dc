package oracle.bali.xml.gui.resource;

import java.util.ListResourceBundle;

/**
 * Simplified Chinese resource bundle for the XML GUI strings.
 */
public class GuiBundle_zh_CN extends ListResourceBundle
{
  /**
   * ListResourceBundle calls this on the first lookup and copies the pairs into its own map then.
   * Every key and value must be non-null, or loading throws NullPointerException. If a key appears
   * twice, the later pair replaces the earlier one.
   */
  public Object[][] getContents()
  {
    // This hands out the shared static array rather than a copy. Edits made to it after the first
    // lookup do not change strings already loaded.
    return contents;
  }

  /**
   * Each row is {key, translated text}. A key must match its constant below character for
   * character, including the dot prefix where one is used. The {0} and {1} markers are arguments
   * filled in by the caller. A translation may move them but must keep each one. A key left out
   * here is looked up in the parent bundle instead.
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
    {"STATUS_BAR.SELECTED_PREFIX", "所选:"},

    // status bar messages for drag and drop operations --
    // the first format argument is the dragged item, the second
    // argument is the drop target
    {"STATUS_BAR.DRAG_BEFORE_FORMAT", "将 [{0}] 拖到 [{1}] 之前"},
    {"STATUS_BAR.DRAG_AFTER_FORMAT", "将 [{0}] 拖到 [{1}] 之后"},
    {"STATUS_BAR.DRAG_INSIDE_FORMAT", "将 [{0}] 拖到 [{1}] 中"},

    // status bar messages for insert operations --
    // the format argument is the insert target
    {"STATUS_BAR.INSERT_BEFORE_FORMAT", "插入到 {0} 之前"},
    {"STATUS_BAR.INSERT_AFTER_FORMAT", "插入到 {0} 之后"},
    {"STATUS_BAR.INSERT_INSIDE_FORMAT", "插入到 {0} 中"},

    // the format for the name of the issues folder that appears in the
    // explorer
    {"EXPLORER.ISSUES_FOLDER_FORMAT", "问题 ({0})"},

    // the name of an operation that modifies the value of an attribute
    {"INSPECTOR.CHANGE_ATTRIBUTE_KEY", "更改属性"},

    // error used when PI data contains a "?>" or a "<?"
    {"PROCESSINGINSTRUCTION_ERROR_NESTED",
      "处理指令不能包含 \"?>\" 或 \"<?\", 因为这些符号不能嵌套。"},

    // error used when CDATA contains a "]]>"
    {"CDATA_ERROR_NESTED",
      "CDATA 元素不能包含 \"]]>\", 因为这些符号不能嵌套。"},

    // error used in the Inspector when a change would result in
    // an invalid document
    {"INSPECTOR.INVALID_DOCUMENT",
      "该操作将产生无效文档。"},

    // presentation name for an action that sets the value of a property
    // to its default value
    {"INSPECTOR.RESET_ACTION", "重置为默认值"},

    // message for an action that sets the value of a property
    // to its default value -- the format argument is the
    // default value
    {"INSPECTOR.SET_TO_DEFAULT_FORMAT", "设置为默认值 {0}"},

    // error message when validation fails on a character
    {"CHAR_EDITOR_ERROR", "{0} 必须是单个字符。"},

    // used when validation fails for an illegal value
    {"ABSTRACT_EDITOR_ERROR", "非法值: {0}"},

    // used when validation fails for a boolean type
    {"BOOLEAN_EDITOR_ERROR", "无效的布尔值: {0}"},

    // XMLComponentModel undo change
    {"XMLCOMPONENTMODEL_UNDO_CHANGE", "更改{0}"},

    // XMLComponentModel undo insert
    {"XMLCOMPONENTMODEL_UNDO_INSERT", "插入 {0}"},

    // XMLComponentModel undo delete
    {"XMLCOMPONENTMODEL_UNDO_DELETE", "删除 {0}"},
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
   * This takes the same arguments as the "before" form: {0} is the dragged item and {1} is the
   * drop target.
   */
  public static final String STATUS_BAR_DRAG_AFTER_FORMAT =
    "STATUS_BAR.DRAG_AFTER_FORMAT";
  /**
   * Here {1} is the container the item is dropped into; with {0} = "a" and {1} = "b" this reads "将
   * [a] 拖到 [b] 中".
   */
  public static final String STATUS_BAR_DRAG_INSIDE_FORMAT =
    "STATUS_BAR.DRAG_INSIDE_FORMAT";

  // status bar messages for insert operations --
  // the format argument is the insert target
  public static final String STATUS_BAR_INSERT_BEFORE_FORMAT =
    "STATUS_BAR.INSERT_BEFORE_FORMAT";
  /**
   * This takes only {0}, the insert target. A second argument passed by the caller would not
   * appear in the text.
   */
  public static final String STATUS_BAR_INSERT_AFTER_FORMAT =
    "STATUS_BAR.INSERT_AFTER_FORMAT";
  /**
   * With {0} = "book" this reads "插入到 book 中".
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

  // used when validation fails for an illegal value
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
