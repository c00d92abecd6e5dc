/*
 * Supplies the English display strings for the XML model as a ListResourceBundle. Each public
 * String constant is a lookup key, and the static contents table pairs each key with its text.
 * Callers name the constants instead of writing literal keys, and the ResourceBundle machinery
 * calls getContents to build its key-to-value lookup. Many values carry numbered placeholders such
 * as {0} for the caller to fill in, so the caller's arguments must follow the numbering of the
 * pattern. A key constant with no row in contents has no text, and a getString lookup for it
 * throws MissingResourceException.
 */
package oracle.bali.xml.model.resource;

import java.util.ListResourceBundle;

/**
 * Holds no state beyond the shared static table, so every instance serves the same strings.
 */
public class XmlModelBundle extends ListResourceBundle {
  /**
   * ResourceBundle.getBundle creates bundle classes through a public no-argument constructor, so
   * this constructor must stay public and parameterless for the bundle to load by name.
   */
  public XmlModelBundle() {
    super();
  }

  /**
   * Overrides the ListResourceBundle hook that supplies the key/value pairs.
   */
  @Override
  public Object[][] getContents() {
    // Returns the one static array itself, not a copy, so a caller that wrote into it would change
    // the strings for every instance of this bundle.
    return contents;
  }

  
  /**
   * Drag labels come in pairs: the plain key is the bare verb, and the _DATA key wraps one
   * argument. For example, DRAGCONVERT_DATA with "element" gives "Convert to element".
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

  /**
   * Labels for the choices offered when nodes are dropped, including a cancel entry.
   */
  public static final String DROPMOVEACTION = "DropMoveAction";
  public static final String DROPCOPYACTION = "DropCopyAction";
  public static final String DROPLINKACTION = "DropLinkAction";
  public static final String DROPCANCELACTION = "DropCancelAction";
  
  public static final String UNDOACTION = "UndoAction";
  public static final String REDOACTION = "RedoAction";
  
  /**
   * The three insertion keys take the target's name as {0}, and their values mark one letter with
   * an ampersand. The & is stored as part of the text, and the code reading the string decides how
   * to treat it.
   */
  public static final String INSERTAFTER = "InsertAfter";
  public static final String INSERTINSIDE = "InsertInside";
  public static final String INSERTBEFORE = "InsertBefore";
  /**
   * The key string holds a dot, and the OVERFLOW key below does too, so lookups must use these
   * constants and not a retyped name that guesses at underscores.
   */
  public static final String INSERT_MENU_FORMAT = "INSERT_MENU_FORMAT";
  /**
   * Appends three dots to whatever text is passed as {0}, so "Insert" becomes "Insert...".
   */
  public static final String INSERT_MENU_OVERFLOW_FORMAT = "INSERT_MENU.OVERFLOW_FORMAT";
  
  /**
   * Bare position phrases without the Insert verb, each taking the reference node's name as {0}.
   */
  public static final String AFTERPOSITION = "AfterPosition";
  public static final String INSIDEPOSITION = "InsidePosition";
  public static final String BEFOREPOSITION = "BeforePosition";
  
  /**
   * Group titles; OTHERGROUP displays "Other", as do OTHER and UNSPECIFIED_GROUP further down.
   */
  public static final String GENERAL = "General";
  public static final String OTHERGROUP = "OtherGroup";
  public static final String ANNOTATION = "Annotation";
  public static final String XML = "XML";
      
