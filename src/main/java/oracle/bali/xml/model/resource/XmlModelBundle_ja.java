/*
 * Supplies Japanese text for a resource bundle by handing ListResourceBundle a static two-column
 * table: the first column holds keys taken from XmlModelBundle constants and the second holds the
 * display text. ResourceBundle.getBundle picks this class for the Japanese locale because of its
 * _ja name suffix. Any key not found here is looked up in the parent bundles of the same family.
 * The class also declares its own public String constants whose values are key names, grouped by
 * the categories in the inline comments. Lookups match on the exact key string passed in.
 */
package oracle.bali.xml.model.resource;

import java.util.ListResourceBundle;

/**
 * Holds no instance state. Every lookup goes through inherited ResourceBundle methods, and
 * ListResourceBundle builds its key map from getContents only once for each bundle instance, on
 * the first lookup.
 */
public class XmlModelBundle_ja extends ListResourceBundle {

  /**
   * ListResourceBundle calls this when it first needs its map, not on each lookup. It returns the
   * static contents array itself rather than a copy, so every call sees the same rows.
   */
  @Override
  public Object[][] getContents() {
    return contents;
  }

  /**
   * Each inner array is a pair: index 0 is the key and index 1 is the text. ListResourceBundle
   * throws NullPointerException while loading if any key or value here is null, and where two rows
   * share a key the later row wins. Text containing {n} markers is a pattern. The METHOD_NOT_FOUND
   * row puts {1} before {0}, so filling method m and class C by index shows the class first.
   * Markers such as (&A) stay in the returned string as written.
   */
  static final Object[][] contents = {
      { XmlModelBundle.DRAGMOVE, 
        "移動"},
      { XmlModelBundle.DRAGMOVE_DATA, 
        "{0}の移動"},
      { XmlModelBundle.DRAGCOPY,
        "コピー"},
      { XmlModelBundle.DRAGCOPY_DATA, 
        "{0}のコピー"},
      { XmlModelBundle.DRAGCREATE, 
        "作成"},
      { XmlModelBundle.DRAGCREATE_DATA, 
        "{0}の作成"},
      { XmlModelBundle.DRAGCONVERT, 
        "変換"},
      { XmlModelBundle.DRAGCONVERT_DATA, 
        "{0}への変換"},
      { XmlModelBundle.DRAGLINK, 
        "参照"},
      { XmlModelBundle.DRAGLINK_DATA, 
        "参照{0}"},
      { XmlModelBundle.DRAGSURROUND, 
        "囲む"},      
      { XmlModelBundle.DRAGSURROUND_DATA, 
        "{0}で囲む"},      
      { XmlModelBundle.DROPMOVEACTION, 
        "ここにあるノードの移動"},
      { XmlModelBundle.DROPCOPYACTION, 
        "ここにあるノードのコピー"},
      { XmlModelBundle.DROPLINKACTION, 
        "ここにあるノードの参照"},
      { XmlModelBundle.DROPCANCELACTION, 
        "取消"},
      { XmlModelBundle.UNDOACTION, 
        "元に戻す"},
      { XmlModelBundle.REDOACTION, 
        "やり直し"},
      { XmlModelBundle.INSERTAFTER, 
        "{0}の後ろに挿入(&A)"}, 
      { XmlModelBundle.INSERTINSIDE, 
        "{0}の中に挿入(&I)"}, 
      { XmlModelBundle.INSERTBEFORE, 
        "{0}の前に挿入(&B)"},      
      { XmlModelBundle.INSERT_MENU_FORMAT, 
        "{0}の挿入(&I)"}, 
      { XmlModelBundle.INSERT_MENU_OVERFLOW_FORMAT, 
        "{0}..."}, 
      { XmlModelBundle.AFTERPOSITION, 
        "{0}の後"}, 
      { XmlModelBundle.INSIDEPOSITION, 
        "{0}の中"}, 
      { XmlModelBundle.BEFOREPOSITION, 
        "{0}の前"}, 
      { XmlModelBundle.GENERAL, 
        "一般"}, 
      { XmlModelBundle.OTHERGROUP, 
        "その他"}, 
      { XmlModelBundle.ANNOTATION, 
        "注釈"}, 
      { XmlModelBundle.XML, 
        "XML"}, 

      { XmlModelBundle.CDATA_SECTION_KEY, 
        "#cdata-section" },
      { XmlModelBundle.RESOLVER_CDATA_SECTION_DESCRIPTION, 
        "エスケープしないとXMLマークアップとして認識される文字を含むテキストのブロックをエスケープするために、CDATAセクションが使用されます。"},
      { XmlModelBundle.COMMENT_KEY, 
        "#comment" },
      { XmlModelBundle.RESOLVER_COMMENT_DESCRIPTION, 
        "ファイルのテキスト内のXMLドキュメントに関する情報を伝えるためにコメントが使用されています。パーサーは、コメントの内容をドキュメント読者が読むためには必要ありません。" },
      { XmlModelBundle.DOCUMENT_FRAGMENT_KEY, 
        "#document-fragment" },
      { XmlModelBundle.DOCUMENT_NODE_KEY, 
        "#document" },
      { XmlModelBundle.DOCUMENT_TYPE_KEY, 
        "#document-type" },
      { XmlModelBundle.ENTITY_KEY, 
        "#entity" },
      { XmlModelBundle.ENTITY_REFERENCE_KEY, 
        "#entity-reference" },
      { XmlModelBundle.NOTATION_KEY, 
        "#notation" },
      { XmlModelBundle.PROCESSING_INSTRUCTION_KEY, 
        "#processing-instruction" },
      { XmlModelBundle.RESOLVER_PROCESSING_INSTRUCTION_DESCRIPTION, 
        "処理の指示は、XMLドキュメントの内容に関する情報をドキュメントの読者に伝えるために使用されています。パーサーは処理の指示を、解釈や修正せずにアプリケーションへ渡します。" },
      { XmlModelBundle.TEXT_NODE_KEY, 
        "#text" },
      { XmlModelBundle.RESOLVER_TEXT_NODE_DESCRIPTION, 
        "XMLテキストは要素内の文字データを表します。その文字データは、要素マークアップの一部でも要素の子のマークアップでもありません。" },

      { XmlModelBundle.NOINSERTIONPOSITION, 
        "挿入場所がありません"},
      { XmlModelBundle.CANNOTINSERTACTIVEVIEW, 
        "アクティブなビューがないため、<{0}>を挿入できません。構造ペインまたはデザイン・エディタをクリックして、パレットをクリックします。"},
      { XmlModelBundle.CANNOTINSERTNOPOS, 
        "現在の挿入場所がないため、<{0}>を挿入できません。構造ペインまたはデザイン・エディタ内の要素を選択して、パレットをクリックします。"},
      { XmlModelBundle.ERRORDURINGINSERTIONTITLE, 
        "挿入エラー"},
      { XmlModelBundle.ERRORDURINGINSERTION, 
        "<{0}>の挿入中にエラーが発生したために操作は成功しませんでした。"},
      { XmlModelBundle.CANNOTPASTEINVALIDDOC, 
        "現在のクリップボード内容は、無効なドキュメントになるため、現在の挿入場所に貼付けできません。"},
      { XmlModelBundle.ERRORDURINGPASTETITLE, 
        "貼付けエラー"},
      { XmlModelBundle.ERRORDURINGPASTE, 
        "現在のクリップボード内容は現在の挿入場所に正常に貼付けできません。"},
      { XmlModelBundle.ERRORDURINGPASTESPECIALTITLE, 
        "特殊貼付けエラー"},
      { XmlModelBundle.ERRORDURINGPASTESPECIAL, 
        "選択した特殊貼付けのクリップボード内容を現在の挿入場所に正常に貼付けできません。"},

      { XmlModelBundle.CREATEELEMENT,
        "{0}の作成"},    
      { XmlModelBundle.NOACTIVEVIEW,
        "アクティブなビューがありません"},
      { XmlModelBundle.CANNOTINSERTINVALIDPOS,
        "現在の挿入場所で要素が有効でないため、その場所に<{0}>を挿入できません。"},    
      { XmlModelBundle.PREFERREDCOMPONENTS,
        "優先コンポーネント"},
      { XmlModelBundle.CONVERT,
        "変換(&V)..."},  
      { XmlModelBundle.CONVERTELEMENT,
        "{0}の変換"},
      { XmlModelBundle.CONVERTELEMENTMENU,
        "{0}への変換(&V)..."},
      { XmlModelBundle.SELECTCONVERTELEMENT,
        "{0}が変換される必要がある要素の選択(&E):"}, 
      { XmlModelBundle.CONVERTINVALIDNODEPROMPT,
        "{0}を有効にするには、別のノード・タイプに変換するか、ドキュメントから削除する必要があります。別のタイプに変換しますか。「いいえ」を選択するとノードが削除されます。希望どおりの結果でない場合には、いつでもこの操作を元に戻せます。"},  
      { XmlModelBundle.CONVERSIONRESULTS,
        "変換の確認"},    
      { XmlModelBundle.BELOWAREINVALID,
        "次のアイテムは有効ではなくなるためドキュメントから削除されます。"},
      { XmlModelBundle.ELEMENT,
        "要素"},
      { XmlModelBundle.ATTRIBUTE,
        "属性"},
      { XmlModelBundle.OTHER,
        "その他"},
      { XmlModelBundle.PROPERTIES,
        "{0}のプロパティ..."},
      { XmlModelBundle.SELECTCATEGORY,
        "代替を検索するコンポーネントのカテゴリの選択(&C):"},
      { XmlModelBundle.ELEMENTS,
        "要素(&E):"},
      { XmlModelBundle.ATTRIBUTES,
        "属性(&A):"},

      { XmlModelBundle.XML_MODEL_INVALID_TRANSACTION_MESSAGE_FORMAT,
        "無効なドキュメントになるため、{0}を完了できませんでした。"},
      { XmlModelBundle.XML_MODEL_INVALID_TRANSACTION_DESC_FORMAT,
        "{0}のエラー"},
      { XmlModelBundle.XML_MODEL_INVALID_NO_DOCUMENT_REASON,
        "コミット時にドキュメントはnullでした"},
      { XmlModelBundle.XML_MODEL_INVALID_NO_ROOT_REASON,
        "(ドキュメントにはルート要素がありません)"},
      { XmlModelBundle.XML_MODEL_INVALID_FATAL_ERRORS,
        "致命的エラー"},
      { XmlModelBundle.XML_MODEL_INVALID_ERRORS,
        "エラー"},
      { XmlModelBundle.XML_MODEL_INVALID_WARNINGS,
        "警告"},
      { XmlModelBundle.XML_MODEL_INVALID_MESSAGE_FORMAT,
        "{0}{1}{2}無効なサブツリー: {3}"},
      { XmlModelBundle.XML_MODEL_INVALID_BAD_NODE_FORMAT,
        " [node = {0} ]"},
      { XmlModelBundle.RESOLVER_DATA_PROPERTY_NAME,
        "データ"},
      { XmlModelBundle.RESOLVER_COMMENT_PROPERTY_NAME,
        "コメント"},
      { XmlModelBundle.RESOLVER_TEXT_PROPERTY_NAME,
        "テキスト"},
      { XmlModelBundle.RESOLVER_RESOLVER_NAME_AND_FAVORITE_PROPERTY_FORMAT,
        "{0} - {1}"},
      { XmlModelBundle.RESOLVER_ELEMENT_NOT_EXPECTED,
        "予測しない要素{0}です({1})"},
      { XmlModelBundle.RESOLVER_MISSING_REQUIRED_ANCESTOR,
        "必須の祖先がありません"},
      { XmlModelBundle.RESOLVER_PROHIBITED_ANCESTOR_MESSAGE,
        "要素{0}は{1}内で許可されません"},
      { XmlModelBundle.SURROUND_ACTION_NAME,
        "囲む..."},
      { XmlModelBundle.SURROUND_MENU_ITEM,
        "囲む(&H)..."},
      { XmlModelBundle.SURROUND_NO_TAGS_MESSAGE,
        "選択したタグを囲むタグがありません。"},
      { XmlModelBundle.SURROUND_NO_TAGS_TITLE,
        "囲むタグなし"},
      { XmlModelBundle.RESOLVER_TARGET_PROPERTY_NAME,
        "ターゲット"},
      { XmlModelBundle.RESOLVER_REQUIRED_ERROR,
        "必須属性は値を持つ必要があります。"},
      { XmlModelBundle.DOM_MODEL_OUT_OF_TRANSACTION_CHANGE,
        "ノードの移動"},
      { XmlModelBundle.DOCUMENT_INVALID,
        "ドキュメントは有効な状態ではありません。コード・エディタでこのファイルを編集し、構文エラーを解決してからビジュアル・エディタに戻ってください。"},

      { XmlModelBundle.SELECT_NODES_ACTION,
        "SELECT_NODES"},
      { XmlModelBundle.LIST_SEPARATOR,
        ", "},
      { XmlModelBundle.KEY_TRANSFERABLE_DESCRIPTION_FORMAT,
        "新規の{0} "},
      { XmlModelBundle.CUT_ACTION,
        "切取り(&T)"},
      { XmlModelBundle.CUT_DESCRIPTION_SINGULAR_FORMAT,
        "{0}の切取り"},
      { XmlModelBundle.CUT_DESCRIPTION_MULTIPLE,
        "ノードの切取り"},
      { XmlModelBundle.COPY_ACTION,
        "コピー(&C)"},
      { XmlModelBundle.COPY_DESCRIPTION_SINGULAR_FORMAT,
        "{0}のコピー"},
      { XmlModelBundle.COPY_DESCRIPTION_MULTIPLE,
        "ノードのコピー"},
      { XmlModelBundle.PASTE_ACTION,
        "貼付け(&P)"},
      { XmlModelBundle.PASTE_DESCRIPTION_SINGULAR_FORMAT,
        "{0}の貼付け"},
      { XmlModelBundle.PASTE_DESCRIPTION_MULTIPLE,
        "ノードの貼付け"},
      { XmlModelBundle.CLEAR_ACTION,
        "削除(&E)"},
      { XmlModelBundle.DUPLICATE_ACTION,
        "複製(&D)"},
      { XmlModelBundle.DUPLICATE_DESCRIPTION_SINGULAR_FORMAT,
        "{0}の複製"},
      { XmlModelBundle.DUPLICATE_DESCRIPTION_MULTIPLE,
        "ノードの複製"},
      { XmlModelBundle.NEXT_DESCRIPTION,
        "次"},
      { XmlModelBundle.PREVIOUS_DESCRIPTION,
        "前"},
      { XmlModelBundle.CURSOR_FORWARD_DESCRIPTION, 
        "カーソルを前に移動"},
      { XmlModelBundle.CURSOR_BACKWARD_DESCRIPTION, 
        "カーソルを後ろに移動"},
      { XmlModelBundle.DELETE_DESCRIPTION_SINGULAR_FORMAT,
        "{0}の削除"},
      { XmlModelBundle.DELETE_DESCRIPTION_MULTIPLE_FORMAT,
        "{0}アイテムの削除"},
      { XmlModelBundle.INSERT_DESCRIPTION_FORMAT,
        "ノードの挿入"},
      { XmlModelBundle.INSERT_NODE_DESCRIPTION_FORMAT,
        "{0}の挿入"},
      { XmlModelBundle.NODE_NOT_IN_DOCUMENT_FORMAT,
        "{0} (ドキュメントにはなし)"},
      { XmlModelBundle.GO_TO_SOURCE_ACTION,
        "ソースに移動(&G)"},
      { XmlModelBundle.GO_TO_DECLARATION_ACTION,
        "宣言に移動(&L)"},
      { XmlModelBundle.GO_TO_PROPERTIES_ACTION,
      "プロパティに移動(&T)"},
      { XmlModelBundle.URI_EMPTY,
        "URIが指定されませんでした"},
      { XmlModelBundle.URI_NOT_FOUND_FORMAT,
        "{0}がルート{1}の下で見つかりません"},
      { XmlModelBundle.EXTERNAL_URI_NOT_FOUND_FORMAT,
        "{0}が見つかりません"},
      { XmlModelBundle.MULTIPLE_URI_EMPTY,
        "URIが指定されませんでした"},
      { XmlModelBundle.PROPERTY_EMPTY,
       "空のプロパティ名"},
      { XmlModelBundle.PROPERTY_NOT_FOUND,
       "プロパティ{0}がクラス{1}に見つかりません"},
      { XmlModelBundle.METHOD_EMPTY,
       "空のメソッド名"},
      { XmlModelBundle.METHOD_NOT_FOUND,
       "クラス{1}にメソッド{0}が見つかりません"},
      { XmlModelBundle.MULTIPLE_BASE_CLASS_NO_MATCH,
       "クラス{0}が必須タイプ{1}と一致していません"},
      { XmlModelBundle.MULTIPLE_CLASS_EMPTY,
       "クラスが指定されていません"},
      { XmlModelBundle.CLASS_EMPTY,
       "空のクラス"},
      { XmlModelBundle.CLASS_NOT_FOUND,
       "クラス{0}が見つかりません"},
      { XmlModelBundle.CLASS_NO_MATCH,
       "クラス{0}がタイプ{1}と一致していません"},
      { XmlModelBundle.REFERENCE_NO_UPDATE,
       "参照の更新は{0}でサポートされていません"},
      { XmlModelBundle.REFERENCE_UPDATE_FAILURE,
       "参照の更新に失敗しました、{0}"}, 
      { XmlModelBundle.RENAME_FAILURE,
       "リファクタ: 名前変更の失敗"},
      { XmlModelBundle.RENAME_NO_UPDATE,
       "{0}名前変更を実行し、更新不可の参照をスキップしますか。"},
      { XmlModelBundle.UNSPECIFIED_GROUP,
       "その他"},
      { XmlModelBundle.UNIQUE_IDENTITY_CONSTRAINT_VIOLATION,
       "要素={0}の一意アイデンティティ制約違反。DupNode={1} selectExpr={2} fieldExpr={3}"},
      { XmlModelBundle.KEY_IDENTITY_CONSTRAINT_VIOLATION,
       "要素={0}のキー・アイデンティティ制約違反。DupNode={1} selectExpr={2} fieldExpr={3}"},
      { XmlModelBundle.KEYREF_IDENTITY_CONSTRAINT_VIOLATION,
       "要素={0}のKeyRefアイデンティティ制約違反。selectExpr={1} fieldExpr={2} refer={3}"},
    };

