package oracle.bali.xml.gui.base.palette;

import java.util.List;
import java.util.Map;

import oracle.bali.xml.dom.position.DomPositionFactory;
import oracle.bali.xml.gui.GuiTestContext;
import oracle.bali.xml.gui.XmlGui;
import oracle.bali.xml.gui.XmlGuiFactory;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.XmlCommitException;
import oracle.bali.xml.model.XmlUsage;
import oracle.bali.xml.model.XmlView;
import oracle.bali.xml.model.task.FixedNameTransactionTask;

import org.junit.Test;

import org.w3c.dom.Element;

import static org.junit.Assert.assertEquals;

/**
 * The palette pages of a grammar, and inserting a palette element at the
 * selection as the host does when the user clicks it.
 */
public class PaletteTest
{
  @Test
  public void testPagesAndInsertAtSelection() throws Exception
  {
    GuiTestContext ctx = new GuiTestContext(
      "<order xmlns=\"urn:gui-test\" id=\"A1\"><note>hi</note></order>");
    ctx.registerGuiFactory(new XmlGuiFactory()
    {
      public XmlGui createGui(XmlView view, XmlUsage usage)
      {
        return (usage == XmlUsage.COMPONENT_PALETTE) ? new BasePaletteGui(view) : null;
      }
    });
    BasePaletteGui palette = (BasePaletteGui)ctx.getGui(XmlUsage.COMPONENT_PALETTE);

    // a page per metadata group, the namespace's name for the rest, and an
    // "All" page; hidden and local elements are left out
    Map pages = palette.getPalettePages(ctx.getGrammarProvider().getGrammarForNamespace("urn:gui-test"));
    StringBuilder text = new StringBuilder();
    // The map's iteration order is part of what the expected string checks.
    for (Object title : pages.keySet())
    {
      text.append(title).append(":");
      for (Object key : (List)pages.get(title))
        text.append(" ").append(((XmlKey)key).getLocalName());
      text.append(";");
    }
    assertEquals("All Orders: gift item order;Extras: gift;Lines: item;Orders: order;",
                 text.toString());

    // an element chosen is inserted inside the selected element
    XmlView view = palette.getView();
    view.acquireReadLock();
    Element order = view.getDocument().getDocumentElement();
    view.releaseReadLock();
    GuiTestContext.select(view, order);
    // The Lines page holds only item.
    final XmlKey item = (XmlKey)((List)pages.get("Lines")).get(0);
    new FixedNameTransactionTask("insert")
    {
      @Override
      protected void performTask(AbstractModel model) throws XmlCommitException
      {
        // Inserts inside the selected node or after it; order can hold item, so it goes inside,
        // after note.
        model.insertXmlKey(item, DomPositionFactory.createInsideOrAfterPosition(
                                   model.getSelection().getFirstSelectedNode()));
      }
    }.run(view);
    // The new element gets its own line, indented two spaces; the existing text is left as it was.
    assertEquals("<order xmlns=\"urn:gui-test\" id=\"A1\"><note>hi</note>\n  <item/>\n</order>",
                 ctx.getText());
  }
}
