/*
 * Supplies the Italian texts for the XML model's user interface: drag-and-drop and clipboard
 * labels, insertion and conversion prompts, validation and resolver messages, and names for XML
 * node kinds. ResourceBundle.getBundle selects this class for an Italian locale by its _it suffix,
 * and getContents hands ListResourceBundle the contents table, from which it builds its key
 * lookup. Each row pairs one of the public String constants declared at the end with its
 * translated text, so those constants are the keys other classes name when they ask for a string.
 * Many values are MessageFormat patterns whose {n} placeholders are filled in after lookup.
 */
package oracle.bali.xml.model.resource;

import java.util.ListResourceBundle;

/**
 * ListResourceBundle does the lookup, key enumeration and parent fallback; this class only
 * supplies data. A key missing here is searched in the parent bundle that ResourceBundle.getBundle
 * links in, and getString throws MissingResourceException when no bundle in the chain has it.
 */
public class XmlModelBundle_it extends ListResourceBundle
{

  /** @return the string resources for this bundle. */
  @Override
  public Object[][] getContents() { return contents; }

  /**
   * Each row is a {key, value} pair, and ListResourceBundle requires a non-null String key and a
   * non-null value in every row. Keys must stay distinct, since a repeated key keeps only one of
   * its values in the lookup. As an instance field the table is built per bundle object, after the
   * static constants below already hold their values, so naming them here before their declaration
   * is valid. getContents returns this same array, not a copy.
   */
  final Object[][] contents = 
  {
    {DRAGMOVE,                  "Sposta" }
    ,{DRAGMOVE_DATA,            "Sposta {0}" }
    ,{DRAGCOPY,                 "Copia" }
    ,{DRAGCOPY_DATA,            "Copia {0}" }
    ,{DRAGCREATE,               "Crea" }
    ,{DRAGCREATE_DATA,          "Crea {0}" }
    ,{DRAGCONVERT,              "Converti" }
    ,{DRAGCONVERT_DATA,         "Converti in {0}" }
    ,{DRAGLINK,                 "Riferimento" }
    ,{DRAGLINK_DATA,            "Riferimento a {0}" }
    ,{DRAGSURROUND,             "Racchiudi" }
    ,{DRAGSURROUND_DATA,        "Racchiudi con {0}" }

    ,{DROPMOVEACTION,           "Sposta nodi qui" }
    ,{DROPCOPYACTION,           "Copia nodi qui" }
    ,{DROPLINKACTION,           "Nodi di riferimento qui" }
    ,{DROPCANCELACTION,         "Annulla" }

    // Undo
    ,{UNDOACTION,               "Annulla" }
    ,{REDOACTION,               "Ripeti" }

    ,{INSERTAFTER,              "Inserisci &dopo {0}" }
    ,{INSERTINSIDE,             "Inserisci all''i&nterno di {0}" }
    ,{INSERTBEFORE,             "Inserisci pri&ma di {0}" }
    ,{INSERT_MENU_FORMAT,              "&Inserisci {0}" }
    ,{INSERT_MENU_OVERFLOW_FORMAT,     "{0}..." }

    ,{AFTERPOSITION,            "Dopo {0}" }
    ,{INSIDEPOSITION,           "All''interno di {0}" }
    ,{BEFOREPOSITION,           "Prima di {0}" }

    ,{GENERAL,                  "Generale" }
    ,{OTHERGROUP,               "Altro" }
    ,{ANNOTATION,               "Annotazione" }
    ,{XML,                      "XML" }

    ,{CDATA_SECTION_KEY,                             "#cdata-section" }
    ,{RESOLVER_CDATA_SECTION_DESCRIPTION,
      "Una sezione CDATA viene utilizzata per definire come blocco di escape un blocco di testo contenente caratteri che " + 
      "altrimenti verrebbero riconosciuti come markup XML." }
    ,{COMMENT_KEY,                                   "#comment" }
    ,{RESOLVER_COMMENT_DESCRIPTION,
      "I commenti vengono utilizzati per fornire informazioni sul documento XML all'interno del testo del file. Non è " + 
      "necessario che il parser renda disponibile il contenuto dei commenti ai consumer di documenti." }
    ,{DOCUMENT_FRAGMENT_KEY,                         "#document-fragment" }
    ,{DOCUMENT_NODE_KEY,                             "#document" }
    ,{DOCUMENT_TYPE_KEY,                             "#document-type" }
    ,{ENTITY_KEY,                                    "#entity" }
    ,{ENTITY_REFERENCE_KEY,                          "#entity-reference" }
    ,{NOTATION_KEY,                                  "#notation" }
    ,{PROCESSING_INSTRUCTION_KEY,                    "#processing-instruction" }
    ,{RESOLVER_PROCESSING_INSTRUCTION_DESCRIPTION,
      "Le istruzioni di elaborazione vengono utilizzate per fornire informazioni sul contenuto di un documento XML al " +
      "consumer del documento stesso. Il parser passa le istruzioni di elaborazione all'applicazione senza " + 
      "interpretarle o modificarle." }
    ,{TEXT_NODE_KEY,                                 "#text" }
    ,{RESOLVER_TEXT_NODE_DESCRIPTION,
      "Il testo XML rappresenta i dati carattere all'interno di un elemento che non fa parte del markup " + 
      "dell'elemento oppure del markup dei figli dell'elemento." }

    ,{NOINSERTIONPOSITION,
      "Nessuna posizione di inserimento." }
    ,{CANNOTINSERTACTIVEVIEW,
      "Impossibile inserire <{0}> in quanto non è presente alcuna vista attiva. Provare a fare clic nel riquadro della struttura oppure nell''editor di progettazione, quindi fare nuovamente clic nella tavolozza." }
    ,{CANNOTINSERTNOPOS,
      "Impossibile inserire <{0}> in quanto non esiste alcuna posizione di inserimento corrente. Provare a selezionare un elemento nel riquadro della struttura o nell''editor di progettazione, quindi fare nuovamente clic nella tavolozza." }
    ,{ERRORDURINGINSERTIONTITLE,
      "Errore di inserimento" }
    ,{ERRORDURINGINSERTION,
      "Si è verificato un errore durante l''inserimento di <{0}>. Tale errore ha impedito il completamento dell''operazione." }
    ,{CANNOTPASTEINVALIDDOC,
      "Impossibile incollare il contenuto corrente degli Appunti nella posizione di inserimento corrente poiché l'operazione produrrebbe un documento non valido."  }
    ,{ERRORDURINGPASTETITLE,
      "Errore nell'operazione Incolla" }
    ,{ERRORDURINGPASTE,
      "Impossibile incollare il contenuto corrente degli Appunti in corrispondenza della posizione di inserimento corrente."  }
    ,{ERRORDURINGPASTESPECIALTITLE,
      "Errore nell'operazione Incolla speciale" }
    ,{ERRORDURINGPASTESPECIAL,
      "Impossibile incollare il contenuto selezionato corrente degli Appunti mediante la funzione Incolla speciale in corrispondenza della posizione di inserimento corrente."  }
    ,{CREATEELEMENT,
      "Crea {0}" }
    ,{NOACTIVEVIEW,
      "Nessuna vista attiva" }
    ,{CANNOTINSERTINVALIDPOS,
      "Impossibile inserire <{0}> in corrispondenza della posizione di inserimento corrente in quanto l''elemento non è valido in tale posizione." }

    ,{PREFERREDCOMPONENTS,   "Componenti preferiti" }

    ,{CONVERT,                      "C&onverti..." }
    ,{CONVERTELEMENT,               "Converti {0}" }
    ,{CONVERTELEMENTMENU,           "Con&verti in {0}..." }
    ,{SELECTCONVERTELEMENT,         "Selezionare l''&elemento in cui convertire {0}:" }
    ,{CONVERTINVALIDNODEPROMPT,     "{0} deve essere convertito in un altro tipo di nodo oppure rimosso dal documento in modo da renderlo valido. Si desidera provare a convertirlo in un altro tipo? Fare clic su No per rimuovere il nodo. Se i risultati non sono soddisfacenti, è possibile annullare questa operazione." }
    ,{CONVERSIONRESULTS,            "Conferma conversione" }
    ,{BELOWAREINVALID,              "I seguenti elementi verranno rimossi dal documento perché non sono più validi." }

    ,{ELEMENT,                      "Elemento" }
    ,{ATTRIBUTE,                    "Attributo" }
    ,{OTHER,                        "Altro" }  
    ,{PROPERTIES,      "Propriet\u00e0 di {0}..." }
    ,{SELECTCATEGORY,  "Selezionare la &categoria dei componenti in cui si desidera trovare una sostituzione:" }
    ,{ELEMENTS,        "&Elementi:" }
    ,{ATTRIBUTES,      "&Attributi:" }
    ,{XML_MODEL_INVALID_TRANSACTION_MESSAGE_FORMAT,  "Impossibile completare {0} perché ci\u00f2 genera un documento non valido." }
    ,{XML_MODEL_INVALID_TRANSACTION_DESC_FORMAT, "Errore in {0}" }
    ,{XML_MODEL_INVALID_NO_DOCUMENT_REASON,"Documento nullo in fase di commit" }
    ,{XML_MODEL_INVALID_NO_ROOT_REASON,"(documento senza elemento radice)" }
    ,{XML_MODEL_INVALID_FATAL_ERRORS,"Errori irreversibili" }
    ,{XML_MODEL_INVALID_ERRORS,"Errori" }
    ,{XML_MODEL_INVALID_WARNINGS,"Avvertenze" }
    ,{XML_MODEL_INVALID_MESSAGE_FORMAT,"Struttura secondaria non valida {0}{1}{2}: {3}" }
    ,{XML_MODEL_INVALID_BAD_NODE_FORMAT, " [nodo = {0} ]" }

    ,{RESOLVER_DATA_PROPERTY_NAME,                   "dati" }
    ,{RESOLVER_COMMENT_PROPERTY_NAME,                "commento" }
    ,{RESOLVER_TEXT_PROPERTY_NAME,                   "testo" }
    ,{RESOLVER_RESOLVER_NAME_AND_FAVORITE_PROPERTY_FORMAT, "{0} - {1}" }
    ,{RESOLVER_ELEMENT_NOT_EXPECTED,                 "Elemento {0} non previsto ({1})" }
    ,{RESOLVER_MISSING_REQUIRED_ANCESTOR,            "Predecessore obbligatorio mancante" }
    ,{RESOLVER_PROHIBITED_ANCESTOR_MESSAGE,          "Elemento {0} non consentito all''interno di {1}" }
    ,{SURROUND_ACTION_NAME,                          "Racchiudi con..." }
    ,{SURROUND_MENU_ITEM,                            "Racc&hiudi con..." }
    ,{SURROUND_NO_TAGS_MESSAGE,                      "Nessuna tag di inclusione per la tag selezionata" }
    ,{SURROUND_NO_TAGS_TITLE,                        "Nessuna tag di inclusione" }
    ,{RESOLVER_TARGET_PROPERTY_NAME,                 "destinazione" }

    ,{RESOLVER_REQUIRED_ERROR,  "Gli attributi obbligatori devono avere un valore." }

    // Resources for DOM model
    ,{DOM_MODEL_OUT_OF_TRANSACTION_CHANGE,"Sposta nodi" }

    ,{DOCUMENT_INVALID,
      "Lo stato del documento non è valido. Modificare questo file nell'Editor di codice per risolvere i problemi di sintassi, quindi tornare all'editor visivo." }

    ,{SELECT_NODES_ACTION, "SELECT_NODES" }
    ,{LIST_SEPARATOR,      ", " }

    ,{KEY_TRANSFERABLE_DESCRIPTION_FORMAT,"nuovo {0} " }

    ,{CUT_ACTION,                            "&Taglia" }
    ,{CUT_DESCRIPTION_SINGULAR_FORMAT,       "Taglia {0}" }
    ,{CUT_DESCRIPTION_MULTIPLE,              "Taglia nodi" }
    ,{COPY_ACTION,                            "&Copia" }
    ,{COPY_DESCRIPTION_SINGULAR_FORMAT,      "Copia {0}" }
    ,{COPY_DESCRIPTION_MULTIPLE,             "Copia nodi" }
    ,{PASTE_ACTION,                           "&Incolla" }
    ,{PASTE_DESCRIPTION_SINGULAR_FORMAT,     "Incolla {0}" }
    ,{PASTE_DESCRIPTION_MULTIPLE,            "Incolla nodi" }
    ,{CLEAR_ACTION,                           "&Elimina" }
    ,{DUPLICATE_ACTION,                           "&Duplica" }
    ,{DUPLICATE_DESCRIPTION_SINGULAR_FORMAT, "Duplica {0}" }
    ,{DUPLICATE_DESCRIPTION_MULTIPLE,        "Duplica nodi" }
    ,{NEXT_DESCRIPTION,                      "Successivo" }
    ,{PREVIOUS_DESCRIPTION,                  "Precedente" }
    ,{CURSOR_FORWARD_DESCRIPTION,            "Sposta cursore in avanti" }
    ,{CURSOR_BACKWARD_DESCRIPTION,           "Sposta cursore indietro" }
    ,{DELETE_DESCRIPTION_SINGULAR_FORMAT,    "Eliminazione di {0}" }
    ,{DELETE_DESCRIPTION_MULTIPLE_FORMAT,    "Eliminazione di {0} elementi" }
    ,{INSERT_DESCRIPTION_FORMAT,             "Inserisci nodi" }
    ,{INSERT_NODE_DESCRIPTION_FORMAT,        "Inserisci {0}" }
    ,{NODE_NOT_IN_DOCUMENT_FORMAT,           "{0} (non nel documento)" }
    ,{GO_TO_SOURCE_ACTION,                   "&Vai a origine" }
    ,{GO_TO_DECLARATION_ACTION,              "Vai a dic&hiarazione" }
    ,{GO_TO_PROPERTIES_ACTION,               "Vai a proprie&t\u00E0" }

    // Resources for the XML model
    ,{URI_EMPTY, "Nessun URI specificato." }
    ,{URI_NOT_FOUND_FORMAT, "{0} non trovato nella radice {1}." }
    ,{EXTERNAL_URI_NOT_FOUND_FORMAT, "{0} non trovato" }
    ,{MULTIPLE_URI_EMPTY, "Nessun URI specificato." }
    ,{PROPERTY_EMPTY, "Nome di propriet\u00E0 vuoto." }
    ,{PROPERTY_NOT_FOUND, "Propriet\u00E0 {0} non trovata nella classe {1}." }
    ,{METHOD_EMPTY, "Nome del metodo vuoto." }
    ,{METHOD_NOT_FOUND, "Metodo {0} non trovato nella classe {1}." }
    ,{MULTIPLE_BASE_CLASS_NO_MATCH, "La classe {0} non corrisponde ai tipi richiesti {1}." }
    ,{MULTIPLE_CLASS_EMPTY, "Nessuna classe specificata." }
    ,{CLASS_EMPTY, "Classe vuota" }
    ,{CLASS_NOT_FOUND, "Classe {0} non trovata." }
    ,{CLASS_NO_MATCH, "La classe {0} non corrisponde al tipo {1}." }
    ,{REFERENCE_NO_UPDATE, "L''aggiornamento del riferimento non è supportato da {0}." }
    ,{REFERENCE_UPDATE_FAILURE, "Aggiornamento del riferimento non riuscito, {0}" }

    ,{RENAME_FAILURE,   "Rifattorizzazione: errore di ridenominazione." }
    ,{RENAME_NO_UPDATE, "{0} Eseguire la ridenominazione e saltare i riferimenti non aggiornabili?" }
    ,{UNSPECIFIED_GROUP, "Altro" }

    // Constraint Violation Messages
    ,{UNIQUE_IDENTITY_CONSTRAINT_VIOLATION,
      "Violazione del vincolo di identit\u00E0 univoco per l''elemento={0}, DupNode={1} selectExpr={2} fieldExpr={3}" }
    ,{KEY_IDENTITY_CONSTRAINT_VIOLATION,
      "Violazione del vincolo di identit\u00E0 chiave per l''elemento={0}, DupNode={1} selectExpr={2} fieldExpr={3}" }
    ,{KEYREF_IDENTITY_CONSTRAINT_VIOLATION,
      "Violazione del vincolo di identit\u00E0 KeyRef per l''elemento={0} selectExpr={1} fieldExpr={2} riferimento={3}" }

  };


