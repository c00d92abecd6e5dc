package oracle.bali.xml.gui.base.explorer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import oracle.bali.inspector.PropertyModel;
import oracle.bali.xml.gui.GuiTestContext;
import oracle.bali.xml.gui.XmlGui;
import oracle.bali.xml.gui.XmlGuiFactory;
import oracle.bali.xml.gui.base.inspector.BaseInspectorGui;
import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.XmlUsage;
import oracle.bali.xml.model.XmlView;
import oracle.bali.xml.model.task.FixedNameTransactionTask;

import org.junit.Test;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The explorer tree over the document, its selection shared with the view,
 * and the inspector showing the selected node.
 */
public class ExplorerTest
{
  @Test
  public void testTreeSelectionShownInInspector() throws Exception
  {
    GuiTestContext ctx = new GuiTestContext(
      "<order xmlns=\"urn:gui-test\" id=\"A1\"><note>hi</note><item sku=\"x\"/></order>");
    ctx.registerGuiFactory(new XmlGuiFactory()
    {
      public XmlGui createGui(XmlView view, XmlUsage usage)
      {
        if (usage == XmlUsage.EXPLORER)
          return new Explorer(view);
        if (usage == XmlUsage.PROPERTY_INSPECTOR)
          return new BaseInspectorGui(view);
        return null;
      }
    });
    final Explorer explorer = (Explorer)ctx.getGui(XmlUsage.EXPLORER);
    final XmlView view = explorer.getView();
    view.acquireReadLock();
    final Element order = view.getDocument().getDocumentElement();
    final Node item = order.getLastChild();
    view.releaseReadLock();

    // the root shows the document element and the issues folder
    XmlTreeModel tree = explorer.getTreeModel();
    Object root = tree.getRoot();
    assertEquals(2, tree.getChildCount(root));
    assertSame(order, tree.getChild(root, 0));
    assertTrue(tree.getChild(root, 1).toString().startsWith("Issues ("));
    assertEquals(2, tree.getChildCount(order));
    TreePath itemPath = tree.getPathForDomElement(item);
    assertArrayEquals(new Object[] { root, order, item }, itemPath.getPath());

    // choosing a tree row selects its node in the view, and the inspector
    // shows the attributes and simple children of the selection
    TreeSelectionModel selection = explorer.selectionModel();
    selection.setSelectionPath(tree.getPathForDomElement(order));
    assertSame(order, GuiTestContext.getSelectedNode(view));
    BaseInspectorGui inspector = (BaseInspectorGui)ctx.getGui(XmlUsage.PROPERTY_INSPECTOR);
    PropertyModel pm = inspector.createPropertyModel(false);
    List<String> rows = new ArrayList<String>();
    for (int r = 0; r < pm.getRowCount(); r++)
      rows.add(pm.getValueAt(r, 14) + "=" + pm.getValueAt(r, 2) + "/" + pm.getValueAt(r, 4));
    assertEquals("[id=A1/A1, count=null/null, note=hi/hi, priority=null/normal, " +
                 "xmlns=urn:gui-test/urn:gui-test]", rows.toString());

    // clearing the tree selection clears the view's
    selection.clearSelection();
    assertEquals(0, selection.getSelectionCount());
    assertNull(GuiTestContext.getSelectedNode(view));

    // removing the item tells the tree, and drops it from the selection
    selection.setSelectionPath(itemPath);
    final List<TreeModelEvent> events = new ArrayList<TreeModelEvent>();
    final List<Boolean> evaded = new ArrayList<Boolean>();
    tree.addTreeModelListener(new TreeModelListener()
    {
      public void treeNodesChanged(TreeModelEvent e)
      {
      }

      public void treeNodesInserted(TreeModelEvent e)
      {
      }

      public void treeNodesRemoved(TreeModelEvent e)
      {
      }

      public void treeStructureChanged(TreeModelEvent e)
      {
        events.add(e);
        evaded.add(explorer.isNodeToEvade(item));
      }
    });
    new FixedNameTransactionTask("remove")
    {
      @Override
      protected void performTask(AbstractModel model)
      {
        order.removeChild(item);
      }
    }.run(view);
    assertSame(order, events.get(0).getTreePath().getLastPathComponent());
    // while the tree updates, the removed selected node is one to evade
    assertEquals(Boolean.TRUE, evaded.get(0));
    assertEquals(1, tree.getChildCount(order));
    assertNull(tree.getPathForDomElement(item));
    assertEquals(0, selection.getSelectionCount());
  }

  /**
   * The host's explorer, giving the selection model of a tree.
   */
  private static class Explorer extends BaseExplorerGui
  {
    Explorer(XmlView view)
    {
      super(view);
    }

    TreeSelectionModel selectionModel()
    {
      return createTreeSelectionModel();
    }
  }
}
