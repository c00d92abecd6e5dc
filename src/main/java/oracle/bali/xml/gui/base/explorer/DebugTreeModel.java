/*
 * Wraps another TreeModel, passing every TreeModel call through to it and printing each call with
 * its arguments and result to standard output, prefixed with "TREE: ". At construction it also
 * registers itself as a listener on the wrapped model, so the base model's change events are
 * printed too. Each printed message is also kept in a list of the ten most recent, newest first,
 * guarded by a lock on that list.
 */
package oracle.bali.xml.gui.base.explorer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Debugging treemodel that logs the calls to and events of a wrapped treemodel.
 */
public class DebugTreeModel implements TreeModel, TreeModelListener
{
    public DebugTreeModel(TreeModel base)
    {
        _base = base;
        // Registering here makes the four tree event methods below log every event the base model
        // fires; listeners added through addTreeModelListener are attached to the base directly,
        // so they receive its events unchanged.
        _base.addTreeModelListener(this);
    }

    public Object getRoot()
    {
        Object got = _base.getRoot();
        _log("root", got);
        return got;
    }

    public int getChildCount(Object node)
    {
        int got = _base.getChildCount(node);
        _log("getChildCount", node, Integer.toString(got));
        return got;
    }
    
    public boolean isLeaf(Object node)
    {
        boolean got = _base.isLeaf(node);
        _log("isLeaf", node, Boolean.valueOf(got));
        return got;
    }

    public void addTreeModelListener(TreeModelListener treeModelListener)
    {
        _base.addTreeModelListener(treeModelListener);
        _log("addTreeModelListener", treeModelListener);
    }

    public void removeTreeModelListener(TreeModelListener treeModelListener)
    {
        _base.removeTreeModelListener(treeModelListener);
        _log("removeTreeModelListener", treeModelListener);
    }

    public Object getChild(Object node, int i)
    {
        Object got = _base.getChild(node, i);
        _log("getChild", node, Integer.toString(i), got);
        return got;
    }

    public int getIndexOfChild(Object parent, Object child)
    {
        int got = _base.getIndexOfChild(parent, child);
        _log("getIndexOfChild", parent, child, Integer.toString(got));
        return got;
    }

    public void valueForPathChanged(TreePath treePath, Object object)
    {
        _base.valueForPathChanged(treePath, object);
        _log("valueForPathChanged", treePath, object);
    }

    private void _log(Object what, Object param1, Object got)
    {
        _log(what + "(" + param1 + "): " + got);
    }

    /**
     * Formats a call as what(param1, param2): got, for example a getChild call on node n with
     * index 2 returning c prints getChild(n, 2): c.
     */
    private void _log(Object what, Object param1, Object param2, Object got)
    {
        _log(what + "(" + param1 + ", " + param2 + "): " + got);
    }

    private void _log(Object what, Object got)
    {
        _log(what + ": " + got);
    }

    private void _log(Object msg)
    {
        if (msg == null) return;
        msg = msg.toString();
        synchronized (_recent)
        {
            System.out.println("TREE: " + msg);
            // The newest message goes to index 0, and the loop then trims from the end so at most
            // ten entries remain; an eleventh message drops the oldest one.
            _recent.add(0, msg);
            while (_recent.size() > 10) _recent.remove(_recent.size() - 1);
        }
    }

    private final List _recent = new ArrayList();
    private static final int _MAX_RECENT = 10;
    private final TreeModel _base;

    public void treeNodesChanged(TreeModelEvent treeModelEvent)
    {
        _log("treeNodesChanged", treeModelEvent);
    }

    public void treeNodesInserted(TreeModelEvent treeModelEvent)
    {
        _log("treeNodesInserted", treeModelEvent);
    }

    public void treeNodesRemoved(TreeModelEvent treeModelEvent)
    {
        _log("treeNodesRemoved", treeModelEvent);
    }

    public void treeStructureChanged(TreeModelEvent treeModelEvent)
    {
        _log("treeStructureChanged", treeModelEvent);
    }
}
