package oracle.bali.xml.model.resource;

import java.util.ListResourceBundle;

/**
 * German locale bundle. ResourceBundle selects it by the _de suffix, and any key missing here is
 * looked up in the parent bundle chain instead.
 */
public class XmlModelBundle_de extends ListResourceBundle {

  /**
   * ListResourceBundle reads this array to build its key lookup. A null key or value in any row
   * makes that load fail, so every row needs exactly two non-null entries.
   */
  @Override
  public Object[][] getContents() {
    return contents;
  }

  /**
   * The first column of each row must equal the value of one of the String constants declared
   * further down, not the constant's name. For example, INSERT_MENU_OVERFLOW_FORMAT holds
   * "INSERT_MENU.OVERFLOW_FORMAT" with a dot, so the row key carries the dot too. Renaming a key
   * on only one side breaks the lookup for this locale. The {n} markers are format arguments, and
   * their numbers must match what callers pass.
   */
  static final Object[][] contents = {
    { "DragMove", "Verschieben" },
    { "DragMove_Data", "{0} verschieben" },  // {0} is the node label
    { "DragCopy", "Kopieren" },
    { "DragCopy_Data", "{0} kopieren" },  // {0} is the node label
    { "DragCreate", "Erstellen" },
    { "DragCreate_Data", "{0} erstellen" },  // {0} is the node label
    { "DragConvert", "Konvertieren" },
    { "DragConvert_Data", "Zu {0} konvertieren" },  // {0} is the target node label
    { "DragLink", "Referenz" },
    { "DragLink_Data", "{0} referenzieren" },  // {0} is the node label
    { "DragSurround", "Umgeben" },
    { "DragSurround_Data", "Mit {0} umgeben" },  // {0} is the node label
    { "DropMoveAction", "Knoten an diese Stelle verschieben" },
    { "DropCopyAction", "Knoten an diese Stelle kopieren" },
    { "DropLinkAction", "Referenzknoten hier" },
    { "DropCancelAction", "Abbrechen" },
    // Labels for undo and redo operations
    { "UndoAction", "Rückgängig" },
    { "RedoAction", "Wiederholen" },
    // Menu items in insertion menu
    { "InsertAfter", "&Nach {0} einfügen" },  // {0} is the anchor node label
    { "InsertInside", "&Innerhalb von {0} einfügen" },  // {0} is the anchor node label
    { "InsertBefore", "&Vor {0} einfügen" },  // {0} is the anchor node label
    // Titles for the insert menu and its submenus
    { "INSERT_MENU_FORMAT", "{0} e&infügen " },  // {0} is the insertable category
    { "INSERT_MENU.OVERFLOW_FORMAT", "{0}..." },  // {0} is the title of the first part of the menu
    { "AfterPosition", "Nach {0}" },  // {0} is the anchor node label
    { "InsidePosition", "Innerhalb von {0}" },  // {0} is the anchor node label
    { "BeforePosition", "Vor {0}" },  // {0} is the anchor node label
    { "General", "Allgemein" },
    { "OtherGroup", "Weitere" },
    { "Annotation", "Anmerkung" },
    { "XML", "XML" },
    { "CDATA_SECTION_KEY", "#cdata-section" },
    { "RESOLVER.CDATA_SECTION_DESCRIPTION", "Ein CDATA-Abschnitt wird verwendet, um einen Textblock zu maskieren, der Zeichen enthält, die sonst als XML-Markup erkannt würden." },
    { "COMMENT_KEY", "#comment" },
    { "RESOLVER.COMMENT_DESCRIPTION", "Kommentare werden für Informationen über das XML-Dokument innerhalb des Textes der Datei verwendet. Der Parser muss den Inhalt der Kommentare den Dokumentnutzern nicht verfügbar machen." },
    { "DOCUMENT_FRAGMENT_KEY", "#document-fragment" },
    { "DOCUMENT_NODE_KEY", "#document" },
    { "DOCUMENT_TYPE_KEY", "#document-type" },
    { "ENTITY_KEY", "#entity" },
    { "ENTITY_REFERENCE_KEY", "#entity-reference" },
    { "NOTATION_KEY", "#notation" },
    { "PROCESSING_INSTRUCTION_KEY", "#processing-instruction" },
    { "RESOLVER.PROCESSING_INSTRUCTION_DESCRIPTION", "Verarbeitungsinstruktionen werden für Informationen über den Inhalt eines XML-Dokuments für den Nutzer des Dokuments verwendet. Der Parser übergibt Verarbeitungsinstruktionen an die Anwendung, ohne sie zu interpretieren oder zu ändern." },
    { "TEXT_NODE_KEY", "#text" },
    { "RESOLVER.TEXT_NODE_DESCRIPTION", "XML-Text stellt Zeichendaten innerhalb eines Elements dar, die nicht Bestandteil des Element-Markups oder des Markups der untergeordneten Objekte des Elements sind." },

    //////////////////////////////////////////////////////////////////////
    // ErrorLog.java
    //////////////////////////////////////////////////////////////////////
    // Message displayed in help text for InsertableContainer prior to getting
    // a position
    { "NoInsertionPosition", "Keine Einfügemarke" },

    //////////////////////////////////////////////////////////////////////
    // InsertionManager.java
    //////////////////////////////////////////////////////////////////////
    // Message to display when unable to insert object because no document
    // is active
    { "CannotInsertActiveView", "<{0}> kann nicht eingefügt werden, weil keine aktive Ansicht vorhanden ist. Versuchen Sie, auf das Strukturfenster oder den Design-Editor zu klicken und in der Palette zurückzuklicken." },
    // Message to display when no insertion position in document
    // ({0} is the localized name of the element or attribute)
    { "CannotInsertNoPos", "<{0}> kann nicht eingefügt werden, weil keine aktuelle Einfügemarke vorhanden ist. Versuchen Sie, ein Element im Strukturfenster oder Design-Editor zu wählen und in der Palette zurückzuklicken." },
    // Title for mesage shown when error occurrs during an insertion
    { "ErrorDuringInsertionTitle", "Fehler beim Einfügen" },
    // Message to display when insert fails because of error when creating the node
    // ({0} is the localized name of the element or attribute)
    { "ErrorDuringInsertion", "Bein Einfügen von <{0}> ist ein Fehler aufgetreten, der die erfolgreiche Ausführung des Vorgangs verhindert hat." },
    // Message to display when paste action fails because document will be invalid
    // after paste
    { "CannotPasteInvalidDoc", "Der aktuelle Inhalt der Zwischenablage kann nicht bei der aktuellen Einfügemarke eingefügt werden, da dies zu einem ungültigen Dokument führen würde." },
    // Title for mesage shown when error occurred on paste
    { "ErrorDuringPasteTitle", "Fehler beim Einfügen" },
    // Message to display when error occurred during a paste
    { "ErrorDuringPaste", "Der aktuelle Inhalt der Zwischenablage kann nicht bei der aktuellen Einfügemarke eingefügt werden." },
    // Title for mesage shown when error occurred on paste special
    { "ErrorDuringPasteSpecialTitle", "Fehler bei Inhalte einfügen" },
    // Message to display when error occurred during a paste special
    { "ErrorDuringPasteSpecial", "Der ausgewählte Inhalt der Zwischenablage bei dem Befehl \"Inhalte einfügen\" kann nicht bei der aktuellen Einfügemarke eingefügt werden. " },
    // Label we create an Undo label
    // {0} is the insertable label
    { "CreateElement", "{0} erstellen" },
    // Message to display when attempting to insert an object but no active view
    // exists.
    { "NoActiveView", "Keine aktive Ansicht" },
    // Message to display when unable to insert object because the current insertion
    // position is invalid
    // ({0} is the localized name of the object being inserted)
    { "CannotInsertInvalidPos", "<{0}> kann bei der aktuellen Einfügemarke nicht eingefügt werden, weil das Element an dieser Stelle nicht gültig ist." },

    //////////////////////////////////////////////////////////////////////
    // XMLOracleWebPaletteConfiguration.java
    //////////////////////////////////////////////////////////////////////
    // display name for preferred components map
    { "PreferredComponents", "Bevorzugte Komponenten" },

    //////////////////////////////////////////////////////////////////////
    // ConvertDialog
    //////////////////////////////////////////////////////////////////////
    // Title for Convert btton in dialog
    { "Convert", "&Konvertieren..." },
    // Title for undo label. This is the identifier in the undo history for
    // this operation after it has executed -  e.g when its title in the
    // window lists "undo Remove Element"
    { "ConvertElement", "{0} konvertieren" },

    // Title for menu item to convert elements to target type
    // {0} is label for component which is being converted
    { "ConvertElementMenu", "&Konvertieren zu {0}..." },
    // Title inside Convert to dialog describing action
    // {0} is label for element which is being converted
    { "SelectConvertElement", "Wählen Sie das &Element, in das {0} konvertiert werden soll:" },   // {0} is the localized type of element we are converting
    // Message to put up when the user tries to drop an element from the palette onto
    // an invalid position
    // {0} is the element we are trying to convert
    { "ConvertInvalidNodePrompt", "{0} muss entweder in einen anderen Knotentyp konvertiert oder aus dem Dokument entfernt werden, um gültig zu sein. Möchten Sie die Konvertierung in einen anderen Typ vornehmen? Wenn Sie \"Nein\" wählen, wird der Knoten entfernt. Sie können diesen Vorgang jederzeit rückgängig machen, wenn Sie mit dem Ergebnis nicht zufrieden sind." },

    // Message to put up to title the results of a conversion
    { "ConversionResults", "Konvertieren bestätigen" },

    // Message to put up just before the results of a conversion are listed.
    { "BelowAreInvalid", "Die folgenden Elemente werden aus dem Dokument entfernt, weil sie nicht mehr gültig sind." },

    // Names of the elements for the dialog
    { "Element", "Element" },
    { "Attribute", "Attribut" },
    { "Other", "Weitere" },
    { "Properties", "Eigenschaften für {0}..." },

    //////////////////////////////////////////////////////////////////////
    // SelectorDialog
    //////////////////////////////////////////////////////////////////////
    // Text to put to the left of the combo box showing the category to
    // choose from
    { "SelectCategory", "Wählen Sie die Komponenten&kategorie, aus der Sie einen Ersatz suchen möchten:" },
    { "Elements", "&Elemente:" },
    { "Attributes", "&Attribute:" },

    //////////////////////////////////////////////////////////////////////
    // XmlModel
    //////////////////////////////////////////////////////////////////////

    // undo descriptions for invalid documents
    { "XML_MODEL_INVALID.TRANSACTION_MESSAGE_FORMAT", "{0} konnte nicht abgeschlossen werden, weil dies zu einem ungültigen Dokument führen würde." }, // label describing action
    { "XML_MODEL_INVALID.TRANSACTION_DESC_FORMAT", "Fehler in {0}" },  // name set to undo stack

    // first portion of a message we generate if the document is not valid when the Xml Model is committed
    { "XML_MODEL_INVALID.NO_DOCUMENT_REASON", "Dokument war beim Commit leer" },

    // third portion of a message we generate if the document is not valid when the Xml Model is committed
    { "XML_MODEL_INVALID.NO_ROOT_REASON", "(Dokument hat kein Root-Element)" },

    { "XML_MODEL_INVALID.FATAL_ERRORS", "Schwerwiegende Fehler" },
    { "XML_MODEL_INVALID.ERRORS", "Fehler" },
    { "XML_MODEL_INVALID.WARNINGS", "Warnungen" },

    // arguments: error type (fatal, error, warning), description, and node information
    { "XML_MODEL_INVALID.MESSAGE_FORMAT", "{0}{1}{2} ungültiger Unterbaum: {3}" },

    // node to add to name of culprit nodes
    { "XML_MODEL_INVALID.BAD_NODE_FORMAT", " [Knoten = {0} ]" },      // {0} is nodes label

    //////////////////////////////////////////////////////////////////////
    // Resolver Strings
    //////////////////////////////////////////////////////////////////////
    { "RESOLVER.DATA_PROPERTY_NAME","Daten" },
    { "RESOLVER.COMMENT_PROPERTY_NAME","Kommentar" },
    { "RESOLVER.TEXT_PROPERTY_NAME","Text" },
    // format to combine resolver name with whether its selected or not
    { "RESOLVER.RESOLVER_NAME_AND_FAVORITE_PROPERTY_FORMAT", "{0} - {1}" },

    // message when unexpected element occurs
    { "RESOLVER.ELEMENT_NOT_EXPECTED", "Element {0} nicht erwartet ({1})" },
    { "RESOLVER.MISSING_REQUIRED_ANCESTOR", "Erforderlicher Vorgänger fehlt" },
    // add localized string surrounding prohibited element message
    { "RESOLVER.PROHIBITED_ANCESTOR_MESSAGE", "Element {0} ist in {1} nicht zulässig" },

    //////////////////////////////////////////////////////////////////////
    // Surround Manager Strings
    //////////////////////////////////////////////////////////////////////
    // text on the menu item displayed
    { "SURROUND.ACTION_NAME", "Umgeben mit..." },
    { "SURROUND.MENU_ITEM", "Umgeben &mit..."  },
    // messages on no tags found
    { "SURROUND.NO_TAGS_MESSAGE", "Keine umschließenden Tags für ausgewähltes Tag." },
    { "SURROUND.NO_TAGS_TITLE", "Keine umschließenden Tags" },

    //////////////////////////////////////////////////////////////////////
    // Resolver Strings
    //////////////////////////////////////////////////////////////////////
    { "RESOLVER.TARGET_PROPERTY_NAME", "Ziel" },
    { "RESOLVER.REQUIRED_ERROR", "Obligatorische Attribute müssen einen Wert haben." },

    //////////////////////////////////////////////////////////////////////
    // DOMModel
    //////////////////////////////////////////////////////////////////////
    { "DOM_MODEL.OUT_OF_TRANSACTION_CHANGE", "Knoten verschieben" }, // undo label for out of transaction node move request
    // message to display in the adaptable notification inside dialog attempt
    // to enter the browser when the dom model is invalid
    { "DOCUMENT_INVALID", "Das Dokument befindet sich nicht in einem gültigen Status. Bearbeiten Sie diese Datei im Code-Editor, um die Syntaxprobleme zu lösen, und gehen Sie dann zum visuellen Editor zurück." },

    //////////////////////////////////////////////////////////////////////
    // nodeCut
    //////////////////////////////////////////////////////////////////////

    { "SELECT_NODES_ACTION", "SELECT_NODES" }, // description format for select nodes action
    { "LIST_SEPARATOR", ", " }, // list separator
    { "KEY_TRANSFERABLE.DESCRIPTION_FORMAT", "{0} neu" }, // description for node list
    { "CUT_ACTION", "A&usschneiden" }, // description for cut
    { "CUT_DESCRIPTION_SINGULAR_FORMAT", "{0} ausschneiden" }, //description for cut of one node
    { "CUT_DESCRIPTION_MULTIPLE", "Knoten ausschneiden" }, //description for cut of multiple nodes
    { "COPY_ACTION", "&Kopieren" }, // description for copy
    { "COPY_DESCRIPTION_SINGULAR_FORMAT", "{0} kopieren" }, //description for copy of one node
    { "COPY_DESCRIPTION_MULTIPLE", "Knoten kopieren" }, //description for copy of multiple nodes
    { "PASTE_ACTION", "E&infügen" }, // description of paste
    { "PASTE_DESCRIPTION_SINGULAR_FORMAT", "{0} einfügen" }, //description for paste of one node
    { "PASTE_DESCRIPTION_MULTIPLE", "Knoten einfügen" }, //description for paste of multiple nodes
    { "CLEAR_ACTION", "&Löschen" }, // delete description in dialogs
    { "DUPLICATE_ACTION", "&Duplizieren" }, //duplicate description in dialogs
    { "DUPLICATE_DESCRIPTION_SINGULAR_FORMAT", "{0} duplizieren" }, //description for duplication of one node
    { "DUPLICATE_DESCRIPTION_MULTIPLE", "Knoten duplizieren" }, //description for duplication of multiple nodes
    { "NEXT_DESCRIPTION", "Weiter" }, // description for next node action
    { "PREVIOUS_DESCRIPTION", "Zurück" }, // description for previous node action
    { "CURSOR_FORWARD_DESCRIPTION", "Cursor nach vorne verschieben" }, // description for cursor foward action
    { "CURSOR_BACKWARD_DESCRIPTION", "Cursor zurück verschieben" }, // description for cursor back action
    { "DELETE_DESCRIPTION_SINGULAR_FORMAT", "{0} wird gelöscht" }, // description of delete when deleting singletons
    { "DELETE_DESCRIPTION_MULTIPLE_FORMAT", "{0} Elemente werden gelöscht" }, // description of delete when deleting multiple items
    { "INSERT_DESCRIPTION_FORMAT", "Knoten einfügen" }, // descriptives for insertions
    { "INSERT_NODE_DESCRIPTION_FORMAT", "{0} einfügen" }, // description for insertion of a node
    { "NODE_NOT_IN_DOCUMENT_FORMAT", "{0} (nicht in Dok)" }, // description for node not into a document

    //////////////////////////////////////////////////////////////////////
    // SourceTypePrompter
    //////////////////////////////////////////////////////////////////////
    { "GO_TO_SOURCE_ACTION", "&Gehe zu Quelle" }, // label for prompter button
    { "GO_TO_DECLARATION_ACTION", "Gehe zu Dek&laration" }, // label for prompter button
    { "GO_TO_PROPERTIES_ACTION", "Gehe &zu Eigenschaften" }, // label for prompter button

    //////////////////////////////////////////////////////////////////////
    // XML Navigator
    //////////////////////////////////////////////////////////////////////
    { "URI_EMPTY","Keine URI angegeben" }, // message listed when not uri is provided in reader
    { "URI_NOT_FOUND_FORMAT","{0} unter Root {1} nicht gefunden" },  // message listed when indicated uri not found in file
    { "EXTERNAL_URI_NOT_FOUND_FORMAT","{0} nicht gefunden" },  // message listed when indicated uri not found in file and no root shown
    { "MULTIPLE_URI_EMPTY", "Keine URIs angegeben" }, // message listed when not uri is provided in multiple reader
    { "PROPERTY_EMPTY","Leerer Eigenschaftsname" }, // message listed when no name is provided in property reader
    { "PROPERTY_NOT_FOUND","Eigenschaft {0} in Klasse {1} nicht gefunden" }, // message listed when indicated property not found in class
    { "METHOD_EMPTY","Leerer Methodenname" }, // message listed when no name is provided in method reader
    { "METHOD_NOT_FOUND", "Methode {0} in Klasse {1} nicht gefunden" }, // message listed when indicated method not found in class
    { "MULTIPLE_BASE_CLASS_NO_MATCH","Klasse {0} stimmt nicht mit obligatorischen Typen überein {1}" },  // message listed when a class does not implement/extend specified list of classes
    { "MULTIPLE_CLASS_EMPTY", "Keine Klassen angegeben" }, // message listed when not class is provided in multiple reader
    { "CLASS_EMPTY", "Leere Klasse" }, // message listed when not class name is provided in single
    { "CLASS_NOT_FOUND", "Klasse {0} nicht gefunden" },  // message listed when class is not found in workspace
    { "CLASS_NO_MATCH", "Klasse {0} stimmt nicht mit {1}-Typ überein" }, // message listed when a class does not implement/extend the specified type

    //////////////////////////////////////////////////////////////////////
    // Annotation Refactors
    //////////////////////////////////////////////////////////////////////
    { "REFERENCE_NO_UPDATE", "Update-Referenz wird von {0} nicht unterstützt" }, // message listed when an update method does not exist on the annotation
    { "REFERENCE_UPDATE_FAILURE", "Update-Referenz nicht erfolgreich, {0}" },  // {0} is throwable
    { "RENAME_FAILURE", "Refactoring: Umbenennen nicht erfolgreich" },
    { "RENAME_NO_UPDATE", "{0} Umbenennen durchführen und nicht-aktualisierbare Referenzen überspringen?" }, // {0} is name of reference
    { "UNSPECIFIED_GROUP", "Weitere" }, // group label for unspecified group

    //////////////////////////////////////////////////////////////////////
    // XML Constraint Handlers
    //////////////////////////////////////////////////////////////////////
    { "UNIQUE_IDENTITY_CONSTRAINT_VIOLATION", "Unique Identity Constraint-Verletzung für Element={0}, DupNode={1} selectExpr={2} fieldExpr={3}" },  // {0} is parent, {1} is dup node, {2} is select, {3} is field
    { "KEY_IDENTITY_CONSTRAINT_VIOLATION",    "Key Identity Constraint-Verletzung für Element={0}, DupNode={1} selectExpr={2} fieldExpr={3}" },     // {0} is parent, {1} is dup node, {2} is select, {3} is field
    { "KEYREF_IDENTITY_CONSTRAINT_VIOLATION", "KeyRef Identity Constraint-Verletzung für Element={0} selectExpr={1} fieldExpr={2} refer={3}" } //{0} is domref data, {1} is select, {2} is field, {3} is refer

};

