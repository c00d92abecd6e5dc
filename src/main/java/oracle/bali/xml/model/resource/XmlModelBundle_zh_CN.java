/*
 * Supplies the Simplified Chinese text for the XML model's messages as a ListResourceBundle, for
 * java.util.ResourceBundle to load under the zh_CN locale. Each public constant holds a lookup
 * key, and the static contents table pairs each of those key strings with its localized value.
 * Callers pass a constant's value to getString or getObject on the loaded bundle. A key with no
 * row here is looked up in the bundle's parent, if getBundle found one. Values that contain {0},
 * {1} and so on are returned with those slots unfilled, and this class does no formatting.
 */
package oracle.bali.xml.model.resource;

import java.util.ListResourceBundle;

/**
 * Simplified Chinese resources for the XML model messages.
 */
public class XmlModelBundle_zh_CN extends ListResourceBundle
{
  /**
   * ListResourceBundle calls this the first time it needs its lookup table, then copies each
   * key/value pair into its own map, so rows added to the table take effect without other changes.
   * Every row must be a two-element array with a String key first and a non-null value second; the
   * JDK implementation rejects a null key or value with a NullPointerException when it loads the
   * table.
   */
  public Object[][] getContents()
  {
    // Returns the shared static array itself rather than building a new one, so every instance of
    // this bundle reads the same table.
    return contents;
  }

  // Drag-n-drop related messages
  public static final String DRAGMOVE = "DragMove";
  /**
   * Each drag key comes in a pair: the plain key has no slot, and its _DATA partner has a single
   * {0} slot for the caller to fill, placed after the verb text.
   */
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
  /**
   * Here the {0} slot sits between two pieces of text rather than at the end, so callers must
   * format the value with their argument instead of appending it.
   */
  public static final String DRAGSURROUND_DATA = "DragSurround_Data";

  /**
   * None of the four drop-action values has a placeholder, so they can be shown as returned.
   */
  public static final String DROPMOVEACTION = "DropMoveAction";
  public static final String DROPCOPYACTION = "DropCopyAction";
  public static final String DROPLINKACTION = "DropLinkAction";
  public static final String DROPCANCELACTION = "DropCancelAction";

  // undo messages
  public static final String UNDOACTION = "UndoAction";
  /**
   * Both undo values take no arguments.
   */
  public static final String REDOACTION = "RedoAction";

  public static final String INSERTAFTER = "InsertAfter";
  public static final String INSERTINSIDE = "InsertInside";
  public static final String INSERTBEFORE = "InsertBefore";
  /**
   * For this key the key string equals the constant's name, so the constant and a literal give the
   * same lookup.
   */
  public static final String INSERT_MENU_FORMAT = "INSERT_MENU_FORMAT";
  /**
   * The key string uses a dot where the constant name uses an underscore, so lookups must go
   * through the constant's value, "INSERT_MENU.OVERFLOW_FORMAT", not its name. The value is
   * "{0}..." so an argument of Foo yields Foo... after formatting.
   */
  public static final String INSERT_MENU_OVERFLOW_FORMAT = "INSERT_MENU.OVERFLOW_FORMAT";

  /**
   * The three position keys hold one {0} slot each and, unlike the insert keys above, carry no
   * parenthesized ampersand suffix.
   */
  public static final String AFTERPOSITION = "AfterPosition";
  public static final String INSIDEPOSITION = "InsidePosition";
  public static final String BEFOREPOSITION = "BeforePosition";

  // Group name messages
  public static final String GENERAL = "General";
  /**
   * The value for this key is the same escaped text as the values for OTHER and UNSPECIFIED_GROUP,
   * so these three keys display identically.
   */
  public static final String OTHERGROUP = "OtherGroup";
  public static final String ANNOTATION = "Annotation";
  /**
   * The value is the ASCII text XML itself, left untranslated in this table.
   */
  public static final String XML = "XML";

    //
    // Various node names
    //  NOTE: These are defined for both the node
    //    name and the resolver descriptions
    public static final String CDATA_SECTION_KEY = "CDATA_SECTION_KEY";
    /**
     * Each RESOLVER description key takes no arguments and is paired with the node key just above
     * it.
     */
    public static final String RESOLVER_CDATA_SECTION_DESCRIPTION = "RESOLVER.CDATA_SECTION_DESCRIPTION";

    public static final String COMMENT_KEY = "COMMENT_KEY";
    public static final String RESOLVER_COMMENT_DESCRIPTION = "RESOLVER.COMMENT_DESCRIPTION";

    /**
     * The values #document-fragment, #document, #text, #comment and #cdata-section are the fixed
     * node names that the W3C DOM gives those node types, and they are kept in ASCII here.
     */
    public static final String DOCUMENT_FRAGMENT_KEY = "DOCUMENT_FRAGMENT_KEY";

    public static final String DOCUMENT_NODE_KEY = "DOCUMENT_NODE_KEY";

    /**
     * For document type, entity, entity reference, notation and processing instruction nodes, the
     * DOM's own nodeName is the node's name or target. This table instead maps each of these keys
     * to a fixed # string in the same style as the DOM's fixed names.
     */
    public static final String DOCUMENT_TYPE_KEY = "DOCUMENT_TYPE_KEY";

    public static final String ENTITY_KEY = "ENTITY_KEY";

    public static final String ENTITY_REFERENCE_KEY = "ENTITY_REFERENCE_KEY";

    public static final String NOTATION_KEY = "NOTATION_KEY";

    public static final String PROCESSING_INSTRUCTION_KEY = "PROCESSING_INSTRUCTION_KEY";
    public static final String RESOLVER_PROCESSING_INSTRUCTION_DESCRIPTION = "RESOLVER.PROCESSING_INSTRUCTION_DESCRIPTION";

