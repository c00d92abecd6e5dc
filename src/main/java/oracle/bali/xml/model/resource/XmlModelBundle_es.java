/*
 * Supplies the Spanish text for the XML model's user-facing strings, as a ListResourceBundle whose
 * contents table pairs each lookup key with its message. ResourceBundle.getBundle picks this class
 * for Spanish locales by its _es suffix, and ListResourceBundle then calls getContents to build
 * its key lookup. The public String constants repeat the keys so callers can name an entry without
 * typing the literal, and a constant only finds its entry while its value equals a key in the
 * table. Many values are patterns with numbered {n} placeholders that callers fill in, so a
 * translation must keep every placeholder number its key is given.
 */
package oracle.bali.xml.model.resource;

import java.util.ListResourceBundle;

/**
 * Holds no instance state: every instance serves the same static table, and a lookup of a key not
 * in it raises MissingResourceException unless a parent bundle supplies that key.
 */
public class XmlModelBundle_es extends ListResourceBundle
{

  /**
   * Each inner array is one entry, with the key at index 0 and the Spanish value at index 1.
   * ListResourceBundle throws NullPointerException when it loads the table if a key or value is
   * null. Entry order does not affect lookup because the pairs go into a map, and a repeated key
   * would leave only its later value reachable. Keys are case-sensitive, so "Other", "OtherGroup"
   * and "UNSPECIFIED_GROUP" are separate entries even though all three hold "Otro".
   */
  static final Object[][] contents = 
  {
    {
      "DragMove", "Mover"
    },

    {
      "DragMove_Data", "Mover {0}"
    },

    {
      "DragCopy", "Copiar"
    },

    {
      "DragCopy_Data", "Copiar {0}"
    },

    {
      "DragCreate", "Crear"
    },

    {
      "DragCreate_Data", "Crear {0}"
    },

    {
      "DragConvert", "Convertir"
    },

    {
      "DragConvert_Data", "Convertir a {0}"
    },

    {
      "DragLink", "Referencia"
    },

    {
      "DragLink_Data", "Referencia {0}"
    },

    {
      "DragSurround", "Rodear"
    },

    {
      "DragSurround_Data", "Rodear con {0}"
    },

    {
      "DropMoveAction", "Mover Nodos Aquí"
    },

    {
      "DropCopyAction", "Copiar Nodos Aquí"
    },

    {
      "DropLinkAction", "Referencia a Nodos Aquí"
    },

    {
      "DropCancelAction", "Cancelar"
    },

    {
      "UndoAction", "Deshacer"
    },

    {
      "RedoAction", "Rehacer"
    },

    {
      "InsertAfter", "Insertar &después de {0}"
    },

    {
      "InsertInside", "&Insertar dentro de {0}"
    },

    {
      "InsertBefore", "Insertar &antes de {0}"
    },

    {
      "INSERT_MENU_FORMAT", "&Insertar {0}"
    },

    {
      "INSERT_MENU.OVERFLOW_FORMAT", "{0}..."
    },

    {
      "AfterPosition", "Después de {0}"
    },

    {
      "InsidePosition", "Dentro de {0}"
    },

    {
      "BeforePosition", "Antes de {0}"
    },

    {
      "General", "General"
    },

    {
      "OtherGroup", "Otro"
    },

    {
      "Annotation", "Anotación"
    },

    {
      "XML", "XML"
    },

    {
      "CDATA_SECTION_KEY", "#cdata-section"
    },

    {
      "RESOLVER.CDATA_SECTION_DESCRIPTION", 
      "La sección CDATA se utiliza para el escape de un bloque de texto que contiene caracteres que de otro modo no se reconocerían como marcas XML."
    },

    {
      "COMMENT_KEY", "#comment"
    },

    {
      "RESOLVER.COMMENT_DESCRIPTION", 
      "Los comentarios se utilizan para proporcionar información sobre el documento XML dentro del texto del archivo. No es necesario utilizar el analizador para que el contenido de los comentarios esté disponible para los consumidores."
    },

    {
      "DOCUMENT_FRAGMENT_KEY", "#document-fragment"
    },

    {
      "DOCUMENT_NODE_KEY", "#document"
    },

    {
      "DOCUMENT_TYPE_KEY", "#document-type"
    },

    {
      "ENTITY_KEY", "#entity"
    },

    {
      "ENTITY_REFERENCE_KEY", "#entity-reference"
    },

    {
      "NOTATION_KEY", "#notation"
    },

    {
      "PROCESSING_INSTRUCTION_KEY", "#processing-instruction"
    },

    {
      "RESOLVER.PROCESSING_INSTRUCTION_DESCRIPTION", 
      "Las instrucciones de procesamiento se utilizan para proporcionar información sobre el contenido del documento XML al consumidor del documento. El analizador transfiere las instrucciones de procesamiento a la aplicación sin interpretarlas ni modificarlas."
    },

    {
      "TEXT_NODE_KEY", "#text"
    },

    {
      "RESOLVER.TEXT_NODE_DESCRIPTION", 
      "El texto XML representa datos de caracteres dentro de un elemento que no forman parte de las marcas del elemento ni de las marcas del secundario del elemento."
    },

    {
      "NoInsertionPosition", "No hay posición de inserción"
    },

    {
      "CannotInsertActiveView", 
      "No se puede insertar <{0}> porque no hay ninguna vista activa. Intente hacer clic en el panel de estructura o en el editor de diseño y vuelva a hacer clic en la paleta."
    },

    {
      "CannotInsertNoPos", 
      "No se puede insertar <{0}> porque no hay una ubicación de inserción actual. Intente seleccionar un elemento en el panel de estructura o en el editor de diseño y vuelva a hacer clic en la paleta."
    },

    {
      "ErrorDuringInsertionTitle", "Error de Inserción"
    },

    {
      "ErrorDuringInsertion", 
      "Se ha producido un error durante la inserción de <{0}> que ha impedido la ejecución correcta de la operación."
    },

    {
      "CannotPasteInvalidDoc", 
      "El contenido actual del portapapeles no se ha podido pegar en la ubicación de inserción actual, porque produciría un documento no válido."
    },

    {
      "ErrorDuringPasteTitle", "Error de Pegado"
    },

    {
      "ErrorDuringPaste", 
      "El contenido actual del portapapeles no se ha podido pegar correctamente en la ubicación de inserción actual."
    },

    {
      "ErrorDuringPasteSpecialTitle", "Error de Pegado Especial"
    },

    {
      "ErrorDuringPasteSpecial", 
      "El contenido seleccionado de pegado especial del portapapeles no se ha podido pegar correctamente en la ubicación de inserción actual."
    },

    {
      "CreateElement", "Crear {0}"
    },

    {
      "NoActiveView", "No hay ninguna vista activa"
    },

    {
      "CannotInsertInvalidPos", 
      "No se puede insertar <{0}> en la ubicación de inserción actual porque el elemento no es válido en esa ubicación."
    },

    {
      "PreferredComponents", "Componentes Preferidos"
    },

    {
      "Convert", "Con&vertir..."
    },

    {
      "ConvertElement", "Convertir {0}"
    },

    {
      "ConvertElementMenu", "Con&vertir a {0}..."
    },

    {
      "SelectConvertElement", 
      "Seleccione el &elemento al que se debe convertir {0}:"
    },

    {
      "ConvertInvalidNodePrompt", 
      "{0} debe convertirse a otro tipo de nodo o eliminarse del documento para que sea válido. ¿Desea intentar convertirlo a otro tipo? Si selecciona No, se eliminará el nodo. Recuerde que siempre puede deshacer esta operación si no queda satisfecho con el resultado."
    },

    {
      "ConversionResults", "Confirmar Conversión"
    },

    {
      "BelowAreInvalid", 
      "Los siguientes elementos se eliminarán del documento porque ya no son válidos."
    },

    {
      "Element", "Elemento"
    },

    {
      "Attribute", "Atributo"
    },

    {
      "Other", "Otro"
    },

    {
      "Properties", "Propiedades para {0}..."
    },

    {
      "SelectCategory", 
      "Seleccione la &categoría de componentes en los que desea encontrar una sustitución:"
    },

    {
      "Elements", "&Elementos:"
    },

    {
      "Attributes", "&Atributos:"
    },

    {
      "XML_MODEL_INVALID.TRANSACTION_MESSAGE_FORMAT", 
      "No se ha podido terminar {0} porque se produciría un documento no válido."
    },

    {
      "XML_MODEL_INVALID.TRANSACTION_DESC_FORMAT", "Error en {0}"
    },

    {
      "XML_MODEL_INVALID.NO_DOCUMENT_REASON", 
      "El documento resultó ser nulo al confirmar"
    },

    {
      "XML_MODEL_INVALID.NO_ROOT_REASON", 
      "(el documento no tiene elemento raíz)"
    },

    {
      "XML_MODEL_INVALID.FATAL_ERRORS", "Errores Fatales"
    },

    {
      "XML_MODEL_INVALID.ERRORS", "Errores"
    },

    {
      "XML_MODEL_INVALID.WARNINGS", "Advertencias"
    },

    {
      "XML_MODEL_INVALID.MESSAGE_FORMAT", 
      "{0}{1}{2} árbol secundario no válido: {3}"
    },

    {
      "XML_MODEL_INVALID.BAD_NODE_FORMAT", " [nodo = {0} ]"
    },

    {
      "RESOLVER.DATA_PROPERTY_NAME", "datos"
    },

    {
      "RESOLVER.COMMENT_PROPERTY_NAME", "comentario"
    },

    {
      "RESOLVER.TEXT_PROPERTY_NAME", "texto"
    },

    {
      "RESOLVER.RESOLVER_NAME_AND_FAVORITE_PROPERTY_FORMAT", "{0} - {1}"
    },

    {
      "RESOLVER.ELEMENT_NOT_EXPECTED", "Elemento {0} no esperado ({1})"
    },

    {
      "RESOLVER.MISSING_REQUIRED_ANCESTOR", "Falta ascendiente necesario"
    },

    {
      "RESOLVER.PROHIBITED_ANCESTOR_MESSAGE", 
      "El elemento {0} no está permitido dentro de {1}"
    },

    {
      "SURROUND.ACTION_NAME", "Rodear con..."
    },

    {
      "SURROUND.MENU_ITEM", "&Rodear con..."
    },

    {
      "SURROUND.NO_TAGS_MESSAGE", 
      "Sin etiquetas alrededor de la etiqueta seleccionada."
    },

    {
      "SURROUND.NO_TAGS_TITLE", "Sin Etiquetas Alrededor"
    },

    {
      "RESOLVER.TARGET_PROPERTY_NAME", "destino"
    },

    {
      "RESOLVER.REQUIRED_ERROR", 
      "Los atributos necesarios deben tener un valor."
    },

    {
      "DOM_MODEL.OUT_OF_TRANSACTION_CHANGE", "Mover Nodos"
    },

    {
      "DOCUMENT_INVALID", 
      "El documento no tiene un estado válido. Edite este archivo en el editor de código para resolver los problemas de sintaxis y vuelva al editor visual."
    },

    {
      "SELECT_NODES_ACTION", "SELECT_NODES"
    },

    {
      "LIST_SEPARATOR", ", "
    },

    {
      "KEY_TRANSFERABLE.DESCRIPTION_FORMAT", "nuevo {0} "
    },

    {
      "CUT_ACTION", "Cor&tar"
    },

    {
      "CUT_DESCRIPTION_SINGULAR_FORMAT", "Cortar {0}"
    },

    {
      "CUT_DESCRIPTION_MULTIPLE", "Cortar Nodos"
    },

    {
      "COPY_ACTION", "&Copiar"
    },

    {
      "COPY_DESCRIPTION_SINGULAR_FORMAT", "Copiar {0}"
    },

    {
      "COPY_DESCRIPTION_MULTIPLE", "Copiar Nodos"
    },

    {
      "PASTE_ACTION", "&Pegar"
    },

    {
      "PASTE_DESCRIPTION_SINGULAR_FORMAT", "Pegar {0}"
    },

    {
      "PASTE_DESCRIPTION_MULTIPLE", "Pegar Nodos"
    },

    {
      "CLEAR_ACTION", "&Suprimir"
    },

    {
      "DUPLICATE_ACTION", "D&uplicar"
    },

    {
      "DUPLICATE_DESCRIPTION_SINGULAR_FORMAT", "Duplicar {0}"
    },

    {
      "DUPLICATE_DESCRIPTION_MULTIPLE", "Duplicar Nodos"
    },

    {
      "NEXT_DESCRIPTION", "Siguiente"
    },

    {
      "PREVIOUS_DESCRIPTION", "Anterior"
    },

    {
      "CURSOR_FORWARD_DESCRIPTION", "Mover cursor hacia delante"
    },

    {
      "CURSOR_BACKWARD_DESCRIPTION", "Mover cursor hacia atrás"
    },

    {
      "DELETE_DESCRIPTION_SINGULAR_FORMAT", "Suprimiendo {0}"
    },

    {
      "DELETE_DESCRIPTION_MULTIPLE_FORMAT", "Suprimiendo elementos de {0}"
    },

    {
      "INSERT_DESCRIPTION_FORMAT", "Insertar Nodos"
    },

    {
      "INSERT_NODE_DESCRIPTION_FORMAT", "Insertar {0}"
    },

    {
      "NODE_NOT_IN_DOCUMENT_FORMAT", "{0} (no está en documento)"
    },

    {
      "GO_TO_SOURCE_ACTION", "Ir a Ori&gen"
    },

    {
      "GO_TO_DECLARATION_ACTION", "Ir a Dec&laración"
    },

    {
      "GO_TO_PROPERTIES_ACTION", "Ir a &Propiedades"
    },

    {
      "URI_EMPTY", "No se ha especificado ningún URI"
    },

    {
      "URI_NOT_FOUND_FORMAT", "No se ha encontrado {0} bajo la raíz {1}"
    },

    {
      "EXTERNAL_URI_NOT_FOUND_FORMAT", "No se ha encontrado {0}"
    },

    {
      "MULTIPLE_URI_EMPTY", "No se ha especificado ningún URI"
    },

    {
      "PROPERTY_EMPTY", "Nombre de propiedad vacío"
    },

    {
      "PROPERTY_NOT_FOUND", 
      "No se ha encontrado la propiedad {0} en la clase {1}"
    },

    {
      "METHOD_EMPTY", "Nombre de método vacío"
    },

    {
      "METHOD_NOT_FOUND", 
      "No se ha encontrado el método {0} en la clase {1}"
    },

    {
      "MULTIPLE_BASE_CLASS_NO_MATCH", 
      "La clase {0} no coincide con los tipos necesarios {1}"
    },

    {
      "MULTIPLE_CLASS_EMPTY", "No se ha especificado ninguna clase"
    },

    {
      "CLASS_EMPTY", "Clase vacía"
    },

    {
      "CLASS_NOT_FOUND", "No se ha encontrado la clase {0}"
    },

    {
      "CLASS_NO_MATCH", "La clase {0} no coincide con el tipo {1}"
    },

    {
      "REFERENCE_NO_UPDATE", "{0} no soporta la actualización de referencia"
    },

    {
      "REFERENCE_UPDATE_FAILURE", 
      "Fallo de actualización de referencia, {0}"
    },

    {
      "RENAME_FAILURE", "Refactorización: Fallo de cambio de nombre"
    },

    {
      "RENAME_NO_UPDATE", 
      "{0} ¿Realizar el cambio de nombre y omitir las referencias no actualizables?"
    },

    {
      "UNSPECIFIED_GROUP", "Otro"
    },

    {
      "UNIQUE_IDENTITY_CONSTRAINT_VIOLATION", 
      "Violación de Restricción de Identificador Único para Elemento={0}, DupNode={1} selectExpr={2} fieldExpr={3}"
    },

    {
      "KEY_IDENTITY_CONSTRAINT_VIOLATION", 
      "Violación de Restricción de Identificador Clave para Elemento={0}, DupNode={1} selectExpr={2} fieldExpr={3}"
    },

    {
      "KEYREF_IDENTITY_CONSTRAINT_VIOLATION", 
      "Violación de Restricción de Identificador KeyRef para Elemento={0} selectExpr={1} fieldExpr={2} refer={3}"
    }

  };


