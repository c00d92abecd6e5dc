/*
 * Wraps a java.beans.PropertyEditor as an inspector editor, passing value, text, tags, painting,
 * custom-editor and listener calls to it, so inherited inline editors show and commit values
 * through the wrapped editor.
 */
package oracle.bali.inspector;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;

/**
 * Stand-in for the property inspector widget library: makes an inspector
 * editor of a plain java.beans.PropertyEditor, to which it delegates the
 * value methods.
 */
public class JavaBeansPropertyEditorAdapter extends InspectorPropertyEditor
{
  /**
   * @param editor the editor adapted
   */
  public JavaBeansPropertyEditorAdapter(PropertyEditor editor)
  {
    _editor = editor;
  }

  /**
   * Returns the editor adapted.
   */
  public PropertyEditor getPropertyEditor()
  {
    return _editor;
  }

  @Override
  public void setValue(Object value)
  {
    _editor.setValue(value);
  }

  @Override
  public Object getValue()
  {
    return _editor.getValue();
  }

  @Override
  public String getAsText()
  {
    return _editor.getAsText();
  }

  @Override
  public void setAsText(String text)
    throws IllegalArgumentException
  {
    _editor.setAsText(text);
  }

  @Override
  public boolean isPaintable()
  {
    return _editor.isPaintable();
  }

  @Override
  public void paintValue(Graphics g, Rectangle box)
  {
    _editor.paintValue(g, box);
  }

  @Override
  public String[] getTags()
  {
    return _editor.getTags();
  }

  @Override
  public String getJavaInitializationString()
  {
    return _editor.getJavaInitializationString();
  }

  @Override
  public Component getCustomEditor()
  {
    return _editor.getCustomEditor();
  }

  @Override
  public boolean supportsCustomEditor()
  {
    return _editor.supportsCustomEditor();
  }

  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener)
  {
    _editor.addPropertyChangeListener(listener);
  }

  @Override
  public void removePropertyChangeListener(PropertyChangeListener listener)
  {
    _editor.removePropertyChangeListener(listener);
  }

  private final PropertyEditor _editor;
}