    public static final String TEXT_NODE_KEY = "TEXT_NODE_KEY";
    public static final String RESOLVER_TEXT_NODE_DESCRIPTION = "RESOLVER.TEXT_NODE_DESCRIPTION";

  // error messages
  public static final String NOINSERTIONPOSITION = "NoInsertionPosition";
  /**
   * The three cannot-insert values and ERRORDURINGINSERTION wrap {0} in angle brackets already, so
   * callers pass the bare element name. For example, foo is shown as <foo>.
   */
  public static final String CANNOTINSERTACTIVEVIEW = "CannotInsertActiveView";
  public static final String CANNOTINSERTNOPOS = "CannotInsertNoPos";
  /**
   * Each TITLE key here is followed by a message key for the same error; the pair is looked up
   * separately, and neither value contains a placeholder except ERRORDURINGINSERTION.
   */
  public static final String ERRORDURINGINSERTIONTITLE = "ErrorDuringInsertionTitle";
  public static final String ERRORDURINGINSERTION = "ErrorDuringInsertion";
  /**
   * This value and the paste error values after it take no arguments.
   */
  public static final String CANNOTPASTEINVALIDDOC = "CannotPasteInvalidDoc";
  public static final String ERRORDURINGPASTETITLE = "ErrorDuringPasteTitle";
  public static final String ERRORDURINGPASTE = "ErrorDuringPaste";
  public static final String ERRORDURINGPASTESPECIALTITLE = "ErrorDuringPasteSpecialTitle";
  public static final String ERRORDURINGPASTESPECIAL = "ErrorDuringPasteSpecial";
  /**
   * Same escaped verb as DRAGCREATE_DATA, with one {0} slot for the name.
   */
  public static final String CREATEELEMENT = "CreateElement";
  public static final String NOACTIVEVIEW = "NoActiveView";
  /**
   * One {0} slot inside angle brackets, as with the other cannot-insert keys.
   */
  public static final String CANNOTINSERTINVALIDPOS = "CannotInsertInvalidPos";

  /**
   * Key to fetch the title for the preferred components.
   */
  public static final String PREFERREDCOMPONENTS = "PreferredComponents";

  /**
   * CONVERT takes no argument and carries an ampersand suffix. CONVERTELEMENT, CONVERTELEMENTMENU
   * and SELECTCONVERTELEMENT each take one {0}, and only the menu and select values also carry a
   * suffix.
   */
  public static final String CONVERT = "Convert";
  public static final String CONVERTELEMENT = "ConvertElement";
  public static final String CONVERTELEMENTMENU = "ConvertElementMenu";
  public static final String SELECTCONVERTELEMENT = "SelectConvertElement";
  /**
   * The prompt's single {0} appears once, near the start of the long text; the rest of the value
   * is fixed.
   */
  public static final String CONVERTINVALIDNODEPROMPT = "ConvertInvalidNodePrompt";
  public static final String CONVERSIONRESULTS = "ConversionResults";

  /**
   * Takes no arguments.
   */
  public static final String BELOWAREINVALID = "BelowAreInvalid";

  public static final String ELEMENT = "Element";
  public static final String ATTRIBUTE = "Attribute";
  public static final String OTHER = "Other";

  /**
   * One {0} slot for the name whose properties are meant; the value ends with an ellipsis.
   */
  public static final String PROPERTIES = "Properties";

  /**
   * This value and the ELEMENTS and ATTRIBUTES values end with a colon and an ampersand suffix and
   * take no arguments.
   */
  public static final String SELECTCATEGORY = "SelectCategory";
  public static final String ELEMENTS = "Elements";
  public static final String ATTRIBUTES = "Attributes";

    //
    // Transaction error messages
    //
    public static final String XML_MODEL_INVALID_TRANSACTION_MESSAGE_FORMAT = "XML_MODEL_INVALID.TRANSACTION_MESSAGE_FORMAT";
    /**
     * Both transaction formats take a single {0}; the message form places it near the start, the
     * description form at the very start.
     */
    public static final String XML_MODEL_INVALID_TRANSACTION_DESC_FORMAT = "XML_MODEL_INVALID.TRANSACTION_DESC_FORMAT";
    public static final String XML_MODEL_INVALID_NO_DOCUMENT_REASON = "XML_MODEL_INVALID.NO_DOCUMENT_REASON";
    /**
     * The no-root value is wrapped in ASCII parentheses inside the string itself, so callers add
     * none around it.
     */
    public static final String XML_MODEL_INVALID_NO_ROOT_REASON = "XML_MODEL_INVALID.NO_ROOT_REASON";
    /**
     * These three severity keys take no arguments.
     */
    public static final String XML_MODEL_INVALID_FATAL_ERRORS = "XML_MODEL_INVALID.FATAL_ERRORS";
    public static final String XML_MODEL_INVALID_ERRORS = "XML_MODEL_INVALID.ERRORS";
    public static final String XML_MODEL_INVALID_WARNINGS = "XML_MODEL_INVALID.WARNINGS";
    /**
     * Takes four arguments. {0}, {1} and {2} are written back to back with no separator, so any
     * spacing between them must come from the arguments themselves. {3} follows after a colon and
     * a space.
     */
    public static final String XML_MODEL_INVALID_MESSAGE_FORMAT = "XML_MODEL_INVALID.MESSAGE_FORMAT";
    /**
     * The value starts with a space and wraps {0} in square brackets, so a node foo formats as "
     * [" followed by the escaped label, =, foo and " ]".
     */
    public static final String XML_MODEL_INVALID_BAD_NODE_FORMAT = "XML_MODEL_INVALID.BAD_NODE_FORMAT";


/**
 * The three RESOLVER property-name keys hold plain labels with no placeholders.
 */
public static final String RESOLVER_DATA_PROPERTY_NAME = "RESOLVER.DATA_PROPERTY_NAME";
    public static final String RESOLVER_COMMENT_PROPERTY_NAME = "RESOLVER.COMMENT_PROPERTY_NAME";
    public static final String RESOLVER_TEXT_PROPERTY_NAME = "RESOLVER.TEXT_PROPERTY_NAME";