  /**
   * These fields are compile-time constants, so Java copies their values into calling classes when
   * those classes compile, and changing a value here needs those callers recompiled. Drag keys
   * come in pairs: the plain key gives the bare verb, and the _Data key gives a one-argument
   * pattern, so "DragMove_Data" with "div" yields "Mover div". DRAGCONVERT_DATA and
   * DRAGSURROUND_DATA put a preposition ("a", "con") before the argument.
   */
  public static final String DRAGMOVE        = "DragMove";
  public static final String DRAGMOVE_DATA   = "DragMove_Data";
  public static final String DRAGCOPY        = "DragCopy";
  public static final String DRAGCOPY_DATA   = "DragCopy_Data";
  public static final String DRAGCREATE      = "DragCreate";
  public static final String DRAGCREATE_DATA = "DragCreate_Data";
  public static final String DRAGCONVERT     = "DragConvert";
  public static final String DRAGCONVERT_DATA = "DragConvert_Data";
  public static final String DRAGLINK        = "DragLink";
  public static final String DRAGLINK_DATA   = "DragLink_Data";
  public static final String DRAGSURROUND    = "DragSurround";
  public static final String DRAGSURROUND_DATA = "DragSurround_Data";

  /**
   * The drop keys map to fixed menu labels that take no arguments, unlike the drag patterns above.
   */
  public static final String DROPMOVEACTION = "DropMoveAction";
  public static final String DROPCOPYACTION = "DropCopyAction";
  public static final String DROPLINKACTION = "DropLinkAction";
  public static final String DROPCANCELACTION = "DropCancelAction";

