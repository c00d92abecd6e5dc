/*
 * Supplies Brazilian Portuguese text for palette titles, status-bar messages, inspector actions,
 * editor errors and undo names as a ListResourceBundle. getBundle selects this class for the
 * "pt_BR" locale and looks keys up in the table that getContents returns. If a key is absent here,
 * the lookup falls back to the "pt" bundle and then to the base bundle. The public constants name
 * every key used in contents.
 */
package oracle.bali.xml.gui.resource;

import java.util.ListResourceBundle;

public class GuiBundle_pt_BR
  extends ListResourceBundle
{
  /**
   * Public no-argument constructor, required because getBundle creates the bundle reflectively.
   */
  public GuiBundle_pt_BR()
  {
    super();
  }

  /**
   * Returns the static contents array unchanged; ListResourceBundle builds its lookup map from it
   * on the first lookup.
   */
  public Object[][] getContents()
  {
    return contents;
  }

  /**
   * Long patterns are split with +, which joins them at compile time with no added space, so the
   * trailing space inside each piece matters: "Esta ação resultaria em um documento " +
   * "inválido." yields "…documento inválido.". CHAR_EDITOR_ERROR with {0}="x" reads "x deve ser um
   * caractere único.".
   */
  static final Object[][] contents =
    {
      {"PALETTE.NO_DISPLAY_NAME_TITLE_FORMAT", "Todos os {0} elementos"},
      {"PALETTE.HAS_DISPLAY_NAME_TITLE_FORMAT", "Todos {0}"},
      {"STATUS_BAR.SELECTED_PREFIX", "Selecionado: "},
      {"STATUS_BAR.DRAG_BEFORE_FORMAT", "Arrastando [{0}] antes de [{1}]"},
      {"STATUS_BAR.DRAG_AFTER_FORMAT",   "Arrastando [{0}] depois de [{1}]"},
      {"STATUS_BAR.DRAG_INSIDE_FORMAT",   "Arrastando [{0}] para dentro de [{1}]"},
      {"STATUS_BAR.INSERT_BEFORE_FORMAT", "Inserindo antes de {0}"},
      {"STATUS_BAR.INSERT_AFTER_FORMAT",   "Inserindo depois de {0}"},
      {"STATUS_BAR.INSERT_INSIDE_FORMAT",   "Inserindo dentro de {0}"},
      {"EXPLORER.ISSUES_FOLDER_FORMAT",   "Problemas ({0})"},
      {"INSPECTOR.CHANGE_ATTRIBUTE_KEY",    "Alterar Atributo"},
      {"PROCESSINGINSTRUCTION_ERROR_NESTED",
         "O processamento das instruções não pode conter \"?>\" ou \"<?\", " +
         "pois não pode ser aninhado."
      },
      {"CDATA_ERROR_NESTED",
        "Os elementos CDATA não devem conter \"]]>\", pois não podem ser " +
        "aninhados."
      },
      {"INSPECTOR.INVALID_DOCUMENT", "Esta ação resultaria em um documento " +
         "inválido."},
      { "INSPECTOR.RESET_ACTION", "Redefinir com Padrão" },
      { "INSPECTOR.SET_TO_DEFAULT_FORMAT", "Definir como padrão {0}" },
      {"CHAR_EDITOR_ERROR", "{0} deve ser um caractere único." },
      {"ABSTRACT_EDITOR_ERROR", "valor inválido: {0}" },
      {"BOOLEAN_EDITOR_ERROR", "booleano inválido: {0}" },
      { "XMLCOMPONENTMODEL_UNDO_CHANGE","Alterar {0}"},
      { "XMLCOMPONENTMODEL_UNDO_INSERT","Inserir {0}"},
      { "XMLCOMPONENTMODEL_UNDO_DELETE","Excluir {0}"}
    };

  /**
   * The constant names use underscores where several key values use dots, for example
   * STATUS_BAR_SELECTED_PREFIX maps to "STATUS_BAR.SELECTED_PREFIX"; callers must pass the value,
   * and any new key needs a row in contents here and in the other locale bundles.
   */
  public static final String
    PALETTE_NO_DISPLAY_NAME_TITLE_FORMAT =
       "PALETTE.NO_DISPLAY_NAME_TITLE_FORMAT",
    PALETTE_HAS_DISPLAY_NAME_TITLE_FORMAT =
       "PALETTE.HAS_DISPLAY_NAME_TITLE_FORMAT",
    STATUS_BAR_SELECTED_PREFIX = "STATUS_BAR.SELECTED_PREFIX",
    STATUS_BAR_DRAG_BEFORE_FORMAT = "STATUS_BAR.DRAG_BEFORE_FORMAT",
    STATUS_BAR_DRAG_AFTER_FORMAT = "STATUS_BAR.DRAG_AFTER_FORMAT",
    STATUS_BAR_DRAG_INSIDE_FORMAT = "STATUS_BAR.DRAG_INSIDE_FORMAT",
    STATUS_BAR_INSERT_BEFORE_FORMAT = "STATUS_BAR.INSERT_BEFORE_FORMAT",
    STATUS_BAR_INSERT_AFTER_FORMAT = "STATUS_BAR.INSERT_AFTER_FORMAT",
    STATUS_BAR_INSERT_INSIDE_FORMAT = "STATUS_BAR.INSERT_INSIDE_FORMAT",
    EXPLORER_ISSUES_FOLDER_FORMAT = "EXPLORER.ISSUES_FOLDER_FORMAT",
    INSPECTOR_CHANGE_ATTRIBUTE_KEY = "INSPECTOR.CHANGE_ATTRIBUTE_KEY",
    PROCESSINGINSTRUCTION_ERROR_NESTED =
      "PROCESSINGINSTRUCTION_ERROR_NESTED",
    CDATA_ERROR_NESTED = "CDATA_ERROR_NESTED",
    INSPECTOR_INVALID_DOCUMENT = "INSPECTOR.INVALID_DOCUMENT",
    INSPECTOR_RESET_ACTION = "INSPECTOR.RESET_ACTION",
    INSPECTOR_SET_TO_DEFAULT_FORMAT = "INSPECTOR.SET_TO_DEFAULT_FORMAT",
    CHAR_EDITOR_ERROR = "CHAR_EDITOR_ERROR",
    ABSTRACT_EDITOR_ERROR = "ABSTRACT_EDITOR_ERROR",
    BOOLEAN_EDITOR_ERROR = "BOOLEAN_EDITOR_ERROR",
    XMLCOMPONENTMODEL_UNDO_CHANGE =  "XMLCOMPONENTMODEL_UNDO_CHANGE",
    XMLCOMPONENTMODEL_UNDO_INSERT =  "XMLCOMPONENTMODEL_UNDO_INSERT",
    XMLCOMPONENTMODEL_UNDO_DELETE =  "XMLCOMPONENTMODEL_UNDO_DELETE";
}