  //
  // string keys for the content of this resource bundle
  //

  // Category drag
  public static final String DRAGMOVE = "DragMove";

  /**
   * The XmlModelBundle row of this name holds one placeholder, {0}, in front of the fixed word.
   * The plain DRAGMOVE row takes no argument.
   */
  public static final String DRAGMOVE_DATA = "DragMove_Data";

  public static final String DRAGCOPY = "DragCopy";

  /**
   * The matching row's text, {0} followed by the word for copy, is identical to the
   * COPY_DESCRIPTION_SINGULAR_FORMAT row, so both produce the same string for the same argument.
   */
  public static final String DRAGCOPY_DATA = "DragCopy_Data";

  public static final String DRAGCREATE = "DragCreate";

  public static final String DRAGCREATE_DATA = "DragCreate_Data";

  public static final String DRAGCONVERT = "DragConvert";

  /**
   * The matching row takes one argument, {0}, placed before a particle that marks it as the
   * conversion target rather than the thing converted.
   */
  public static final String DRAGCONVERT_DATA = "DragConvert_Data";

  public static final String DRAGLINK = "DragLink";

  /**
   * The matching row puts its {0} after the fixed word. The other _DATA drag rows, such as
   * DRAGSURROUND_DATA, put it first.
   */
  public static final String DRAGLINK_DATA = "DragLink_Data";