  /**
   * Lookups match the string value, not the Java name, so the row for DRAGMOVE is found under
   * "DragMove". The DRAG* keys come in pairs: the plain key holds a bare verb such as "Sposta",
   * and its _DATA twin a pattern, so formatting DRAGMOVE_DATA with "nodo" yields "Sposta nodo".
   */
  public static final String DRAGMOVE                 = "DragMove";
  public static final String DRAGMOVE_DATA            = "DragMove_Data";
  public static final String DRAGCOPY                 = "DragCopy";
  public static final String DRAGCOPY_DATA            = "DragCopy_Data";
  public static final String DRAGCREATE               = "DragCreate";
  public static final String DRAGCREATE_DATA          = "DragCreate_Data";
  public static final String DRAGCONVERT              = "DragConvert";
  public static final String DRAGCONVERT_DATA         = "DragConvert_Data";
  public static final String DRAGLINK                 = "DragLink";
  public static final String DRAGLINK_DATA            = "DragLink_Data";
  public static final String DRAGSURROUND             = "DragSurround";
  public static final String DRAGSURROUND_DATA        = "DragSurround_Data";

  /**
   * The DROP* entries are complete phrases without placeholders. DROPCANCELACTION shares the text
   * "Annulla" with UNDOACTION below, which is allowed because only keys must be unique, not
   * values.
   */
  public static final String DROPMOVEACTION           = "DropMoveAction";
  public static final String DROPCOPYACTION           = "DropCopyAction";
  public static final String DROPLINKACTION           = "DropLinkAction";
  public static final String DROPCANCELACTION         = "DropCancelAction";

