package oracle.bali.inspector;

/**
 * Stand-in for the property inspector widget library: an editor that
 * offers an action opening its custom editor.
 */
public interface CustomEditorActionSource
{
  /**
   * Returns the action opening the custom editor, or null if there is none.
   */
  public CustomEditorAction customEditorAction();
}