  public static final String UNDOACTION = "UndoAction";
  public static final String REDOACTION = "RedoAction";
  /**
   * The three insert keys place an & before one letter of the Spanish text and take the target's
   * name as {0}. The & is stored text, so the bundle returns it unchanged and any handling of it
   * is up to the caller.
   */
  public static final String INSERTAFTER = "InsertAfter";
  public static final String INSERTINSIDE = "InsertInside";
  public static final String INSERTBEFORE = "InsertBefore";
  public static final String INSERT_MENU_FORMAT = "INSERT_MENU_FORMAT";
  /**
   * The constant replaces the key's dot with an underscore, so the constant's name and its string
   * differ, and only the string has to match the table. The same rule applies to the later dotted
   * keys. The value adds three dots after {0}, so "Más" gives "Más...".
   */
  public static final String INSERT_MENU_OVERFLOW_FORMAT = 
    "INSERT_MENU.OVERFLOW_FORMAT";
  /**
   * The position keys take the reference node's name as {0}, for example "Antes de {0}" with
   * "body" gives "Antes de body".
   */
  public static final String AFTERPOSITION = "AfterPosition";
  public static final String INSIDEPOSITION = "InsidePosition";
  public static final String BEFOREPOSITION = "BeforePosition";
  public static final String GENERAL = "General";
  public static final String OTHERGROUP = "OtherGroup";
  public static final String ANNOTATION = "Annotation";
  public static final String XML = "XML";

