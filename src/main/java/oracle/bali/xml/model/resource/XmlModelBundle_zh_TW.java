/*
 * Supplies the Traditional Chinese (zh_TW) text for the XML model as a
 * java.util.ListResourceBundle. The static contents table pairs each lookup key with its localized
 * string. getContents hands that table to the ResourceBundle machinery, which builds its key map
 * from it on the first lookup. The public String constants repeat the keys, so callers can name an
 * entry without retyping its literal; a constant finds its text only while its value equals a key
 * in the table character for character. Many values are java.text.MessageFormat patterns whose {n}
 * slots the caller fills, since this class only stores text.
 */
package oracle.bali.xml.model.resource;

import java.util.ListResourceBundle;

/**
 * ResourceBundle.getBundle picks this class for a zh_TW locale by the _zh_TW suffix on its name. A
 * key missing here falls through to the parent bundle in the lookup chain, and getString throws
 * MissingResourceException only when no bundle in that chain holds it.
 */
public class XmlModelBundle_zh_TW extends ListResourceBundle
{
  /**
   * Returns the shared static table itself. ListResourceBundle calls this when it first needs a
   * value and copies the pairs into its own lookup map, so the array is read at that point rather
   * than on every getString.
   */
  public Object[][] getContents()
  {
    return contents;
  }