   //////////////////////////////////////////////////////////////////////
   // DragIcons.java
   //////////////////////////////////////////////////////////////////////
   // Tooltips for the drag icon
   // {0} is the localized name of the node being dragged
   public static final String DRAGMOVE="DragMove";
   /**
    * Pairs with DRAGMOVE. The plain key is the short label and the _DATA key takes the node label
    * as {0}. For example, a node labelled "div" gives "div verschieben".
    */
   public static final String DRAGMOVE_DATA="DragMove_Data";
   /**
    * Same plain/_DATA pairing as DRAGMOVE. The _DATA text takes one argument, the node label.
    */
   public static final String DRAGCOPY="DragCopy";
   public static final String DRAGCOPY_DATA="DragCopy_Data";
   public static final String DRAGCREATE="DragCreate";
   public static final String DRAGCREATE_DATA="DragCreate_Data";
   /**
    * The _DATA form puts the target label after the preposition, so "span" gives "Zu span
    * konvertieren".
    */
   public static final String DRAGCONVERT="DragConvert";
   public static final String DRAGCONVERT_DATA="DragConvert_Data";
   public static final String DRAGLINK="DragLink";
   public static final String DRAGLINK_DATA="DragLink_Data";
   /**
    * The _DATA form wraps the label, so "form" gives "Mit form umgeben".
    */
   public static final String DRAGSURROUND="DragSurround";
   public static final String DRAGSURROUND_DATA="DragSurround_Data";
   // Menu actions to put up when a drag and drop is complete
   public static final String DROPMOVEACTION="DropMoveAction";
   /**
    * Fixed labels with no format arguments, unlike the Drag*_Data keys above.
    */
   public static final String DROPCOPYACTION="DropCopyAction";
   public static final String DROPLINKACTION="DropLinkAction";
   public static final String DROPCANCELACTION="DropCancelAction";

