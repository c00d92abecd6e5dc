/*
 * Supplies French display strings to java.util.ResourceBundle lookups: each public constant holds
 * a key string, and s_contents pairs keys with their French text. getContents hands that table to
 * ListResourceBundle, which builds its own key map from the pairs on first use, so
 * getString(DRAGMOVE) on this bundle returns "Déplacer". Many values carry java.text.MessageFormat
 * placeholders such as {0} that a caller fills in after lookup. Values that hold placeholders
 * write each apostrophe as two, because MessageFormat reads a single quote as the start of quoted
 * text, while values without placeholders write it once. Adding a message means declaring a
 * constant and adding its pair; a key with no pair and no parent bundle raises
 * MissingResourceException on lookup.
 */
package oracle.bali.xml.model.resource;

import java.util.ListResourceBundle;

/**
 * Language Bundle, French.
 */
public class XmlModelBundle_fr extends ListResourceBundle
{
  /**
   * ListResourceBundle reads this table when it builds its lookup map; each inner array must be a
   * {String key, value} pair, so a non-String key fails with ClassCastException and a null key or
   * value with NullPointerException at that point.
   */
  public Object[][] getContents()
  {
    // The same static array is returned every time, with no per-call building; when pairs are
    // loaded into the base class's map in order, a key listed twice keeps its last value.
    return s_contents;
  }
  

  
  // Drag Types
  public static final String DRAGMOVE = "DragMove";
  /**
   * Each drag label comes as two keys: the bare one gives the verb alone and the _DATA one the
   * verb with a {0} placeholder, so DRAGCONVERT_DATA formatted with "span" gives "Convertir vers
   * span".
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
  public static final String DRAGSURROUND_DATA = "DragSurround_Data";

  // Drop Types
  public static final String DROPMOVEACTION = "DropMoveAction";
  /**
   * DROPCANCELACTION and UNDOACTION (below) both map to "Annuler"; they stay separate keys, so
   * either text can change without touching the other.
   */
  public static final String DROPCOPYACTION = "DropCopyAction";
  public static final String DROPLINKACTION = "DropLinkAction";
  public static final String DROPCANCELACTION = "DropCancelAction";
  
  // Undo/Redo
  public static final String UNDOACTION = "UndoAction";
  /**
   * Paired with the text "Rétablir"; this key and UNDOACTION hold no placeholders and are read as
   * stored.
   */
  public static final String REDOACTION = "RedoAction";
  
  // Insert options
  public static final String INSERTAFTER = "InsertAfter";
  /**
   * The insert labels put an ampersand before one letter, as in "Insérer &après {0}";
   * MessageFormat treats & as plain text, so it survives formatting. INSERTINSIDE shows the
   * apostrophe rule: "l''&intérieur de {0}" with "body" formats to "Insérer à l'&intérieur de
   * body".
   */
  public static final String INSERTINSIDE = "InsertInside";
  public static final String INSERTBEFORE = "InsertBefore";
  public static final String INSERT_MENU_FORMAT = "INSERT_MENU_FORMAT";
  /**
   * The dot is just part of the key string, since ResourceBundle matches keys as exact text. The
   * value "{0}..." appends three periods, so "table" formats to "table...".
   */
  public static final String INSERT_MENU_OVERFLOW_FORMAT = "INSERT_MENU.OVERFLOW_FORMAT";
  /**
   * The position labels mirror the insert labels without an ampersand; INSIDEPOSITION doubles its
   * apostrophe because it also holds {0}.
   */
  public static final String AFTERPOSITION = "AfterPosition";
  public static final String INSIDEPOSITION = "InsidePosition";
  public static final String BEFOREPOSITION = "BeforePosition";
  
  // Group Names
  public static final String GENERAL = "General";
  /**
   * OTHERGROUP, OTHER and UNSPECIFIED_GROUP all map to the same text "Autre", under three distinct
   * keys.
   */
  public static final String OTHERGROUP = "OtherGroup";
  public static final String ANNOTATION = "Annotation";
  /**
   * The value is the same as the key, "XML", and is left untranslated.
   */
  public static final String XML = "XML";
  
  // DTD Node Names
  public static final String CDATA_SECTION_KEY = "CDATA_SECTION_KEY";
  /**
   * The node-name keys map to fixed "#..." names left in English, while each
   * RESOLVER_..._DESCRIPTION key holds a prose sentence with no placeholder.
   */
  public static final String RESOLVER_CDATA_SECTION_DESCRIPTION = "RESOLVER.CDATA_SECTION_DESCRIPTION";
  