  /**
   * Each row is a two-element {key, value} pair, and ListResourceBundle throws
   * NullPointerException while loading if any key or value is null. Keys match exactly and by
   * case: getString("DragMove") yields 移動, but "DRAGMOVE" finds nothing. A value holding {n} is a
   * MessageFormat pattern, so "移動 {0}" formatted with "a" gives "移動 a". MessageFormat treats a
   * single quote as a quoting character, so any literal quote later added to such a pattern must
   * be doubled.
   */
  static final Object[][] contents = {
    {"DragMove", "移動"},
    {"DragMove_Data", "移動 {0}"},
    {"DragCopy", "複製"},
    {"DragCopy_Data", "複製 {0}"},
    {"DragCreate", "建立"},
    {"DragCreate_Data", "建立 {0}"},
    {"DragConvert", "轉換"},
    {"DragConvert_Data", "轉換成  {0}"},
    {"DragLink", "參照"},
    {"DragLink_Data", "參照 {0}"},
    {"DragSurround", "圍繞"},
    {"DragSurround_Data", "以 {0} 圍繞"},
    {"DropMoveAction", "將節點移到此處"},
    {"DropCopyAction", "將節點複製到此處"},
    {"DropLinkAction", "參照此處的節點"},
    {"DropCancelAction", "取消"},
    {"UndoAction", "還原"},
    {"RedoAction", "重做"},
    {"InsertAfter", "插入到 {0} 之後(&A)"},
    {"InsertInside", "插入到 {0} 之中(&I)"},
    {"InsertBefore", "插入到 {0} 之前(&B)"},
    {"INSERT_MENU_FORMAT", "插入 {0}(&I)"},
    {"INSERT_MENU.OVERFLOW_FORMAT", "{0}..."},
    {"AfterPosition", "在 {0} 之後"},
    {"InsidePosition", "在 {0} 之中"},
    {"BeforePosition", "在 {0} 之前"},
    {"General", "一般"},
    {"OtherGroup", "其他"},
    {"Annotation", "註解"},
    {"XML", "XML"},
    {"CDATA_SECTION_KEY", "#cdata-section"},
    {"RESOLVER.CDATA_SECTION_DESCRIPTION",
      "「CDATA 區段」是用來遁離包含要識別作為 XML 標記之字元的文字區塊."},
    {"COMMENT_KEY", "#comment"},
    {"RESOLVER.COMMENT_DESCRIPTION",
      "「註解」是用來提供檔案文字中有關 XML 文件的資訊. 不需要剖析器來建立可供文件用戶使用的註解內容."},
    {"DOCUMENT_FRAGMENT_KEY", "#document-fragment"},
    {"DOCUMENT_NODE_KEY", "#document"},
    {"DOCUMENT_TYPE_KEY", "#document-type"},
    {"ENTITY_KEY", "#entity"},
    {"ENTITY_REFERENCE_KEY", "#entity-reference"},
    {"NOTATION_KEY", "#notation"},
    {"PROCESSING_INSTRUCTION_KEY", "#processing-instruction"},
    {"RESOLVER.PROCESSING_INSTRUCTION_DESCRIPTION",
      "「處理指示」是用來提供文件用戶有關 XML 文件內容的資訊. 剖析器會傳送處理指示給應用程式, 而不會中斷或修改它們."},
    {"TEXT_NODE_KEY", "#text"},
    {"RESOLVER.TEXT_NODE_DESCRIPTION",
      "XML 文字代表元素中不是元素標記或元素子項標記之一部分的字元資料."},
    {"NoInsertionPosition",
      "沒有插入位置"},
    {"CannotInsertActiveView",
      "無法插入 <{0}> 因為沒有作用中的檢視.  請嘗試按一下結構窗格或設計編輯器, 然後按一下選用區中的「上一步」."},
    {"CannotInsertNoPos",
      "無法插入 <{0}>, 因為沒有目前的插入位置.   請嘗試在結構窗格或設計編輯器中選取一個元素, 然後按一下選用區中的「上一步」."},
    {"ErrorDuringInsertionTitle",
      "插入錯誤"},
    {"ErrorDuringInsertion",
      "插入<{0}> 時發生錯誤, 導致作業失敗."},
    {"CannotPasteInvalidDoc",
      "無法將目前的剪貼簿內容貼到目前的插入位置, 因為會產生無效的文件."},
    {"ErrorDuringPasteTitle",
      "貼上錯誤"},
    {"ErrorDuringPaste",
      "目前的剪貼簿內容無法順利貼到目前的插入位置."},
    {"ErrorDuringPasteSpecialTitle",
      "選擇性貼上錯誤"},
    {"ErrorDuringPasteSpecial",
      "選取的「選擇性貼上」剪貼簿內容無法順利貼到目前的插入位置."},
    {"CreateElement",
      "建立 {0}"},
    {"NoActiveView",
      "沒有作用中檢視"},
    {"CannotInsertInvalidPos",
      "無法在目前的插入位置插入 <{0}>, 因為該元素在該位置無效."},
    {"PreferredComponents", "偏好的元件"},
    {"Convert", "轉換(&V)..."},
    {"ConvertElement", "轉換 {0}"},
    {"ConvertElementMenu", "轉換成 {0}(&V)..."},
    {"SelectConvertElement", "選取 {0} 應轉換成的元素(&E):"},
    {"ConvertInvalidNodePrompt",
      "{0} 必須轉換成其他節點類型, 或者自您的文件移除, 這樣才會變成有效. 要嘗試轉換成其他類型嗎? 若選取「否」, 會將節點移除. 請記住, 如果您不滿意結果, 隨時都可以還原這項作業."},
    {"ConversionResults",
      "確認轉換"},
    {"BelowAreInvalid",
      "將會從文件移除下列項目, 因為它們已不再有效."},
    {"Element", "元素"},
    {"Attribute", "屬性"},
    {"Other", "其他"},
    {"Properties", "{0} 的特性..."},
    {"SelectCategory", "選取您要尋找取代項目的元件類別(&C):"},
    {"Elements", "元素(&E):"},
    {"Attributes", "屬性(&A):"},
    {"XML_MODEL_INVALID.TRANSACTION_MESSAGE_FORMAT",
      "無法完成 {0}, 因為這樣會產生無效的文件."},
    {"XML_MODEL_INVALID.TRANSACTION_DESC_FORMAT", "{0} 發生錯誤"},
    {"XML_MODEL_INVALID.NO_DOCUMENT_REASON", "確認時, 文件是空值"},
    {"XML_MODEL_INVALID.NO_ROOT_REASON", "(文件沒有根元素)"},
    {"XML_MODEL_INVALID.FATAL_ERRORS", "嚴重錯誤"},
    {"XML_MODEL_INVALID.ERRORS", "錯誤"},
    {"XML_MODEL_INVALID.WARNINGS", "警告"},
    {"XML_MODEL_INVALID.MESSAGE_FORMAT",
      "{0}{1}{2} 無效的子樹狀結構: {3}"},
    {"XML_MODEL_INVALID.BAD_NODE_FORMAT", " [節點 = {0} ]"},
    {"RESOLVER.DATA_PROPERTY_NAME",
      "資料"},
    {"RESOLVER.COMMENT_PROPERTY_NAME",
      "註解"},
    {"RESOLVER.TEXT_PROPERTY_NAME",
      "文字"},
    {"RESOLVER.RESOLVER_NAME_AND_FAVORITE_PROPERTY_FORMAT",
      "{0} - {1}"},
    {"RESOLVER.ELEMENT_NOT_EXPECTED",
      "未預期的元素 {0} ({1})"},
    {"RESOLVER.MISSING_REQUIRED_ANCESTOR",
      "沒有必要的祖系"},
    {"RESOLVER.PROHIBITED_ANCESTOR_MESSAGE",
      "{1} 內不允許有元素 {0}"},
    {"SURROUND.ACTION_NAME",
      "圍繞區塊..."},
    {"SURROUND.MENU_ITEM",
      "圍繞區塊(&H)..."},
    {"SURROUND.NO_TAGS_MESSAGE",
      "所選標記沒有圍繞標記."},
    {"SURROUND.NO_TAGS_TITLE",
      "沒有圍繞標記"},
    {"RESOLVER.TARGET_PROPERTY_NAME",
      "目標"},
    {"RESOLVER.REQUIRED_ERROR",
      "必要屬性必須要有值!"},
    {"DOM_MODEL.OUT_OF_TRANSACTION_CHANGE",
      "移動節點"},
    {"DOCUMENT_INVALID",
    "文件不是有效狀態. 請在程式碼編輯器中編輯此檔案以解決語法問題, 然後回到視覺編輯器."},
    {"SELECT_NODES_ACTION",
      "SELECT_NODES"},
    {"LIST_SEPARATOR",
      ", "},
    {"KEY_TRANSFERABLE.DESCRIPTION_FORMAT",
      "新建 {0} "},
    {"CUT_ACTION", "剪下(&T)"},
    {"CUT_DESCRIPTION_SINGULAR_FORMAT", "剪下 {0}"},
    {"CUT_DESCRIPTION_MULTIPLE", "剪下節點"},
    {"COPY_ACTION", "複製(&C)"},
    {"COPY_DESCRIPTION_SINGULAR_FORMAT", "複製 {0}"},
    {"COPY_DESCRIPTION_MULTIPLE", "複製節點"},
    {"PASTE_ACTION", "貼上(&P)"},
    {"PASTE_DESCRIPTION_SINGULAR_FORMAT", "貼上 {0}"},
    {"PASTE_DESCRIPTION_MULTIPLE", "貼上節點"},
    {"CLEAR_ACTION", "刪除(&E)"},
    {"DUPLICATE_ACTION", "複製(&D)"},
    {"DUPLICATE_DESCRIPTION_SINGULAR_FORMAT", "複製 {0}"},
    {"DUPLICATE_DESCRIPTION_MULTIPLE", "複製節點"},
    {"NEXT_DESCRIPTION", "下一步"},
    {"PREVIOUS_DESCRIPTION", "上一步"},
    {"CURSOR_FORWARD_DESCRIPTION", "將游標前移"},
    {"CURSOR_BACKWARD_DESCRIPTION", "將游標後移"},
    {"DELETE_DESCRIPTION_SINGULAR_FORMAT", "正在刪除 {0}"},
    {"DELETE_DESCRIPTION_MULTIPLE_FORMAT", "正在刪除 {0} 個項目"},
    {"INSERT_DESCRIPTION_FORMAT","插入節點"},
    {"INSERT_NODE_DESCRIPTION_FORMAT", "插入 {0}"},
    {"NODE_NOT_IN_DOCUMENT_FORMAT","{0} (不在文件中)"},
    {"GO_TO_SOURCE_ACTION","前往來源(&G)"},
    {"GO_TO_DECLARATION_ACTION","前往宣告(&L)"},
    {"GO_TO_PROPERTIES_ACTION","移至特性(&T)"},
    {"URI_EMPTY","沒有指定 URI"},
    {"URI_NOT_FOUND_FORMAT","在根 {1} 下找不到 {0}"},
    {"EXTERNAL_URI_NOT_FOUND_FORMAT","找不到 {0}"},
    {"MULTIPLE_URI_EMPTY","沒有指定 URI"},
    {"PROPERTY_EMPTY","空白的特性名稱"},
    {"PROPERTY_NOT_FOUND","在類別 {1} 上找不到特性 {0}"},
    {"METHOD_EMPTY","空白的方法名稱"},
    {"METHOD_NOT_FOUND","在類別 {1} 上找不到方法 {0}"},
    {"MULTIPLE_BASE_CLASS_NO_MATCH","類別 {0} 不符合必要的類型 {1}"},
    {"MULTIPLE_CLASS_EMPTY","沒有指定類別"},
    {"CLASS_EMPTY","空白的類別"},
    {"CLASS_NOT_FOUND","找不到類別 {0}"},
    {"CLASS_NO_MATCH","類別 {0} 不符合類型 {1}"},
    {"REFERENCE_NO_UPDATE","{0} 不支援更新參照"},
    {"REFERENCE_UPDATE_FAILURE","更新參照失敗, {0}"},
    {"RENAME_FAILURE","重製: 重新命名失敗"},
    {"RENAME_NO_UPDATE","{0} 執行重新命名並跳過不可更新的參照?"},
    {"UNSPECIFIED_GROUP","其他"},
    {"UNIQUE_IDENTITY_CONSTRAINT_VIOLATION",
        "唯一識別限制條件違規, element={0}, DupNode={1} selectExpr={2} fieldExpr={3}"
    },
    {"KEY_IDENTITY_CONSTRAINT_VIOLATION",
        "索引鍵識別限制條件違規, element={0}, DupNode={1} selectExpr={2} fieldExpr={3}"
    },
    {"KEYREF_IDENTITY_CONSTRAINT_VIOLATION",
        "KeyRef 識別限制條件違規, element={0} selectExpr={1} fieldExpr={2} refer={3}"
    },
  };
  /**
   * From here on, each constant's value is the literal key of one row above, so passing DRAGMOVE
   * to getString returns 移動. Each _DATA variant names a pattern with one {0} slot, while its plain
   * counterpart takes no argument.
   */
  public static final String DRAGMOVE = "DragMove";
  public static final String DRAGMOVE_DATA = "DragMove_Data";
  public static final String DRAGCOPY = "DragCopy";
  public static final String DRAGCOPY_DATA = "DragCopy_Data";
  public static final String DRAGCREATE = "DragCreate";
  public static final String DRAGCREATE_DATA = "DragCreate_Data";
  public static final String DRAGCONVERT = "DragConvert";
  public static final String DRAGCONVERT_DATA = "DragConvert_Data";
  public static final String DRAGLINK = "DragLink";
  public static final String DRAGLINK_DATA = "DragLink_Data";
  public static final String DRAGSURROUND = "DragSurround";
  public static final String DRAGSURROUND_DATA = "DragSurround_Data";
  public static final String DROPMOVEACTION = "DropMoveAction";
  public static final String DROPCOPYACTION = "DropCopyAction";
  public static final String DROPLINKACTION = "DropLinkAction";
  public static final String DROPCANCELACTION = "DropCancelAction";
  public static final String UNDOACTION = "UndoAction";
  public static final String REDOACTION = "RedoAction";
  public static final String INSERTAFTER = "InsertAfter";
  public static final String INSERTINSIDE = "InsertInside";
  public static final String INSERTBEFORE = "InsertBefore";
  public static final String INSERT_MENU_FORMAT = "INSERT_MENU_FORMAT";
  /**
   * A Java identifier cannot hold a dot, so the constant name uses an underscore while its value
   * keeps the dotted key. The same holds for every key with a prefix such as RESOLVER., SURROUND.,
   * XML_MODEL_INVALID. or DOM_MODEL.; writing the underscored form into the value would make the
   * lookup miss.
   */
  public static final String INSERT_MENU_OVERFLOW_FORMAT
    = "INSERT_MENU.OVERFLOW_FORMAT";
  public static final String AFTERPOSITION = "AfterPosition";
  public static final String INSIDEPOSITION = "InsidePosition";
  public static final String BEFOREPOSITION = "BeforePosition";
  public static final String GENERAL = "General";
  public static final String OTHERGROUP = "OtherGroup";
  public static final String ANNOTATION = "Annotation";
  public static final String XML = "XML";
  /**
   * The *_KEY entries map to DOM-style node names such as #cdata-section and #text instead of
   * Chinese words, so their text reads the same as in the key names. The matching
   * RESOLVER.*_DESCRIPTION entries carry the translated explanation.
   */
  public static final String CDATA_SECTION_KEY = "CDATA_SECTION_KEY";
  public static final String RESOLVER_CDATA_SECTION_DESCRIPTION
    = "RESOLVER.CDATA_SECTION_DESCRIPTION";
  public static final String COMMENT_KEY = "COMMENT_KEY";
  public static final String RESOLVER_COMMENT_DESCRIPTION
    = "RESOLVER.COMMENT_DESCRIPTION";
  public static final String DOCUMENT_FRAGMENT_KEY
    = "DOCUMENT_FRAGMENT_KEY";
  public static final String DOCUMENT_NODE_KEY = "DOCUMENT_NODE_KEY";
  public static final String DOCUMENT_TYPE_KEY = "DOCUMENT_TYPE_KEY";
  public static final String ENTITY_KEY = "ENTITY_KEY";
  public static final String ENTITY_REFERENCE_KEY
    = "ENTITY_REFERENCE_KEY";
  public static final String NOTATION_KEY = "NOTATION_KEY";
  public static final String PROCESSING_INSTRUCTION_KEY
    = "PROCESSING_INSTRUCTION_KEY";
  public static final String RESOLVER_PROCESSING_INSTRUCTION_DESCRIPTION
    = "RESOLVER.PROCESSING_INSTRUCTION_DESCRIPTION";
  public static final String TEXT_NODE_KEY = "TEXT_NODE_KEY";
  public static final String RESOLVER_TEXT_NODE_DESCRIPTION
    = "RESOLVER.TEXT_NODE_DESCRIPTION";
  public static final String NOINSERTIONPOSITION
    = "NoInsertionPosition";
  /**
   * One-argument pattern with literal angle brackets around the slot, so the argument "div" gives
   * "無法插入 <div> 因為沒有作用中的檢視..."; the same form appears in CannotInsertNoPos, ErrorDuringInsertion
   * and CannotInsertInvalidPos.
   */
  public static final String CANNOTINSERTACTIVEVIEW
    = "CannotInsertActiveView";
  public static final String CANNOTINSERTNOPOS = "CannotInsertNoPos";
  /**
   * The insertion and paste messages come in title and body pairs. Among them only the
   * ErrorDuringInsertion body takes an argument; the paste titles and bodies are fixed text.
   */
  public static final String ERRORDURINGINSERTIONTITLE
    = "ErrorDuringInsertionTitle";
  public static final String ERRORDURINGINSERTION
    = "ErrorDuringInsertion";
  public static final String CANNOTPASTEINVALIDDOC
    = "CannotPasteInvalidDoc";
  public static final String ERRORDURINGPASTETITLE
    = "ErrorDuringPasteTitle";
  public static final String ERRORDURINGPASTE
    = "ErrorDuringPaste";
  public static final String ERRORDURINGPASTESPECIALTITLE
    = "ErrorDuringPasteSpecialTitle";
  public static final String ERRORDURINGPASTESPECIAL
    = "ErrorDuringPasteSpecial";
  public static final String CREATEELEMENT = "CreateElement";
  public static final String NOACTIVEVIEW = "NoActiveView";
  public static final String CANNOTINSERTINVALIDPOS
    = "CannotInsertInvalidPos";
  public static final String PREFERREDCOMPONENTS
    = "PreferredComponents";
  public static final String CONVERT = "Convert";
  public static final String CONVERTELEMENT = "ConvertElement";
  public static final String CONVERTELEMENTMENU = "ConvertElementMenu";
  public static final String SELECTCONVERTELEMENT
    = "SelectConvertElement";
  public static final String CONVERTINVALIDNODEPROMPT
    = "ConvertInvalidNodePrompt";
  public static final String CONVERSIONRESULTS = "ConversionResults";
  public static final String BELOWAREINVALID = "BelowAreInvalid";
  public static final String ELEMENT = "Element";
  public static final String ATTRIBUTE = "Attribute";
  public static final String OTHER = "Other";
  public static final String PROPERTIES = "Properties";
  public static final String SELECTCATEGORY = "SelectCategory";
  public static final String ELEMENTS = "Elements";
  public static final String ATTRIBUTES = "Attributes";
  /**
   * Takes one argument placed at the start of the text, so "x" gives "無法完成 x, 因為這樣會產生無效的文件.".
   */
  public static final String XML_MODEL_INVALID_TRANSACTION_MESSAGE_FORMAT
    = "XML_MODEL_INVALID.TRANSACTION_MESSAGE_FORMAT";
  public static final String XML_MODEL_INVALID_TRANSACTION_DESC_FORMAT
    = "XML_MODEL_INVALID.TRANSACTION_DESC_FORMAT";
  public static final String XML_MODEL_INVALID_NO_DOCUMENT_REASON
    = "XML_MODEL_INVALID.NO_DOCUMENT_REASON";
  public static final String XML_MODEL_INVALID_NO_ROOT_REASON
    = "XML_MODEL_INVALID.NO_ROOT_REASON";
  public static final String XML_MODEL_INVALID_FATAL_ERRORS
    = "XML_MODEL_INVALID.FATAL_ERRORS";
  public static final String XML_MODEL_INVALID_ERRORS
    = "XML_MODEL_INVALID.ERRORS";
  public static final String XML_MODEL_INVALID_WARNINGS
    = "XML_MODEL_INVALID.WARNINGS";
  /**
   * {0}, {1} and {2} sit back to back with no separator, so any spacing between them has to come
   * from the arguments; {3} follows the colon. BAD_NODE_FORMAT opens with its own space, so node
   * "x" gives " [節點 = x ]".
   */
  public static final String XML_MODEL_INVALID_MESSAGE_FORMAT
    = "XML_MODEL_INVALID.MESSAGE_FORMAT";
  public static final String XML_MODEL_INVALID_BAD_NODE_FORMAT
    = "XML_MODEL_INVALID.BAD_NODE_FORMAT";
  public static final String RESOLVER_DATA_PROPERTY_NAME
    = "RESOLVER.DATA_PROPERTY_NAME";
  public static final String RESOLVER_COMMENT_PROPERTY_NAME
    = "RESOLVER.COMMENT_PROPERTY_NAME";
  public static final String RESOLVER_TEXT_PROPERTY_NAME
    = "RESOLVER.TEXT_PROPERTY_NAME";
  /**
   * Joins two arguments with a spaced dash, so "A" and "B" give "A - B".
   */
  public static final String RESOLVER_RESOLVER_NAME_AND_FAVORITE_PROPERTY_FORMAT
    = "RESOLVER.RESOLVER_NAME_AND_FAVORITE_PROPERTY_FORMAT";
  /**
   * Two-argument pattern; the second value appears in parentheses after the first, so "a" and "b"
   * give "未預期的元素 a (b)".
   */
  public static final String RESOLVER_ELEMENT_NOT_EXPECTED
    = "RESOLVER.ELEMENT_NOT_EXPECTED";
  public static final String RESOLVER_MISSING_REQUIRED_ANCESTOR
    = "RESOLVER.MISSING_REQUIRED_ANCESTOR";
  /**
   * The argument index, not its position in the text, decides where a value lands. With arguments
   * "a" and "b", "{1} 內不允許有元素 {0}" yields "b 內不允許有元素 a".
   */
  public static final String RESOLVER_PROHIBITED_ANCESTOR_MESSAGE
    = "RESOLVER.PROHIBITED_ANCESTOR_MESSAGE";
  public static final String SURROUND_ACTION_NAME
    = "SURROUND.ACTION_NAME";
  public static final String SURROUND_MENU_ITEM
    = "SURROUND.MENU_ITEM";
  public static final String SURROUND_NO_TAGS_MESSAGE
    = "SURROUND.NO_TAGS_MESSAGE";
  public static final String SURROUND_NO_TAGS_TITLE
    = "SURROUND.NO_TAGS_TITLE";
  public static final String RESOLVER_TARGET_PROPERTY_NAME
    = "RESOLVER.TARGET_PROPERTY_NAME";
  /**
   * Fixed text with no slot, ending in a full-width exclamation mark.
   */
  public static final String RESOLVER_REQUIRED_ERROR
    = "RESOLVER.REQUIRED_ERROR";
  public static final String DOM_MODEL_OUT_OF_TRANSACTION_CHANGE
    = "DOM_MODEL.OUT_OF_TRANSACTION_CHANGE";
  public static final String DOCUMENT_INVALID = "DOCUMENT_INVALID";
  /**
   * The value stays as the untranslated string "SELECT_NODES" and differs from both the key and
   * the constant name, so a lookup by either name string besides SELECT_NODES_ACTION finds
   * nothing.
   */
  public static final String SELECT_NODES_ACTION = "SELECT_NODES_ACTION";
  /**
   * A comma followed by one space; placed between "a" and "b" it gives "a, b".
   */
  public static final String LIST_SEPARATOR = "LIST_SEPARATOR";
  /**
   * The value ends in a trailing space after the slot, so "x" gives "新建 x " with that space kept.
   */
  public static final String KEY_TRANSFERABLE_DESCRIPTION_FORMAT
    = "KEY_TRANSFERABLE.DESCRIPTION_FORMAT";
  /**
   * In the cut, copy, paste and duplicate groups each *_SINGULAR_FORMAT takes one {0} and each
   * *_MULTIPLE is fixed text. COPY_ACTION and DUPLICATE_ACTION share the text 複製 and differ only
   * in key and in the &C versus &D suffix.
   */
  public static final String CUT_ACTION = "CUT_ACTION";
  public static final String CUT_DESCRIPTION_SINGULAR_FORMAT
    = "CUT_DESCRIPTION_SINGULAR_FORMAT";
  public static final String CUT_DESCRIPTION_MULTIPLE = "CUT_DESCRIPTION_MULTIPLE";
  public static final String COPY_ACTION = "COPY_ACTION";
  public static final String COPY_DESCRIPTION_SINGULAR_FORMAT
    = "COPY_DESCRIPTION_SINGULAR_FORMAT";
  public static final String COPY_DESCRIPTION_MULTIPLE = "COPY_DESCRIPTION_MULTIPLE";
  public static final String PASTE_ACTION = "PASTE_ACTION";
  public static final String PASTE_DESCRIPTION_SINGULAR_FORMAT
    = "PASTE_DESCRIPTION_SINGULAR_FORMAT";
  public static final String PASTE_DESCRIPTION_MULTIPLE
    = "PASTE_DESCRIPTION_MULTIPLE";
  /**
   * Fixed text with the &E suffix and no matching description entries in this table.
   */
  public static final String CLEAR_ACTION = "CLEAR_ACTION";
  public static final String DUPLICATE_ACTION = "DUPLICATE_ACTION";
  public static final String DUPLICATE_DESCRIPTION_SINGULAR_FORMAT
    = "DUPLICATE_DESCRIPTION_SINGULAR_FORMAT";
  public static final String DUPLICATE_DESCRIPTION_MULTIPLE
    = "DUPLICATE_DESCRIPTION_MULTIPLE";
  public static final String NEXT_DESCRIPTION = "NEXT_DESCRIPTION";
  public static final String PREVIOUS_DESCRIPTION = "PREVIOUS_DESCRIPTION";
  public static final String CURSOR_FORWARD_DESCRIPTION = "CURSOR_FORWARD_DESCRIPTION";
  public static final String CURSOR_BACKWARD_DESCRIPTION = "CURSOR_BACKWARD_DESCRIPTION";
  /**
   * DELETE_DESCRIPTION_MULTIPLE_FORMAT takes a count as {0}. MessageFormat formats a Number
   * argument with the locale's grouping, so 1200 gives "正在刪除 1,200 個項目", while a String argument
   * is inserted as written.
   */
  public static final String DELETE_DESCRIPTION_SINGULAR_FORMAT
    = "DELETE_DESCRIPTION_SINGULAR_FORMAT";
  public static final String DELETE_DESCRIPTION_MULTIPLE_FORMAT
    = "DELETE_DESCRIPTION_MULTIPLE_FORMAT";
  public static final String INSERT_DESCRIPTION_FORMAT
    = "INSERT_DESCRIPTION_FORMAT";
  public static final String INSERT_NODE_DESCRIPTION_FORMAT
    = "INSERT_NODE_DESCRIPTION_FORMAT";
  /**
   * Appends a parenthesized note after the argument, so "x" gives "x (不在文件中)".
   */
  public static final String NODE_NOT_IN_DOCUMENT_FORMAT
    = "NODE_NOT_IN_DOCUMENT_FORMAT";
  public static final String GO_TO_SOURCE_ACTION = "GO_TO_SOURCE_ACTION";
  public static final String GO_TO_DECLARATION_ACTION
    = "GO_TO_DECLARATION_ACTION";
  public static final String GO_TO_PROPERTIES_ACTION
    = "GO_TO_PROPERTIES_ACTION";
  /**
   * URI_EMPTY and MULTIPLE_URI_EMPTY hold the same text, so the key alone tells the two cases
   * apart.
   */
  public static final String URI_EMPTY = "URI_EMPTY";
  /**
   * The pattern names the root before the missing item: "a" and "b" give "在根 b 下找不到 a".
   * EXTERNAL_URI_NOT_FOUND_FORMAT takes only the single {0}.
   */
  public static final String URI_NOT_FOUND_FORMAT = "URI_NOT_FOUND_FORMAT";
  public static final String EXTERNAL_URI_NOT_FOUND_FORMAT
    = "EXTERNAL_URI_NOT_FOUND_FORMAT";
  public static final String MULTIPLE_URI_EMPTY = "MULTIPLE_URI_EMPTY";
  public static final String PROPERTY_EMPTY = "PROPERTY_EMPTY";
  /**
   * Like METHOD_NOT_FOUND, this reads {1} (the class) before {0} (the member): "p" and "C" give
   * "在類別 C 上找不到特性 p".
   */
  public static final String PROPERTY_NOT_FOUND = "PROPERTY_NOT_FOUND";
  public static final String METHOD_EMPTY = "METHOD_EMPTY";
  public static final String METHOD_NOT_FOUND = "METHOD_NOT_FOUND";
  /**
   * Two arguments in source order, class {0} then type {1}. CLASS_NO_MATCH uses the same order and
   * drops only the word 必要的.
   */
  public static final String MULTIPLE_BASE_CLASS_NO_MATCH
    = "MULTIPLE_BASE_CLASS_NO_MATCH";
  public static final String MULTIPLE_CLASS_EMPTY = "MULTIPLE_CLASS_EMPTY";
  public static final String CLASS_EMPTY = "CLASS_EMPTY";
  public static final String CLASS_NOT_FOUND = "CLASS_NOT_FOUND";
  public static final String CLASS_NO_MATCH = "CLASS_NO_MATCH";
  /**
   * Both reference entries take one argument. In REFERENCE_UPDATE_FAILURE it follows a comma at
   * the end, so "e" gives "更新參照失敗, e".
   */
  public static final String REFERENCE_NO_UPDATE = "REFERENCE_NO_UPDATE";
  public static final String REFERENCE_UPDATE_FAILURE
    = "REFERENCE_UPDATE_FAILURE";
  public static final String RENAME_FAILURE = "RENAME_FAILURE";
  /**
   * Phrased as a question with {0} at the front. RENAME_FAILURE before it is fixed text.
   */
  public static final String RENAME_NO_UPDATE = "RENAME_NO_UPDATE";
  /**
   * Shares the text 其他 with the Other and OtherGroup entries, so these three keys show the same
   * label.
   */
  public static final String UNSPECIFIED_GROUP = "UNSPECIFIED_GROUP";
  /**
   * UNIQUE and KEY violations take four arguments in the order element, DupNode, selectExpr,
   * fieldExpr, and their values name these inline. The KEYREF pattern drops DupNode, so its slots
   * shift to element, selectExpr, fieldExpr, refer. A caller reusing one argument array for all
   * three keys would put values in the wrong places.
   */
  public static final String UNIQUE_IDENTITY_CONSTRAINT_VIOLATION
    = "UNIQUE_IDENTITY_CONSTRAINT_VIOLATION";
  public static final String KEY_IDENTITY_CONSTRAINT_VIOLATION
   = "KEY_IDENTITY_CONSTRAINT_VIOLATION";
  public static final String KEYREF_IDENTITY_CONSTRAINT_VIOLATION
   = "KEYREF_IDENTITY_CONSTRAINT_VIOLATION";
}