  /**
   * The *_KEY entries keep their values untranslated. "#cdata-section", "#comment", "#document",
   * "#document-fragment" and "#text" are the nodeName values that the W3C DOM gives those node
   * types. Each RESOLVER.*_DESCRIPTION constant names the longer Spanish explanation stored next
   * to its node key.
   */
  public static final String CDATA_SECTION_KEY = "CDATA_SECTION_KEY";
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
  public static final String PROCESSING_INSTRUCTION_KEY = "PROCESSING_INSTRUCTION_KEY";
  public static final String RESOLVER_PROCESSING_INSTRUCTION_DESCRIPTION = 
    "RESOLVER.PROCESSING_INSTRUCTION_DESCRIPTION";
  public static final String TEXT_NODE_KEY = "TEXT_NODE_KEY";
  public static final String RESOLVER_TEXT_NODE_DESCRIPTION = 
    "RESOLVER.TEXT_NODE_DESCRIPTION";

  /**
   * CANNOTINSERTACTIVEVIEW, CANNOTINSERTNOPOS, ERRORDURINGINSERTION and CANNOTINSERTINVALIDPOS
   * wrap {0} in angle brackets. Callers pass the bare element name and the text shows it as a tag,
   * so "td" becomes "<td>". The *TITLE keys take no argument.
   */
  public static final String NOINSERTIONPOSITION = "NoInsertionPosition";
  public static final String CANNOTINSERTACTIVEVIEW = "CannotInsertActiveView";
  public static final String CANNOTINSERTNOPOS = "CannotInsertNoPos";
  public static final String ERRORDURINGINSERTIONTITLE = "ErrorDuringInsertionTitle";
  public static final String ERRORDURINGINSERTION = "ErrorDuringInsertion";
  public static final String CANNOTPASTEINVALIDDOC = "CannotPasteInvalidDoc";
  public static final String ERRORDURINGPASTETITLE = "ErrorDuringPasteTitle";
  public static final String ERRORDURINGPASTE = "ErrorDuringPaste";
  public static final String ERRORDURINGPASTESPECIALTITLE = 
    "ErrorDuringPasteSpecialTitle";
  public static final String ERRORDURINGPASTESPECIAL = "ErrorDuringPasteSpecial";
  public static final String CREATEELEMENT = "CreateElement";
  public static final String NOACTIVEVIEW = "NoActiveView";
  public static final String CANNOTINSERTINVALIDPOS = "CannotInsertInvalidPos";