  public static final String UNDOACTION               = "UndoAction";
  public static final String REDOACTION               = "RedoAction";

  /**
   * MessageFormat turns a doubled apostrophe into one and passes the ampersand through, so
   * formatting INSERTINSIDE with "div" gives "Inserisci all'i&nterno di div". A single apostrophe
   * there would instead open a quoted run, dropping the apostrophe and leaving {0} unfilled.
   */
  public static final String INSERTAFTER              = "InsertAfter";
  public static final String INSERTINSIDE             = "InsertInside";
  public static final String INSERTBEFORE             = "InsertBefore";
  public static final String INSERT_MENU_FORMAT              = "INSERT_MENU_FORMAT";
  /**
   * The key string is "INSERT_MENU.OVERFLOW_FORMAT", with a dot where the constant name has an
   * underscore, so code must pass this constant rather than retype the name. Its value only
   * appends three dots: "Altri" becomes "Altri...".
   */
  public static final String INSERT_MENU_OVERFLOW_FORMAT     = "INSERT_MENU.OVERFLOW_FORMAT";

  /**
   * The *POSITION patterns match INSERTAFTER, INSERTINSIDE and INSERTBEFORE without the ampersand;
   * INSIDEPOSITION again doubles its apostrophe, so "body" formats to "All'interno di body".
   */
  public static final String AFTERPOSITION            = "AfterPosition";
  public static final String INSIDEPOSITION           = "InsidePosition";
  public static final String BEFOREPOSITION           = "BeforePosition";

