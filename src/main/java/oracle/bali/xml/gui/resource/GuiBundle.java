package oracle.bali.xml.gui.resource;

import java.util.ListResourceBundle;

/**
 * Resource bundle used for externalizing the UI strings: the English base
 * of the translated bundles.
 */

public class GuiBundle extends ListResourceBundle
{
  // ----------------------------------------------------------------------
  // metadata constants
  // ----------------------------------------------------------------------

  /** Palette title (e.g, "All Elements") */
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

  /** Issues folder label, "Issues ({0})" */
  public final static String EXPLORER_ISSUES_FOLDER_FORMAT =
    "EXPLORER.ISSUES_FOLDER_FORMAT";

  /** Name of the inspector's transaction, "Change Attribute" */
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
    // The shared array is returned itself, not a copy. Each row pairs a key constant with its
    // English text. ListResourceBundle turns these rows into its lookup table. Translated bundles
    // of the same base name need only the keys they change, since missing keys fall back to this
    // base bundle. The {0} and {1} are filled in by the caller. In the drag formats, {0} is the
    // dragged item and {1} the target. "Selected: " keeps its trailing space because the item
    // follows it directly. The two palette titles differ on purpose: with no display name, {0}
    // gets "Elements" after it, as in "All {0} Elements", while a display name stands alone, as in
    // "All {0}". A new message needs both a key constant and a row here. Without the row, the
    // lookup throws MissingResourceException.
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
       "All {0} Elements"},
      {PALETTE_HAS_DISPLAY_NAME_TITLE_FORMAT,
       "All {0}"},

      {STATUS_BAR_SELECTED_PREFIX,
       "Selected: "},
      {STATUS_BAR_DRAG_BEFORE_FORMAT,
       "Dragging [{0}] before [{1}]"},
      {STATUS_BAR_DRAG_AFTER_FORMAT,
       "Dragging [{0}] after [{1}]"},
      {STATUS_BAR_DRAG_INSIDE_FORMAT,
       "Dragging [{0}] inside [{1}]"},
      {STATUS_BAR_INSERT_BEFORE_FORMAT,
       "Insert before {0}"},
      {STATUS_BAR_INSERT_AFTER_FORMAT,
       "Insert after {0}"},
      {STATUS_BAR_INSERT_INSIDE_FORMAT,
       "Insert inside {0}"},
      {EXPLORER_ISSUES_FOLDER_FORMAT,
       "Issues ({0})"},

      {INSPECTOR_CHANGE_ATTRIBUTE_KEY,
       "Change Attribute"},

      {PROCESSINGINSTRUCTION_ERROR_NESTED,
       "Processing instructions must not contain \"?>\" or"+
       " \"<?\" because they cannot be nested."},

      {CDATA_ERROR_NESTED,
       "CDATA sections must not contain \"]]>\""
       + " because they cannot be nested."},

      {INSPECTOR_INVALID_DOCUMENT,
       "Action results in invalid document"},

      {INSPECTOR_RESET_ACTION,
       "Reset to Default"},

      {INSPECTOR_SET_TO_DEFAULT_FORMAT,
       "Set to default {0}"},

      {CHAR_EDITOR_ERROR,
       "{0} must be a single character."},

      {ABSTRACT_EDITOR_ERROR,
       "illegal value: {0}"},

      {BOOLEAN_EDITOR_ERROR,
       "invalid boolean: {0}"},

      {XMLCOMPONENTMODEL_UNDO_CHANGE,
       "Change {0}"},

      {XMLCOMPONENTMODEL_UNDO_INSERT,
       "Insert {0}"},

      {XMLCOMPONENTMODEL_UNDO_DELETE,
       "Delete {0}"},
  };
}