  /**
   * The _KEY entries map to the "#"-prefixed names that the W3C DOM returns from getNodeName for
   * non-element node types, such as "#text" and "#comment". The RESOLVER_*_DESCRIPTION entries
   * hold longer help text for four of those node kinds.
   */
  public static final String CDATA_SECTION_KEY = "CDATA_SECTION_KEY";
  public static final String RESOLVER_CDATA_SECTION_DESCRIPTION = "RESOLVER.CDATA_SECTION_DESCRIPTION";
  public static final String COMMENT_KEY = "COMMENT_KEY";
  public static final String RESOLVER_COMMENT_DESCRIPTION = "RESOLVER.COMMENT_DESCRIPTION";
  public static final String DOCUMENT_FRAGMENT_KEY = "DOCUMENT_FRAGMENT_KEY";
  public static final String DOCUMENT_NODE_KEY = "DOCUMENT_NODE_KEY";
  public static final String DOCUMENT_TYPE_KEY = "DOCUMENT_TYPE_KEY";
  public static final String ENTITY_KEY = "ENTITY_KEY";
  public static final String ENTITY_REFERENCE_KEY = "ENTITY_REFERENCE_KEY";
  public static final String NOTATION_KEY = "NOTATION_KEY";
  public static final String PROCESSING_INSTRUCTION_KEY = "PROCESSING_INSTRUCTION_KEY";
  public static final String RESOLVER_PROCESSING_INSTRUCTION_DESCRIPTION = "RESOLVER.PROCESSING_INSTRUCTION_DESCRIPTION";
  public static final String TEXT_NODE_KEY = "TEXT_NODE_KEY";
  public static final String RESOLVER_TEXT_NODE_DESCRIPTION = "RESOLVER.TEXT_NODE_DESCRIPTION";

  /**
   * Messages and dialog titles for failed insert and paste operations. The CANNOTINSERT* and
   * ERRORDURINGINSERTION texts take the element name as {0} and wrap it in angle brackets, so
   * callers pass the bare name without brackets.
   */
  public static final String NOINSERTIONPOSITION = "NoInsertionPosition";
  public static final String CANNOTINSERTACTIVEVIEW = "CannotInsertActiveView";
  public static final String CANNOTINSERTNOPOS = "CannotInsertNoPos";
  public static final String ERRORDURINGINSERTIONTITLE = "ErrorDuringInsertionTitle";
  public static final String ERRORDURINGINSERTION = "ErrorDuringInsertion";
  public static final String CANNOTPASTEINVALIDDOC = "CannotPasteInvalidDoc";
  public static final String ERRORDURINGPASTETITLE = "ErrorDuringPasteTitle";
  public static final String ERRORDURINGPASTE = "ErrorDuringPaste";
  public static final String ERRORDURINGPASTESPECIALTITLE = "ErrorDuringPasteSpecialTitle";
  public static final String ERRORDURINGPASTESPECIAL = "ErrorDuringPasteSpecial";
  public static final String CREATEELEMENT = "CreateElement";
  public static final String NOACTIVEVIEW = "NoActiveView";
  public static final String CANNOTINSERTINVALIDPOS = "CannotInsertInvalidPos";  
  
  /**
   * The key and its label differ only in spacing: "PreferredComponents" versus "Preferred
   * Components".
   */
  public static final String PREFERREDCOMPONENTS = "PreferredComponents";
  
  /**
   * Strings for converting a node to another type. CONVERTELEMENTMENU and SELECTCONVERTELEMENT
   * take the node's name as {0}.
   */
  public static final String CONVERT = "Convert";
  public static final String CONVERTELEMENT = "ConvertElement";
  public static final String CONVERTELEMENTMENU = "ConvertElementMenu";
  public static final String SELECTCONVERTELEMENT = "SelectConvertElement";
  /**
   * Its value is built from string literals joined with +, which the compiler folds into one
   * constant. The embedded \n\n splits the question from the explanation into separate paragraphs.
   */
  public static final String CONVERTINVALIDNODEPROMPT = "ConvertInvalidNodePrompt";
  public static final String CONVERSIONRESULTS = "ConversionResults";
  public static final String BELOWAREINVALID = "BelowAreInvalid";
  /**
   * ELEMENT/ELEMENTS and ATTRIBUTE/ATTRIBUTES are distinct keys: the singular values are plain
   * nouns, while the plural values end in a colon and carry an ampersand marker for use beside a
   * list.
   */
  public static final String ELEMENT = "Element";
  public static final String ATTRIBUTE = "Attribute" ;
  public static final String OTHER = "Other" ;
  public static final String PROPERTIES = "Properties" ;
  public static final String SELECTCATEGORY = "SelectCategory" ;
  public static final String ELEMENTS = "Elements" ;
  public static final String ATTRIBUTES = "Attributes" ; 