  public static final String DRAGSURROUND = "DragSurround";

  public static final String DRAGSURROUND_DATA = "DragSurround_Data";

  // category drop
  public static final String DROPMOVEACTION = "DropMoveAction";

  /**
   * The drop-action rows for move, copy, link and cancel take no placeholders, so they can be
   * shown as plain menu text.
   */
  public static final String DROPCOPYACTION = "DropCopyAction";

  public static final String DROPLINKACTION = "DropLinkAction";

  public static final String DROPCANCELACTION = "DropCancelAction";
  
  // category undo / redo
  public static final String UNDOACTION = "UndoAction";

  public static final String REDOACTION = "RedoAction";
  
  // category insert
  public static final String INSERTAFTER = "InsertAfter";
  
  /**
   * The matching row combines one {0} with a trailing (&I) marker. INSERTAFTER and INSERTBEFORE
   * use (&A) and (&B) in the same position.
   */
  public static final String INSERTINSIDE = "InsertInside";
  
  public static final String INSERTBEFORE = "InsertBefore";
  
  /**
   * The value repeats the field name exactly, underscores included.
   */
  public static final String INSERT_MENU_FORMAT = "INSERT_MENU_FORMAT";

  /**
   * The value uses a dot where the field name has an underscore, so a lookup must pass
   * "INSERT_MENU.OVERFLOW_FORMAT" exactly. The matching row appends three dots after {0}.
   */
  public static final String INSERT_MENU_OVERFLOW_FORMAT = 
    "INSERT_MENU.OVERFLOW_FORMAT";

