package oracle.bali.inspector;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyEditor;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Stand-in for the property inspector widget library: the action that
 * shows the custom editor of a java.beans.PropertyEditor in a dialog.
 */
public class CustomEditorAction extends AbstractAction
{
  /**
   * @param editor the editor whose custom editor is shown
   */
  public CustomEditorAction(PropertyEditor editor)
  {
    super("...");
    _editor = editor;
  }

  /**
   * Shows the custom editor in a dialog over the event's component.
   */
  public void actionPerformed(ActionEvent e)
  {
    Component editor = _editor.getCustomEditor();
    if (editor == null)
      return;

    Object source = e.getSource();
    JOptionPane.showMessageDialog(
      (source instanceof Component) ? (Component)source : null,
      editor, null, JOptionPane.PLAIN_MESSAGE);
  }

  private final PropertyEditor _editor;
}