  /**
   * GENERAL, OTHERGROUP and ANNOTATION are plain group names; key "XML" maps to the same text,
   * untranslated.
   */
  public static final String GENERAL                  = "General";
  public static final String OTHERGROUP               = "OtherGroup";
  public static final String ANNOTATION               = "Annotation";
  public static final String XML                      = "XML";

  /**
   * The #-prefixed node-kind values are left untranslated; for CDATA sections, comments,
   * documents, document fragments and text they equal the node names the DOM standard gives those
   * node types.
   */
  public static final String CDATA_SECTION_KEY                              = "CDATA_SECTION_KEY";
  /**
   * Each RESOLVER.*_DESCRIPTION key has a dot in its string form, and its value is literals joined
   * with +, a constant expression that yields one string.
   */
  public static final String RESOLVER_CDATA_SECTION_DESCRIPTION             = "RESOLVER.CDATA_SECTION_DESCRIPTION";
  public static final String COMMENT_KEY                                    = "COMMENT_KEY";
  /**
   * The comment, processing-instruction and text descriptions use single apostrophes and no
   * placeholders, so they appear correctly when shown as returned by getString; adding a
   * placeholder would require doubling each apostrophe.
   */
  public static final String RESOLVER_COMMENT_DESCRIPTION                   = "RESOLVER.COMMENT_DESCRIPTION";
  public static final String DOCUMENT_FRAGMENT_KEY                          = "DOCUMENT_FRAGMENT_KEY";
  public static final String DOCUMENT_NODE_KEY                              = "DOCUMENT_NODE_KEY";
  public static final String DOCUMENT_TYPE_KEY                              = "DOCUMENT_TYPE_KEY";
  public static final String ENTITY_KEY                                     = "ENTITY_KEY";
  public static final String ENTITY_REFERENCE_KEY                           = "ENTITY_REFERENCE_KEY";
  public static final String NOTATION_KEY                                   = "NOTATION_KEY";
  public static final String PROCESSING_INSTRUCTION_KEY                     = "PROCESSING_INSTRUCTION_KEY";
  public static final String RESOLVER_PROCESSING_INSTRUCTION_DESCRIPTION    = "RESOLVER.PROCESSING_INSTRUCTION_DESCRIPTION";
  public static final String TEXT_NODE_KEY                                  = "TEXT_NODE_KEY";
  public static final String RESOLVER_TEXT_NODE_DESCRIPTION                 = "RESOLVER.TEXT_NODE_DESCRIPTION";