    /**
     * Joins two arguments with a spaced hyphen: arguments Name and Fav format to Name - Fav.
     */
    public static final String RESOLVER_RESOLVER_NAME_AND_FAVORITE_PROPERTY_FORMAT = "RESOLVER.RESOLVER_NAME_AND_FAVORITE_PROPERTY_FORMAT";

    /**
     * Takes two arguments; {0} follows the opening text directly and {1} appears in ASCII
     * parentheses at the end.
     */
    public static final String RESOLVER_ELEMENT_NOT_EXPECTED = "RESOLVER.ELEMENT_NOT_EXPECTED";
    /**
     * Takes no arguments.
     */
    public static final String RESOLVER_MISSING_REQUIRED_ANCESTOR = "RESOLVER.MISSING_REQUIRED_ANCESTOR";
    /**
     * The text places {1} before {0}, so the argument order callers pass stays by index, not by
     * position. Arguments (a, b) put b first and a later in the output.
     */
    public static final String RESOLVER_PROHIBITED_ANCESTOR_MESSAGE = "RESOLVER.PROHIBITED_ANCESTOR_MESSAGE";

    /**
     * The action name and menu item values share their text and differ in that the menu value adds
     * an ampersand suffix before the ellipsis.
     */
    public static final String SURROUND_ACTION_NAME = "SURROUND.ACTION_NAME";
    public static final String SURROUND_MENU_ITEM   = "SURROUND.MENU_ITEM";
    /**
     * Message and title for the same case; neither takes arguments.
     */
    public static final String SURROUND_NO_TAGS_MESSAGE = "SURROUND.NO_TAGS_MESSAGE";
    public static final String SURROUND_NO_TAGS_TITLE = "SURROUND.NO_TAGS_TITLE";

    /**
     * Plain label with no placeholder.
     */
    public static final String RESOLVER_TARGET_PROPERTY_NAME = "RESOLVER.TARGET_PROPERTY_NAME";
    /**
     * Takes no arguments and ends with an ASCII exclamation mark.
     */
    public static final String RESOLVER_REQUIRED_ERROR = "RESOLVER.REQUIRED_ERROR";

    /**
     * Takes no arguments.
     */
    public static final String DOM_MODEL_OUT_OF_TRANSACTION_CHANGE = "DOM_MODEL.OUT_OF_TRANSACTION_CHANGE";
    // document is invalid message
    public static final String DOCUMENT_INVALID = "DOCUMENT_INVALID";

    // selection action name
    public static final String SELECT_NODES_ACTION = "SELECT_NODES_ACTION";

    // separator for lists
    public static final String LIST_SEPARATOR = "LIST_SEPARATOR";

    // transferable description message
    public static final String KEY_TRANSFERABLE_DESCRIPTION_FORMAT = "KEY_TRANSFERABLE.DESCRIPTION_FORMAT";

    // Cut strings
    public static final String CUT_ACTION = "CUT_ACTION";
    /**
     * The SINGULAR_FORMAT value takes the item in {0}, while the MULTIPLE value takes no argument,
     * so callers choose the key by count and pass an argument only for the singular one.
     */
    public static final String CUT_DESCRIPTION_SINGULAR_FORMAT = "CUT_DESCRIPTION_SINGULAR_FORMAT";
    public static final String CUT_DESCRIPTION_MULTIPLE = "CUT_DESCRIPTION_MULTIPLE";

    // Copy strings
    public static final String COPY_ACTION = "COPY_ACTION";
    /**
     * The copy values follow the same singular/multiple split as cut.
     */
    public static final String COPY_DESCRIPTION_SINGULAR_FORMAT = "COPY_DESCRIPTION_SINGULAR_FORMAT";
    public static final String COPY_DESCRIPTION_MULTIPLE = "COPY_DESCRIPTION_MULTIPLE";

    // Paste strings
    public static final String PASTE_ACTION = "PASTE_ACTION";
    /**
     * The paste values follow the same singular/multiple split as cut.
     */
    public static final String PASTE_DESCRIPTION_SINGULAR_FORMAT = "PASTE_DESCRIPTION_SINGULAR_FORMAT";
    public static final String PASTE_DESCRIPTION_MULTIPLE = "PASTE_DESCRIPTION_MULTIPLE";

    // Clear strings
    public static final String CLEAR_ACTION = "CLEAR_ACTION";

    // Duplicate strings
    public static final String DUPLICATE_ACTION = "DUPLICATE_ACTION";
    /**
     * These two values are the same escaped text as COPY_DESCRIPTION_SINGULAR_FORMAT and
     * COPY_DESCRIPTION_MULTIPLE, so copy and duplicate descriptions read the same. Only
     * DUPLICATE_ACTION differs from COPY_ACTION, by its ampersand letter.
     */
    public static final String DUPLICATE_DESCRIPTION_SINGULAR_FORMAT = "DUPLICATE_DESCRIPTION_SINGULAR_FORMAT";
    public static final String DUPLICATE_DESCRIPTION_MULTIPLE = "DUPLICATE_DESCRIPTION_MULTIPLE";

