/*
 * Exercises XmlComponentModel on an order document that has a note child, checking the buffer text
 * after each change. It reads the note text, rewrites it, deletes the element with an empty value
 * and creates it again. It then sets a missing attribute on the root and finds the note in a
 * document with no namespace. Each model is built from a key for its field, the key of the order
 * root element and a property inspector gui.
 */
package oracle.bali.xml.gui.base.xmlComponent;

import java.util.Arrays;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.gui.GuiTestContext;
import oracle.bali.xml.gui.XmlGui;
import oracle.bali.xml.gui.XmlGuiFactory;
import oracle.bali.xml.gui.base.inspector.BaseInspectorGui;
import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.XmlUsage;
import oracle.bali.xml.model.XmlView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The model of an XML component form field finds its node from the root
 * element, and creates, updates and deletes it as the field changes.
 */
public class XmlComponentModelTest
{
  @Test
  public void testFindCreateAndUpdateNode() throws Exception
  {
    GuiTestContext ctx = new GuiTestContext(
      "<order xmlns=\"urn:gui-test\" id=\"A1\"><note>hi</note></order>");
    XmlGuiFactory factory = new XmlGuiFactory()
    {
      public XmlGui createGui(XmlView view, XmlUsage usage)
      {
        return (usage == XmlUsage.PROPERTY_INSPECTOR) ? new BaseInspectorGui(view) : null;
      }
    };
    ctx.registerGuiFactory(factory);
    // Every component model below is bound to this inspector gui.
    XmlGui gui = ctx.getGui(XmlUsage.PROPERTY_INSPECTOR);
    QualifiedName order = QualifiedName.getQualifiedName(_NS, "order");
    XmlKey orderKey = ImmutableXmlKey.createElementKey(order);

    XmlComponentModel note = _createNoteModel(_NS, gui);
    assertEquals("hi", note.getModelValue());
    // Updating the value rewrites the text of the existing note element in place.
    note.updateModelValue("bye");
    assertEquals("<order xmlns=\"urn:gui-test\" id=\"A1\"><note>bye</note></order>", ctx.getText());
    // An empty value removes the element: getNode turns null and the note tags disappear from the
    // text.
    note.updateModelValue("");
    assertNull(note.getNode());
    assertEquals("<order xmlns=\"urn:gui-test\" id=\"A1\"></order>", ctx.getText());
    // Setting a value again creates a new note element, written on its own indented line: "\n
    // <note>again</note>\n".
    note.updateModelValue("again");
    assertEquals("<order xmlns=\"urn:gui-test\" id=\"A1\">\n  <note>again</note>\n</order>",
                 ctx.getText());

    // An attribute key on order, anchored at the same root key; the attribute is absent, so the
    // model starts with null.
    XmlComponentModel count = new XmlComponentModel(
      ImmutableXmlKey.createAttributeKey(order, "count"), orderKey, gui);
    assertNull(count.getModelValue());
    // The new attribute is appended after id, and the rest of the text is left as it was.
    count.updateModelValue("5");
    assertEquals("<order xmlns=\"urn:gui-test\" id=\"A1\" count=\"5\">\n  <note>again</note>\n</order>",
                 ctx.getText());
    assertEquals("5", count.getModelValue());

    // Elements in no namespace are found as well.
    ctx = new GuiTestContext("<order id=\"A1\"><note>hi</note></order>");
    ctx.registerGuiFactory(factory);
    // With null as the namespace, both names in the key path are unqualified and still match the
    // plain order and note elements.
    assertEquals("hi", _createNoteModel(null, ctx.getGui(XmlUsage.PROPERTY_INSPECTOR)).getModelValue());
  }

  /**
   * Builds an element key for the path order/note, anchored at the order element key, with both
   * names in the given namespace.
   */
  private static XmlComponentModel _createNoteModel(String namespace, XmlGui gui)
  {
    QualifiedName order = QualifiedName.getQualifiedName(namespace, "order");
    return new XmlComponentModel(
      ImmutableXmlKey.createElementKey(Arrays.asList(order, QualifiedName.getQualifiedName(namespace, "note"))),
      ImmutableXmlKey.createElementKey(order), gui);
  }

  private static final String _NS = "urn:gui-test";
}