  public static final String COMMENT_KEY = "COMMENT_KEY";
  /**
   * Description values like this one contain single apostrophes and no placeholders; a future edit
   * that adds {0} to one would also need every apostrophe doubled.
   */
  public static final String RESOLVER_COMMENT_DESCRIPTION = "RESOLVER.COMMENT_DESCRIPTION";
  
  /**
   * These node-name keys have no matching description key in this table.
   */
  public static final String DOCUMENT_FRAGMENT_KEY = "DOCUMENT_FRAGMENT_KEY";
  public static final String DOCUMENT_NODE_KEY = "DOCUMENT_NODE_KEY";
  public static final String DOCUMENT_TYPE_KEY = "DOCUMENT_TYPE_KEY";
  public static final String ENTITY_KEY = "ENTITY_KEY";
  public static final String ENTITY_REFERENCE_KEY = "ENTITY_REFERENCE_KEY";
  public static final String NOTATION_KEY = "NOTATION_KEY";
  
  /**
   * Processing instructions follow the same key/description pairing as CDATA sections and comments
   * above.
   */
  public static final String PROCESSING_INSTRUCTION_KEY = "PROCESSING_INSTRUCTION_KEY";
  public static final String RESOLVER_PROCESSING_INSTRUCTION_DESCRIPTION = "RESOLVER.PROCESSING_INSTRUCTION_DESCRIPTION";
  
  /**
   * Text nodes complete the four node kinds that have both a name key and a description key.
   */
  public static final String TEXT_NODE_KEY = "TEXT_NODE_KEY";
  public static final String RESOLVER_TEXT_NODE_DESCRIPTION = "RESOLVER.TEXT_NODE_DESCRIPTION";
  
  //Resolver
  public static final String NOINSERTIONPOSITION = "NoInsertionPosition";
  /**
   * The angle brackets around {0} in these insert messages are plain text to MessageFormat, so
   * "table" formats to "Impossible d'insérer <table> car il n'y a pas de vue active...".
   */
  public static final String CANNOTINSERTACTIVEVIEW = "CannotInsertActiveView";
  public static final String CANNOTINSERTNOPOS = "CannotInsertNoPos";
  /**
   * Each _TITLE key holds a short heading and the key after it the body text; of these bodies only
   * ERRORDURINGINSERTION takes a {0} argument, which is why only it doubles its apostrophes.
   */
  public static final String ERRORDURINGINSERTIONTITLE = "ErrorDuringInsertionTitle";
  public static final String ERRORDURINGINSERTION = "ErrorDuringInsertion";
  public static final String CANNOTPASTEINVALIDDOC = "CannotPasteInvalidDoc";
  public static final String ERRORDURINGPASTETITLE = "ErrorDuringPasteTitle";
  public static final String ERRORDURINGPASTE = "ErrorDuringPaste";
  /**
   * The paste-special pair follows the same heading/body layout as the paste pair above it.
   */
  public static final String ERRORDURINGPASTESPECIALTITLE = "ErrorDuringPasteSpecialTitle";
  public static final String ERRORDURINGPASTESPECIAL = "ErrorDuringPasteSpecial";
  public static final String CREATEELEMENT = "CreateElement";
  public static final String NOACTIVEVIEW = "NoActiveView";
  /**
   * Takes the element name as {0}, bracketed like the other insert messages, with all four
   * apostrophes doubled.
   */
  public static final String CANNOTINSERTINVALIDPOS = "CannotInsertInvalidPos";
  public static final String PREFERREDCOMPONENTS = "PreferredComponents";
  
  // Convert Palette
  public static final String CONVERT = "Convert";
  /**
   * CONVERT ("Con&vertir...") and CONVERTELEMENTMENU ("Con&vertir vers {0}...") share the
   * ampersand before the same letter; only the latter takes an argument.
   */
  public static final String CONVERTELEMENT = "ConvertElement";
  public static final String CONVERTELEMENTMENU = "ConvertElementMenu";
  public static final String SELECTCONVERTELEMENT = "SelectConvertElement";
  /**
   * The prompt opens with {0} and holds several doubled apostrophes, so "div" formats to "div doit
   * être converti ... pour qu'il soit valide..." with single apostrophes in the result.
   */
  public static final String CONVERTINVALIDNODEPROMPT = "ConvertInvalidNodePrompt";
  public static final String CONVERSIONRESULTS = "ConversionResults";
  public static final String BELOWAREINVALID = "BelowAreInvalid";
  /**
   * ELEMENT and ATTRIBUTE are plain singular nouns, while ELEMENTS and ATTRIBUTES carry an
   * ampersand and a trailing " :" for use as field labels.
   */
  public static final String ELEMENT = "Element";
  public static final String ATTRIBUTE = "Attribute";
  public static final String OTHER = "Other";  
  /**
   * PROPERTIES takes one argument and ends with "...", for example "p" gives "Propriétés de p...".
   */
  public static final String PROPERTIES = "Properties";
  public static final String SELECTCATEGORY = "SelectCategory";
  public static final String ELEMENTS = "Elements";
  public static final String ATTRIBUTES = "Attributes";