   // Labels for undo and redo operations
   public static final String UNDOACTION="UndoAction";
   /**
    * Plain labels with no arguments.
    */
   public static final String REDOACTION="RedoAction";
   // Menu items in insertion menu
   public static final String INSERTAFTER="InsertAfter";
   /**
    * Each of the three takes the anchor node label as {0}. For example, "body" gives "Innerhalb
    * von body einfügen" once the marker character is handled.
    */
   public static final String INSERTINSIDE="InsertInside";
   public static final String INSERTBEFORE="InsertBefore";

   // Titles for the insert menu and its submenus
   public static final String INSERT_MENU_FORMAT = "INSERT_MENU_FORMAT"; // {0} is the insertable category
   /**
    * The value ends with three dots after {0}, so a first-part title "Allgemein" becomes
    * "Allgemein...". The value string contains a dot that the constant name replaces with an
    * underscore.
    */
   public static final String INSERT_MENU_OVERFLOW_FORMAT = "INSERT_MENU.OVERFLOW_FORMAT"; // {0} is the title of the first part of the menu
   /**
    * Same anchor-label argument as the Insert* menu keys, but these position texts carry no &
    * marker.
    */
   public static final String AFTERPOSITION="AfterPosition";
   public static final String INSIDEPOSITION="InsidePosition";
   public static final String BEFOREPOSITION="BeforePosition";
   /**
    * GENERAL, OTHERGROUP and UNSPECIFIED_GROUP are separate keys even though some share the same
    * German text. Each is looked up on its own.
    */
   public static final String GENERAL="General";
   public static final String OTHERGROUP="OtherGroup";
   public static final String ANNOTATION="Annotation";
   public static final String XML="XML";
   // these labels are for the Resolver's portion of the Design Palette
   public static final String CDATA_SECTION_KEY = "CDATA_SECTION_KEY";
   /**
    * Every RESOLVER_-prefixed constant holds a value starting with "RESOLVER." with a dot. Only
    * the Java name uses an underscore there.
    */
   public static final String RESOLVER_CDATA_SECTION_DESCRIPTION = "RESOLVER.CDATA_SECTION_DESCRIPTION";
   /**
    * The *_KEY entries map to fixed node-type names beginning with "#" and are not translated.
    */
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