  /**
   * NOINSERTIONPOSITION is fixed text, while the CANNOTINSERT* and ERRORDURINGINSERTION patterns
   * wrap {0} in angle brackets: passing "table" shows "<table>", since MessageFormat leaves < and
   * > as written.
   */
  public static final String NOINSERTIONPOSITION      = "NoInsertionPosition";
  /**
   * CANNOTINSERTACTIVEVIEW and CANNOTINSERTNOPOS each use {0} once and double every apostrophe, as
   * in "nell''editor", as text run through MessageFormat requires.
   */
  public static final String CANNOTINSERTACTIVEVIEW   = "CannotInsertActiveView";
  public static final String CANNOTINSERTNOPOS        = "CannotInsertNoPos";
  /**
   * A title and message pair: the title is plain text, and the message's two doubled apostrophes
   * in "l''inserimento" and "dell''operazione" each come out single once formatted.
   */
  public static final String ERRORDURINGINSERTIONTITLE= "ErrorDuringInsertionTitle";
  public static final String ERRORDURINGINSERTION     = "ErrorDuringInsertion";
  /**
   * CANNOTPASTEINVALIDDOC and the paste titles and messages keep single apostrophes and have no
   * placeholder, unlike the insertion messages above, so they are fit for use exactly as returned.
   */
  public static final String CANNOTPASTEINVALIDDOC    = "CannotPasteInvalidDoc";
  public static final String ERRORDURINGPASTETITLE    = "ErrorDuringPasteTitle";
  public static final String ERRORDURINGPASTE         = "ErrorDuringPaste";
  public static final String ERRORDURINGPASTESPECIALTITLE = "ErrorDuringPasteSpecialTitle";
  public static final String ERRORDURINGPASTESPECIAL  = "ErrorDuringPasteSpecial";
  /**
   * CREATEELEMENT's text "Crea {0}" matches DRAGCREATE_DATA, but the keys are separate, so each
   * text can change alone.
   */
  public static final String CREATEELEMENT            = "CreateElement";
  public static final String NOACTIVEVIEW             = "NoActiveView";
  /**
   * CANNOTINSERTINVALIDPOS follows the <{0}> and doubled-apostrophe form of the other insertion
   * errors.
   */
  public static final String CANNOTINSERTINVALIDPOS   = "CannotInsertInvalidPos";

