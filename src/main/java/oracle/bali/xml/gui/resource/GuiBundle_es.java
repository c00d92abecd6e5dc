package oracle.bali.xml.gui.resource;

import java.util.ListResourceBundle;

/**
 * Resource bundle used for externalizing the UI strings.
 */

public class GuiBundle_es extends ListResourceBundle
{
  // ----------------------------------------------------------------------
  // metadata constants
  // ----------------------------------------------------------------------

  /** Palette title (e.g, "All elementos") */
  public static final String PALETTE_NO_DISPLAY_NAME_TITLE_FORMAT =
    "PALETTE.NO_DISPLAY_NAME_TITLE_FORMAT";

  /** Palette title (e.g, "All Web Cache") */
  public static final String PALETTE_HAS_DISPLAY_NAME_TITLE_FORMAT =
    "PALETTE.HAS_DISPLAY_NAME_TITLE_FORMAT";

  /** Prefix for "Selected: <item>" on status bar */
  public static final String STATUS_BAR_SELECTED_PREFIX =
    "STATUS_BAR.SELECTED_PREFIX";

  /** "Dragging [xyz] before [zyx]" on status bar */
  public static final String STATUS_BAR_DRAG_BEFORE_FORMAT =
    "STATUS_BAR.DRAG_BEFORE_FORMAT";

  /** "Dragging [xyz] after [zyx]" on status bar */
  public static final String STATUS_BAR_DRAG_AFTER_FORMAT =
    "STATUS_BAR.DRAG_AFTER_FORMAT";

  /** "Dragging [xyz] inside [zyx]" on status bar */
  public static final String STATUS_BAR_DRAG_INSIDE_FORMAT =
    "STATUS_BAR.DRAG_INSIDE_FORMAT";

  /** "Insert before [zyx]" on status bar */
  public static final String STATUS_BAR_INSERT_BEFORE_FORMAT =
    "STATUS_BAR.INSERT_BEFORE_FORMAT";

  /** "Insert after [zyx]" on status bar */
  public static final String STATUS_BAR_INSERT_AFTER_FORMAT =
    "STATUS_BAR.INSERT_AFTER_FORMAT";

  /** "Insert inside [zyx]" on status bar */
  public static final String STATUS_BAR_INSERT_INSIDE_FORMAT =
    "STATUS_BAR.INSERT_INSIDE_FORMAT";

  /**
   * Count shown in the Issues folder node; each translation writes it as the one argument {0},
   * inside parentheses.
   */
  public final static String EXPLORER_ISSUES_FOLDER_FORMAT =
    "EXPLORER.ISSUES_FOLDER_FORMAT";

  /**
   * Label for the attribute change action; the value takes no arguments. Because it has no
   * placeholder, a translation may put a plain apostrophe in it.
   */
  public static final String INSPECTOR_CHANGE_ATTRIBUTE_KEY =
    "INSPECTOR.CHANGE_ATTRIBUTE_KEY";

  /** For ProcessingInstruction data, "?>" and "<?" are not allowed. */
  public static final String PROCESSINGINSTRUCTION_ERROR_NESTED =
    "PROCESSINGINSTRUCTION_ERROR_NESTED";

  /** "]]>" is not allowed in CDATA elements */
  public static final String CDATA_ERROR_NESTED =
    "CDATA_ERROR_NESTED";

  /** "Action results in invalid document" */
  public static final String INSPECTOR_INVALID_DOCUMENT =
    "INSPECTOR.INVALID_DOCUMENT";

  /** "Reset to default value" */
  public static final String INSPECTOR_RESET_ACTION =
    "INSPECTOR.RESET_ACTION";

  /** "Set to default {0}" */
  public static final String INSPECTOR_SET_TO_DEFAULT_FORMAT =
    "INSPECTOR.SET_TO_DEFAULT_FORMAT";

  /** CharEditor error msg */
  public static final String CHAR_EDITOR_ERROR =
    "CHAR_EDITOR_ERROR";

  /** AbstractTextEditor error msg */
  public static final String ABSTRACT_EDITOR_ERROR =
    "ABSTRACT_EDITOR_ERROR";

  /** BooleanEditor error msg */
  public static final String BOOLEAN_EDITOR_ERROR =
    "BOOLEAN_EDITOR_ERROR";