  // XmlValidityErrors
  public static final String XML_MODEL_INVALID_TRANSACTION_MESSAGE_FORMAT = "XML_MODEL_INVALID.TRANSACTION_MESSAGE_FORMAT";
  /**
   * MESSAGE_FORMAT takes four arguments and runs {0}{1}{2} together with no separators, so any
   * spacing must come from the arguments themselves. BAD_NODE_FORMAT starts with a space so its
   * text stays apart from what precedes it: "p" gives " [noeud = p ]".
   */
  public static final String XML_MODEL_INVALID_TRANSACTION_DESC_FORMAT = "XML_MODEL_INVALID.TRANSACTION_DESC_FORMAT";
  /**
   * The two _REASON values hold no placeholders; the root reason includes its own parentheses.
   */
  public static final String XML_MODEL_INVALID_NO_DOCUMENT_REASON = "XML_MODEL_INVALID.NO_DOCUMENT_REASON";
  public static final String XML_MODEL_INVALID_NO_ROOT_REASON = "XML_MODEL_INVALID.NO_ROOT_REASON";
  /**
   * The three severity headings are plain nouns with no placeholders.
   */
  public static final String XML_MODEL_INVALID_FATAL_ERRORS = "XML_MODEL_INVALID.FATAL_ERRORS";
  public static final String XML_MODEL_INVALID_ERRORS = "XML_MODEL_INVALID.ERRORS";
  public static final String XML_MODEL_INVALID_WARNINGS = "XML_MODEL_INVALID.WARNINGS";
  public static final String XML_MODEL_INVALID_MESSAGE_FORMAT = "XML_MODEL_INVALID.MESSAGE_FORMAT";
  public static final String XML_MODEL_INVALID_BAD_NODE_FORMAT = "XML_MODEL_INVALID.BAD_NODE_FORMAT";

  // Properties
  public static final String RESOLVER_DATA_PROPERTY_NAME = "RESOLVER.DATA_PROPERTY_NAME";
  /**
   * Property names are lowercase nouns. The name-and-favorite format joins two values with " - ",
   * so "a" and "b" give "a - b".
   */
  public static final String RESOLVER_COMMENT_PROPERTY_NAME = "RESOLVER.COMMENT_PROPERTY_NAME";
  public static final String RESOLVER_TEXT_PROPERTY_NAME = "RESOLVER.TEXT_PROPERTY_NAME";
  public static final String RESOLVER_RESOLVER_NAME_AND_FAVORITE_PROPERTY_FORMAT = "RESOLVER.RESOLVER_NAME_AND_FAVORITE_PROPERTY_FORMAT";
  
  // Dynamic Resolver
  public static final String RESOLVER_ELEMENT_NOT_EXPECTED = "RESOLVER.ELEMENT_NOT_EXPECTED";
  /**
   * ELEMENT_NOT_EXPECTED and PROHIBITED_ANCESTOR_MESSAGE each take two arguments, the element name
   * first; MISSING_REQUIRED_ANCESTOR takes none.
   */
  public static final String RESOLVER_MISSING_REQUIRED_ANCESTOR = "RESOLVER.MISSING_REQUIRED_ANCESTOR";
  public static final String RESOLVER_PROHIBITED_ANCESTOR_MESSAGE = "RESOLVER.PROHIBITED_ANCESTOR_MESSAGE";
  
