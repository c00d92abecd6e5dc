/*
 * Checks EL databinding both through a databinding editor GUI and by calling the EL handlers
 * directly. testBindAndUnbind registers a factory that supplies a BaseDatabindingEditorGui for the
 * databinding property-editor usage alone, then binds and unbinds the gift's "from" attribute
 * through _setDatabound, which runs each change in a transaction task, and compares the document
 * text after each step. testJsfExpressions calls the JSF handler with null for every argument
 * except the names or expression.
 */
package oracle.bali.xml.gui.base.binding;

import java.beans.PropertyEditor;
import java.util.Arrays;

import oracle.bali.xml.gui.GuiTestContext;
import oracle.bali.xml.gui.XmlGui;
import oracle.bali.xml.gui.XmlGuiFactory;
import oracle.bali.xml.gui.base.inspector.editors.StringEditor;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.model.XmlUsage;
import oracle.bali.xml.model.XmlView;
import oracle.bali.xml.model.task.FixedNameTransactionTask;
import oracle.bali.xml.util.ELSupportingDatabindingHandler;

import org.junit.Test;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * EL databinding: the handler named by the grammar's metadata turns a
 * value into an expression and back, and builds and parses expressions.
 */
public class DatabindingTest
{
  @Test
  public void testBindAndUnbind() throws Exception
  {
    GuiTestContext ctx = new GuiTestContext(
      "<order xmlns=\"urn:gui-test\" id=\"A1\"><gift from=\"Ann's\"/></order>");
    ctx.registerGuiFactory(new XmlGuiFactory()
    {
      public XmlGui createGui(XmlView view, XmlUsage usage)
      {
        // Every other usage gets no GUI, so the context holds just this editor.
        if (usage != XmlUsage.DATABINDING_PROPERTY_EDITOR)
          return null;
        return new BaseDatabindingEditorGui(view)
        {
          public PropertyEditor getDatabindingPropertyEditor(
            XmlContext context, XmlKey key, Node node, Node ownerElement)
          {
            // Every key gets a plain string editor.
            return new StringEditor();
          }
        };
      }
    });
    final BaseDatabindingEditorGui gui =
      (BaseDatabindingEditorGui)ctx.getGui(XmlUsage.DATABINDING_PROPERTY_EDITOR);
    XmlView view = gui.getView();
    // The node lookups and the isDatabound check run under the view's read lock, released before
    // the transaction that follows.
    view.acquireReadLock();
    final Element gift = (Element)view.getDocument().getDocumentElement().getFirstChild();
    final Attr from = gift.getAttributeNode("from");
    final XmlKey key = view.getNodeXmlKey(from);
    assertFalse(gui.isDatabound(from, gift));
    view.releaseReadLock();

    // Binding wraps the value as "${'Ann\'s'}", escaping the apostrophe with a backslash, and
    // unbinding restores the plain "Ann's".
    _setDatabound(gui, from, key, gift, true);
    assertEquals("<order xmlns=\"urn:gui-test\" id=\"A1\"><gift from=\"${'Ann\\'s'}\"/></order>",
                 ctx.getText());
    view.acquireReadLock();
    assertTrue(gui.isDatabound(gift.getAttributeNode("from"), gift));
    view.releaseReadLock();

    _setDatabound(gui, gift.getAttributeNode("from"), key, gift, false);
    assertEquals("<order xmlns=\"urn:gui-test\" id=\"A1\"><gift from=\"Ann's\"/></order>",
                 ctx.getText());

    ELDatabindingHandler el = new ELDatabindingHandler();
    // The names are joined with dots inside "${}", and parsing the result gives back the same
    // list.
    assertEquals("${a.b}", el.getDataboundExpression(ctx, key, null, gift, Arrays.asList("a", "b")));
    assertEquals(Arrays.asList("a", "b"), el.parseExpression(ctx, key, null, gift, "${a.b}"));
  }

  /**
   * The JSF handler writes deferred "#{}" expressions, and says so through
   * the handler interface.
   */
  @Test
  public void testJsfExpressions()
  {
    ELSupportingDatabindingHandler jsf = new JSFELDatabindingHandler();
    assertEquals("#{a.b}", jsf.getDataboundExpression(null, null, null, null, Arrays.asList("a", "b")));
    assertEquals(Arrays.asList("a", "b"), jsf.parseExpression(null, null, null, null, "#{a.b}"));
    // An unterminated "#{" parses to a list holding one empty name.
    assertEquals(Arrays.asList(""), jsf.parseExpression(null, null, null, null, "#{"));
    assertTrue(jsf.supportDeferredEL(null, null, null));
    assertFalse(jsf.supportDynamicEL(null, null, null));
  }

  private static void _setDatabound(final BaseDatabindingEditorGui gui, final Node node,
                                    final XmlKey key, final Node owner, final boolean enable)
  {
    // The bind or unbind runs inside a transaction task named "bind" on the GUI's view, so it
    // reaches the document text.
    new FixedNameTransactionTask("bind")
    {
      @Override
      protected void performTask(AbstractModel model)
      {
        gui.setDatabound(node, key, owner, enable);
      }
    }.run(gui.getView());
  }
}
