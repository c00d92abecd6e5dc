package oracle.bali.xml.model.metadata;

/**
 * A property editor that is told the context of the property it edits.
 */
public interface ContextualPropertyEditor
{
  /**
   * Sets the context of the property being edited.
   */
  public void setContext(PropertyEditorContext context);

  /**
   * Clears the context set by {@link #setContext}.
   */
  public void clearContext();
}