  // Surround Resolver
  public static final String SURROUND_ACTION_NAME = "SURROUND.ACTION_NAME";
  /**
   * The action name and the menu item differ only by the ampersand in "Entourer &par...".
   */
  public static final String SURROUND_MENU_ITEM = "SURROUND.MENU_ITEM";
  /**
   * The no-tags message and title are plain text with no placeholders.
   */
  public static final String SURROUND_NO_TAGS_MESSAGE = "SURROUND.NO_TAGS_MESSAGE";
  public static final String SURROUND_NO_TAGS_TITLE = "SURROUND.NO_TAGS_TITLE";
  /**
   * These two resolver keys sit among the surround constants, but lookups match on their string
   * values, so where they are declared has no effect.
   */
  public static final String RESOLVER_TARGET_PROPERTY_NAME = "RESOLVER.TARGET_PROPERTY_NAME";
  public static final String RESOLVER_REQUIRED_ERROR = "RESOLVER.REQUIRED_ERROR";
  
  // DOM Model
  public static final String DOM_MODEL_OUT_OF_TRANSACTION_CHANGE = "DOM_MODEL.OUT_OF_TRANSACTION_CHANGE";
  
  // Document Invalid Message
  public static final String DOCUMENT_INVALID = "DOCUMENT_INVALID";
  
  // XmlSelectionContext
  public static final String SELECT_NODES_ACTION = "SELECT_NODES_ACTION";
  /**
   * The separator includes its trailing space, so joining "a", "b" and "c" with it gives "a, b,
   * c". The value of SELECT_NODES_ACTION is left as the untranslated text "SELECT_NODES".
   */
  public static final String LIST_SEPARATOR = "LIST_SEPARATOR";

  // XmlKeyTransferable
  public static final String KEY_TRANSFERABLE_DESCRIPTION_FORMAT = "KEY_TRANSFERABLE.DESCRIPTION_FORMAT";

  // Generic actions
  public static final String CUT_ACTION = "CUT_ACTION";
  /**
   * Cut, copy, paste and duplicate each have three keys: an action label with an ampersand, a
   * singular format taking {0}, and a plural text with no placeholder.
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
   * CLEAR_ACTION stands alone, with no matching description keys.
   */
  public static final String CLEAR_ACTION = "CLEAR_ACTION";
  public static final String DUPLICATE_ACTION = "DUPLICATE_ACTION";
  public static final String DUPLICATE_DESCRIPTION_SINGULAR_FORMAT = "DUPLICATE_DESCRIPTION_SINGULAR_FORMAT";
  public static final String DUPLICATE_DESCRIPTION_MULTIPLE = "DUPLICATE_DESCRIPTION_MULTIPLE";
  /**
   * The next, previous and cursor descriptions are plain text, and the cursor ones keep single
   * apostrophes because they take no arguments.
   */
  public static final String NEXT_DESCRIPTION = "NEXT_DESCRIPTION";
  public static final String PREVIOUS_DESCRIPTION = "PREVIOUS_DESCRIPTION";
  public static final String CURSOR_FORWARD_DESCRIPTION = "CURSOR_FORWARD_DESCRIPTION";
  public static final String CURSOR_BACKWARD_DESCRIPTION = "CURSOR_BACKWARD_DESCRIPTION";
  /**
   * Unlike the other plural keys, the multiple delete text is a format: 3 as {0} gives
   * "Suppression de 3 éléments".
   */
  public static final String DELETE_DESCRIPTION_SINGULAR_FORMAT = "DELETE_DESCRIPTION_SINGULAR_FORMAT";
  public static final String DELETE_DESCRIPTION_MULTIPLE_FORMAT = "DELETE_DESCRIPTION_MULTIPLE_FORMAT";
  /**
   * INSERT_DESCRIPTION_FORMAT's value holds no placeholder, so formatting it returns "Insérer les
   * noeuds" whatever arguments are passed; INSERT_NODE_DESCRIPTION_FORMAT takes the node as {0}.
   */
  public static final String INSERT_DESCRIPTION_FORMAT = "INSERT_DESCRIPTION_FORMAT";
  public static final String INSERT_NODE_DESCRIPTION_FORMAT = "INSERT_NODE_DESCRIPTION_FORMAT";

  // XmlAction - Others
  public static final String NODE_NOT_IN_DOCUMENT_FORMAT = "NODE_NOT_IN_DOCUMENT_FORMAT";
  /**
   * NODE_NOT_IN_DOCUMENT_FORMAT appends a parenthetical note to {0}, and the three go-to labels
   * each carry an ampersand.
   */
  public static final String GO_TO_SOURCE_ACTION = "GO_TO_SOURCE_ACTION";
  public static final String GO_TO_DECLARATION_ACTION = "GO_TO_DECLARATION_ACTION";
  public static final String GO_TO_PROPERTIES_ACTION = "GO_TO_PROPERTIES_ACTION";