    // Navigation strings
    public static final String NEXT_DESCRIPTION = "NEXT_DESCRIPTION";
    /**
     * None of the navigation values take arguments.
     */
    public static final String PREVIOUS_DESCRIPTION = "PREVIOUS_DESCRIPTION";
    public static final String CURSOR_FORWARD_DESCRIPTION = "CURSOR_FORWARD_DESCRIPTION";
    public static final String CURSOR_BACKWARD_DESCRIPTION = "CURSOR_BACKWARD_DESCRIPTION";

    // Delete strings
    public static final String DELETE_DESCRIPTION_SINGULAR_FORMAT = "DELETE_DESCRIPTION_SINGULAR_FORMAT";
    /**
     * Unlike the MULTIPLE keys for cut, copy, paste and duplicate, this multiple key takes one
     * argument in {0}, placed at the start of the value.
     */
    public static final String DELETE_DESCRIPTION_MULTIPLE_FORMAT = "DELETE_DESCRIPTION_MULTIPLE_FORMAT";

    // Insert strings
    public static final String INSERT_DESCRIPTION_FORMAT = "INSERT_DESCRIPTION_FORMAT";
    /**
     * Takes one {0} slot after the verb.
     */
    public static final String INSERT_NODE_DESCRIPTION_FORMAT = "INSERT_NODE_DESCRIPTION_FORMAT";

    // node not in document message
    public static final String NODE_NOT_IN_DOCUMENT_FORMAT = "NODE_NOT_IN_DOCUMENT_FORMAT";

    // Go to source strings
    public static final String GO_TO_SOURCE_ACTION = "GO_TO_SOURCE_ACTION";

    // Go to declaration strings
    public static final String GO_TO_DECLARATION_ACTION = "GO_TO_DECLARATION_ACTION";

    // Go to properties strings
    public static final String GO_TO_PROPERTIES_ACTION = "GO_TO_PROPERTIES_ACTION";

    // URI, property, method and class messages
    public static final String URI_EMPTY = "URI_EMPTY";
    /**
     * {1} appears before {0} in this value. For example, arguments (file.xml, /root) place /root
     * first and file.xml after it.
     */
    public static final String URI_NOT_FOUND_FORMAT = "URI_NOT_FOUND_FORMAT";
    /**
     * One {0} slot at the end of the value.
     */
    public static final String EXTERNAL_URI_NOT_FOUND_FORMAT = "EXTERNAL_URI_NOT_FOUND_FORMAT";
    /**
     * Same escaped text as URI_EMPTY; no arguments.
     */
    public static final String MULTIPLE_URI_EMPTY = "MULTIPLE_URI_EMPTY";
    public static final String PROPERTY_EMPTY = "PROPERTY_EMPTY";
    /**
     * Both not-found values place {1} before {0}, so the class argument appears first in the
     * output although it is passed second.
     */
    public static final String PROPERTY_NOT_FOUND = "PROPERTY_NOT_FOUND";
    public static final String METHOD_EMPTY = "METHOD_EMPTY";
    public static final String METHOD_NOT_FOUND = "METHOD_NOT_FOUND";
    /**
     * Takes two arguments in index order, {0} first and {1} later.
     */
    public static final String MULTIPLE_BASE_CLASS_NO_MATCH = "MULTIPLE_BASE_CLASS_NO_MATCH";
    /**
     * This value and CLASS_EMPTY take no arguments.
     */
    public static final String MULTIPLE_CLASS_EMPTY = "MULTIPLE_CLASS_EMPTY";
    public static final String CLASS_EMPTY = "CLASS_EMPTY";
    public static final String CLASS_NOT_FOUND = "CLASS_NOT_FOUND";
    /**
     * Two arguments in index order, as with MULTIPLE_BASE_CLASS_NO_MATCH.
     */
    public static final String CLASS_NO_MATCH = "CLASS_NO_MATCH";

    // Reference and rename messages
    public static final String REFERENCE_NO_UPDATE = "REFERENCE_NO_UPDATE";
    /**
     * {0} comes after an ASCII comma and space at the end of the value.
     */
    public static final String REFERENCE_UPDATE_FAILURE = "REFERENCE_UPDATE_FAILURE";
    public static final String RENAME_FAILURE = "RENAME_FAILURE";
    /**
     * {0} opens the value, and it ends with an ASCII question mark.
     */
    public static final String RENAME_NO_UPDATE = "RENAME_NO_UPDATE";
    /**
     * Same escaped text as OTHER and OTHERGROUP.
     */
    public static final String UNSPECIFIED_GROUP = "UNSPECIFIED_GROUP";

  /**
   * Various Identity Constraint Violation Strings
   */
  public static final String UNIQUE_IDENTITY_CONSTRAINT_VIOLATION = "UNIQUE_IDENTITY_CONSTRAINT_VIOLATION";
  /**
   * The KEY value takes the same four arguments as UNIQUE, with the same ASCII labels.
   */
  public static final String KEY_IDENTITY_CONSTRAINT_VIOLATION = "KEY_IDENTITY_CONSTRAINT_VIOLATION";
  /**
   * Also four arguments, but the labels differ from the two rows above: {1} is the select
   * expression, {2} the field expression and {3} follows refer=. No DupNode label appears.
   */
  public static final String KEYREF_IDENTITY_CONSTRAINT_VIOLATION = "KEYREF_IDENTITY_CONSTRAINT_VIOLATION";