  /**
   * Strings used to report a model that fails validation. Both TRANSACTION formats take the
   * transaction's name as {0}, for example "Error in Paste".
   */
  public static final String XML_MODEL_INVALID_TRANSACTION_MESSAGE_FORMAT = "XML_MODEL_INVALID.TRANSACTION_MESSAGE_FORMAT";
  public static final String XML_MODEL_INVALID_TRANSACTION_DESC_FORMAT = "XML_MODEL_INVALID.TRANSACTION_DESC_FORMAT";
  public static final String XML_MODEL_INVALID_NO_DOCUMENT_REASON = "XML_MODEL_INVALID.NO_DOCUMENT_REASON";
  public static final String XML_MODEL_INVALID_NO_ROOT_REASON = "XML_MODEL_INVALID.NO_ROOT_REASON";
  /**
   * FATAL_ERRORS, ERRORS and WARNINGS are fixed headings with no placeholders, one per severity.
   */
  public static final String XML_MODEL_INVALID_FATAL_ERRORS = "XML_MODEL_INVALID.FATAL_ERRORS";
  public static final String XML_MODEL_INVALID_ERRORS = "XML_MODEL_INVALID.ERRORS";
  public static final String XML_MODEL_INVALID_WARNINGS = "XML_MODEL_INVALID.WARNINGS";
  /**
   * Takes four arguments: {0}, {1} and {2} are written back to back on the first line, and {3}
   * follows after a line reading "invalid subtree:". A caller passing fewer than four values
   * leaves the missing placeholders without text.
   */
  public static final String XML_MODEL_INVALID_MESSAGE_FORMAT = "XML_MODEL_INVALID.MESSAGE_FORMAT";
  /**
   * Begins with a space so it can be appended directly after other text; {0} names the offending
   * node.
   */
  public static final String XML_MODEL_INVALID_BAD_NODE_FORMAT = "XML_MODEL_INVALID.BAD_NODE_FORMAT";  

  /**
   * Short lowercase property names for the data, comment and text properties, kept separate from
   * the display labels above.
   */
  public static final String RESOLVER_DATA_PROPERTY_NAME = "RESOLVER.DATA_PROPERTY_NAME";
  public static final String RESOLVER_COMMENT_PROPERTY_NAME = "RESOLVER.COMMENT_PROPERTY_NAME";
  public static final String RESOLVER_TEXT_PROPERTY_NAME = "RESOLVER.TEXT_PROPERTY_NAME";

  /**
   * Joins two values with a spaced hyphen, for example "A - B".
   */
  public static final String RESOLVER_RESOLVER_NAME_AND_FAVORITE_PROPERTY_FORMAT = "RESOLVER.RESOLVER_NAME_AND_FAVORITE_PROPERTY_FORMAT";
  /**
   * RESOLVER_ELEMENT_NOT_EXPECTED and RESOLVER_PROHIBITED_ANCESTOR_MESSAGE each take two
   * arguments: the element name first, then the context or enclosing element.
   */
  public static final String RESOLVER_ELEMENT_NOT_EXPECTED = "RESOLVER.ELEMENT_NOT_EXPECTED";
  public static final String RESOLVER_MISSING_REQUIRED_ANCESTOR = "RESOLVER.MISSING_REQUIRED_ANCESTOR";
  public static final String RESOLVER_PROHIBITED_ANCESTOR_MESSAGE = "RESOLVER.PROHIBITED_ANCESTOR_MESSAGE";

  /**
   * The action name and the menu item for the surround command differ only in the ampersand placed
   * before the h.
   */
  public static final String SURROUND_ACTION_NAME = "SURROUND.ACTION_NAME";
  public static final String SURROUND_MENU_ITEM = "SURROUND.MENU_ITEM";
  public static final String SURROUND_NO_TAGS_MESSAGE = "SURROUND.NO_TAGS_MESSAGE";
  public static final String SURROUND_NO_TAGS_TITLE = "SURROUND.NO_TAGS_TITLE";
  public static final String RESOLVER_TARGET_PROPERTY_NAME = "RESOLVER.TARGET_PROPERTY_NAME";