   //////////////////////////////////////////////////////////////////////
   // ErrorLog.java
   //////////////////////////////////////////////////////////////////////
   // Message displayed in help text for InsertableContainer prior to getting
   // a position
   public static final String NOINSERTIONPOSITION="NoInsertionPosition";

   //////////////////////////////////////////////////////////////////////
   // InsertionManager.java
   //////////////////////////////////////////////////////////////////////
   // Message to display when unable to insert object because no document
   // is active
   public static final String CANNOTINSERTACTIVEVIEW="CannotInsertActiveView"; // {0} is the localized name of the element or attribute
   // Message to display when no insertion position in document
   // ({0} is the localized name of the element or attribute)
   public static final String CANNOTINSERTNOPOS="CannotInsertNoPos";
   // Title for mesage shown when error occurrs during an insertion
   public static final String ERRORDURINGINSERTIONTITLE="ErrorDuringInsertionTitle";
   // Message to display when insert fails because of error when creating the node
   // ({0} is the localized name of the element or attribute)
   public static final String ERRORDURINGINSERTION="ErrorDuringInsertion";
   // Message to display when paste action fails because document will be invalid
   // after paste
   public static final String CANNOTPASTEINVALIDDOC="CannotPasteInvalidDoc";
   // Title for mesage shown when error occurred on paste
   public static final String ERRORDURINGPASTETITLE="ErrorDuringPasteTitle";
   // Message to display when error occurred during a paste
   public static final String ERRORDURINGPASTE="ErrorDuringPaste";
   // Title for mesage shown when error occurred on paste special
   public static final String ERRORDURINGPASTESPECIALTITLE="ErrorDuringPasteSpecialTitle";
   // Message to display when error occurred during a paste special
   public static final String ERRORDURINGPASTESPECIAL="ErrorDuringPasteSpecial";
   // Label we create an Undo label
   // {0} is the insertable label
   public static final String CREATEELEMENT="CreateElement";
   // Message to display when attempting to insert an object but no active view
   // exists.
   public static final String NOACTIVEVIEW="NoActiveView";
   // Message to display when unable to insert object because the current insertion
   // position is invalid
   // ({0} is the localized name of the object being inserted)
   public static final String CANNOTINSERTINVALIDPOS="CannotInsertInvalidPos";

