package oracle.bali.xml.gui.base.inspector.editors;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.util.Locale;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import oracle.bali.inspector.PropertyEditorAdapter;
import oracle.bali.inspector.PropertyEditorFactory;
import oracle.javatools.util.ModelUtil;

/**
 * <code>PropertyEditorAdapter</code> that prefers the editors and renderers of the
 * wrapped property editor when it is a <code>PropertyEditorFactory</code>, falling back
 * to the subclass hooks and then to the <code>PropertyEditorAdapter</code> defaults.
 */
public class SuperPropertyEditorWrapper
  extends PropertyEditorAdapter
{
  public SuperPropertyEditorWrapper(PropertyEditor base)
  {
    super(base);
  }

  /**
   * Strictly final for safety. Delegates to <code>setEditorValue()</code>.
   */
  public final void setValue(Object value)
  {
    setEditorValue(value);
  }

  /**
   * Strictly final for safety. Delegates to <code>getEditorValue()</code>.
   */
  public final Object getValue()
  {
    return getEditorValue();
  }

  public String getAsText()
  {
    // Reading the value first makes a null value give null text, whatever the wrapped editor would
    // print.
    Object value = getPropertyEditor().getValue();
    if (value == null)
    {
      return null;
    }
    return getPropertyEditor().getAsText();
  }

  public boolean isPaintable()
  {
    return getPropertyEditor().isPaintable();
  }

  public void paintValue(Graphics g, Rectangle r)
  {
    getPropertyEditor().paintValue(g, r);
  }

  /**
   * Returns the first available in place editor: the wrapped factory's, then
   * <code>getTableCellEditorImpl()</code>'s, then the default one.
   */
  public final TableCellEditor getInPlaceEditor(Locale locale)
  {
    // The subclass hook is tried between the wrapped factory and the adapter default, and this
    // order decides which editor wins.
    return _firstNonNull(
      _getBasePEF().getInPlaceEditor(locale),
      getTableCellEditorImpl(locale),
      super.getInPlaceEditor(locale));
  }

  public Component getTearOffEditor()
  {
    return _firstNonNull(
      _getBasePEF().getTearOffEditor(),
      super.getTearOffEditor());
  }

  public TableCellRenderer getValueRenderer()
  {
    return _firstNonNull(
      _getBasePEF().getValueRenderer(),
      super.getValueRenderer());
  }

  public boolean hasAdvancedEditor()
  {
    return _getBasePEF().hasAdvancedEditor() || super.hasAdvancedEditor();
  }

  public final boolean hasInPlaceEditor()
  {
    // Mirrors the lookup order of getInPlaceEditor, so both agree on whether an editor exists.
    return _getBasePEF().hasInPlaceEditor() ||
             hasTableCellEditorImpl() ||
             super.hasInPlaceEditor();
  }

  public boolean hasTearOffEditor()
  {
    return _getBasePEF().hasTearOffEditor() || super.hasTearOffEditor();
  }

  public boolean hasValueRenderer()
  {
    return _getBasePEF().hasValueRenderer() || super.hasValueRenderer();
  }

  /**
   * Override to return true if inline editor support provided.
   */
  protected boolean hasInlineEditorImpl()
  {
    // Not consulted by any of the methods shown in this class.
    return false;
  }

  /**
   * Override to return an inline editor.
   */
  protected Component getInlineEditorImpl()
  {
    return null;
  }

  /**
   * Override to return true if in-place cell editor support provided.
   */
  protected boolean hasTableCellEditorImpl()
  {
    return false;
  }

/**
   * Override to provide a table cell editor.
   */
  protected TableCellEditor getTableCellEditorImpl(Locale locale)
  {
    return null;
  }

  // Private and protected methods ------------------------------------------

  private PropertyEditorFactory _getBasePEF()
  {
    // Editors that are not factories are given the null-object factory, so callers never need a
    // null check.
    PropertyEditorFactory base =
      (PropertyEditorFactory) ModelUtil.as(getPropertyEditor(), PropertyEditorFactory.class);
    if (base == null)
    {
      return _NULL_BASE;
    }
    return base;
  }

  // Static methods ---------------------------------------------------------

  private static <T> T _firstNonNull(T... choices)
  {
    // Returns the first non-null choice in argument order, or null if all are null; every argument
    // is evaluated up front.
    for (T choice : choices)
    {
      if (choice != null)
      {
        return choice;
      }
    }
    return null;
  }

  // Static inner classes ---------------------------------------------------

  /**
   * <code>PropertyEditorFactory</code> that is used if there is no base <code>PropertyEditorFactory</code>
   * available.
   */
  private static class NullPE
    implements PropertyEditorFactory
  {
    /**
     * Null object: reports no editors and ignores values and listeners.
     */
    public Object getEditorValue()
    {
      return null;
    }

    public void setEditorValue(Object value)
    {
    }

    public boolean hasValueRenderer()
    {
      return false;
    }

    public TableCellRenderer getValueRenderer()
    {
      return null;
    }

    public boolean hasInPlaceEditor()
    {
      return false;
    }

    public TableCellEditor getInPlaceEditor(Locale editorLocale)
    {
      return null;
    }

    public boolean hasTearOffEditor()
    {
      return false;
    }

    public Component getTearOffEditor()
    {
      return null;
    }

    public boolean hasAdvancedEditor()
    {
      return false;
    }

    public Component getAdvancedEditor()
    {
      return null;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
    }
  }

  /**
   * Shared fallback for property editors that are not property editor factories.
   */
  private static final NullPE _NULL_BASE = new NullPE();
}