  public static final String PREFERREDCOMPONENTS = "PreferredComponents";


  /**
   * CONVERTINVALIDNODEPROMPT is a yes/no question whose text says that answering No deletes the
   * node and that the step can be undone. Its wording has to match what the dialog does with each
   * answer. CONVERTELEMENTMENU adds three dots after {0} and carries an & marker.
   */
  public static final String CONVERT = "Convert";
  public static final String CONVERTELEMENT = "ConvertElement";
  public static final String CONVERTELEMENTMENU = "ConvertElementMenu";
  public static final String SELECTCONVERTELEMENT = "SelectConvertElement";
  public static final String CONVERTINVALIDNODEPROMPT = "ConvertInvalidNodePrompt";
  public static final String CONVERSIONRESULTS = "ConversionResults";
  public static final String BELOWAREINVALID = "BelowAreInvalid";
  public static final String ELEMENT = "Element";
  public static final String ATTRIBUTE = "Attribute";
  public static final String OTHER = "Other";

  /**
   * PROPERTIES takes the element name as {0} and ends with three dots. ELEMENTS and ATTRIBUTES are
   * field labels that end in a colon and have an & before their first letter.
   */
  public static final String PROPERTIES = "Properties";
  public static final String SELECTCATEGORY = "SelectCategory";
  public static final String ELEMENTS = "Elements";
  public static final String ATTRIBUTES = "Attributes";