  /**
   * The three position rows (after, inside, before) each take one {0}, the node the position is
   * relative to.
   */
  public static final String AFTERPOSITION = "AfterPosition";

  public static final String INSIDEPOSITION = "InsidePosition";

  public static final String BEFOREPOSITION = "BeforePosition";

  public static final String GENERAL = "General";

  public static final String OTHERGROUP = "OtherGroup";

  public static final String ANNOTATION = "Annotation";
  
  /**
   * The matching row's text is the Latin string XML, left untranslated.
   */
  public static final String XML = "XML";

  /**
   * The rows for this and the following *_KEY node constants hold untranslated strings that start
   * with '#'. For cdata-section, comment, document, document-fragment and text, these match the
   * nodeName the W3C DOM gives such nodes.
   */
  public static final String CDATA_SECTION_KEY = "CDATA_SECTION_KEY";

  /**
   * Like the other RESOLVER values, this one is dotted, so it differs from the field name at the
   * first separator.
   */
  public static final String RESOLVER_CDATA_SECTION_DESCRIPTION =
    "RESOLVER.CDATA_SECTION_DESCRIPTION";

  public static final String COMMENT_KEY = "COMMENT_KEY";
  
  public static final String RESOLVER_COMMENT_DESCRIPTION =
    "RESOLVER.COMMENT_DESCRIPTION";