  public static final String PREFERREDCOMPONENTS      = "PreferredComponents";

  /**
   * CONVERT and CONVERTELEMENTMENU end in "..." and carry an ampersand, CONVERTELEMENT does not.
   * SELECTCONVERTELEMENT doubles the apostrophe before &elemento, so with "p" it formats to
   * "Selezionare l'&elemento in cui convertire p:".
   */
  public static final String CONVERT                  = "Convert";
  public static final String CONVERTELEMENT           = "ConvertElement";
  public static final String CONVERTELEMENTMENU       = "ConvertElementMenu";
  public static final String SELECTCONVERTELEMENT     = "SelectConvertElement";
  public static final String CONVERTINVALIDNODEPROMPT = "ConvertInvalidNodePrompt";
  public static final String CONVERSIONRESULTS        = "ConversionResults";
  public static final String BELOWAREINVALID          = "BelowAreInvalid";

  /**
   * ELEMENT, ATTRIBUTE and OTHER are single words; OTHER, OTHERGROUP and UNSPECIFIED_GROUP all
   * resolve to "Altro" under different keys.
   */
  public static final String ELEMENT                  = "Element";
  public static final String ATTRIBUTE                = "Attribute";
  public static final String OTHER                    = "Other";

  public static final String PROPERTIES      = "Properties";
  public static final String SELECTCATEGORY  = "SelectCategory";
  public static final String ELEMENTS        = "Elements";
  public static final String ATTRIBUTES      = "Attributes";

  /**
   * Keys in the XML_MODEL_INVALID group use a dot after the prefix. TRANSACTION_MESSAGE_FORMAT
   * with "Incolla" gives "Impossibile completare Incolla perché ciò genera un documento non
   * valido.".
   */
  public static final String XML_MODEL_INVALID_TRANSACTION_MESSAGE_FORMAT  = "XML_MODEL_INVALID.TRANSACTION_MESSAGE_FORMAT";
  public static final String XML_MODEL_INVALID_TRANSACTION_DESC_FORMAT = "XML_MODEL_INVALID.TRANSACTION_DESC_FORMAT";
  /**
   * Both reasons are fixed text; the no-root reason carries its parentheses inside the value.
   */
  public static final String XML_MODEL_INVALID_NO_DOCUMENT_REASON = "XML_MODEL_INVALID.NO_DOCUMENT_REASON";
  public static final String XML_MODEL_INVALID_NO_ROOT_REASON = "XML_MODEL_INVALID.NO_ROOT_REASON";
  public static final String XML_MODEL_INVALID_FATAL_ERRORS = "XML_MODEL_INVALID.FATAL_ERRORS";
  public static final String XML_MODEL_INVALID_ERRORS = "XML_MODEL_INVALID.ERRORS";
  public static final String XML_MODEL_INVALID_WARNINGS = "XML_MODEL_INVALID.WARNINGS";
  /**
   * MESSAGE_FORMAT places {0}{1}{2} side by side with no separator, so any spacing between them
   * has to come from the argument values. BAD_NODE_FORMAT's value begins with a space, so
   * formatting it with "a" gives " [nodo = a ]".
   */
  public static final String XML_MODEL_INVALID_MESSAGE_FORMAT = "XML_MODEL_INVALID.MESSAGE_FORMAT";
  public static final String XML_MODEL_INVALID_BAD_NODE_FORMAT = "XML_MODEL_INVALID.BAD_NODE_FORMAT";

  public static final String RESOLVER_DATA_PROPERTY_NAME                    = "RESOLVER.DATA_PROPERTY_NAME";
  public static final String RESOLVER_COMMENT_PROPERTY_NAME                 = "RESOLVER.COMMENT_PROPERTY_NAME";
  public static final String RESOLVER_TEXT_PROPERTY_NAME                    = "RESOLVER.TEXT_PROPERTY_NAME";
  /**
   * This pattern joins two strings with " - ", so "div" and "Preferiti" give "div - Preferiti".
   */
  public static final String RESOLVER_RESOLVER_NAME_AND_FAVORITE_PROPERTY_FORMAT = "RESOLVER.RESOLVER_NAME_AND_FAVORITE_PROPERTY_FORMAT";
  /**
   * ELEMENT_NOT_EXPECTED shows its second argument in parentheses. PROHIBITED_ANCESTOR_MESSAGE
   * takes the element, then the enclosing one: "input" and "button" give "Elemento input non
   * consentito all'interno di button".
   */
  public static final String RESOLVER_ELEMENT_NOT_EXPECTED                  = "RESOLVER.ELEMENT_NOT_EXPECTED";
  public static final String RESOLVER_MISSING_REQUIRED_ANCESTOR             = "RESOLVER.MISSING_REQUIRED_ANCESTOR";
  public static final String RESOLVER_PROHIBITED_ANCESTOR_MESSAGE           = "RESOLVER.PROHIBITED_ANCESTOR_MESSAGE";
  /**
   * SURROUND_ACTION_NAME and SURROUND_MENU_ITEM hold the same words; only the menu item carries an
   * ampersand. The two NO_TAGS texts below are fixed message and title.
   */
  public static final String SURROUND_ACTION_NAME                           = "SURROUND.ACTION_NAME";
  public static final String SURROUND_MENU_ITEM                             = "SURROUND.MENU_ITEM";
  public static final String SURROUND_NO_TAGS_MESSAGE                       = "SURROUND.NO_TAGS_MESSAGE";
  public static final String SURROUND_NO_TAGS_TITLE                         = "SURROUND.NO_TAGS_TITLE";
  public static final String RESOLVER_TARGET_PROPERTY_NAME                  = "RESOLVER.TARGET_PROPERTY_NAME";