  public static final String RESOLVER_REQUIRED_ERROR = "RESOLVER.REQUIRED_ERROR";
  /**
   * The key names a change made outside a transaction, but the value it maps to is "Move Nodes",
   * and that is the text any lookup of this key will get.
   */
  public static final String DOM_MODEL_OUT_OF_TRANSACTION_CHANGE = "DOM_MODEL.OUT_OF_TRANSACTION_CHANGE";  
  public static final String DOCUMENT_INVALID = "DOCUMENT_INVALID";
  /**
   * Maps to the string "SELECT_NODES", not to a readable sentence.
   */
  public static final String SELECT_NODES_ACTION = "SELECT_NODES_ACTION";  
  /**
   * Comma plus one space, placed between items when a list of names is joined into one string.
   */
  public static final String LIST_SEPARATOR = "LIST_SEPARATOR";  
  /**
   * Its value ends with a trailing space after {0}, and that space is kept in every formatted
   * result.
   */
  public static final String KEY_TRANSFERABLE_DESCRIPTION_FORMAT = "KEY_TRANSFERABLE.DESCRIPTION_FORMAT";
  public static final String CUT_ACTION = "CUT_ACTION";  
  /**
   * Each clipboard command has an ACTION label for the menu, a SINGULAR_FORMAT taking one node's
   * name, and a plain MULTIPLE text for several nodes. The caller chooses between the last two by
   * node count, for example "Cut item" for one node and "Cut Nodes" for more.
   */
  public static final String CUT_DESCRIPTION_SINGULAR_FORMAT = "CUT_DESCRIPTION_SINGULAR_FORMAT";
  public static final String CUT_DESCRIPTION_MULTIPLE = "CUT_DESCRIPTION_MULTIPLE";
  public static final String COPY_ACTION = "COPY_ACTION";  
  public static final String COPY_DESCRIPTION_SINGULAR_FORMAT = "COPY_DESCRIPTION_SINGULAR_FORMAT";
  public static final String COPY_DESCRIPTION_MULTIPLE = "COPY_DESCRIPTION_MULTIPLE";
  public static final String PASTE_ACTION = "PASTE_ACTION";  
  public static final String PASTE_DESCRIPTION_SINGULAR_FORMAT = "PASTE_DESCRIPTION_SINGULAR_FORMAT";
  public static final String PASTE_DESCRIPTION_MULTIPLE = "PASTE_DESCRIPTION_MULTIPLE";
  /**
   * The key is CLEAR_ACTION, but the label it shows is "D&elete".
   */
  public static final String CLEAR_ACTION = "CLEAR_ACTION";  
  public static final String DUPLICATE_ACTION = "DUPLICATE_ACTION";  
  public static final String DUPLICATE_DESCRIPTION_SINGULAR_FORMAT = "DUPLICATE_DESCRIPTION_SINGULAR_FORMAT";
  public static final String DUPLICATE_DESCRIPTION_MULTIPLE = "DUPLICATE_DESCRIPTION_MULTIPLE";
  public static final String NEXT_DESCRIPTION = "NEXT_DESCRIPTION";
  public static final String PREVIOUS_DESCRIPTION = "PREVIOUS_DESCRIPTION";
  public static final String CURSOR_FORWARD_DESCRIPTION = "CURSOR_FORWARD_DESCRIPTION";
  public static final String CURSOR_BACKWARD_DESCRIPTION = "CURSOR_BACKWARD_DESCRIPTION";
  /**
   * Unlike the other MULTIPLE entries, the delete version is a format: {0} receives the item
   * count, so a count of 3 gives "Deleting 3 items".
   */
  public static final String DELETE_DESCRIPTION_SINGULAR_FORMAT = "DELETE_DESCRIPTION_SINGULAR_FORMAT";
  public static final String DELETE_DESCRIPTION_MULTIPLE_FORMAT = "DELETE_DESCRIPTION_MULTIPLE_FORMAT";
  /**
   * Despite the FORMAT suffix, this value has no placeholder, so any argument passed with it
   * leaves the text unchanged at "Insert Nodes".
   */
  public static final String INSERT_DESCRIPTION_FORMAT = "INSERT_DESCRIPTION_FORMAT";
  public static final String INSERT_NODE_DESCRIPTION_FORMAT = "INSERT_NODE_DESCRIPTION_FORMAT";
  /**
   * Appends "(not in doc)" to the node's text in {0}.
   */
  public static final String NODE_NOT_IN_DOCUMENT_FORMAT = "NODE_NOT_IN_DOCUMENT_FORMAT";