  // XmlMetadataUtils
  public static final String URI_EMPTY = "URI_EMPTY";
  /**
   * URI_NOT_FOUND_FORMAT takes the URI then the root: "a.xsd" and "/lib" give "a.xsd introuvable
   * sous la racine /lib". URI_EMPTY and MULTIPLE_URI_EMPTY map to the same text.
   */
  public static final String URI_NOT_FOUND_FORMAT = "URI_NOT_FOUND_FORMAT";
  public static final String EXTERNAL_URI_NOT_FOUND_FORMAT = "EXTERNAL_URI_NOT_FOUND_FORMAT";
  public static final String MULTIPLE_URI_EMPTY = "MULTIPLE_URI_EMPTY";
  /**
   * The _EMPTY keys take no arguments; PROPERTY_NOT_FOUND and METHOD_NOT_FOUND take the member
   * name as {0} and the class as {1}.
   */
  public static final String PROPERTY_EMPTY = "PROPERTY_EMPTY";
  public static final String PROPERTY_NOT_FOUND = "PROPERTY_NOT_FOUND";
  public static final String METHOD_EMPTY = "METHOD_EMPTY";
  public static final String METHOD_NOT_FOUND = "METHOD_NOT_FOUND";
  /**
   * MULTIPLE_BASE_CLASS_NO_MATCH names the required types in the plural, while CLASS_NO_MATCH
   * names a single type; both take the class as {0}.
   */
  public static final String MULTIPLE_BASE_CLASS_NO_MATCH = "MULTIPLE_BASE_CLASS_NO_MATCH";
  public static final String MULTIPLE_CLASS_EMPTY = "MULTIPLE_CLASS_EMPTY";
  public static final String CLASS_EMPTY = "CLASS_EMPTY";
  public static final String CLASS_NOT_FOUND = "CLASS_NOT_FOUND";
  public static final String CLASS_NO_MATCH = "CLASS_NO_MATCH";

  /**
   * REFERENCE_NO_UPDATE and REFERENCE_UPDATE_FAILURE each take one argument at the end, while
   * RENAME_NO_UPDATE puts {0} first, before its question.
   */
  public static final String REFERENCE_NO_UPDATE = "REFERENCE_NO_UPDATE";
  public static final String REFERENCE_UPDATE_FAILURE = "REFERENCE_UPDATE_FAILURE";
  public static final String RENAME_FAILURE = "RENAME_FAILURE";
  public static final String RENAME_NO_UPDATE = "RENAME_NO_UPDATE";

  /**
   * Maps to "Autre", the same text as OTHERGROUP.
   */
  public static final String UNSPECIFIED_GROUP = "UNSPECIFIED_GROUP";

  /**
   * The unique and key violations take the element, the duplicate node, the select expression and
   * the field expression as {0} to {3}; the keyref one has no duplicate node, so its fourth value
   * is the referenced name. Each doubles its apostrophes because of these arguments.
   */
  public static final String UNIQUE_IDENTITY_CONSTRAINT_VIOLATION = "UNIQUE_IDENTITY_CONSTRAINT_VIOLATION";
  public static final String KEY_IDENTITY_CONSTRAINT_VIOLATION = "KEY_IDENTITY_CONSTRAINT_VIOLATION";
  public static final String KEYREF_IDENTITY_CONSTRAINT_VIOLATION = "KEYREF_IDENTITY_CONSTRAINT_VIOLATION";

