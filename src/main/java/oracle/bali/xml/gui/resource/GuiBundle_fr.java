package oracle.bali.xml.gui.resource;

import java.util.ListResourceBundle;

/**
 * Resource bundle used for externalizing the UI strings.
 */

public class GuiBundle_fr extends ListResourceBundle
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
   * Issues folder label with one argument, {0}. Unlike the Spanish and Italian tables, the French
   * row for this key has no blank line above it. That has no effect on the lookup.
   */
  public final static String EXPLORER_ISSUES_FOLDER_FORMAT =
    "EXPLORER.ISSUES_FOLDER_FORMAT";

  /**
   * Label with no placeholder. The French value "Modifier l'attribut" keeps a single apostrophe.
   * If a placeholder were ever added, MessageFormat would treat that apostrophe as the start of a
   * quoted section. The text after it would then print literally, and the placeholder would not be
   * filled in.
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
       "Tous les \u00e9l\u00e9ments {0}"},
      {PALETTE_HAS_DISPLAY_NAME_TITLE_FORMAT,
        "Toute la grammaire {0}"},

      {STATUS_BAR_SELECTED_PREFIX,
       "S\u00e9lection : "},
      {STATUS_BAR_DRAG_BEFORE_FORMAT,
       "D\u00e9placement de [{0}] avant [{1}]"},
      {STATUS_BAR_DRAG_AFTER_FORMAT,
       "D\u00e9placement de [{0}] apr\u00e8s [{1}]"},
      {STATUS_BAR_DRAG_INSIDE_FORMAT,
       "D\u00e9placement de [{0}] \u00e0 l''int\u00e9rieur de [{1}]"},
      {STATUS_BAR_INSERT_BEFORE_FORMAT,
       "Insertion avant {0}"},
      {STATUS_BAR_INSERT_AFTER_FORMAT,
       "Insertion apr\u00e8s {0}"},
      {STATUS_BAR_INSERT_INSIDE_FORMAT,
       "Insertion \u00e0 l''int\u00e9rieur de {0}"},
      {EXPLORER_ISSUES_FOLDER_FORMAT,
       "Probl\u00e8mes ({0})"},

      {INSPECTOR_CHANGE_ATTRIBUTE_KEY,
       "Modifier l'attribut"},

      {PROCESSINGINSTRUCTION_ERROR_NESTED,
	/****************************************************************/
	/* No localiza las palabras clave <? y ?>, se proporcionan como */
	/* conteniendo en el manejo de instrucciones XML.		*/
	/*								*/
	/****************************************************************/
       "Les instructions de traitement ne doivent pas contenir \"?>\" ou"+
       " \"<?\" car elles ne peuvent pas \u00eatre imbriqu\u00e9es."},


      {CDATA_ERROR_NESTED,
	/****************************************************************/
	/* No localiza la palabra clave ]]>, se proporciona como 	*/
	/* conteniendo en el manejo de secciones CDATA XML.		*/
	/*								*/
	/****************************************************************/
       "Les \u00e9l\u00e9ments CDATA ne doivent pas contenir \"]]>\""
       + " car ils ne peuvent pas \u00eatre imbriqu\u00e9s."},

      {INSPECTOR_INVALID_DOCUMENT,
       "Cette action r\u00e9sulterait en un document non valide."},

      {INSPECTOR_RESET_ACTION,
       "R\u00e9tablir la valeur par d\u00e9faut"},

      {INSPECTOR_SET_TO_DEFAULT_FORMAT,
       "Attribuer la valeur par d\u00e9faut {0}"},

      {CHAR_EDITOR_ERROR,
       "{0} doit \u00eatre un caract\u00e8re unique."},

      {ABSTRACT_EDITOR_ERROR,
       "valeur interdite : {0}"},

      {BOOLEAN_EDITOR_ERROR,
       "bool\u00e9en non valide : {0}"},

      {XMLCOMPONENTMODEL_UNDO_CHANGE,
       "Modifier {0}"},

      {XMLCOMPONENTMODEL_UNDO_INSERT,
       "Ins\u00e9rer {0}"},

      {XMLCOMPONENTMODEL_UNDO_DELETE,
       "Supprimer {0}"},
  };
}
