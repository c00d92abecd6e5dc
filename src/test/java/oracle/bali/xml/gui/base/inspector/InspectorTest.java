/*
 * Drives a BaseInspectorGui through its PropertyModel as an inspector table would, finding rows by
 * name with _row and reading or writing numbered columns. testSetResetAndRefuseValues selects the
 * order element, writes values, resets one through the row's action, collects a refused value
 * through the overridden showError, applies combo-box choices through a PropertyValueApplier and
 * checks the table events of a model bound to one node. testContextualValuesWithGrammar lists the
 * values offered for the gift's wrap attribute, and testSimpleEditors checks the text conversion
 * of three editors.
 */
package oracle.bali.xml.gui.base.inspector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.ListCellRenderer;
import javax.swing.event.TableModelEvent;

import oracle.bali.inspector.ActionContext;
import oracle.bali.inspector.ActionGroup;
import oracle.bali.inspector.PropertyEditorFactory2;
import oracle.bali.inspector.PropertyModel;
import oracle.bali.inspector.editor.PropertyValueApplier;
import oracle.bali.xml.grammar.GrammarException;
import oracle.bali.xml.gui.GuiTestContext;
import oracle.bali.xml.gui.XmlGui;
import oracle.bali.xml.gui.XmlGuiFactory;
import oracle.bali.xml.gui.base.inspector.editors.BooleanEditor;
import oracle.bali.xml.gui.base.inspector.editors.CharEditor;
import oracle.bali.xml.gui.base.inspector.editors.StringEditor;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.XmlUsage;
import oracle.bali.xml.model.XmlView;
import oracle.bali.xml.model.metadata.PropertyEditorContext;
import oracle.bali.xml.model.task.FixedNameTransactionTask;
import oracle.bali.xml.util.AttributeValueItem;
import oracle.bali.xml.util.ContextualAttributeValueItemProvider;
import oracle.bali.xml.util.DefaultAttributeValueItem;

import org.junit.Test;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Editing the selected node through the inspector's property model, as an
 * inspector table does: values set and reset change the document text,
 * refused values are reported, and the inline editor applies its choice.
 */
