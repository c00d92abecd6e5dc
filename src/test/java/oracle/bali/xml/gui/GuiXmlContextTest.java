/*
 * Checks with one context how getGui behaves. Two factories are registered, and the first declines
 * every usage but logs each request. The test checks that the first gui made for a usage is cached
 * and reported to lifecycle listeners, and that a view change reaches the gui's model listeners.
 * It also checks that disposing the context disposes the gui.
 */
package oracle.bali.xml.gui;

import java.util.ArrayList;
import java.util.List;

import oracle.bali.xml.gui.base.explorer.BaseExplorerGui;
import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.XmlModelEvent;
import oracle.bali.xml.model.XmlUsage;
import oracle.bali.xml.model.XmlView;
import oracle.bali.xml.model.event.XmlModelAdapter;
import oracle.bali.xml.model.task.FixedNameTransactionTask;

import org.junit.Test;

import org.w3c.dom.Element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The registry of guis of a GuiXmlContext: one gui per usage from the
 * first factory that makes one, set up before other threads see it, fed
 * with the view's events, and disposed with the context.
 */
public class GuiXmlContextTest
{
  @Test
  public void testGuiPerUsageLifecycle() throws Exception
  {
    final GuiTestContext ctx = new GuiTestContext("<order xmlns=\"urn:gui-test\" id=\"A1\"/>");
    final List<String> log = new ArrayList<String>();
    // Declines every usage but logs the request, so the log records each lookup that reaches the
    // factory list.
    ctx.registerGuiFactory(new XmlGuiFactory()
    {
      public XmlGui createGui(XmlView view, XmlUsage usage)
      {
        log.add("first:" + usage);
        return null;
      }
    });
    ctx.registerGuiFactory(new XmlGuiFactory()
    {
      public XmlGui createGui(XmlView view, XmlUsage usage)
      {
        // Only EXPLORER gets a gui; every other usage falls through with null.
        if (usage != XmlUsage.EXPLORER)
          return null;
        return new BaseExplorerGui(view)
        {
          @Override
          public void dispose()
          {
            // Logged so the test can see that disposing the context disposes this gui.
            log.add("dispose");
            super.dispose();
          }
        };
      }
    });
    // postGuiSetup adds "setup:" entries to the log, and postViewSetup adds an entry only if the
    // view it is given differs from the one getView returns.
    ctx.addLifecycleListener(new GuiXmlContextLifecycleListener()
    {
      @Override
      public void postGuiSetup(XmlGui gui)
      {
        log.add("setup:" + gui.getUsage());
      }

      @Override
      public void postViewSetup(XmlUsage usage, XmlView view)
      {
        // the view being set up is the one getView gives, with no second creation
        if (ctx.getView(usage) != view)
          log.add("another view:" + usage);
      }
    });

    XmlGui gui = ctx.getGui(XmlUsage.EXPLORER);
    // The second lookup returns the cached gui without asking the factories again, which is why
    // the expected log holds a single "first:EXPLORER".
    assertSame(gui, ctx.getGui(XmlUsage.EXPLORER));
    assertEquals(XmlUsage.EXPLORER, gui.getUsage());
    // Both factories decline LAYOUT_EDITOR, so the result is null.
    assertNull(ctx.getGui(XmlUsage.LAYOUT_EDITOR));
    // With false as the second argument, no factory is asked; the expected log holds one "first:"
    // entry for LAYOUT_EDITOR (from the call above), not two.
    assertNull(ctx.getGui(XmlUsage.LAYOUT_EDITOR, false));
    // Expected trace: EXPLORER is asked of the first factory, made by the second and set up;
    // LAYOUT_EDITOR is asked once and declined by both.
    assertEquals("[first:" + XmlUsage.EXPLORER + ", setup:" + XmlUsage.EXPLORER +
                 ", first:" + XmlUsage.LAYOUT_EDITOR + "]", log.toString());

    // a change of the document reaches the gui's listeners
    final List<XmlModelEvent> events = new ArrayList<XmlModelEvent>();
    gui.addModelListener(new XmlModelAdapter()
    {
      @Override
      public void modelChanged(XmlModelEvent e)
      {
        events.add(e);
      }
    });
    final XmlView view = gui.getView();
    // One attribute change committed in one transaction should arrive as exactly one event that
    // reports a DOM tree change.
    new FixedNameTransactionTask("edit")
    {
      @Override
      protected void performTask(AbstractModel model)
      {
        ((Element)view.getDocument().getDocumentElement()).setAttribute("count", "2");
      }
    }.run(view);
    assertEquals(1, events.size());
    assertTrue(events.get(0).isDomTreeChanged());

    // Clears the log so that only what dispose adds is checked.
    log.clear();
    ctx.dispose();
    assertEquals("[dispose]", log.toString());
    // After dispose, the context no longer holds an EXPLORER gui.
    assertNull(ctx.getGui(XmlUsage.EXPLORER, false));
  }
}