   //////////////////////////////////////////////////////////////////////
   // XMLOracleWebPaletteConfiguration.java
   //////////////////////////////////////////////////////////////////////
   // display name for preferred components map
   public static final String PREFERREDCOMPONENTS="PreferredComponents";

   //////////////////////////////////////////////////////////////////////
   // ConvertDialog
   //////////////////////////////////////////////////////////////////////
   // Title for Convert btton in dialog
   public static final String CONVERT="Convert";
   // Title for undo label. This is the identifier in the undo history for
   // this operation after it has executed -  e.g when its title in the
   // window lists "undo Remove Element"
   public static final String CONVERTELEMENT="ConvertElement";

   // Title for menu item to convert elements to target type
   // {0} is label for component which is being converted
   public static final String CONVERTELEMENTMENU="ConvertElementMenu";
   // Title inside Convert to dialog describing action
   // {0} is label for element which is being converted
   public static final String SELECTCONVERTELEMENT="SelectConvertElement"; 						 // {0} is the localized type of element we are converting
   // Message to put up when the user tries to drop an element from the palette onto
   // an invalid position
   // {0} is the element we are trying to convert
   public static final String CONVERTINVALIDNODEPROMPT="ConvertInvalidNodePrompt";

   // Message to put up to title the results of a conversion
   public static final String CONVERSIONRESULTS="ConversionResults";