public class InspectorTest
{
  @Test
  public void testSetResetAndRefuseValues() throws Exception
  {
    GuiTestContext ctx = new GuiTestContext(
      "<order xmlns=\"urn:gui-test\" id=\"A1\"><note>hi</note></order>");
    // showError is overridden to collect each error here rather than show it, so refused values
    // can be counted.
    final List<Throwable> errors = new ArrayList<Throwable>();
    ctx.registerGuiFactory(new XmlGuiFactory()
    {
      public XmlGui createGui(XmlView view, XmlUsage usage)
      {
        if (usage != XmlUsage.PROPERTY_INSPECTOR)
          return null;
        return new BaseInspectorGui(view)
        {
          @Override
          public void showError(XmlKey key, Object value, Throwable t)
          {
            errors.add(t);
          }
        };
      }
    });
    BaseInspectorGui gui = (BaseInspectorGui)ctx.getGui(XmlUsage.PROPERTY_INSPECTOR);
    XmlView view = gui.getView();
    view.acquireReadLock();
    final Element order = view.getDocument().getDocumentElement();
    view.releaseReadLock();
    // order is selected in the view before the property model is created from that selection.
    GuiTestContext.select(view, order);
    final PropertyModel pm = gui.createPropertyModel(false);

    // a value set is written, and a simple child's text too
    pm.setValueAt("3", _row(pm, "count"), 2);
    pm.setValueAt("bye", _row(pm, "note"), 2);
    assertEquals("<order xmlns=\"urn:gui-test\" id=\"A1\" count=\"3\"><note>bye</note></order>",
                 ctx.getText());
    pm.invalidateValueData();
    int count = _row(pm, "count");
    // After invalidateValueData the count row reads "3" in column 4 and Boolean.TRUE in column 5.
    assertEquals("3", pm.getValueAt(count, 4));
    assertEquals(Boolean.TRUE, pm.getValueAt(count, 5));

    // the "Reset to Default" action of the row removes it
    Action reset = ((List<ActionGroup>)pm.getValueAt(count, 30)).get(0).getActions().get(0);
    assertEquals("Reset to Default", reset.getValue(Action.NAME));
    // The action finds its row through the ActionContext stored under ACTION_CONTEXT_KEY, here the
    // property model and the count row.
    reset.putValue(ActionContext.ACTION_CONTEXT_KEY, new ActionContext(pm, count));
    assertTrue(reset.isEnabled());
    reset.actionPerformed(null);
    assertEquals("<order xmlns=\"urn:gui-test\" id=\"A1\"><note>bye</note></order>", ctx.getText());

    // a value the schema refuses changes nothing and is reported
    pm.invalidateValueData();
    // Writing "-1" leaves the text unchanged, and showError receives exactly one GrammarException.
    pm.setValueAt("-1", _row(pm, "count"), 2);
    assertEquals("<order xmlns=\"urn:gui-test\" id=\"A1\"><note>bye</note></order>", ctx.getText());
    assertEquals(1, errors.size());
    assertTrue(errors.get(0) instanceof GrammarException);

    // the inline editor of an enumerated value is a combo box of the
    // default and the values; choosing one applies it, choosing the
    // default resets it
    final int priority = _row(pm, "priority");
    // Column 37 gives the editor factory; the applier writes each chosen value back to column 2 of
    // the priority row, which is how a combo choice reaches the document.
    PropertyEditorFactory2 editor = (PropertyEditorFactory2)pm.getValueAt(priority, 37);
    editor.setPropertyValueApplier(new PropertyValueApplier()
    {
      public void apply(Object value)
      {
        pm.setValueAt(value, priority, 2);
      }
    });
    JComboBox combo = (JComboBox)editor.getInlineEditor();
    List<String> items = new ArrayList<String>();
    for (int i = 0; i < combo.getItemCount(); i++)
      items.add(combo.getItemAt(i).toString());
    // The first item is the default entry showing "normal", followed by the three values, and the
    // box is not editable, so only these can be chosen.
    assertEquals("[<default> (normal), high, low, normal]", items.toString());
    assertFalse(combo.isEditable());
    // Index 1 writes priority="high"; index 0, the default entry, removes the attribute again.
    combo.setSelectedIndex(1);
    assertEquals("<order xmlns=\"urn:gui-test\" id=\"A1\" priority=\"high\"><note>bye</note></order>",
                 ctx.getText());
    combo.setSelectedIndex(0);
    assertEquals("<order xmlns=\"urn:gui-test\" id=\"A1\"><note>bye</note></order>", ctx.getText());

    // a node's own model tells its table listeners of a change
    final XmlDomPropertyModel direct = gui.createPropertyModel(order);
    final List<TableModelEvent> tableEvents = new ArrayList<TableModelEvent>();
    direct.addTableModelListener(e -> tableEvents.add(e));
    new FixedNameTransactionTask("set")
    {
      @Override
      protected void performTask(AbstractModel model)
      {
        // The write runs inside a transaction task on the view, and exactly one table event
        // follows it.
        direct.setValueAt("7", _row(direct, "count"), 2);
      }
    }.run(view);
    assertEquals("<order xmlns=\"urn:gui-test\" id=\"A1\" count=\"7\"><note>bye</note></order>",
                 ctx.getText());
    assertEquals(1, tableEvents.size());

    // disposing the model lets its rows go and tells no one
    direct.dispose();
    // After dispose the model has no rows and sends no event, so the count stays at one.
    assertEquals(0, direct.getRowCount());
    assertEquals(1, tableEvents.size());
  }