  /** prefix for Undo stack, eg. "Change Attribute" */
  public static final String XMLCOMPONENTMODEL_UNDO_CHANGE =
    "XMLCOMPONENTMODEL_UNDO_CHANGE";

  /** prefix for Undo stack, eg. "Insert Element" */
  public static final String XMLCOMPONENTMODEL_UNDO_INSERT =
    "XMLCOMPONENTMODEL_UNDO_INSERT";

  /** prefix for Undo stack, eg. "Delete Element" */
  public static final String XMLCOMPONENTMODEL_UNDO_DELETE =
    "XMLCOMPONENTMODEL_UNDO_DELETE";

  // ======================================================================
  // METHODS
  // ======================================================================

  /**
   * Returns the externalized UI strings.
   */
  @Override
  public Object[][] getContents()
  {
    // This hands back the shared static table itself, not a copy. ListResourceBundle reads it to
    // build its lookup, so each row must keep the form {key, value}. The key must be one of the
    // constants above. A row with a missing or repeated key does not fall back to this table; the
    // lookup goes to the parent bundle instead.
    return contents;
  }

  // ======================================================================
  // DATA
  // ======================================================================

  /**
   * This is the array of externalized UI strings.
   */
  static final Object[][] contents =
  {
      {PALETTE_NO_DISPLAY_NAME_TITLE_FORMAT,
       "Todos los elementos de {0}"},
      {PALETTE_HAS_DISPLAY_NAME_TITLE_FORMAT,
       "Todo {0}"},

      {STATUS_BAR_SELECTED_PREFIX,
       "Seleccionados: "},
      {STATUS_BAR_DRAG_BEFORE_FORMAT,
       "Arrastrando [{0}] antes de [{1}]"},
      {STATUS_BAR_DRAG_AFTER_FORMAT,
       "Arrastrando [{0}] despu\u00e9s de [{1}]"},
      {STATUS_BAR_DRAG_INSIDE_FORMAT,
       "Arrastrando [{0}] dentro de [{1}]"},
      {STATUS_BAR_INSERT_BEFORE_FORMAT,
       "Insertando antes de {0}"},
      {STATUS_BAR_INSERT_AFTER_FORMAT,
       "Insertando despu\u00e9s de {0}"},
      {STATUS_BAR_INSERT_INSIDE_FORMAT,
       "Insertando dentro de {0}"},

      {EXPLORER_ISSUES_FOLDER_FORMAT,
       "Problemas ({0})"},

      {INSPECTOR_CHANGE_ATTRIBUTE_KEY,
       "Cambiar Atributo"},

      {PROCESSINGINSTRUCTION_ERROR_NESTED,
	/****************************************************************/
	/* No localiza las palabras clave <? y ?>, se proporcionan como */
	/* conteniendo en el manejo de instrucciones XML.		*/
	/*								*/
	/****************************************************************/
       "Las instrucciones de procesamiento no pueden contener \"?>\" ni \"<?\""
      + " porque no se pueden anidar."},

      {CDATA_ERROR_NESTED,
	/****************************************************************/
	/* No localiza la palabra clave ]]>, se proporciona como 	*/
	/* conteniendo en el manejo de secciones CDATA XML.		*/
	/*								*/
	/****************************************************************/
       "Los elementos CDATA no pueden contener \"]]>\""
      + " porque no se pueden anidar."},

      {INSPECTOR_INVALID_DOCUMENT,
       "La acci\u00f3n producir\u00eda un documento no v\u00e1lido."},

      {INSPECTOR_RESET_ACTION,
       "Restablecer Valores por Defecto"},

      {INSPECTOR_SET_TO_DEFAULT_FORMAT,
       "Definir en valor por defecto {0}"},

      {CHAR_EDITOR_ERROR,
       "{0} debe tener un \u00fanico car\u00e1cter."},

      {ABSTRACT_EDITOR_ERROR,
       "valor no v\u00e1lido: {0}"},

      {BOOLEAN_EDITOR_ERROR,
       "booleano no v\u00e1lido: {0}"},

      {XMLCOMPONENTMODEL_UNDO_CHANGE,
       "Cambiar {0}"},

      {XMLCOMPONENTMODEL_UNDO_INSERT,
       "Insertar {0}"},

      {XMLCOMPONENTMODEL_UNDO_DELETE,
       "Suprimir {0}"},
  };
}