  /**
   * The XML_MODEL_INVALID group builds the text for validation failures.
   * TRANSACTION_MESSAGE_FORMAT and TRANSACTION_DESC_FORMAT take the transaction's name as {0}.
   * NO_DOCUMENT_REASON and NO_ROOT_REASON are fixed reasons, and the second is already wrapped in
   * parentheses.
   */
  public static final String XML_MODEL_INVALID_TRANSACTION_MESSAGE_FORMAT = 
    "XML_MODEL_INVALID.TRANSACTION_MESSAGE_FORMAT";

  public static final String XML_MODEL_INVALID_TRANSACTION_DESC_FORMAT = 
    "XML_MODEL_INVALID.TRANSACTION_DESC_FORMAT";

  public static final String XML_MODEL_INVALID_NO_DOCUMENT_REASON = 
    "XML_MODEL_INVALID.NO_DOCUMENT_REASON";

  public static final String XML_MODEL_INVALID_NO_ROOT_REASON = 
    "XML_MODEL_INVALID.NO_ROOT_REASON";

  /**
   * FATAL_ERRORS, ERRORS and WARNINGS are plain category headings with no placeholders.
   */
  public static final String XML_MODEL_INVALID_FATAL_ERRORS = 
    "XML_MODEL_INVALID.FATAL_ERRORS";

  public static final String XML_MODEL_INVALID_ERRORS = 
    "XML_MODEL_INVALID.ERRORS";

  public static final String XML_MODEL_INVALID_WARNINGS = 
    "XML_MODEL_INVALID.WARNINGS";

  /**
   * Takes four arguments. {0}, {1} and {2} sit next to each other with no separator, so any
   * spacing between them has to come from the arguments. With "A", "B", "C" and "D" the result is
   * "ABC árbol secundario no válido: D".
   */
  public static final String XML_MODEL_INVALID_MESSAGE_FORMAT = 
    "XML_MODEL_INVALID.MESSAGE_FORMAT";

  /**
   * Starts with a space and brackets the node, so appending it to another message with "x" adds "
   * [nodo = x ]".
   */
  public static final String XML_MODEL_INVALID_BAD_NODE_FORMAT = 
    "XML_MODEL_INVALID.BAD_NODE_FORMAT";

  /**
   * The RESOLVER property-name keys hold single lowercase words with no placeholders.
   */
  public static final String RESOLVER_DATA_PROPERTY_NAME = 
    "RESOLVER.DATA_PROPERTY_NAME";

  public static final String RESOLVER_COMMENT_PROPERTY_NAME = 
    "RESOLVER.COMMENT_PROPERTY_NAME";

  public static final String RESOLVER_TEXT_PROPERTY_NAME = 
    "RESOLVER.TEXT_PROPERTY_NAME";

  /**
   * Joins two values with a spaced hyphen, so "a" and "b" give "a - b".
   */
  public static final String RESOLVER_RESOLVER_NAME_AND_FAVORITE_PROPERTY_FORMAT = 
    "RESOLVER.RESOLVER_NAME_AND_FAVORITE_PROPERTY_FORMAT";

