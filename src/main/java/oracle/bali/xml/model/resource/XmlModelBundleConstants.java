/*
 * Declares the string keys used to look up XML model texts in the bundle named by
 * XML_MODEL_BUNDLE_NAME, grouped by feature: invalid-model messages, resolver and processor
 * messages, convert and surround, drag and drop, insertion, editing actions, and lookup errors.
 * Each value is the literal lookup key, not the displayed text, so each key string must match an
 * entry in that bundle exactly. The interface extends DomModelBundleConstants, so code that
 * implements or extends it sees both sets of keys, and a field declared here with the same name as
 * one there hides it.
 */
package oracle.bali.xml.model.resource;

import oracle.bali.xml.dom.DomModelBundleConstants;

/**
 * xml model resource keys.
 */
public interface XmlModelBundleConstants
  extends DomModelBundleConstants
{
  // <editor-fold defaultstate="collapsed" desc="Comment(s).">
  static final String XML_MODEL_BUNDLE_NAME = "oracle.bali.xml.model.resource.XmlModelBundle";

  // for Invalid message formats...
  static final String XML_MODEL_INVALID_TRANSACTION_MESSAGE_FORMAT_KEY = "XML_MODEL_INVALID.TRANSACTION_MESSAGE_FORMAT";
  /**
   * The "XML_MODEL_INVALID." prefix is part of each stored key, so a bundle entry must include it.
   * As interface fields these constants are public, static and final whether or not the modifiers
   * are written.
   */
  static final String XML_MODEL_INVALID_TRANSACTION_DESC_FORMAT_KEY = "XML_MODEL_INVALID.TRANSACTION_DESC_FORMAT";

  static final String XML_MODEL_INVALID_NO_ROOT_REASON_KEY = "XML_MODEL_INVALID.NO_ROOT_REASON";
  static final String XML_MODEL_INVALID_NO_DOCUMENT_REASON_KEY = "XML_MODEL_INVALID.NO_DOCUMENT_REASON";
  static final String XML_MODEL_INVALID_FATAL_ERRORS_KEY = "XML_MODEL_INVALID.FATAL_ERRORS";
  static final String XML_MODEL_INVALID_ERRORS_KEY = "XML_MODEL_INVALID.ERRORS";
  static final String XML_MODEL_INVALID_WARNINGS_KEY = "XML_MODEL_INVALID.WARNINGS";
  static final String XML_MODEL_INVALID_MESSAGE_FORMAT_KEY = "XML_MODEL_INVALID.MESSAGE_FORMAT";
  static final String XML_MODEL_INVALID_BAD_NODE_FORMAT_KEY = "XML_MODEL_INVALID.BAD_NODE_FORMAT";

  // for resolver data
  static final String RESOLVER_DATA_PROPERTY_NAME_KEY = "RESOLVER.DATA_PROPERTY_NAME";
  static final String RESOLVER_TARGET_PROPERTY_NAME_KEY = "RESOLVER.TARGET_PROPERTY_NAME";
  static final String RESOLVER_COMMENT_PROPERTY_NAME_KEY = "RESOLVER.COMMENT_PROPERTY_NAME";
  static final String RESOLVER_TEXT_PROPERTY_NAME_KEY = "RESOLVER.TEXT_PROPERTY_NAME";
  /**
   * The stored key has the group prefix twice,
   * "RESOLVER.RESOLVER_NAME_AND_FAVORITE_PROPERTY_FORMAT", while the constant name has it once, so
   * the bundle entry must use the doubled form.
   */
  static final String RESOLVER_NAME_AND_FAVORITE_PROPERTY_FORMAT_KEY = "RESOLVER.RESOLVER_NAME_AND_FAVORITE_PROPERTY_FORMAT";
  /**
   * Unlike most constants here, this name has no _KEY suffix, yet its value is still a lookup key,
   * not a message.
   */
  static final String RESOLVER_REQUIRED_ERROR = "RESOLVER.REQUIRED_ERROR";

  // for resolver
  static final String RESOLVER_CDATA_SECTION_DESCRIPTION = "RESOLVER.CDATA_SECTION_DESCRIPTION";
  static final String RESOLVER_COMMENT_DESCRIPTION = "RESOLVER.COMMENT_DESCRIPTION";
  static final String RESOLVER_PROCESSING_INSTRUCTION_DESCRIPTION = "RESOLVER.PROCESSING_INSTRUCTION_DESCRIPTION";
  static final String RESOLVER_TEXT_NODE_DESCRIPTION = "RESOLVER.TEXT_NODE_DESCRIPTION";

  // for processor
  static final String RESOLVER_PROHIBITED_ANCESTOR_MESSAGE = "RESOLVER.PROHIBITED_ANCESTOR_MESSAGE";
  /**
   * The processor keys reuse the "RESOLVER." prefix, so they share one key namespace with the
   * resolver entries above, and a new processor key must not reuse a name already taken there.
   */
  static final String RESOLVER_MISSING_REQUIRED_ANCESTOR = "RESOLVER.MISSING_REQUIRED_ANCESTOR";
  static final String RESOLVER_ELEMENT_NOT_EXPECTED = "RESOLVER.ELEMENT_NOT_EXPECTED";

  // for convert operation
  static final String CONVERT_MENU_ITEM_KEY               = "Convert";

  // for surround operation
  static final String SURROUND_ITEM_KEY                   = "SURROUND.ACTION_NAME";
  /**
   * From here on, many stored keys drop the dotted prefix for plain words such as "ConvertElement"
   * or "Element", so the key often differs from the constant name. Renaming a constant does not
   * change the lookup, but editing its string breaks the lookup until the bundle entry changes
   * too.
   */
  static final String SURROUND_MENU_ITEM_KEY              = "SURROUND.MENU_ITEM";
  static final String SURROUND_NO_TAGS_MESSAGE            = "SURROUND.NO_TAGS_MESSAGE";
  static final String SURROUND_NO_TAGS_TITLE              = "SURROUND.NO_TAGS_TITLE";
  static final String CONVERTELEMENT_KEY                  = "ConvertElement";
  static final String CONVERTELEMENT_MENU_KEY             = "ConvertElementMenu";
  static final String SELECT_CONVERT_ELEMENT_KEY          = "SelectConvertElement";
  static final String CONVERSION_RESULTS_KEY              = "ConversionResults";
  static final String BELOW_INVALID_KEY                   = "BelowAreInvalid";
  static final String ELEMENT_KEY                         = "Element";
  static final String ATTRIBUTE_KEY                       = "Attribute";
  static final String OTHER_KEY                           = "Other";
  static final String ELEMENTS_KEY                        = "Elements";
  /**
   * Looked up as "Attributes"; the key comes from this string, not from the constant's name.
   */
  static final String ATRIBUTES_KEY                       = "Attributes";
  // menu/action/drags/drops
  static final String DRAG_MOVE_KEY                       = "DragMove";     // used for drag/drop partial tree
  /**
   * Each *_DATA_FORMAT value is its drag key with "_Data" appended, so "DragMove" gives
   * "DragMove_Data". Keep each pair in step when adding a new drag kind.
   */
  static final String DRAG_MOVE_DATA_FORMAT               = "DragMove_Data";
  static final String DRAG_COPY_KEY                       = "DragCopy";     // category name used for drag/drop partial
  static final String DRAG_COPY_DATA_FORMAT               = "DragCopy_Data";
  static final String DRAG_CREATE_KEY                     = "DragCreate";   // used for drag/drop of new element
  static final String DRAG_CREATE_DATA_FORMAT             = "DragCreate_Data";
  static final String DRAG_CONVERT_KEY                    = "DragConvert";  // used for drag/drop of new element from palette
  static final String DRAG_CONVERT_DATA_FORMAT            = "DragConvert_Data";
  static final String DRAG_LINK_KEY                       = "DragLink";     // used for drag/drop link element
  static final String DRAG_LINK_DATA_FORMAT               = "DragLink_Data";
  static final String DRAG_SURROUND_KEY                   = "DragSurround"; // used for drag surround
  static final String DRAG_SURROUND_DATA_FORMAT           = "DragSurround_Data";
  static final String INSERT_BEFORE_KEY                   = "InsertBefore";
  static final String INSERT_AFTER_KEY                    = "InsertAfter";
  static final String INSERT_INSIDE_KEY                   = "InsertInside";
  /**
   * The stored keys "AfterPosition", "BeforePosition" and "InsidePosition" carry no Format suffix,
   * even though their constants end in _FORMAT.
   */
  static final String AFTER_POSITION_FORMAT               = "AfterPosition";    // for insert after menu label
  static final String BEFORE_POSITION_FORMAT              = "BeforePosition";   // for insert before menu label
  static final String INSIDE_POSITION_FORMAT              = "InsidePosition";   // for insert inside menu label
  /**
   * This key keeps the constant's own form, "INSERT_MENU_FORMAT", while the next key uses the
   * dotted "INSERT_MENU." prefix. Both styles sit side by side, so check the exact string before
   * adding a bundle entry.
   */
  static final String INSERT_MENU_FORMAT                  = "INSERT_MENU_FORMAT";
  static final String INSERT_MENU_OVERFLOW_FORMAT_KEY     = "INSERT_MENU.OVERFLOW_FORMAT";
  static final String CREATE_ELEMENT_KEY                  = "CreateElement";   // could be a drag, paste or insert operation
  static final String NO_ACTIVE_VIEW_KEY                  = "NoActiveView";
  static final String NO_INSERTION_POSITION_KEY           = "NoInsertionPosition";
  static final String CANNOT_INSERT_ACTIVE_KEY            = "CannotInsertActiveView";
  static final String CANNOT_INSERT_NO_POS_KEY            = "CannotInsertNoPos";
  static final String CANNOT_INSERT_INVALID_POS_KEY       = "CannotInsertInvalidPos";
  static final String CANNOT_PASTE_INVALID_DOC_KEY        = "CannotPasteInvalidDoc";
  /**
   * Each error has separate title and message keys, such as ErrorDuringPasteTitle and
   * ErrorDuringPaste, so the bundle needs both entries.
   */
  static final String ERROR_DURING_PASTE_TITLE_KEY        = "ErrorDuringPasteTitle";
  static final String ERROR_DURING_PASTE_KEY              = "ErrorDuringPaste";
  static final String ERROR_DURING_INSERTION_TITLE_KEY    = "ErrorDuringInsertionTitle";
  static final String ERROR_DURING_INSERTION_KEY          = "ErrorDuringInsertion";
  static final String ERROR_DURING_PASTESPECIAL_TITLE_KEY = "ErrorDuringPasteSpecialTitle";
  static final String ERROR_DURING_PASTESPECIAL_KEY       = "ErrorDuringPasteSpecial";
  // <editor-fold defaultstate="collapsed" desc="Captions and descriptions">
  static final String DOCUMENT_INVALID_KEY                = "DOCUMENT_INVALID";
  static final String SELECT_NODES_ACTION_KEY             = "SELECT_NODES_ACTION";
  static final String LIST_SEPARATOR_KEY                  = "LIST_SEPARATOR";

  // Key Transferable
  static final String KEY_TRANSFERABLE_DESCRIPTION_FORMAT_KEY = "KEY_TRANSFERABLE.DESCRIPTION_FORMAT";

  /**
   * Cut, copy, paste and duplicate each have an action key plus singular and multiple description
   * keys. Clear has only an action key, and the delete pair further down has no action key.
   */
  static final String CUT_ACTION_KEY                      = "CUT_ACTION";
  static final String CUT_DESCRIPTION_SINGULAR_FORMAT_KEY = "CUT_DESCRIPTION_SINGULAR_FORMAT";
  static final String CUT_DESCRIPTION_MULTIPLE_KEY        = "CUT_DESCRIPTION_MULTIPLE";

  static final String COPY_ACTION_KEY                     = "COPY_ACTION";
  static final String COPY_DESCRIPTION_SINGULAR_FORMAT_KEY= "COPY_DESCRIPTION_SINGULAR_FORMAT";
  static final String COPY_DESCRIPTION_MULTIPLE_KEY       = "COPY_DESCRIPTION_MULTIPLE";

  static final String PASTE_ACTION_KEY                    = "PASTE_ACTION";
  static final String PASTE_DESCRIPTION_SINGULAR_FORMAT_KEY= "PASTE_DESCRIPTION_SINGULAR_FORMAT";
  static final String PASTE_DESCRIPTION_MULTIPLE_KEY      = "PASTE_DESCRIPTION_MULTIPLE";

  static final String CLEAR_ACTION_KEY                    = "CLEAR_ACTION";

  static final String DUPLICATE_ACTION_KEY                = "DUPLICATE_ACTION";
  static final String DUPLICATE_DESCRIPTION_SINGULAR_FORMAT_KEY = "DUPLICATE_DESCRIPTION_SINGULAR_FORMAT";
  static final String DUPLICATE_DESCRIPTION_MULTIPLE_KEY  = "DUPLICATE_DESCRIPTION_MULTIPLE";

  static final String GO_TO_SOURCE_ACTION_KEY             = "GO_TO_SOURCE_ACTION";
  static final String GO_TO_DECLARATION_ACTION_KEY        = "GO_TO_DECLARATION_ACTION";
  static final String GO_TO_PROPERTIES_ACTION_KEY         = "GO_TO_PROPERTIES_ACTION";

  /**
   * Both delete keys end in _FORMAT, whereas the cut, copy, paste and duplicate multiple keys do
   * not.
   */
  static final String DELETE_DESCRIPTION_SINGULAR_FORMAT_KEY= "DELETE_DESCRIPTION_SINGULAR_FORMAT";
  static final String DELETE_DESCRIPTION_MULTIPLE_FORMAT_KEY= "DELETE_DESCRIPTION_MULTIPLE_FORMAT";

  static final String INSERT_DESCRIPTION_FORMAT_KEY       = "INSERT_DESCRIPTION_FORMAT";
  static final String NEXT_DESCRIPTION_KEY                = "NEXT_DESCRIPTION";
  static final String PREVIOUS_DESCRIPTION_KEY            = "PREVIOUS_DESCRIPTION";
  static final String CURSOR_FORWARD_DESCRIPTION_KEY      = "CURSOR_FORWARD_DESCRIPTION";
  static final String CURSOR_BACKWARD_DESCRIPTION_KEY     = "CURSOR_BACKWARD_DESCRIPTION";

  static final String INSERT_NODE_DESCRIPTION_FORMAT_KEY  = "INSERT_NODE_DESCRIPTION_FORMAT";

  /**
   * Some lookup-error keys below also come in a MULTIPLE_ form, such as URI_EMPTY and
   * MULTIPLE_URI_EMPTY, and each form needs its own bundle entry.
   */
  static final String NODE_NOT_IN_DOCUMENT_FORMAT_KEY     = "NODE_NOT_IN_DOCUMENT_FORMAT";
  static final String URI_NOT_FOUND_FORMAT_KEY            = "URI_NOT_FOUND_FORMAT";
  static final String EXTERNAL_URI_NOT_FOUND_FORMAT_KEY   = "EXTERNAL_URI_NOT_FOUND_FORMAT";
  static final String URI_EMPTY_KEY                       = "URI_EMPTY";
  static final String MULTIPLE_URI_EMPTY_KEY              = "MULTIPLE_URI_EMPTY";

  static final String PROPERTY_EMPTY_KEY                  = "PROPERTY_EMPTY";
  static final String PROPERTY_NOT_FOUND_KEY              = "PROPERTY_NOT_FOUND";

  static final String METHOD_EMPTY_KEY                    = "METHOD_EMPTY";
  static final String METHOD_NOT_FOUND_KEY                = "METHOD_NOT_FOUND";
  static final String MULTIPLE_BASE_CLASS_NO_MATCH_KEY    = "MULTIPLE_BASE_CLASS_NO_MATCH";
  static final String MULTIPLE_CLASS_EMPTY_KEY            = "MULTIPLE_CLASS_EMPTY";
  static final String CLASS_EMPTY_KEY                     = "CLASS_EMPTY";

  static final String CLASS_NOT_FOUND_KEY                 = "CLASS_NOT_FOUND";
  static final String CLASS_NO_MATCH_KEY                  = "CLASS_NO_MATCH";
  // Group Names
  static final String GENERAL  = "General";
  /**
   * The group-name keys are short bare words such as "General" and "XML", so any other key spelled
   * the same way would read the same bundle entry.
   */
  static final String OTHERGROUP  = "OtherGroup";
  static final String XML  = "XML";

  /**
   * These three keys differ only in their leading word (UNIQUE, KEY, KEYREF), and each constant
   * name equals its stored key.
   */
  static final String UNIQUE_IDENTITY_CONSTRAINT_VIOLATION = "UNIQUE_IDENTITY_CONSTRAINT_VIOLATION";
  static final String KEY_IDENTITY_CONSTRAINT_VIOLATION = "KEY_IDENTITY_CONSTRAINT_VIOLATION";
  static final String KEYREF_IDENTITY_CONSTRAINT_VIOLATION = "KEYREF_IDENTITY_CONSTRAINT_VIOLATION";
  // </editor-fold>
  // </editor-fold>
}