  public static final String RESOLVER_REQUIRED_ERROR  = "RESOLVER.REQUIRED_ERROR";

  // Resources for DOM model
  public static final String DOM_MODEL_OUT_OF_TRANSACTION_CHANGE = "DOM_MODEL.OUT_OF_TRANSACTION_CHANGE";

  /**
   * DOCUMENT_INVALID's text has single apostrophes and no placeholder, like the paste messages.
   */
  public static final String DOCUMENT_INVALID = "DOCUMENT_INVALID";

  /**
   * Key "SELECT_NODES_ACTION" maps to the plain value "SELECT_NODES", not an Italian word.
   * LIST_SEPARATOR's value includes a trailing space, so joining "a" and "b" with it gives "a, b".
   */
  public static final String SELECT_NODES_ACTION = "SELECT_NODES_ACTION";
  public static final String LIST_SEPARATOR      = "LIST_SEPARATOR";

  /**
   * The value "nuovo {0} " ends in a space, which getString returns unchanged.
   */
  public static final String KEY_TRANSFERABLE_DESCRIPTION_FORMAT     = "KEY_TRANSFERABLE.DESCRIPTION_FORMAT";

  /**
   * Cut, copy, paste and duplicate each have an action label with an ampersand, a singular pattern
   * taking one name, and fixed plural text; CLEAR_ACTION has only its label.
   */
  public static final String CUT_ACTION                            = "CUT_ACTION";
  public static final String CUT_DESCRIPTION_SINGULAR_FORMAT       = "CUT_DESCRIPTION_SINGULAR_FORMAT";
  public static final String CUT_DESCRIPTION_MULTIPLE              = "CUT_DESCRIPTION_MULTIPLE";
  public static final String COPY_ACTION                           = "COPY_ACTION";
  public static final String COPY_DESCRIPTION_SINGULAR_FORMAT      = "COPY_DESCRIPTION_SINGULAR_FORMAT";
  public static final String COPY_DESCRIPTION_MULTIPLE             = "COPY_DESCRIPTION_MULTIPLE";
  public static final String PASTE_ACTION                          = "PASTE_ACTION";
  public static final String PASTE_DESCRIPTION_SINGULAR_FORMAT     = "PASTE_DESCRIPTION_SINGULAR_FORMAT";
  public static final String PASTE_DESCRIPTION_MULTIPLE            = "PASTE_DESCRIPTION_MULTIPLE";
  public static final String CLEAR_ACTION                          = "CLEAR_ACTION";
  public static final String DUPLICATE_ACTION                          = "DUPLICATE_ACTION";
  public static final String DUPLICATE_DESCRIPTION_SINGULAR_FORMAT = "DUPLICATE_DESCRIPTION_SINGULAR_FORMAT";
  public static final String DUPLICATE_DESCRIPTION_MULTIPLE        = "DUPLICATE_DESCRIPTION_MULTIPLE";
  /**
   * The navigation and cursor descriptions are fixed text without placeholders.
   */
  public static final String NEXT_DESCRIPTION                      = "NEXT_DESCRIPTION";
  public static final String PREVIOUS_DESCRIPTION                  = "PREVIOUS_DESCRIPTION";
  public static final String CURSOR_FORWARD_DESCRIPTION            = "CURSOR_FORWARD_DESCRIPTION";
  public static final String CURSOR_BACKWARD_DESCRIPTION           = "CURSOR_BACKWARD_DESCRIPTION";
  /**
   * The delete pair differs: both are patterns, and the plural one takes a count, so 3 gives
   * "Eliminazione di 3 elementi".
   */
  public static final String DELETE_DESCRIPTION_SINGULAR_FORMAT    = "DELETE_DESCRIPTION_SINGULAR_FORMAT";
  public static final String DELETE_DESCRIPTION_MULTIPLE_FORMAT    = "DELETE_DESCRIPTION_MULTIPLE_FORMAT";
  /**
   * INSERT_DESCRIPTION_FORMAT's value has no placeholder, so MessageFormat ignores any argument
   * given with it, while INSERT_NODE_DESCRIPTION_FORMAT inserts one node name.
   */
  public static final String INSERT_DESCRIPTION_FORMAT             = "INSERT_DESCRIPTION_FORMAT";
  public static final String INSERT_NODE_DESCRIPTION_FORMAT        = "INSERT_NODE_DESCRIPTION_FORMAT";
  /**
   * NODE_NOT_IN_DOCUMENT_FORMAT appends a note to a name: "x" gives "x (non nel documento)".
   */
  public static final String NODE_NOT_IN_DOCUMENT_FORMAT           = "NODE_NOT_IN_DOCUMENT_FORMAT";
  public static final String GO_TO_SOURCE_ACTION                   = "GO_TO_SOURCE_ACTION";
  public static final String GO_TO_DECLARATION_ACTION              = "GO_TO_DECLARATION_ACTION";
  public static final String GO_TO_PROPERTIES_ACTION               = "GO_TO_PROPERTIES_ACTION";