  /**
   * A contextual provider that asks for the grammar's values gets them after
   * its own, even without other sources.
   */
  @Test
  public void testContextualValuesWithGrammar() throws Exception
  {
    GuiTestContext ctx = new GuiTestContext(
      "<order xmlns=\"urn:gui-test\" id=\"A1\"><gift wrap=\"box\"/></order>");
    ctx.registerGuiFactory(new XmlGuiFactory()
    {
      public XmlGui createGui(XmlView view, XmlUsage usage)
      {
        return (usage == XmlUsage.PROPERTY_INSPECTOR)? new BaseInspectorGui(view): null;
      }
    });
    BaseInspectorGui gui = (BaseInspectorGui)ctx.getGui(XmlUsage.PROPERTY_INSPECTOR);
    XmlView view = gui.getView();
    view.acquireReadLock();
    try
    {
      Element gift = (Element)view.getDocument().getDocumentElement().getFirstChild();
      Attr wrap = gift.getAttributeNode("wrap");
      List<String> values = new ArrayList<String>();
      for (AttributeValueItem item :
           gui.getAttributeValues(wrap, view.getNodeXmlKey(wrap), view.getNodeXmlKey(gift), gift, gift))
        values.add(item.getDisplayText());
      // The list holds box and paper together with "ribbon", the single value WrapValues returns.
      assertEquals("[box, paper, ribbon]", values.toString());
    }
    finally
    {
      view.releaseReadLock();
    }
  }

  /**
   * The provider of the gift's wrap values, which also asks for the grammar's.
   */
  public static class WrapValues extends ContextualAttributeValueItemProvider
  {
    public List<AttributeValueItem> getAttributeValueItems()
    {
      // The provider's own value is just "ribbon".
      return Collections.<AttributeValueItem>singletonList(new DefaultAttributeValueItem("ribbon"));
    }

    public boolean hasCustomRenderer()
    {
      return false;
    }

    public ListCellRenderer getCustomListCellRenderer(AttributeValueItem item)
    {
      return null;
    }

    public boolean isConstrainedToEnumeration()
    {
      // false leaves values outside the offered list allowed.
      return false;
    }

    public void setContext(PropertyEditorContext context)
    {
    }

    public void clearContext()
    {
    }

    public boolean queryGrammar()
    {
      // true asks for the grammar's values as well as this provider's.
      return true;
    }
  }

  /**
   * The simple editors turn text into values, with the messages of the
   * gui bundle for text they refuse.
   */
  @Test
  public void testSimpleEditors()
  {
    BooleanEditor booleans = new BooleanEditor();
    // Surrounding spaces and letter case are ignored, so " TRUE " gives Boolean.TRUE.
    booleans.setAsText(" TRUE ");
    assertEquals(Boolean.TRUE, booleans.getValue());
    try
    {
      // Text that is not a boolean throws IllegalArgumentException with the message "invalid
      // boolean: maybe".
      booleans.setAsText("maybe");
      fail();
    }
    catch (IllegalArgumentException e)
    {
      assertEquals("invalid boolean: maybe", e.getMessage());
    }
    try
    {
      // Two characters are refused with the message checked below.
      new CharEditor().setAsText("ab");
      fail();
    }
    catch (IllegalArgumentException e)
    {
      assertEquals("ab must be a single character.", e.getMessage());
    }
    CharEditor chars = new CharEditor();
    chars.setAsText("c");
    // null text clears the value set by "c".
    chars.setAsText(null);
    assertNull("clearing the value", chars.getValue());
    StringEditor strings = new StringEditor();
    // StringEditor keeps surrounding spaces both when setting the value and when giving it back as
    // text.
    strings.setAsText(" a b ");
    assertEquals(" a b ", strings.getValue());
    assertEquals(" a b ", strings.getAsText());
  }

  /**
   * _row returns the first row whose column 14 equals the name and fails the test with an
   * AssertionError when no row matches.
   */
  private static int _row(PropertyModel pm, String name)
  {
    for (int r = 0; r < pm.getRowCount(); r++)
    {
      if (name.equals(pm.getValueAt(r, 14)))
        return r;
    }
    throw new AssertionError("no row " + name);
  }
}