   // Message to put up just before the results of a conversion are listed.
   public static final String BELOWAREINVALID="BelowAreInvalid";

   // Names of the elements for the dialog
   public static final String ELEMENT="Element";
   /**
    * Labels for the dialog. PROPERTIES alone takes an argument, giving "Eigenschaften für X...".
    */
   public static final String ATTRIBUTE="Attribute";
   public static final String OTHER="Other";
   public static final String PROPERTIES="Properties";

   //////////////////////////////////////////////////////////////////////
   // SelectorDialog
   //////////////////////////////////////////////////////////////////////
   // Text to put to the left of the combo box showing the category to
   // choose from
   public static final String SELECTCATEGORY="SelectCategory";
   /**
    * Fixed labels with no arguments.
    */
   public static final String ELEMENTS="Elements";
   public static final String ATTRIBUTES="Attributes";

   //////////////////////////////////////////////////////////////////////
   // XmlModel
   //////////////////////////////////////////////////////////////////////

   // undo descriptions for invalid documents
   public static final String XML_MODEL_INVALID_TRANSACTION_MESSAGE_FORMAT = "XML_MODEL_INVALID.TRANSACTION_MESSAGE_FORMAT";          // label describing action
   /**
    * {0} names the failed action, so "Einfügen" gives "Fehler in Einfügen".
    */
   public static final String XML_MODEL_INVALID_TRANSACTION_DESC_FORMAT = "XML_MODEL_INVALID.TRANSACTION_DESC_FORMAT";               // name set to undo stack

   // first portion of a message we generate if the document is not valid when the Xml Model is committed
   public static final String XML_MODEL_INVALID_NO_DOCUMENT_REASON = "XML_MODEL_INVALID.NO_DOCUMENT_REASON";

   // third portion of a message we generate if the document is not valid when the Xml Model is committed
   public static final String XML_MODEL_INVALID_NO_ROOT_REASON = "XML_MODEL_INVALID.NO_ROOT_REASON";

   /**
    * These three fill the error-type slot of XML_MODEL_INVALID_MESSAGE_FORMAT.
    */
   public static final String XML_MODEL_INVALID_FATAL_ERRORS = "XML_MODEL_INVALID.FATAL_ERRORS";
   public static final String XML_MODEL_INVALID_ERRORS = "XML_MODEL_INVALID.ERRORS";
   public static final String XML_MODEL_INVALID_WARNINGS = "XML_MODEL_INVALID.WARNINGS";

   // arguments: error type (fatal, error, warning), description, and node information
   public static final String XML_MODEL_INVALID_MESSAGE_FORMAT = "XML_MODEL_INVALID.MESSAGE_FORMAT";

   // node to add to name of culprit nodes
   public static final String XML_MODEL_INVALID_BAD_NODE_FORMAT = "XML_MODEL_INVALID.BAD_NODE_FORMAT";      // {0} is nodes label

   //////////////////////////////////////////////////////////////////////
   // Resolver Strings
   //////////////////////////////////////////////////////////////////////

   public static final String RESOLVER_DATA_PROPERTY_NAME = "RESOLVER.DATA_PROPERTY_NAME";
   /**
    * Property display names with no arguments.
    */
   public static final String RESOLVER_COMMENT_PROPERTY_NAME = "RESOLVER.COMMENT_PROPERTY_NAME";
   public static final String RESOLVER_TEXT_PROPERTY_NAME = "RESOLVER.TEXT_PROPERTY_NAME";
   // format to combine resolver name with whether its selected or not
   public static final String RESOLVER_RESOLVER_NAME_AND_FAVORITE_PROPERTY_FORMAT = "RESOLVER.RESOLVER_NAME_AND_FAVORITE_PROPERTY_FORMAT";