  /**
   * Navigation labels, each with a different letter marked by an ampersand.
   */
  public static final String GO_TO_SOURCE_ACTION = "GO_TO_SOURCE_ACTION";
  public static final String GO_TO_DECLARATION_ACTION = "GO_TO_DECLARATION_ACTION";
  public static final String GO_TO_PROPERTIES_ACTION = "GO_TO_PROPERTIES_ACTION";

  /**
   * Validation messages for URIs, property and method names, and classes, paired as an EMPTY text
   * when no value was given and a NOT_FOUND or NO_MATCH format when the value fails to resolve.
   * Two-argument formats put the searched item first and its container or required type second,
   * for example "Method run not found on class Task".
   */
  public static final String URI_EMPTY = "URI_EMPTY";
  public static final String URI_NOT_FOUND_FORMAT = "URI_NOT_FOUND_FORMAT";
  public static final String EXTERNAL_URI_NOT_FOUND_FORMAT = "EXTERNAL_URI_NOT_FOUND_FORMAT";
  public static final String MULTIPLE_URI_EMPTY = "MULTIPLE_URI_EMPTY";
  public static final String PROPERTY_EMPTY = "PROPERTY_EMPTY";
  public static final String PROPERTY_NOT_FOUND = "PROPERTY_NOT_FOUND";
  public static final String METHOD_EMPTY = "METHOD_EMPTY";
  public static final String METHOD_NOT_FOUND = "METHOD_NOT_FOUND";
  public static final String MULTIPLE_BASE_CLASS_NO_MATCH = "MULTIPLE_BASE_CLASS_NO_MATCH";
  public static final String MULTIPLE_CLASS_EMPTY = "MULTIPLE_CLASS_EMPTY";
  public static final String CLASS_EMPTY = "CLASS_EMPTY";
  public static final String CLASS_NOT_FOUND = "CLASS_NOT_FOUND";
  public static final String CLASS_NO_MATCH = "CLASS_NO_MATCH";

  /**
   * Messages for updating references and renaming. RENAME_NO_UPDATE puts {0} before a question
   * asking whether to continue.
   */
  public static final String REFERENCE_NO_UPDATE = "REFERENCE_NO_UPDATE";
  public static final String REFERENCE_UPDATE_FAILURE = "REFERENCE_UPDATE_FAILURE";
  public static final String RENAME_FAILURE = "RENAME_FAILURE";
  public static final String RENAME_NO_UPDATE = "RENAME_NO_UPDATE";


  public static final String UNSPECIFIED_GROUP = "UNSPECIFIED_GROUP";
  /**
   * The unique and key violation formats take four arguments in the order element, duplicate node,
   * select expression, field expression. The keyref format has no duplicate node, so its four
   * arguments run element, select, field, then the referred constraint as {3}.
   */
  public static final String UNIQUE_IDENTITY_CONSTRAINT_VIOLATION = "UNIQUE_IDENTITY_CONSTRAINT_VIOLATION";
  public static final String KEY_IDENTITY_CONSTRAINT_VIOLATION = "KEY_IDENTITY_CONSTRAINT_VIOLATION";
  public static final String KEYREF_IDENTITY_CONSTRAINT_VIOLATION = "KEYREF_IDENTITY_CONSTRAINT_VIOLATION";

