package oracle.bali.xml.gui.resource;

import java.util.ListResourceBundle;

/**
 * Resource bundle used for externalizing the UI strings.
 */

public class GuiBundle_it extends ListResourceBundle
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
   * Issues folder label. The single argument, {0}, appears inside parentheses, for example
   * "Problemi (3)" for a count of 3.
   */
  public final static String EXPLORER_ISSUES_FOLDER_FORMAT =
    "EXPLORER.ISSUES_FOLDER_FORMAT";

  /**
   * Label with no placeholder. If a {0} argument were added later, the apostrophes in this value
   * and in the other values of this table would need to be doubled.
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
    // This returns the static table directly. The key strings are plain, so they must match the
    // keys used by the other locale bundles in this package exactly. A key that does not match
    // returns nothing from this table, and the lookup falls through to the parent bundle. In this
    // table, "all''interno" and "all''interno di" are written with doubled apostrophes so that
    // MessageFormat prints a single one. "L'azione" has no placeholder, and it shows one
    // apostrophe as long as its text is not passed through MessageFormat.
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
       "Tutti gli elementi {0}"},
      {PALETTE_HAS_DISPLAY_NAME_TITLE_FORMAT,
       "Tutti {0}"},

      {STATUS_BAR_SELECTED_PREFIX,
       "Selezionato: "},
      {STATUS_BAR_DRAG_BEFORE_FORMAT,
       "Trascinamento di [{0}] prima di [{1}]"},
      {STATUS_BAR_DRAG_AFTER_FORMAT,
       "Trascinamento di [{0}] dopo [{1}]"},
      {STATUS_BAR_DRAG_INSIDE_FORMAT,
       "Trascinamento di [{0}] all''interno di [{1}]"},
      {STATUS_BAR_INSERT_BEFORE_FORMAT,
       "Inserimento prima di {0}"},
      {STATUS_BAR_INSERT_AFTER_FORMAT,
       "Inserimento dopo {0}"},
      {STATUS_BAR_INSERT_INSIDE_FORMAT,
       "Inserimento all''interno di {0}"},

      {EXPLORER_ISSUES_FOLDER_FORMAT,
       "Problemi ({0})"},

      {INSPECTOR_CHANGE_ATTRIBUTE_KEY,
       "Modifica attributo"},

      {PROCESSINGINSTRUCTION_ERROR_NESTED,
	/****************************************************************/
	/* No localiza las palabras clave <? y ?>, se proporcionan como */
	/* conteniendo en el manejo de instrucciones XML.		*/
	/*								*/
	/****************************************************************/
       "Le istruzioni di elaborazione non devono contenere \"?>\" o \"<?\""
        + " in quanto non possono essere nidificate."},

      {CDATA_ERROR_NESTED,
	/****************************************************************/
	/* No localiza la palabra clave ]]>, se proporciona como 	*/
	/* conteniendo en el manejo de secciones CDATA XML.		*/
	/*								*/
	/****************************************************************/
       "Gli elementi CDATA non devono contenere \"]]>\""
        + " in quanto non possono essere nidificati."},

      {INSPECTOR_INVALID_DOCUMENT,
       "L'azione restituirebbe un documento non valido."},

      {INSPECTOR_RESET_ACTION,
       "Ripristina valori predefiniti"},

      {INSPECTOR_SET_TO_DEFAULT_FORMAT,
       "Imposta su valore predefinito {0}"},

      {CHAR_EDITOR_ERROR,
       "{0} deve essere un carattere singolo."},

      {ABSTRACT_EDITOR_ERROR,
        "valore non valido: {0}"},

      {BOOLEAN_EDITOR_ERROR,
       "valore booleano non valido: {0}"},

      {XMLCOMPONENTMODEL_UNDO_CHANGE,
       "Modifica {0}"},

      {XMLCOMPONENTMODEL_UNDO_INSERT,
       "Inserisci {0}"},

      {XMLCOMPONENTMODEL_UNDO_DELETE,
       "Elimina {0}"},
  };
}