   // message when unexpected element occurs
   public static final String RESOLVER_ELEMENT_NOT_EXPECTED = "RESOLVER.ELEMENT_NOT_EXPECTED";
   public static final String RESOLVER_MISSING_REQUIRED_ANCESTOR = "RESOLVER.MISSING_REQUIRED_ANCESTOR";
   // add localized string surrounding prohibited element message
   public static final String RESOLVER_PROHIBITED_ANCESTOR_MESSAGE = "RESOLVER.PROHIBITED_ANCESTOR_MESSAGE";
   //////////////////////////////////////////////////////////////////////
   // Surround Manager Strings
   //////////////////////////////////////////////////////////////////////
   // text on the menu item displayed
   public static final String SURROUND_ACTION_NAME = "SURROUND.ACTION_NAME";
   /**
    * SURROUND_ACTION_NAME and SURROUND_MENU_ITEM share text but differ in the & marker, so they
    * are kept as separate keys.
    */
   public static final String SURROUND_MENU_ITEM = "SURROUND.MENU_ITEM";
   // messages on no tags found
   public static final String SURROUND_NO_TAGS_MESSAGE = "SURROUND.NO_TAGS_MESSAGE";
   /**
    * Title and message are separate keys. Neither takes arguments.
    */
   public static final String SURROUND_NO_TAGS_TITLE = "SURROUND.NO_TAGS_TITLE";
 ////////////////////////////////////////////////////////////////
   // Resolver
   //////////////////////////////////////////////////////////////////////
   public static final String RESOLVER_TARGET_PROPERTY_NAME = "RESOLVER.TARGET_PROPERTY_NAME";

   /**
    * No arguments. The text is a fixed rule message.
    */
   public static final String RESOLVER_REQUIRED_ERROR = "RESOLVER.REQUIRED_ERROR";

   //////////////////////////////////////////////////////////////////////
   // DOMModel
   //////////////////////////////////////////////////////////////////////
   public static final String DOM_MODEL_OUT_OF_TRANSACTION_CHANGE="DOM_MODEL.OUT_OF_TRANSACTION_CHANGE"; // undo label for out of transaction node move request
   // message to display in the adaptable notification inside dialog attempt
   // to enter the browser when the dom model is invalid
   public static final String DOCUMENT_INVALID="DOCUMENT_INVALID";

   //////////////////////////////////////////////////////////////////////
   // nodeCut
   //////////////////////////////////////////////////////////////////////
   public static final String SELECT_NODES_ACTION = "SELECT_NODES_ACTION"; // description format for select nodes action
   /**
    * The value is a comma followed by a space, so joining "a" and "b" yields "a, b". Callers get
    * the space from this value.
    */
   public static final String LIST_SEPARATOR =  "LIST_SEPARATOR"; // list separator
   /**
    * One argument, the description of the node list.
    */
   public static final String KEY_TRANSFERABLE_DESCRIPTION_FORMAT = "KEY_TRANSFERABLE.DESCRIPTION_FORMAT"; // description for node list
   public static final String CUT_ACTION = "CUT_ACTION"; // description for cut
   /**
    * The *_SINGULAR_FORMAT keys take one node label. The *_MULTIPLE keys take no arguments.
    */
   public static final String CUT_DESCRIPTION_SINGULAR_FORMAT = "CUT_DESCRIPTION_SINGULAR_FORMAT"; //description for cut of one node
   public static final String CUT_DESCRIPTION_MULTIPLE = "CUT_DESCRIPTION_MULTIPLE"; //description for cut of multiple nodes
   public static final String COPY_ACTION = "COPY_ACTION"; // description for copy
   public static final String COPY_DESCRIPTION_SINGULAR_FORMAT = "COPY_DESCRIPTION_SINGULAR_FORMAT"; //description for copy of one node
   public static final String COPY_DESCRIPTION_MULTIPLE = "COPY_DESCRIPTION_MULTIPLE"; //description for copy of multiple nodes
   public static final String PASTE_ACTION = "PASTE_ACTION"; // description of paste
   public static final String PASTE_DESCRIPTION_SINGULAR_FORMAT = "PASTE_DESCRIPTION_SINGULAR_FORMAT"; //description for paste of one node
   public static final String PASTE_DESCRIPTION_MULTIPLE = "PASTE_DESCRIPTION_MULTIPLE"; //description for paste of multiple nodes
   public static final String CLEAR_ACTION = "CLEAR_ACTION"; // delete description in dialogs
   public static final String DUPLICATE_ACTION = "DUPLICATE_ACTION"; //duplicate description in dialogs
   public static final String DUPLICATE_DESCRIPTION_SINGULAR_FORMAT = "DUPLICATE_DESCRIPTION_SINGULAR_FORMAT"; //description for duplication of one node
   public static final String DUPLICATE_DESCRIPTION_MULTIPLE = "DUPLICATE_DESCRIPTION_MULTIPLE"; //description for duplication of multiple nodes
   public static final String NEXT_DESCRIPTION = "NEXT_DESCRIPTION"; // description for next node action
   public static final String PREVIOUS_DESCRIPTION = "PREVIOUS_DESCRIPTION"; // description for previous node action
   public static final String CURSOR_FORWARD_DESCRIPTION = "CURSOR_FORWARD_DESCRIPTION"; // description for cursor foward action
   public static final String CURSOR_BACKWARD_DESCRIPTION = "CURSOR_BACKWARD_DESCRIPTION"; // description for cursor back action
   public static final String DELETE_DESCRIPTION_SINGULAR_FORMAT = "DELETE_DESCRIPTION_SINGULAR_FORMAT"; // description of delete when deleting singletons
   /**
    * {0} is the count here, not a label. For example, 3 gives "3 Elemente werden gelöscht".
    */
   public static final String DELETE_DESCRIPTION_MULTIPLE_FORMAT = "DELETE_DESCRIPTION_MULTIPLE_FORMAT"; // description of delete when deleting multiple items
   /**
    * Despite the _FORMAT suffix, the value has no argument slot. INSERT_NODE_DESCRIPTION_FORMAT is
    * the one that takes the node label.
    */
   public static final String INSERT_DESCRIPTION_FORMAT = "INSERT_DESCRIPTION_FORMAT"; // descriptives for insertions
   public static final String INSERT_NODE_DESCRIPTION_FORMAT = "INSERT_NODE_DESCRIPTION_FORMAT"; // description for insertion of a node
   /**
    * One argument, with the suffix text appended in parentheses.
    */
   public static final String NODE_NOT_IN_DOCUMENT_FORMAT = "NODE_NOT_IN_DOCUMENT_FORMAT"; // description for node not into a document