  public static final String DOCUMENT_FRAGMENT_KEY = "DOCUMENT_FRAGMENT_KEY";
  
  public static final String DOCUMENT_NODE_KEY = "DOCUMENT_NODE_KEY";
  
  public static final String DOCUMENT_TYPE_KEY = "DOCUMENT_TYPE_KEY";
  
  public static final String ENTITY_KEY = "ENTITY_KEY";
  
  public static final String ENTITY_REFERENCE_KEY = "ENTITY_REFERENCE_KEY";
  
  public static final String NOTATION_KEY = "NOTATION_KEY";
  
  public static final String PROCESSING_INSTRUCTION_KEY =
    "PROCESSING_INSTRUCTION_KEY";

  /**
   * The matching row is a fixed two-sentence description with no placeholder.
   */
  public static final String RESOLVER_PROCESSING_INSTRUCTION_DESCRIPTION =
    "RESOLVER.PROCESSING_INSTRUCTION_DESCRIPTION";

  public static final String TEXT_NODE_KEY = "TEXT_NODE_KEY";

  public static final String RESOLVER_TEXT_NODE_DESCRIPTION =
    "RESOLVER.TEXT_NODE_DESCRIPTION";
  
  // category insertion and paste errors
  public static final String NOINSERTIONPOSITION = "NoInsertionPosition";
  
  /**
   * The matching row wraps {0} in angle brackets, so the argument div appears as <div>. The
   * CANNOTINSERTNOPOS, ERRORDURINGINSERTION and CANNOTINSERTINVALIDPOS rows do the same.
   */
  public static final String CANNOTINSERTACTIVEVIEW = "CannotInsertActiveView";
  
  public static final String CANNOTINSERTNOPOS = "CannotInsertNoPos";
  
  public static final String ERRORDURINGINSERTIONTITLE = 
    "ErrorDuringInsertionTitle";
  
  public static final String ERRORDURINGINSERTION = "ErrorDuringInsertion";
  
  public static final String CANNOTPASTEINVALIDDOC = "CannotPasteInvalidDoc";
  