  // Resources for the XML model
  public static final String URI_EMPTY                             = "URI_EMPTY";
  /**
   * URI_NOT_FOUND_FORMAT takes the missing URI and then the root it was looked for in;
   * EXTERNAL_URI_NOT_FOUND_FORMAT takes only the URI.
   */
  public static final String URI_NOT_FOUND_FORMAT                  = "URI_NOT_FOUND_FORMAT";
  public static final String EXTERNAL_URI_NOT_FOUND_FORMAT         = "EXTERNAL_URI_NOT_FOUND_FORMAT";
  /**
   * MULTIPLE_URI_EMPTY repeats URI_EMPTY's text under its own key.
   */
  public static final String MULTIPLE_URI_EMPTY                    = "MULTIPLE_URI_EMPTY";
  public static final String PROPERTY_EMPTY                        = "PROPERTY_EMPTY";
  /**
   * PROPERTY_NOT_FOUND and METHOD_NOT_FOUND take the member name first and the class second:
   * "nome" and "Foo" give "Proprietà nome non trovata nella classe Foo.".
   */
  public static final String PROPERTY_NOT_FOUND                    = "PROPERTY_NOT_FOUND";
  public static final String METHOD_EMPTY                          = "METHOD_EMPTY";
  public static final String METHOD_NOT_FOUND                      = "METHOD_NOT_FOUND";
  /**
   * MULTIPLE_BASE_CLASS_NO_MATCH and CLASS_NO_MATCH take the class and then the required type or
   * types; CLASS_EMPTY is fixed text with no final period.
   */
  public static final String MULTIPLE_BASE_CLASS_NO_MATCH          = "MULTIPLE_BASE_CLASS_NO_MATCH";
  public static final String MULTIPLE_CLASS_EMPTY                  = "MULTIPLE_CLASS_EMPTY";
  public static final String CLASS_EMPTY                           = "CLASS_EMPTY";
  public static final String CLASS_NOT_FOUND                       = "CLASS_NOT_FOUND";
  public static final String CLASS_NO_MATCH                        = "CLASS_NO_MATCH";
  /**
   * REFERENCE_NO_UPDATE doubles its apostrophe because it has {0}; REFERENCE_UPDATE_FAILURE
   * appends its argument after a comma.
   */
  public static final String REFERENCE_NO_UPDATE                   = "REFERENCE_NO_UPDATE";
  public static final String REFERENCE_UPDATE_FAILURE              = "REFERENCE_UPDATE_FAILURE";

  public static final String RENAME_FAILURE                        = "RENAME_FAILURE";
  /**
   * RENAME_NO_UPDATE places {0} before a question with only a space between, so any punctuation
   * ending that part must come from the argument.
   */
  public static final String RENAME_NO_UPDATE                      = "RENAME_NO_UPDATE";
  /**
   * UNSPECIFIED_GROUP is the third key whose text is "Altro".
   */
  public static final String UNSPECIFIED_GROUP                     = "UNSPECIFIED_GROUP";

  // Constraint Violation Messages
  public static final String UNIQUE_IDENTITY_CONSTRAINT_VIOLATION  = "UNIQUE_IDENTITY_CONSTRAINT_VIOLATION";
  /**
   * KEY_IDENTITY_CONSTRAINT_VIOLATION takes the same four arguments in the same order as the
   * unique-identity message above it: element, duplicate node, select expression, field
   * expression.
   */
  public static final String KEY_IDENTITY_CONSTRAINT_VIOLATION     = "KEY_IDENTITY_CONSTRAINT_VIOLATION";
  /**
   * KEYREF_IDENTITY_CONSTRAINT_VIOLATION orders its arguments differently: {1} and {2} are the
   * select and field expressions and {3} the reference, with no duplicate node, so an argument
   * array built for the other two would place values wrongly here.
   */
  public static final String KEYREF_IDENTITY_CONSTRAINT_VIOLATION  = "KEYREF_IDENTITY_CONSTRAINT_VIOLATION";
}