  /**
   * Rows are copied into a map when loaded, so their order here does not affect lookup. Every
   * constant declared above has exactly one row. The identity-constraint rows keep ASCII labels
   * such as element= and selectExpr= around their slots.
   */
  static final Object[][] contents = 
  {
    {DRAGMOVE,            "\u79FB\u52A8"},
    {DRAGMOVE_DATA,       "\u79FB\u52A8 {0}"},
    {DRAGCOPY,            "\u590D\u5236"},
    {DRAGCOPY_DATA,       "\u590D\u5236 {0}"},
    {DRAGCREATE,          "\u521B\u5EFA"},
    {DRAGCREATE_DATA,     "\u521B\u5EFA {0}"},
    {DRAGCONVERT,         "\u8F6C\u6362"},
    {DRAGCONVERT_DATA,    "\u8F6C\u6362\u4E3A {0}"},
    {DRAGLINK,            "\u5F15\u7528"},
    {DRAGLINK_DATA,       "\u5F15\u7528 {0}"},
    {DRAGSURROUND,        "\u5305\u542B"},
    {DRAGSURROUND_DATA,   "\u7531 {0} \u5305\u542B"},
    {DROPMOVEACTION,      "\u5C06\u8282\u70B9\u79FB\u5230\u6B64\u5904"},
    {DROPCOPYACTION,      "\u5728\u6B64\u590D\u5236\u8282\u70B9"},
    {DROPLINKACTION,      "\u5728\u6B64\u5F15\u7528\u8282\u70B9"},
    {DROPCANCELACTION,    "\u53D6\u6D88"},
    {UNDOACTION,          "\u64A4\u6D88"},
    {REDOACTION,          "\u91CD\u505A"},
    {INSERTAFTER,         "\u63D2\u5165\u5230{0}\u4E4B\u540E(&A)"},
    {INSERTINSIDE,        "\u63D2\u5165\u5230{0}\u4E2D(&I)"},
    {INSERTBEFORE,        "\u63D2\u5165\u5230{0}\u4E4B\u524D(&B)"},
    {INSERT_MENU_FORMAT, "\u63D2\u5165 {0}(&I)" },
    {INSERT_MENU_OVERFLOW_FORMAT, "{0}..."},
    {AFTERPOSITION,       "\u5230{0}\u4E4B\u540E"},
    {INSIDEPOSITION,      "\u5230{0}\u4E2D"},
    {BEFOREPOSITION,      "\u5230{0}\u4E4B\u524D"},
    {GENERAL,             "\u4E00\u822C\u4FE1\u606F"},
    {OTHERGROUP,          "\u5176\u4ED6"},
    {ANNOTATION,          "\u6CE8\u89E3"},
    {XML,                 "XML"},
    {CDATA_SECTION_KEY,           "#cdata-section"},
    {RESOLVER_CDATA_SECTION_DESCRIPTION, "CDATA \u6BB5\u7528\u4E8E\u5BF9\u5305\u542B\u4E00\u4E9B\u5B57\u7B26\u7684\u6587\u672C\u5757\u8FDB\u884C\u8F6C\u4E49\u5904\u7406, \u5982\u679C\u4E0D\u8FDB\u884C\u8F6C\u4E49\u5904\u7406, \u8FD9\u4E9B\u5B57\u7B26\u5C06\u88AB\u8BC6\u522B\u4E3A XML \u6807\u8BB0\u3002"},
    {COMMENT_KEY,     "#comment"},
    {RESOLVER_COMMENT_DESCRIPTION, "\u6CE8\u91CA\u7528\u4E8E\u5728\u6587\u4EF6\u7684\u6587\u672C\u4E2D\u63D0\u4F9B\u6709\u5173 XML \u6587\u6863\u7684\u4FE1\u606F\u3002\u6587\u6863\u4F7F\u7528\u8005\u65E0\u9700\u8BED\u6CD5\u5206\u6790\u5668\u5C31\u53EF\u4EE5\u4E86\u89E3\u6CE8\u91CA\u7684\u5185\u5BB9\u3002"},
    {DOCUMENT_FRAGMENT_KEY, "#document-fragment"},
    {DOCUMENT_NODE_KEY,    "#document"},
    {DOCUMENT_TYPE_KEY,    "#document-type"},
    {ENTITY_KEY,           "#entity"},
    {ENTITY_REFERENCE_KEY, "#entity-reference"},
    {NOTATION_KEY,         "#notation"},
    {PROCESSING_INSTRUCTION_KEY,  "#processing-instruction"},
    {RESOLVER_PROCESSING_INSTRUCTION_DESCRIPTION, "\u5904\u7406\u6307\u4EE4\u7528\u4E8E\u5411\u6587\u6863\u4F7F\u7528\u8005\u63D0\u4F9B\u6709\u5173 XML \u6587\u6863\u5185\u5BB9\u7684\u4FE1\u606F\u3002\u8BED\u6CD5\u5206\u6790\u5668\u4E0D\u5BF9\u5904\u7406\u6307\u4EE4\u8FDB\u884C\u89E3\u91CA\u6216\u4FEE\u6539\u800C\u5C06\u5176\u4F20\u9012\u7ED9\u5E94\u7528\u7A0B\u5E8F\u3002"},
    {TEXT_NODE_KEY,     "#text"},
    {RESOLVER_TEXT_NODE_DESCRIPTION, "XML \u6587\u672C\u8868\u793A\u67D0\u4E2A\u5143\u7D20\u5185\u7684\u5B57\u7B26\u6570\u636E, \u8BE5\u5143\u7D20\u4E0D\u662F\u5143\u7D20\u6807\u8BB0\u6216\u5143\u7D20\u5B50\u7EA7\u6807\u8BB0\u7684\u4E00\u90E8\u5206\u3002"},
    {NOINSERTIONPOSITION,       "\u65E0\u63D2\u5165\u4F4D\u7F6E"},
    {CANNOTINSERTACTIVEVIEW,    "\u65E0\u6CD5\u63D2\u5165 <{0}>, \u56E0\u4E3A\u6CA1\u6709\u6D3B\u52A8\u7684\u89C6\u56FE\u3002\u8BF7\u5C1D\u8BD5\u5355\u51FB\u7ED3\u6784\u7A97\u683C\u6216\u8BBE\u8BA1\u7F16\u8F91\u5668, \u7136\u540E\u5728\u8C03\u8272\u677F\u4E0A\u5355\u51FB\u201C\u4E0A\u4E00\u6B65\u201D\u3002"},
    {CANNOTINSERTNOPOS,         "\u65E0\u6CD5\u63D2\u5165 <{0}>, \u56E0\u4E3A\u6CA1\u6709\u5F53\u524D\u63D2\u5165\u4F4D\u7F6E\u3002\u8BF7\u5C1D\u8BD5\u5728\u7ED3\u6784\u7A97\u683C\u6216\u8BBE\u8BA1\u7F16\u8F91\u5668\u4E2D\u9009\u62E9\u5143\u7D20, \u7136\u540E\u5728\u8C03\u8272\u677F\u4E0A\u5355\u51FB\u201C\u4E0A\u4E00\u6B65\u201D\u3002"},
    {ERRORDURINGINSERTIONTITLE, "\u63D2\u5165\u9519\u8BEF"},
    {ERRORDURINGINSERTION, "\u63D2\u5165 <{0}> \u65F6\u51FA\u9519, \u65E0\u6CD5\u6210\u529F\u6267\u884C\u64CD\u4F5C\u3002"},
    {CANNOTPASTEINVALIDDOC,     "\u7531\u4E8E\u5C06\u5F53\u524D\u526A\u8D34\u677F\u5185\u5BB9\u7C98\u8D34\u5230\u5F53\u524D\u63D2\u5165\u4F4D\u7F6E\u7684\u64CD\u4F5C\u4F1A\u4EA7\u751F\u65E0\u6548\u6587\u6863, \u56E0\u6B64\u65E0\u6CD5\u6267\u884C\u8BE5\u64CD\u4F5C\u3002"},
    {ERRORDURINGPASTETITLE,     "\u7C98\u8D34\u9519\u8BEF"},
    {ERRORDURINGPASTE,          "\u65E0\u6CD5\u5C06\u5F53\u524D\u526A\u8D34\u677F\u5185\u5BB9\u6210\u529F\u7C98\u8D34\u5230\u5F53\u524D\u63D2\u5165\u4F4D\u7F6E\u3002"},
    {ERRORDURINGPASTESPECIALTITLE,     "\u9009\u62E9\u6027\u7C98\u8D34\u9519\u8BEF"},
    {ERRORDURINGPASTESPECIAL,          "\u65E0\u6CD5\u5C06\u9009\u62E9\u6027\u7C98\u8D34\u526A\u8D34\u677F\u7684\u6240\u9009\u5185\u5BB9\u6210\u529F\u7C98\u8D34\u5230\u5F53\u524D\u63D2\u5165\u4F4D\u7F6E\u3002"},
    {CREATEELEMENT,             "\u521B\u5EFA {0}" },
    {NOACTIVEVIEW,              "\u6CA1\u6709\u6D3B\u52A8\u7684\u89C6\u56FE" },
    {CANNOTINSERTINVALIDPOS,    "\u65E0\u6CD5\u5728\u5F53\u524D\u63D2\u5165\u4F4D\u7F6E\u63D2\u5165 <{0}>, \u56E0\u4E3A\u5143\u7D20\u5728\u8BE5\u4F4D\u7F6E\u65E0\u6548\u3002"},
    {PREFERREDCOMPONENTS,       "\u9996\u9009\u7EC4\u4EF6" },
    {CONVERT,                   "\u8F6C\u6362(&V)..."},
    {CONVERTELEMENT,            "\u8F6C\u6362 {0}"},
    {CONVERTELEMENTMENU,        "\u8F6C\u6362\u4E3A {0}(&V)..."},
    {SELECTCONVERTELEMENT,      "\u9009\u62E9\u5E94\u5C06 {0} \u8F6C\u6362\u4E3A\u7684\u5143\u7D20(&E):"},
    {CONVERTINVALIDNODEPROMPT,  "\u5FC5\u987B\u5C06 {0} \u8F6C\u6362\u4E3A\u5176\u4ED6\u8282\u70B9\u7C7B\u578B\u6216\u4ECE\u6587\u6863\u4E2D\u5220\u9664\u624D\u80FD\u4F7F\u5176\u6709\u6548\u3002\u662F\u5426\u5C1D\u8BD5\u5C06\u5176\u8F6C\u6362\u4E3A\u5176\u4ED6\u7C7B\u578B? \u9009\u62E9\u201C\u5426\u201D\u5C06\u5BFC\u81F4\u5220\u9664\u8282\u70B9\u3002\u8BF7\u8BB0\u4F4F, \u53EA\u8981\u5BF9\u7ED3\u679C\u4E0D\u6EE1\u610F, \u5C31\u53EF\u4EE5\u64A4\u6D88\u6B64\u64CD\u4F5C\u3002"},
    {CONVERSIONRESULTS,         "\u786E\u8BA4\u8F6C\u6362"},
    {BELOWAREINVALID,           "\u4EE5\u4E0B\u9879\u5C06\u4ECE\u6587\u6863\u4E2D\u5220\u9664, \u56E0\u4E3A\u8FD9\u4E9B\u9879\u4E0D\u518D\u6709\u6548\u3002" },
    {ELEMENT,                   "\u5143\u7D20"},
    {ATTRIBUTE,                 "\u5C5E\u6027"},
    {OTHER,                     "\u5176\u4ED6"},
    {PROPERTIES,                "{0} \u7684\u5C5E\u6027..."},
    {SELECTCATEGORY,            "\u9009\u62E9\u5C06\u4ECE\u4E2D\u67E5\u627E\u66FF\u4EE3\u9879\u7684\u7EC4\u4EF6\u7684\u7C7B\u522B(&C):"},
    {ELEMENTS,                  "\u5143\u7D20(&E):" },
    {ATTRIBUTES,                "\u5C5E\u6027(&A):"},
    {XML_MODEL_INVALID_TRANSACTION_MESSAGE_FORMAT,           "\u65E0\u6CD5\u5B8C\u6210 {0}, \u56E0\u4E3A\u8FD9\u5C06\u5BFC\u81F4\u6587\u6863\u65E0\u6548\u3002" },
    {XML_MODEL_INVALID_TRANSACTION_DESC_FORMAT,              "{0} \u4E2D\u51FA\u73B0\u9519\u8BEF" },
    {XML_MODEL_INVALID_NO_DOCUMENT_REASON, "\u63D0\u4EA4\u65F6\u6587\u6863\u4E3A\u7A7A\u503C" },
    {XML_MODEL_INVALID_NO_ROOT_REASON, "(\u6587\u6863\u6CA1\u6709\u6839\u5143\u7D20)"},
    {XML_MODEL_INVALID_FATAL_ERRORS,                         "\u81F4\u547D\u9519\u8BEF" },
    {XML_MODEL_INVALID_ERRORS,                               "\u9519\u8BEF" },
    {XML_MODEL_INVALID_WARNINGS,                             "\u8B66\u544A" },
    {XML_MODEL_INVALID_MESSAGE_FORMAT,                       "{0}{1}{2} \u65E0\u6548\u7684\u5B50\u6811: {3}" },
    {XML_MODEL_INVALID_BAD_NODE_FORMAT,                      " [\u8282\u70B9 = {0} ]" },
    {RESOLVER_DATA_PROPERTY_NAME,                            "\u6570\u636E" },
    {RESOLVER_COMMENT_PROPERTY_NAME,                         "\u6CE8\u91CA" },
    {RESOLVER_TEXT_PROPERTY_NAME,                            "\u6587\u672C" },
    {RESOLVER_RESOLVER_NAME_AND_FAVORITE_PROPERTY_FORMAT,    "{0} - {1}" },
    {RESOLVER_ELEMENT_NOT_EXPECTED,                          "\u4E0D\u5E94\u51FA\u73B0\u5143\u7D20{0} ({1})"},
    {RESOLVER_MISSING_REQUIRED_ANCESTOR,                     "\u7F3A\u5C11\u6240\u9700\u539F\u7EA7" },
    {RESOLVER_PROHIBITED_ANCESTOR_MESSAGE,                   "{1}\u4E2D\u4E0D\u5141\u8BB8\u4F7F\u7528\u5143\u7D20{0}" },
    {SURROUND_ACTION_NAME,                                   "\u5305\u542B\u4E8E..."},
    {SURROUND_MENU_ITEM,                                     "\u5305\u542B\u4E8E(&H)..."},
    {SURROUND_NO_TAGS_MESSAGE,                               "\u6240\u9009\u6807\u8BB0\u6CA1\u6709\u5305\u542B\u6807\u8BB0\u3002"},
    {SURROUND_NO_TAGS_TITLE,                                 "\u6CA1\u6709\u5305\u542B\u6807\u8BB0" },
    {RESOLVER_TARGET_PROPERTY_NAME,                          "\u76EE\u6807" },
    {RESOLVER_REQUIRED_ERROR,                                "\u5FC5\u9700\u7684\u5C5E\u6027\u5FC5\u987B\u6709\u503C!" },
    {DOM_MODEL_OUT_OF_TRANSACTION_CHANGE,                    "\u79FB\u52A8\u8282\u70B9" },
    {DOCUMENT_INVALID,                                       "\u6587\u6863\u7684\u72B6\u6001\u65E0\u6548\u3002\u8BF7\u5728\u4EE3\u7801\u7F16\u8F91\u5668\u4E2D\u7F16\u8F91\u6B64\u6587\u4EF6\u4EE5\u89E3\u51B3\u8BED\u6CD5\u95EE\u9898, \u7136\u540E\u8FD4\u56DE Visual \u7F16\u8F91\u5668\u3002"},
    {SELECT_NODES_ACTION,                                    "SELECT_NODES" },
    {LIST_SEPARATOR,                                         ", "},
    {KEY_TRANSFERABLE_DESCRIPTION_FORMAT,                    "\u65B0\u5EFA {0}" },
    {CUT_ACTION,                                             "\u526A\u5207(&T)" },
    {CUT_DESCRIPTION_SINGULAR_FORMAT,                        "\u526A\u5207 {0}" },
    {CUT_DESCRIPTION_MULTIPLE,                               "\u526A\u5207\u8282\u70B9" },
    {COPY_ACTION,                                            "\u590D\u5236(&C)" },
    {COPY_DESCRIPTION_SINGULAR_FORMAT,                       "\u590D\u5236 {0}" },
    {COPY_DESCRIPTION_MULTIPLE,                              "\u590D\u5236\u8282\u70B9" },
    {PASTE_ACTION,                                           "\u7C98\u8D34(&P)" },
    {PASTE_DESCRIPTION_SINGULAR_FORMAT,                      "\u7C98\u8D34 {0}" },
    {PASTE_DESCRIPTION_MULTIPLE,                             "\u7C98\u8D34\u8282\u70B9" },
    {CLEAR_ACTION,                                           "\u5220\u9664(&E)" },
    {DUPLICATE_ACTION,                                       "\u590D\u5236(&D)" },
    {DUPLICATE_DESCRIPTION_SINGULAR_FORMAT,                  "\u590D\u5236 {0}" },
    {DUPLICATE_DESCRIPTION_MULTIPLE,                         "\u590D\u5236\u8282\u70B9" },
    {NEXT_DESCRIPTION,                                       "\u4E0B\u4E00\u4E2A" },
    {PREVIOUS_DESCRIPTION,                                   "\u4E0A\u4E00\u4E2A" },
    {CURSOR_FORWARD_DESCRIPTION,                             "\u5C06\u5149\u6807\u524D\u79FB" },
    {CURSOR_BACKWARD_DESCRIPTION,                            "\u5C06\u5149\u6807\u540E\u79FB" },
    {DELETE_DESCRIPTION_SINGULAR_FORMAT,                     "\u5220\u9664 {0}" },
    {DELETE_DESCRIPTION_MULTIPLE_FORMAT,                     "\u5220\u9664 {0} \u9879" },
    {INSERT_DESCRIPTION_FORMAT,                              "\u63D2\u5165\u8282\u70B9" },
    {INSERT_NODE_DESCRIPTION_FORMAT,                         "\u63D2\u5165 {0}" },
    {NODE_NOT_IN_DOCUMENT_FORMAT,                            "{0} (\u4E0D\u5728\u6587\u6863\u4E2D)" },
    {GO_TO_SOURCE_ACTION,                                    "\u8F6C\u5230\u6E90(&G)" },
    {GO_TO_DECLARATION_ACTION,                               "\u8F6C\u5230\u58F0\u660E(&L)" },
    {GO_TO_PROPERTIES_ACTION,                                "\u8F6C\u5230\u5C5E\u6027(&T)" },
    {URI_EMPTY,                                              "\u672A\u6307\u5B9A URI" },
    {URI_NOT_FOUND_FORMAT,                                   "\u5728\u6839 {1} \u4E0B\u627E\u4E0D\u5230 {0}" },
    {EXTERNAL_URI_NOT_FOUND_FORMAT,                          "\u627E\u4E0D\u5230 {0}" },
    {MULTIPLE_URI_EMPTY,                                     "\u672A\u6307\u5B9A URI" },
    {PROPERTY_EMPTY,                                         "\u5C5E\u6027\u540D\u4E3A\u7A7A" },
    {PROPERTY_NOT_FOUND,                                     "\u5728\u7C7B {1} \u4E0A\u627E\u4E0D\u5230\u5C5E\u6027 {0}" },
    {METHOD_EMPTY,                                           "\u65B9\u6CD5\u540D\u4E3A\u7A7A" },
    {METHOD_NOT_FOUND,                                       "\u5728\u7C7B {1} \u4E0A\u627E\u4E0D\u5230\u65B9\u6CD5 {0}" },
    {MULTIPLE_BASE_CLASS_NO_MATCH,                           "\u7C7B {0} \u4E0E\u6240\u9700\u7684\u7C7B\u578B {1} \u4E0D\u5339\u914D" },
    {MULTIPLE_CLASS_EMPTY,                                   "\u672A\u6307\u5B9A\u4EFB\u4F55\u7C7B" },
    {CLASS_EMPTY,                                            "\u7A7A\u7C7B" },
    {CLASS_NOT_FOUND,                                        "\u627E\u4E0D\u5230\u7C7B {0}" },
    {CLASS_NO_MATCH,                                         "\u7C7B {0} \u4E0E\u7C7B\u578B {1} \u4E0D\u5339\u914D" },
    {REFERENCE_NO_UPDATE,                                    "{0} \u4E0D\u652F\u6301\u66F4\u65B0\u5F15\u7528" },
    {REFERENCE_UPDATE_FAILURE,                               "\u672A\u80FD\u66F4\u65B0\u5F15\u7528, {0}" },
    {RENAME_FAILURE,                                         "\u91CD\u6574: \u91CD\u547D\u540D\u5931\u8D25" },
    {RENAME_NO_UPDATE,                                       "{0} \u6267\u884C\u91CD\u547D\u540D\u5E76\u8DF3\u8FC7\u4E0D\u53EF\u66F4\u65B0\u7684\u5F15\u7528?" },
    {UNSPECIFIED_GROUP,                                      "\u5176\u4ED6" },
        {UNIQUE_IDENTITY_CONSTRAINT_VIOLATION,   "element={0}, DupNode={1} selectExpr={2} fieldExpr={3} \u7684\u552F\u4E00\u8EAB\u4EFD\u7EA6\u675F\u6761\u4EF6\u51B2\u7A81"},
        {KEY_IDENTITY_CONSTRAINT_VIOLATION,      "element={0}, DupNode={1} selectExpr={2} fieldExpr={3} \u7684\u5BC6\u94A5\u8EAB\u4EFD\u7EA6\u675F\u6761\u4EF6\u51B2\u7A81"},
        {KEYREF_IDENTITY_CONSTRAINT_VIOLATION,   "element={0} selectExpr={1} fieldExpr={2} refer={3} \u7684 KeyRef \u8EAB\u4EFD\u7EA6\u675F\u6761\u4EF6\u51B2\u7A81"},

  };
}