  /**
   * The insert and paste errors come in pairs: a *TITLE key with a short heading, and a body key
   * whose text has no placeholder for the paste cases.
   */
  public static final String ERRORDURINGPASTETITLE = "ErrorDuringPasteTitle"; 
  
  public static final String ERRORDURINGPASTE = "ErrorDuringPaste";
  
  public static final String ERRORDURINGPASTESPECIALTITLE = 
    "ErrorDuringPasteSpecialTitle"; 
  
  public static final String ERRORDURINGPASTESPECIAL = 
    "ErrorDuringPasteSpecial";  

  public static final String CREATEELEMENT = "CreateElement";

  public static final String NOACTIVEVIEW = "NoActiveView";

  public static final String CANNOTINSERTINVALIDPOS = "CannotInsertInvalidPos";

  public static final String PREFERREDCOMPONENTS = "PreferredComponents";

  // category convert
  public static final String CONVERT = "Convert";

  public static final String CONVERTELEMENT = "ConvertElement";

  /**
   * The matching row ends with (&V) followed by three dots. The CONVERT row uses the same (&V)
   * marker.
   */
  public static final String CONVERTELEMENTMENU = "ConvertElementMenu";

  public static final String SELECTCONVERTELEMENT = "SelectConvertElement";

  /**
   * The matching row is a yes/no question with one {0}. It states that answering no deletes the
   * node and that the operation can be undone.
   */
  public static final String CONVERTINVALIDNODEPROMPT =
    "ConvertInvalidNodePrompt";

  public static final String CONVERSIONRESULTS = "ConversionResults";

  public static final String BELOWAREINVALID = "BelowAreInvalid";

  public static final String ELEMENT = "Element";

  public static final String ATTRIBUTE = "Attribute";

  /**
   * The rows for OTHER, OTHERGROUP and UNSPECIFIED_GROUP hold identical text, so these three keys
   * display the same word.
   */
  public static final String OTHER = "Other";

  public static final String PROPERTIES = "Properties";

  public static final String SELECTCATEGORY = "SelectCategory";

  /**
   * The ELEMENTS and ATTRIBUTES rows end with a marker and a full-width colon, formatted as field
   * labels.
   */
  public static final String ELEMENTS = "Elements";

  public static final String ATTRIBUTES = "Attributes";
 
  // category invalid model
  public static final String XML_MODEL_INVALID_TRANSACTION_MESSAGE_FORMAT =
    "XML_MODEL_INVALID.TRANSACTION_MESSAGE_FORMAT";

  /**
   * The matching row takes one {0} followed by the word for error. The TRANSACTION_MESSAGE_FORMAT
   * row also takes one {0}, the operation that could not be completed.
   */
  public static final String XML_MODEL_INVALID_TRANSACTION_DESC_FORMAT =
   "XML_MODEL_INVALID.TRANSACTION_DESC_FORMAT";

  /**
   * The matching row is fixed text with no placeholder and ends with the Latin word null.
   */
  public static final String XML_MODEL_INVALID_NO_DOCUMENT_REASON =
   "XML_MODEL_INVALID.NO_DOCUMENT_REASON";

  /**
   * The matching row's whole text is enclosed in full-width parentheses, so it can be appended
   * after other text as a note.
   */
  public static final String XML_MODEL_INVALID_NO_ROOT_REASON =
   "XML_MODEL_INVALID.NO_ROOT_REASON";

  /**
   * The FATAL_ERRORS, ERRORS and WARNINGS rows are single words with no placeholders.
   */
  public static final String XML_MODEL_INVALID_FATAL_ERRORS =
   "XML_MODEL_INVALID.FATAL_ERRORS";

  public static final String XML_MODEL_INVALID_ERRORS =
   "XML_MODEL_INVALID.ERRORS";

  public static final String XML_MODEL_INVALID_WARNINGS =
   "XML_MODEL_INVALID.WARNINGS"; 
  
  /**
   * The matching row has four placeholders with {0}{1}{2} placed side by side, then fixed text and
   * {3}. With arguments A, B, C and D it reads ABC, then the fixed words, then D. Any spacing
   * between the first three therefore has to come from the arguments themselves.
   */
  public static final String XML_MODEL_INVALID_MESSAGE_FORMAT =
   "XML_MODEL_INVALID.MESSAGE_FORMAT";  

  /**
   * The matching row starts with a space and keeps Latin text: {0} = x gives " [node = x ]", with
   * the leading space included.
   */
  public static final String XML_MODEL_INVALID_BAD_NODE_FORMAT =
   "XML_MODEL_INVALID.BAD_NODE_FORMAT";

  public static final String RESOLVER_DATA_PROPERTY_NAME =
   "RESOLVER.DATA_PROPERTY_NAME";

  public static final String RESOLVER_COMMENT_PROPERTY_NAME =
   "RESOLVER.COMMENT_PROPERTY_NAME";

  public static final String RESOLVER_TEXT_PROPERTY_NAME = 
   "RESOLVER.TEXT_PROPERTY_NAME";