  /**
   * ELEMENT_NOT_EXPECTED puts {1} in parentheses after the element name {0}.
   * PROHIBITED_ANCESTOR_MESSAGE reads {0} as the element and {1} as the enclosing one, and
   * MISSING_REQUIRED_ANCESTOR takes no argument.
   */
  public static final String RESOLVER_ELEMENT_NOT_EXPECTED = 
    "RESOLVER.ELEMENT_NOT_EXPECTED";

  public static final String RESOLVER_MISSING_REQUIRED_ANCESTOR = 
    "RESOLVER.MISSING_REQUIRED_ANCESTOR";

  public static final String RESOLVER_PROHIBITED_ANCESTOR_MESSAGE = 
    "RESOLVER.PROHIBITED_ANCESTOR_MESSAGE";

  /**
   * SURROUND_ACTION_NAME and SURROUND_MENU_ITEM use the same words, and only the menu item carries
   * the & marker. The NO_TAGS keys give a fixed message and its title.
   */
  public static final String SURROUND_ACTION_NAME = "SURROUND.ACTION_NAME";
  public static final String SURROUND_MENU_ITEM = "SURROUND.MENU_ITEM";
  public static final String SURROUND_NO_TAGS_MESSAGE = "SURROUND.NO_TAGS_MESSAGE";
  public static final String SURROUND_NO_TAGS_TITLE = "SURROUND.NO_TAGS_TITLE";
  public static final String RESOLVER_TARGET_PROPERTY_NAME = "RESOLVER.TARGET_PROPERTY_NAME";

  public static final String RESOLVER_REQUIRED_ERROR = "RESOLVER.REQUIRED_ERROR";

  public static final String DOM_MODEL_OUT_OF_TRANSACTION_CHANGE = "DOM_MODEL.OUT_OF_TRANSACTION_CHANGE";

  public static final String DOCUMENT_INVALID = "DOCUMENT_INVALID";



  public static final String SELECT_NODES_ACTION = "SELECT_NODES_ACTION";
  /**
   * The value is a comma followed by one space, so joining "a", "b" and "c" with it gives "a, b,
   * c". Trimming the value would run the items together.
   */
  public static final String LIST_SEPARATOR = "LIST_SEPARATOR";
  /**
   * The value ends with a space after {0}, so "div" gives "nuevo div " with the trailing space
   * kept.
   */
  public static final String KEY_TRANSFERABLE_DESCRIPTION_FORMAT = 
    "KEY_TRANSFERABLE.DESCRIPTION_FORMAT";
  /**
   * Edit actions come in threes: an *_ACTION label with an & marker, a *_SINGULAR_FORMAT pattern
   * that takes one node name, and a *_MULTIPLE text with no placeholder for more than one node.
   * CLEAR_ACTION has only the label.
   */
  public static final String CUT_ACTION = "CUT_ACTION";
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
  /**
   * The navigation and cursor descriptions are fixed texts that take no arguments.
   */
  public static final String NEXT_DESCRIPTION = "NEXT_DESCRIPTION";
  public static final String PREVIOUS_DESCRIPTION = "PREVIOUS_DESCRIPTION";
  public static final String CURSOR_FORWARD_DESCRIPTION = "CURSOR_FORWARD_DESCRIPTION";
  public static final String CURSOR_BACKWARD_DESCRIPTION = 
    "CURSOR_BACKWARD_DESCRIPTION";
  /**
   * The delete patterns differ from the edit ones above: the singular takes the node's name, and
   * the multiple one also has a {0}, so "tabla" gives "Suprimiendo elementos de tabla".
   * INSERT_DESCRIPTION_FORMAT holds fixed text with no placeholder, while
   * INSERT_NODE_DESCRIPTION_FORMAT takes the node name.
   */
  public static final String DELETE_DESCRIPTION_SINGULAR_FORMAT = 
    "DELETE_DESCRIPTION_SINGULAR_FORMAT";
  public static final String DELETE_DESCRIPTION_MULTIPLE_FORMAT = 
    "DELETE_DESCRIPTION_MULTIPLE_FORMAT";
  public static final String INSERT_DESCRIPTION_FORMAT = 
    "INSERT_DESCRIPTION_FORMAT";
  public static final String INSERT_NODE_DESCRIPTION_FORMAT = 
    "INSERT_NODE_DESCRIPTION_FORMAT";

  /**
   * Adds a parenthetical after {0}, so "p" becomes "p (no está en documento)".
   */
  public static final String NODE_NOT_IN_DOCUMENT_FORMAT = 
    "NODE_NOT_IN_DOCUMENT_FORMAT";