  /**
   * Each row is a two-element {key, value} pair. ListResourceBundle loads these rows into its
   * lookup table and throws NullPointerException if a key or value is null. The array is
   * package-visible and mutable, so it depends on code within this package not changing it.
   */
  static final Object[][] contents =
  {
    {DRAGMOVE, "Move"},
    {DRAGMOVE_DATA, "Move {0}"},
    {DRAGCOPY, "Copy"},
    {DRAGCOPY_DATA, "Copy {0}"},
    {DRAGCREATE, "Create"},
    {DRAGCREATE_DATA, "Create {0}"},
    {DRAGCONVERT, "Convert"},
    {DRAGCONVERT_DATA, "Convert to {0}"},
    {DRAGLINK, "Reference"},
    {DRAGLINK_DATA, "Reference {0}"},
    {DRAGSURROUND, "Surround"},
    {DRAGSURROUND_DATA, "Surround with {0}"},

    {DROPMOVEACTION, "Move Nodes Here"},
    {DROPCOPYACTION, "Copy Nodes Here"},
    {DROPLINKACTION, "Reference Nodes Here"},
    {DROPCANCELACTION, "Cancel"},
    { UNDOACTION, "Undo"},
    { REDOACTION, "Redo"},

    {INSERTAFTER, "Insert &After {0}"},
    {INSERTINSIDE, "Insert &Inside {0}"},
    {INSERTBEFORE, "Insert &Before {0}"},
    {INSERT_MENU_FORMAT, "&Insert {0}"},
    {INSERT_MENU_OVERFLOW_FORMAT, "{0}..."},

    {AFTERPOSITION, "After {0}"},
    {INSIDEPOSITION, "Inside {0}"},
    {BEFOREPOSITION, "Before {0}"},

    {GENERAL, "General"},
    {OTHERGROUP, "Other"},
    {ANNOTATION, "Annotation"},
    {XML, "XML"},    

    { CDATA_SECTION_KEY, "#cdata-section" },    
    { RESOLVER_CDATA_SECTION_DESCRIPTION, "A CDATA Section is used to escape a block of text containing characters which would otherwise be recognized as XML markup." },
    { COMMENT_KEY, "#comment" },
    { RESOLVER_COMMENT_DESCRIPTION, "Comments are used to provide information about the XML document within the text of the file.  The parser is not required to make the content of comments available to document consumers." },
    { DOCUMENT_FRAGMENT_KEY, "#document-fragment" },    
    { DOCUMENT_NODE_KEY, "#document" },    
    { DOCUMENT_TYPE_KEY, "#document-type"},    
    { ENTITY_KEY, "#entity" },    
    { ENTITY_REFERENCE_KEY, "#entity-reference" },    
    { NOTATION_KEY, "#notation" },    
    { PROCESSING_INSTRUCTION_KEY, "#processing-instruction" },    
    { RESOLVER_PROCESSING_INSTRUCTION_DESCRIPTION, "Processing Instructions are used to provide information about the content of an XML document to the consumer of the document. The parser passes processing instructions to the application without interpreting or modifying them." },
    { TEXT_NODE_KEY, "#text" }, 
    { RESOLVER_TEXT_NODE_DESCRIPTION, "XML text represents character data within an element that is not a part of the element markup or the markup of the element's children." },    
    
    {NOINSERTIONPOSITION, "No insertion position"},    
    {CANNOTINSERTACTIVEVIEW, "Cannot insert <{0}> because there is no active view.  Try clicking on the structure pane or design editor and clicking back on the palette."},    
    {CANNOTINSERTNOPOS, "Cannot insert <{0}> because there is no current insertion location.   Try selecting an element in the structure pane or design editor and clicking back on the palette."},    
    {ERRORDURINGINSERTIONTITLE, "Insertion Error"},    
    {ERRORDURINGINSERTION, "An error ocurred during insertion of <{0}> that prevented the operation from succeeding."},    
    {CANNOTPASTEINVALIDDOC, "The current clipboard contents cannot be pasted into the current insertion location because it would result in an invalid document."},    
    {ERRORDURINGPASTETITLE, "Paste Error"},    
    {ERRORDURINGPASTE, "The current clipboard contents cannot be successfully pasted into the current insertion location."},    
    {ERRORDURINGPASTESPECIALTITLE, "Paste Special Error"},    
    {ERRORDURINGPASTESPECIAL, "The selected Paste Special clipboard contents cannot be successfully pasted into the current insertion location."},    
    {CREATEELEMENT, "Create {0}"},
    {NOACTIVEVIEW, "No active view"},
    {CANNOTINSERTINVALIDPOS, "Cannot insert <{0}> at the current insertion location because the element is not valid at that location."},
    {PREFERREDCOMPONENTS,"Preferred Components"},

    { CONVERT, "Con&vert..." },
    { CONVERTELEMENT, "Convert {0}" },    
    { CONVERTELEMENTMENU, "Con&vert To {0}..." },
    { SELECTCONVERTELEMENT, "Select the &element into which {0} should be converted:"},
    { CONVERTINVALIDNODEPROMPT,
      "{0} must either be converted "+
      "to another node type or removed from your document so that "+
      "it will be valid.\n\n  "+
      "Would you like to try converting to another type? "+ 
      " Selecting No results in the node being removed.  Remember that "+
      "you can always undo this operation if you are dissatisfied "+
      "with the results."},    
    { CONVERSIONRESULTS, "Confirm Convert" },
    { BELOWAREINVALID,
      "The following items will be removed from the \n"+
      "document because they will no longer be valid." },
      { ELEMENT, "Element" },
      { ATTRIBUTE, "Attribute" },
      {OTHER, "Other"},
      { PROPERTIES, "Properties for {0}..." },
      { SELECTCATEGORY, "Select the &category of components from which you would like to find a replacement:"},
      { ELEMENTS,"&Elements:"},
      { ATTRIBUTES,"&Attributes:"},
      { XML_MODEL_INVALID_TRANSACTION_MESSAGE_FORMAT,"Could not complete {0} because it would result in an invalid document."},
      { XML_MODEL_INVALID_TRANSACTION_DESC_FORMAT,"Error in {0}"},
      { XML_MODEL_INVALID_NO_DOCUMENT_REASON, "Document was null on commit"},
      { XML_MODEL_INVALID_NO_ROOT_REASON,"(document has no root element)"},
      { XML_MODEL_INVALID_FATAL_ERRORS,"Fatal Errors"},
      { XML_MODEL_INVALID_ERRORS,"Errors"},
      { XML_MODEL_INVALID_WARNINGS,"Warnings"},
      { XML_MODEL_INVALID_MESSAGE_FORMAT ,"{0}{1}{2}\n"+
		                            "invalid subtree:\n"+
                                    "{3}"},
      { XML_MODEL_INVALID_BAD_NODE_FORMAT," [node = {0} ]"},
      { RESOLVER_DATA_PROPERTY_NAME, "data" },	
      { RESOLVER_COMMENT_PROPERTY_NAME, "comment" },	
      { RESOLVER_TEXT_PROPERTY_NAME, "text" },	
      
      { RESOLVER_RESOLVER_NAME_AND_FAVORITE_PROPERTY_FORMAT, "{0} - {1}" },
      { RESOLVER_ELEMENT_NOT_EXPECTED, "Element {0} not expected ({1})" },
      { RESOLVER_MISSING_REQUIRED_ANCESTOR, "Missing required ancestor" },
      { RESOLVER_PROHIBITED_ANCESTOR_MESSAGE, "Element {0} is not allowed inside {1}" },
 
      { SURROUND_ACTION_NAME, "Surround With..." },
      { SURROUND_MENU_ITEM, "Surround Wit&h..." },
      { SURROUND_NO_TAGS_MESSAGE, "No surround tags for selected tag." },
      { SURROUND_NO_TAGS_TITLE, "No Surround Tags" },
      { RESOLVER_TARGET_PROPERTY_NAME, "target" },
      { RESOLVER_REQUIRED_ERROR, "Required attributes must have a value!" },  
      { DOM_MODEL_OUT_OF_TRANSACTION_CHANGE, "Move Nodes" },  
      { DOCUMENT_INVALID, "The document is not in a valid state. Please edit this file in the code editor to resolve syntax problems and then return to the visual editor." },     
      { SELECT_NODES_ACTION, "SELECT_NODES" },
      { LIST_SEPARATOR, ", " },
      { KEY_TRANSFERABLE_DESCRIPTION_FORMAT, "new {0} " },
      { CUT_ACTION, "Cu&t" },
      { CUT_DESCRIPTION_SINGULAR_FORMAT, "Cut {0}" },
      { CUT_DESCRIPTION_MULTIPLE, "Cut Nodes" },
      { COPY_ACTION, "&Copy" },
      { COPY_DESCRIPTION_SINGULAR_FORMAT, "Copy {0}" },
      { COPY_DESCRIPTION_MULTIPLE, "Copy Nodes" },
      { PASTE_ACTION, "&Paste" },
      { PASTE_DESCRIPTION_SINGULAR_FORMAT, "Paste {0}" },
      { PASTE_DESCRIPTION_MULTIPLE, "Paste Nodes" },
      { CLEAR_ACTION, "D&elete" },
      { DUPLICATE_ACTION, "&Duplicate" },
      { DUPLICATE_DESCRIPTION_SINGULAR_FORMAT, "Duplicate {0}" },
      { DUPLICATE_DESCRIPTION_MULTIPLE, "Duplicate Nodes" },
      { NEXT_DESCRIPTION, "Next" },
      { PREVIOUS_DESCRIPTION, "Previous" },
      { CURSOR_FORWARD_DESCRIPTION, "Move cursor forward" },
      { CURSOR_BACKWARD_DESCRIPTION, "Move cursor backward" },
      { DELETE_DESCRIPTION_SINGULAR_FORMAT, "Deleting {0}" },
      { DELETE_DESCRIPTION_MULTIPLE_FORMAT, "Deleting {0} items" },
      { INSERT_DESCRIPTION_FORMAT, "Insert Nodes" },
      { INSERT_NODE_DESCRIPTION_FORMAT, "Insert {0}" },
      { NODE_NOT_IN_DOCUMENT_FORMAT, "{0} (not in doc)" },

      { GO_TO_SOURCE_ACTION, "&Go to Source" },
      { GO_TO_DECLARATION_ACTION, "Go to Dec&laration" },
      { GO_TO_PROPERTIES_ACTION, "Go &to Properties" },
      
      { URI_EMPTY, "No URI specified" },  
      { URI_NOT_FOUND_FORMAT, "{0} not found under root {1}" },      
      { EXTERNAL_URI_NOT_FOUND_FORMAT, "{0} not found" },      
      { MULTIPLE_URI_EMPTY, "No URIs specified" },    
      { PROPERTY_EMPTY, "Empty property name" }, 
      { PROPERTY_NOT_FOUND, "Property {0} not found on class {1}" },    
      { METHOD_EMPTY, "Empty method name" }, 
      { METHOD_NOT_FOUND, "Method {0} not found on class {1}" },    
      { MULTIPLE_BASE_CLASS_NO_MATCH, "Class {0} does not match required types {1}" }, 
      { MULTIPLE_CLASS_EMPTY, "No classes specified" },     
      { CLASS_EMPTY, "Empty class" },     
      { CLASS_NOT_FOUND, "Class {0} not found" }, 
      { CLASS_NO_MATCH, "Class {0} does not match type {1}" },      


      { REFERENCE_NO_UPDATE, "Update reference is not supported by {0}" },
      { REFERENCE_UPDATE_FAILURE, "Update reference failed, {0}" },
      { RENAME_FAILURE, "Refactoring: Rename failure" },
      { RENAME_NO_UPDATE, "{0} Perform rename and skip non-updatable references?" },

      { UNSPECIFIED_GROUP, "Other" },    
      { UNIQUE_IDENTITY_CONSTRAINT_VIOLATION, "Unique Identity Constraint violation for element={0}, DupNode={1} selectExpr={2} fieldExpr={3}" },    
      { KEY_IDENTITY_CONSTRAINT_VIOLATION, "Key Identity Constraint violation for element={0}, DupNode={1} selectExpr={2} fieldExpr={3}" },    
      { KEYREF_IDENTITY_CONSTRAINT_VIOLATION, "KeyRef Identity Constraint violation for element={0} selectExpr={1} fieldExpr={2} refer={3}" },    
  };

}