  /**
   * The matching row is "{0} - {1}", so the arguments a and b produce "a - b".
   */
  public static final String RESOLVER_RESOLVER_NAME_AND_FAVORITE_PROPERTY_FORMAT =
   "RESOLVER.RESOLVER_NAME_AND_FAVORITE_PROPERTY_FORMAT";

  /**
   * The matching row takes two arguments, the element name in {0} and a second value shown in
   * parentheses as {1}.
   */
  public static final String RESOLVER_ELEMENT_NOT_EXPECTED = 
   "RESOLVER.ELEMENT_NOT_EXPECTED";

  public static final String RESOLVER_MISSING_REQUIRED_ANCESTOR =
   "RESOLVER.MISSING_REQUIRED_ANCESTOR";

  /**
   * The matching row names the element in {0} and the enclosing element in {1}.
   */
  public static final String RESOLVER_PROHIBITED_ANCESTOR_MESSAGE =
   "RESOLVER.PROHIBITED_ANCESTOR_MESSAGE";

  public static final String SURROUND_ACTION_NAME = 
   "SURROUND.ACTION_NAME";

  /**
   * The action-name row ends with three dots, and the menu-item row adds (&H) before those dots.
   */
  public static final String SURROUND_MENU_ITEM = 
   "SURROUND.MENU_ITEM";

  public static final String SURROUND_NO_TAGS_MESSAGE =
   "SURROUND.NO_TAGS_MESSAGE";

  public static final String SURROUND_NO_TAGS_TITLE = 
    "SURROUND.NO_TAGS_TITLE";

  public static final String RESOLVER_TARGET_PROPERTY_NAME = 
   "RESOLVER.TARGET_PROPERTY_NAME";

  public static final String RESOLVER_REQUIRED_ERROR =
   "RESOLVER.REQUIRED_ERROR";

  public static final String DOM_MODEL_OUT_OF_TRANSACTION_CHANGE = 
   "DOM_MODEL.OUT_OF_TRANSACTION_CHANGE";

  public static final String DOCUMENT_INVALID = "DOCUMENT_INVALID";

  /**
   * The matching row holds the untranslated Latin text SELECT_NODES, which is not the same as this
   * constant's value, SELECT_NODES_ACTION.
   */
  public static final String SELECT_NODES_ACTION = "SELECT_NODES_ACTION";

  /**
   * The matching row is a comma followed by one space, so joining a, b and c with it gives "a, b,
   * c".
   */
  public static final String LIST_SEPARATOR = "LIST_SEPARATOR";

  /**
   * The matching row ends with a space after {0}.
   */
  public static final String KEY_TRANSFERABLE_DESCRIPTION_FORMAT =
    "KEY_TRANSFERABLE.DESCRIPTION_FORMAT";

  public static final String CUT_ACTION = "CUT_ACTION";

  /**
   * The cut, copy, paste and duplicate actions each have a SINGULAR_FORMAT row that takes {0} and
   * a MULTIPLE row with no placeholder.
   */
  public static final String CUT_DESCRIPTION_SINGULAR_FORMAT = 
    "CUT_DESCRIPTION_SINGULAR_FORMAT";

  public static final String CUT_DESCRIPTION_MULTIPLE = 
    "CUT_DESCRIPTION_MULTIPLE";

  public static final String COPY_ACTION = "COPY_ACTION";

  public static final String COPY_DESCRIPTION_SINGULAR_FORMAT =
    "COPY_DESCRIPTION_SINGULAR_FORMAT";

  public static final String COPY_DESCRIPTION_MULTIPLE = 
    "COPY_DESCRIPTION_MULTIPLE";

  public static final String PASTE_ACTION = "PASTE_ACTION";

  public static final String PASTE_DESCRIPTION_SINGULAR_FORMAT =
    "PASTE_DESCRIPTION_SINGULAR_FORMAT";

  public static final String PASTE_DESCRIPTION_MULTIPLE = 
    "PASTE_DESCRIPTION_MULTIPLE";

  public static final String CLEAR_ACTION = "CLEAR_ACTION";

  public static final String DUPLICATE_ACTION = "DUPLICATE_ACTION";

  public static final String DUPLICATE_DESCRIPTION_SINGULAR_FORMAT =
    "DUPLICATE_DESCRIPTION_SINGULAR_FORMAT";

  public static final String DUPLICATE_DESCRIPTION_MULTIPLE =
    "DUPLICATE_DESCRIPTION_MULTIPLE";

  public static final String NEXT_DESCRIPTION =
    "NEXT_DESCRIPTION";

  public static final String PREVIOUS_DESCRIPTION =
    "PREVIOUS_DESCRIPTION";

  public static final String CURSOR_FORWARD_DESCRIPTION =
    "CURSOR_FORWARD_DESCRIPTION";

  public static final String CURSOR_BACKWARD_DESCRIPTION =
    "CURSOR_BACKWARD_DESCRIPTION";

  public static final String DELETE_DESCRIPTION_SINGULAR_FORMAT = 
    "DELETE_DESCRIPTION_SINGULAR_FORMAT";