  /**
   * The go-to labels each carry one & marker in the middle of their Spanish text and take no
   * arguments.
   */
  public static final String GO_TO_SOURCE_ACTION = "GO_TO_SOURCE_ACTION";
  public static final String GO_TO_DECLARATION_ACTION = "GO_TO_DECLARATION_ACTION";
  public static final String GO_TO_PROPERTIES_ACTION = "GO_TO_PROPERTIES_ACTION";

  /**
   * URI_NOT_FOUND_FORMAT takes the missing URI as {0} and the root searched as {1}, so "a.xsd" and
   * "/src" give "No se ha encontrado a.xsd bajo la raíz /src". EXTERNAL_URI_NOT_FOUND_FORMAT takes
   * only the URI. URI_EMPTY and MULTIPLE_URI_EMPTY are separate keys with the same Spanish text.
   */
  public static final String URI_EMPTY = "URI_EMPTY";
  public static final String URI_NOT_FOUND_FORMAT = "URI_NOT_FOUND_FORMAT";
  public static final String EXTERNAL_URI_NOT_FOUND_FORMAT = "EXTERNAL_URI_NOT_FOUND_FORMAT";
  public static final String MULTIPLE_URI_EMPTY = "MULTIPLE_URI_EMPTY";
  public static final String PROPERTY_EMPTY = "PROPERTY_EMPTY";
  /**
   * PROPERTY_NOT_FOUND and METHOD_NOT_FOUND both take the member name as {0} and the class as {1}.
   * The matching *_EMPTY keys take no argument.
   */
  public static final String PROPERTY_NOT_FOUND = "PROPERTY_NOT_FOUND";
  public static final String METHOD_EMPTY = "METHOD_EMPTY";
  public static final String METHOD_NOT_FOUND = "METHOD_NOT_FOUND";
  /**
   * MULTIPLE_BASE_CLASS_NO_MATCH and CLASS_NO_MATCH both take the class as {0} and the required
   * type or types as {1}. CLASS_NOT_FOUND takes only the class.
   */
  public static final String MULTIPLE_BASE_CLASS_NO_MATCH = 
    "MULTIPLE_BASE_CLASS_NO_MATCH";
  public static final String MULTIPLE_CLASS_EMPTY = "MULTIPLE_CLASS_EMPTY";
  public static final String CLASS_EMPTY = "CLASS_EMPTY";
  public static final String CLASS_NOT_FOUND = "CLASS_NOT_FOUND";
  public static final String CLASS_NO_MATCH = "CLASS_NO_MATCH";
  /**
   * REFERENCE_NO_UPDATE starts with {0} and REFERENCE_UPDATE_FAILURE puts its detail after a
   * comma. RENAME_NO_UPDATE places {0} in front of a question, so the argument serves as the
   * lead-in to that question.
   */
  public static final String REFERENCE_NO_UPDATE = "REFERENCE_NO_UPDATE";
  public static final String REFERENCE_UPDATE_FAILURE = 
    "REFERENCE_UPDATE_FAILURE";
  public static final String RENAME_FAILURE = "RENAME_FAILURE";
  public static final String RENAME_NO_UPDATE = "RENAME_NO_UPDATE";

  public static final String UNSPECIFIED_GROUP = "UNSPECIFIED_GROUP";

  /**
   * The identity-constraint patterns each take four arguments, but not in the same order. For
   * unique and key constraints, {0} is the element, {1} the duplicate node, {2} the select
   * expression and {3} the field expression.
   */
  public static final String UNIQUE_IDENTITY_CONSTRAINT_VIOLATION = "UNIQUE_IDENTITY_CONSTRAINT_VIOLATION";
  public static final String KEY_IDENTITY_CONSTRAINT_VIOLATION = "KEY_IDENTITY_CONSTRAINT_VIOLATION";
  /**
   * The keyref pattern has no duplicate node, so its {1} is the select expression, {2} the field
   * expression and {3} the refer value. Passing it the arguments built for the unique or key
   * pattern would shift every value into the wrong slot.
   */
  public static final String KEYREF_IDENTITY_CONSTRAINT_VIOLATION= "KEYREF_IDENTITY_CONSTRAINT_VIOLATION";


  /**
   * ListResourceBundle calls this to load its lookup. The static table is returned as it stands,
   * not copied, so every instance gets the same array.
   */
  @Override
  public Object[][] getContents()
  {
    return contents;
  }

}
