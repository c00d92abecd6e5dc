package oracle.bali.share.beans;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;

/**
 * Finds the JavaBeans property editor of a type. Stand-in for outside code: a
 * small working replacement written from the callers in this tree.
 */
public final class JavaPropertyEditorManager
{
  private JavaPropertyEditorManager()
  {
  }

  /**
   * Returns a new editor for values of a type, or null if there is none.
   * @param type the value type
   */
  public static PropertyEditor findEditor(Class<?> type)
  {
    return PropertyEditorManager.findEditor(type);
  }
}