  /**
   * Unlike the other *_MULTIPLE rows, this one takes {0}, placed before the counter word: the
   * argument 3 gives 3 followed by the text for deleting items.
   */
  public static final String DELETE_DESCRIPTION_MULTIPLE_FORMAT =
    "DELETE_DESCRIPTION_MULTIPLE_FORMAT";

  /**
   * The matching row has no placeholder. INSERT_NODE_DESCRIPTION_FORMAT is the insert row that
   * takes {0}.
   */
  public static final String INSERT_DESCRIPTION_FORMAT =
    "INSERT_DESCRIPTION_FORMAT";

  public static final String INSERT_NODE_DESCRIPTION_FORMAT =
    "INSERT_NODE_DESCRIPTION_FORMAT";

  /**
   * The matching row shows {0} followed by a parenthesized note that the node is outside the
   * document.
   */
  public static final String NODE_NOT_IN_DOCUMENT_FORMAT =
    "NODE_NOT_IN_DOCUMENT_FORMAT";

  public static final String GO_TO_SOURCE_ACTION =
    "GO_TO_SOURCE_ACTION";

  public static final String GO_TO_DECLARATION_ACTION =
    "GO_TO_DECLARATION_ACTION";

  public static final String GO_TO_PROPERTIES_ACTION =
    "GO_TO_PROPERTIES_ACTION";

  /**
   * The rows for URI_EMPTY and MULTIPLE_URI_EMPTY hold identical text.
   */
  public static final String URI_EMPTY =
    "URI_EMPTY";

  /**
   * The matching row takes two arguments: {0} is the item that was not found and {1} is the root
   * it was searched under. The EXTERNAL_URI_NOT_FOUND_FORMAT row takes only {0}.
   */
  public static final String URI_NOT_FOUND_FORMAT =
    "URI_NOT_FOUND_FORMAT";

  public static final String EXTERNAL_URI_NOT_FOUND_FORMAT =
    "EXTERNAL_URI_NOT_FOUND_FORMAT";

  public static final String MULTIPLE_URI_EMPTY = 
    "MULTIPLE_URI_EMPTY";
    
  public static final String PROPERTY_EMPTY =
    "PROPERTY_EMPTY";

  public static final String PROPERTY_NOT_FOUND =
    "PROPERTY_NOT_FOUND";

  public static final String METHOD_EMPTY =
    "METHOD_EMPTY";

  /**
   * In the matching row, {1} (the class) comes before {0} (the method). In the PROPERTY_NOT_FOUND
   * row, {0} (the property) comes first.
   */
  public static final String METHOD_NOT_FOUND =
    "METHOD_NOT_FOUND";

  /**
   * The matching row takes a class in {0} and a required type in {1}. The CLASS_NO_MATCH row uses
   * the same argument order.
   */
  public static final String MULTIPLE_BASE_CLASS_NO_MATCH =
    "MULTIPLE_BASE_CLASS_NO_MATCH";

  public static final String MULTIPLE_CLASS_EMPTY =
    "MULTIPLE_CLASS_EMPTY";
    
  public static final String CLASS_EMPTY =
    "CLASS_EMPTY";

  public static final String CLASS_NOT_FOUND =
    "CLASS_NOT_FOUND";

  public static final String CLASS_NO_MATCH =
    "CLASS_NO_MATCH";

  public static final String REFERENCE_NO_UPDATE =
    "REFERENCE_NO_UPDATE";

  /**
   * The matching row places {0} after a comma at the end of the fixed text.
   */
  public static final String REFERENCE_UPDATE_FAILURE =
    "REFERENCE_UPDATE_FAILURE";
  
  public static final String RENAME_FAILURE =
    "RENAME_FAILURE";
    
  /**
   * The matching row is a question with {0} placed directly before the rename text, so any
   * separator has to come from the argument.
   */
  public static final String RENAME_NO_UPDATE = 
    "RENAME_NO_UPDATE";  

  public static final String UNSPECIFIED_GROUP = 
    "UNSPECIFIED_GROUP";
    
  /**
   * The matching row fills {0} through {3}, keeping the Latin labels DupNode=, selectExpr= and
   * fieldExpr= in front of the last three. The KEY_IDENTITY_CONSTRAINT_VIOLATION row uses the same
   * layout.
   */
  public static final String UNIQUE_IDENTITY_CONSTRAINT_VIOLATION = 
    "UNIQUE_IDENTITY_CONSTRAINT_VIOLATION";  
  
  public static final String KEY_IDENTITY_CONSTRAINT_VIOLATION = 
    "KEY_IDENTITY_CONSTRAINT_VIOLATION";
    
  /**
   * Unlike the unique and key rows, the matching row has no DupNode label: {1} and {2} follow
   * selectExpr= and fieldExpr=, and {3} follows refer=.
   */
  public static final String KEYREF_IDENTITY_CONSTRAINT_VIOLATION =
    "KEYREF_IDENTITY_CONSTRAINT_VIOLATION";  
}