  /**
   * Lookup goes through the key map built from these pairs, so their order has no effect; the
   * comments inside are ordinary Java comments that only group the rows.
   */
  final static Object[][] s_contents =
  {
    { DRAGMOVE, "Déplacer" },
    { DRAGMOVE_DATA, "Déplacer {0}" },
    { DRAGCOPY, "Copier" },
    { DRAGCOPY_DATA, "Copier {0}" },
    { DRAGCREATE, "Créer" },
    { DRAGCREATE_DATA, "Créer {0}" },
    { DRAGCONVERT, "Convertir" },
    { DRAGCONVERT_DATA, "Convertir vers {0}" },
    { DRAGLINK, "Référence" },
    { DRAGLINK_DATA, "Référence {0}" },  
    { DRAGSURROUND, "Entourer" },
    { DRAGSURROUND_DATA, "Entourer par {0}" }, 
    { DROPMOVEACTION, "Déplacer les noeuds ici" },
    { DROPCOPYACTION, "Copier les noeuds ici" },
    { DROPLINKACTION, "Noeuds de référence ici" },
    { DROPCANCELACTION, "Annuler" },
    { UNDOACTION, "Annuler" },
    { REDOACTION, "Rétablir" },
    { INSERTAFTER, "Insérer &après {0}" },
    { INSERTINSIDE, "Insérer à l''&intérieur de {0}" },
    { INSERTBEFORE, "Insérer a&vant {0}" },
    { INSERT_MENU_FORMAT, "&Insérer {0}" },
    { INSERT_MENU_OVERFLOW_FORMAT, "{0}..." },
    { AFTERPOSITION, "Après {0}" },
    { INSIDEPOSITION, "A l''intérieur de {0}" },
    { BEFOREPOSITION, "Avant {0}" },
    { GENERAL, "Général" },
    { OTHERGROUP, "Autre" },
    { ANNOTATION, "Annotation" },
    { XML, "XML" },
    { CDATA_SECTION_KEY, "#cdata-section" },
    { RESOLVER_CDATA_SECTION_DESCRIPTION,  "La section CDATA sert d'échappement pour un bloc de texte contenant des caractères qui, autrement, seraient considérés comme du balisage XML."},
    { COMMENT_KEY, "#comment" },
    { RESOLVER_COMMENT_DESCRIPTION, "Les commentaires servent à fournir des informations sur le document XML dans le texte du fichier. L'analyseur n'a pas à rendre le contenu des commentaires disponibles pour les destinataires du document."},
    { DOCUMENT_FRAGMENT_KEY, "#document-fragment" },
    { DOCUMENT_NODE_KEY, "#document" },
    { DOCUMENT_TYPE_KEY, "#document-type" },
    { ENTITY_KEY, "#entity" },
    { ENTITY_REFERENCE_KEY, "#entity-reference" },
    { NOTATION_KEY, "#notation" },
    { PROCESSING_INSTRUCTION_KEY, "#processing-instruction" },
    { RESOLVER_PROCESSING_INSTRUCTION_DESCRIPTION, "Les instructions de traitement servent à fournir des informations sur le contenu d'un document XML à son destinataire. L'analyseur les transmet à l'application sans les interpréter, ni les modifier."},
    { TEXT_NODE_KEY, "#text" },
    { RESOLVER_TEXT_NODE_DESCRIPTION,  "Le texte XML représente des données alphanumériques dans un élément qui ne fait pas partie du balisage de l'élément ou de ses enfants." },
    { NOINSERTIONPOSITION,  "Absence de position d'insertion" },
    
    { CANNOTINSERTACTIVEVIEW, "Impossible d''insérer <{0}> car il n''y a pas de vue active. Essayez de cliquer sur le panneau de la structure ou l''éditeur de conception et de cliquer de nouveau sur la palette." },
    { CANNOTINSERTNOPOS, "Impossible d''insérer <{0}> car il n''y a pas d''emplacement d''insertion en cours. Essayez de cliquer sur le panneau de la structure ou l''éditeur de conception et de cliquer de nouveau sur la palette." },
    { ERRORDURINGINSERTIONTITLE, "Erreur d'insertion" },
    { ERRORDURINGINSERTION, "Une erreur s''est produite lors de l''insertion de <{0}> et l''opération n''a pas pu aboutir." },
    { CANNOTPASTEINVALIDDOC,  "Impossible de coller le contenu du Presse-papiers à l'emplacement d'insertion en cours car, dans ce cas, le document ne serait pas valide." },
    { ERRORDURINGPASTETITLE, "Erreur de collage" },
    { ERRORDURINGPASTE, "Le contenu actuel du presse-papiers ne peut pas être collé à l'emplacement d'insertion en cours." },
    { ERRORDURINGPASTESPECIALTITLE, "Erreur de collage spécial" },
    { ERRORDURINGPASTESPECIAL, "Le contenu du presse-papiers de collage spécial sélectionné ne peut pas être collé à l'emplacement d'insertion en cours." },
    { CREATEELEMENT, "Créer {0}" },
    { NOACTIVEVIEW, "Absence de vue active" },
    { CANNOTINSERTINVALIDPOS, "Impossible d''insérer <{0}> à l''emplacement d''insertion en cours car l''élément n''est pas valide à cet endroit."},
    { PREFERREDCOMPONENTS, "Composants préférés" },
    
    // Convert Palette
    { CONVERT, "Con&vertir..." },
    { CONVERTELEMENT, "Convertir {0}" },
    { CONVERTELEMENTMENU, "Con&vertir vers {0}..." },
    { SELECTCONVERTELEMENT, "Sélectionner l''élément &en lequel {0} doit être converti :" },
    { CONVERTINVALIDNODEPROMPT, "{0} doit être converti en un autre type de noeud ou être enlevé de votre document pour qu''il soit valide. Voulez-vous essayer la conversion en un autre type ? Si vous sélectionnez Non, le noeud sera supprimé. N''oubliez pas que, si vous n''êtes pas satisfait des résultats de cette opération, vous pourrez toujours l''annuler." },
    { CONVERSIONRESULTS, "Confirmer la conversion" },
    { BELOWAREINVALID, "Les éléments suivants seront supprimés du document car ils ne seront plus valides." },
    { ELEMENT, "Elément" },
    { ATTRIBUTE, "Attribut" },
    { OTHER, "Autre" },
    { PROPERTIES, "Propriétés de {0}..." },
    { SELECTCATEGORY, "Sélectionner la &catégorie des composants parmi lesquels trouver un remplaçant :" },
    { ELEMENTS, "&Eléments :" },
    { ATTRIBUTES, "&Attributs :" },

    // XmlValidityError
    { XML_MODEL_INVALID_TRANSACTION_MESSAGE_FORMAT, "Impossible de réaliser {0} : le document obtenu ne serait pas valide."},
    { XML_MODEL_INVALID_TRANSACTION_DESC_FORMAT, "Erreur dans {0}" },
    { XML_MODEL_INVALID_NO_DOCUMENT_REASON, "Document NULL lors de la validation"},
    { XML_MODEL_INVALID_NO_ROOT_REASON, "(le document ne comporte pas d'élément racine)"},
    { XML_MODEL_INVALID_FATAL_ERRORS, "Erreurs fatales" },
    { XML_MODEL_INVALID_ERRORS, "Erreurs" },
    { XML_MODEL_INVALID_WARNINGS, "Avertissements" },
    { XML_MODEL_INVALID_MESSAGE_FORMAT, "{0}{1}{2} sous-arborescence non valide : {3}"},
    { XML_MODEL_INVALID_BAD_NODE_FORMAT, " [noeud = {0} ]" },
    
    // Properties
    { RESOLVER_DATA_PROPERTY_NAME, "données" },
    { RESOLVER_COMMENT_PROPERTY_NAME, "commentaire" },
    { RESOLVER_TEXT_PROPERTY_NAME, "texte" },
    { RESOLVER_RESOLVER_NAME_AND_FAVORITE_PROPERTY_FORMAT, "{0} - {1}" },
    
    // Dynamic Resolver
    { RESOLVER_ELEMENT_NOT_EXPECTED, "Elément {0} inattendu ({1})"},
    { RESOLVER_MISSING_REQUIRED_ANCESTOR, "Ancêtre obligatoire manquant"},
    { RESOLVER_PROHIBITED_ANCESTOR_MESSAGE, "Elément {0} non autorisé dans {1}"},
    
    // Surround Resolver
    { SURROUND_ACTION_NAME, "Entourer par..." },
    { SURROUND_MENU_ITEM, "Entourer &par..." },
    { SURROUND_NO_TAGS_MESSAGE, "Aucune balise entourante pour la balise sélectionnée." },
    { SURROUND_NO_TAGS_TITLE, "Aucune balise entourante" },
    { RESOLVER_TARGET_PROPERTY_NAME, "cible" },
    { RESOLVER_REQUIRED_ERROR, "Les attributs obligatoires doivent avoir une valeur" },
    
    // DOM Model
    { DOM_MODEL_OUT_OF_TRANSACTION_CHANGE, "Déplacer des noeuds" },
      
    // Document Invalid Message
    { DOCUMENT_INVALID, "L'état du document n'est pas valide. Modifiez ce fichier dans l'éditeur de code pour résoudre les problèmes de syntaxe puis revenez dans l'éditeur visuel."},
    
    // XmlSelectionContext
    { SELECT_NODES_ACTION, "SELECT_NODES" },
    { LIST_SEPARATOR, ", " },
    
    // XmlTransferable
    { KEY_TRANSFERABLE_DESCRIPTION_FORMAT, "nouveau {0} " },

    // Generic Cut/Copy/Paste/Duplicate/Clear/Next/Previous/Delete/Insert actions.
    { CUT_ACTION, "Co&uper" },
    { CUT_DESCRIPTION_SINGULAR_FORMAT, "Couper {0}" },
    { CUT_DESCRIPTION_MULTIPLE, "Couper des noeuds" },
    
    { COPY_ACTION, "&Copier" },
    { COPY_DESCRIPTION_SINGULAR_FORMAT, "Copier {0}" },
    { COPY_DESCRIPTION_MULTIPLE, "Copier des noeuds" },
    
    { PASTE_ACTION, "&Coller" },
    { PASTE_DESCRIPTION_SINGULAR_FORMAT, "Coller {0}" },
    { PASTE_DESCRIPTION_MULTIPLE, "Coller des noeuds" },
    
    { CLEAR_ACTION, "Supprim&er" },

    { DUPLICATE_ACTION, "&Dupliquer" },
    { DUPLICATE_DESCRIPTION_SINGULAR_FORMAT, "Dupliquer {0}" },
    { DUPLICATE_DESCRIPTION_MULTIPLE, "Dupliquer les noeuds" },
    
    { NEXT_DESCRIPTION, "Suivant" },
    
    { PREVIOUS_DESCRIPTION, "Précédent" },
    
    { CURSOR_FORWARD_DESCRIPTION, "Déplacer le curseur vers l'avant" },

    { CURSOR_BACKWARD_DESCRIPTION, "Déplacer le curseur vers l'arrière" },
    
    { DELETE_DESCRIPTION_SINGULAR_FORMAT, "Suppression de {0}" },
    { DELETE_DESCRIPTION_MULTIPLE_FORMAT, "Suppression de {0} éléments" },
    
    { INSERT_DESCRIPTION_FORMAT, "Insérer les noeuds" },
    { INSERT_NODE_DESCRIPTION_FORMAT, "Insérer {0}" },

    // XmlAction - Others
    { NODE_NOT_IN_DOCUMENT_FORMAT, "{0} (ne figure pas dans le document)" },
    { GO_TO_SOURCE_ACTION, "&Accéder à la source" },
    { GO_TO_DECLARATION_ACTION, "Accéder à la déc&laration" },
    { GO_TO_PROPERTIES_ACTION, "Accéder &aux propriétés" },

    // XmlMetadataUtils
    { URI_EMPTY, "Aucun URI n'est indiqué" },
    { URI_NOT_FOUND_FORMAT, "{0} introuvable sous la racine {1}" },
    { EXTERNAL_URI_NOT_FOUND_FORMAT, "{0} introuvable" },
    { MULTIPLE_URI_EMPTY, "Aucun URI n'est indiqué" },
    { PROPERTY_EMPTY, "Nom de propriété vide" },
    { PROPERTY_NOT_FOUND, "Propriété {0} introuvable dans la classe {1}" },
    { METHOD_EMPTY, "Nom de méthode vide" },
    { METHOD_NOT_FOUND, "Méthode {0} introuvable dans la classe {1}" },
    { MULTIPLE_BASE_CLASS_NO_MATCH, "La classe {0} ne correspond pas aux types requis {1}" },
    { MULTIPLE_CLASS_EMPTY, "Aucune classe n'est indiquée" },
    { CLASS_EMPTY, "Classe vide" },
    { CLASS_NOT_FOUND, "Classe {0} introuvable" },
    { CLASS_NO_MATCH, "La classe {0} ne correspond pas au type {1}" },
    
    { REFERENCE_NO_UPDATE, "Mise à jour de référence non prise en charge par {0}" },
    { REFERENCE_UPDATE_FAILURE, "Echec de la mise à jour de référence, {0}" },
    { RENAME_FAILURE, "Refactorisation : échec du changement de nom" },
    { RENAME_NO_UPDATE, "{0} Renommer et ignorer les références non modifiables ?" },
    
    { UNSPECIFIED_GROUP, "Autre" },
    
    { UNIQUE_IDENTITY_CONSTRAINT_VIOLATION, "Violation de contrainte d''identité unique pour l''élément={0}, DupNode={1} selectExpr={2} fieldExpr={3}" },
    { KEY_IDENTITY_CONSTRAINT_VIOLATION, "Violation de contrainte d''identité de clé pour l''élément={0}, DupNode={1} selectExpr={2} fieldExpr={3}" },
    { KEYREF_IDENTITY_CONSTRAINT_VIOLATION, "Violation de contrainte d''identité KeyRef pour l''élément={0} selectExpr={1} fieldExpr={2} refer={3}" }
  };
}