   //////////////////////////////////////////////////////////////////////
   // SourceTypePrompter
   //////////////////////////////////////////////////////////////////////
   public static final String GO_TO_SOURCE_ACTION="GO_TO_SOURCE_ACTION"; // label for prompter button
   /**
    * Button labels with no arguments.
    */
   public static final String GO_TO_DECLARATION_ACTION="GO_TO_DECLARATION_ACTION"; // label for prompter button
   public static final String GO_TO_PROPERTIES_ACTION="GO_TO_PROPERTIES_ACTION"; // label for prompter button

   //////////////////////////////////////////////////////////////////////
   // XML Navigator
   //////////////////////////////////////////////////////////////////////
   public static final String URI_EMPTY="URI_EMPTY"; // message listed when not uri is provided in reader
   /**
    * Two arguments, the URI and the root. The external variant below takes only the URI.
    */
   public static final String URI_NOT_FOUND_FORMAT="URI_NOT_FOUND_FORMAT";  // message listed when indicated uri not found in file
   public static final String EXTERNAL_URI_NOT_FOUND_FORMAT="EXTERNAL_URI_NOT_FOUND_FORMAT";  // message listed when indicated uri not found in file and no root shown
   public static final String MULTIPLE_URI_EMPTY="MULTIPLE_URI_EMPTY"; // message listed when not uri is provided in multiple reader
   public static final String PROPERTY_EMPTY="PROPERTY_EMPTY"; // message listed when no name is provided in property reader
   /**
    * Two arguments, the member name and then the class. METHOD_NOT_FOUND uses the same order.
    */
   public static final String PROPERTY_NOT_FOUND="PROPERTY_NOT_FOUND"; // message listed when indicated property not found in class
   public static final String METHOD_EMPTY="METHOD_EMPTY"; // message listed when no name is provided in method reader
   public static final String METHOD_NOT_FOUND="METHOD_NOT_FOUND"; // message listed when indicated method not found in class
   /**
    * Two arguments, the class and then the required types.
    */
   public static final String MULTIPLE_BASE_CLASS_NO_MATCH="MULTIPLE_BASE_CLASS_NO_MATCH";  // message listed when a class does not implement/extend specified list of classes
   public static final String MULTIPLE_CLASS_EMPTY="MULTIPLE_CLASS_EMPTY"; // message listed when not class is provided in multiple reader
   public static final String CLASS_EMPTY="CLASS_EMPTY"; // message listed when not class name is provided in single
   public static final String CLASS_NOT_FOUND="CLASS_NOT_FOUND";  // message listed when class is not found in workspace
   /**
    * Two arguments, the class name and then the expected type.
    */
   public static final String CLASS_NO_MATCH="CLASS_NO_MATCH"; // message listed when a class does not implement/extend the specified type

   //////////////////////////////////////////////////////////////////////
   // Annotation Refactors
   //////////////////////////////////////////////////////////////////////
   public static final String REFERENCE_NO_UPDATE="REFERENCE_NO_UPDATE"; // message listed when an update method does not exist on the annotation
   /**
    * {0} is filled from a throwable, so its text is whatever that value formats to.
    */
   public static final String REFERENCE_UPDATE_FAILURE="REFERENCE_UPDATE_FAILURE";  // {0} is throwable
   public static final String RENAME_FAILURE="RENAME_FAILURE";
   /**
    * One argument, the reference name, placed at the start of the question.
    */
   public static final String RENAME_NO_UPDATE="RENAME_NO_UPDATE"; // {0} is name of reference
   public static final String UNSPECIFIED_GROUP="UNSPECIFIED_GROUP";               // group label for unspecified group

   //////////////////////////////////////////////////////////////////////
   // XML Constraint Handlers
   //////////////////////////////////////////////////////////////////////
   public static final String UNIQUE_IDENTITY_CONSTRAINT_VIOLATION="UNIQUE_IDENTITY_CONSTRAINT_VIOLATION";   // {0} is parent, {1} is dup node, {2} is select, {3} is field
   /**
    * Four arguments in the same order as UNIQUE_IDENTITY_CONSTRAINT_VIOLATION.
    */
   public static final String KEY_IDENTITY_CONSTRAINT_VIOLATION="KEY_IDENTITY_CONSTRAINT_VIOLATION";     // {0} is parent, {1} is dup node, {2} is select, {3} is field
   /**
    * Also four arguments, but with a different layout. {0} is the reference data and {3} is the
    * refer value, with no duplicate-node slot.
    */
   public static final String KEYREF_IDENTITY_CONSTRAINT_VIOLATION="KEYREF_IDENTITY_CONSTRAINT_VIOLATION";    //{0} is domref data, {1} is select, {2} is field, {3} is refer

}
