package oracle.bali.xml.gui.base.explorer;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import oracle.bali.xml.dom.traversal.TreeTraversal;
import oracle.bali.xml.model.XmlModelEvent;
import oracle.bali.xml.model.XmlView;
import oracle.bali.xml.share.FastMessageFormat;
import oracle.javatools.status.IssueList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Tree model of the explorer: the nodes of the view's document, as its
 * tree traversal shows them.  The root is a synthetic "&lt;root&gt;" object
 * whose children are the document's top-level nodes followed, if asked
 * for, by an "Issues (n)" folder holding the context's issues.  It reads
 * the document under the view's read lock, and shows nothing while no
 * explorer gui is attached.
 */
public class XmlTreeModel implements TreeModel
{
  /**
   * @param showErrorsFolder whether the root shows the issues folder
   */
  public XmlTreeModel(boolean showErrorsFolder)
  {
    _showErrorsFolder = showErrorsFolder;
  }

  public Object getRoot()
  {
    return _ROOT;
  }

  public Object getChild(Object parent, int index)
  {
    XmlView view = _getView();
    if (view == null)
      return null;

    view.acquireReadLock();
    try
    {
      if (parent == _ROOT)
      {
        Document doc = view.getDocument();
        int nodeCount = (doc == null) ? 0 : view.getTreeTraversal().getChildCount(doc);
        // Index layout, for example with three top-level nodes and the folder shown: 0 to 2 are
        // the nodes, 3 is the folder and 4 gives null.
        if (index < nodeCount)
          return view.getTreeTraversal().getChild(doc, index);
        return (index == nodeCount && _showErrorsFolder) ? _issuesFolder : null;
      }
      if (parent == _issuesFolder)
      {
        IssueList issues = view.getContext().getIssueList();
        return (issues != null && index < issues.size()) ? issues.getIssueAt(index) : null;
      }
      if (parent instanceof Node)
        return view.getTreeTraversal().getChild((Node)parent, index);
      return null;
    }
    finally
    {
      view.releaseReadLock();
    }
  }

  public int getChildCount(Object parent)
  {
    XmlView view = _getView();
    if (view == null)
      return 0;

    view.acquireReadLock();
    try
    {
      if (parent == _ROOT)
      {
        Document doc = view.getDocument();
        int nodeCount = (doc == null) ? 0 : view.getTreeTraversal().getChildCount(doc);
        // The extra child is the issues folder, which getChild places at index nodeCount.
        return _showErrorsFolder ? nodeCount + 1 : nodeCount;
      }
      if (parent == _issuesFolder)
      {
        IssueList issues = view.getContext().getIssueList();
        return (issues == null) ? 0 : issues.size();
      }
      if (parent instanceof Node)
        return view.getTreeTraversal().getChildCount((Node)parent);
      return 0;
    }
    finally
    {
      view.releaseReadLock();
    }
  }

  public boolean isLeaf(Object node)
  {
    // The root and the folder are never leaves, even when there is no view or no issue, so the
    // tree can treat them as expandable without taking the lock.
    if (node == _ROOT || node == _issuesFolder)
      return false;
    return getChildCount(node) == 0;
  }

  /**
   * Does nothing: the tree is not edited in place.
   */
  public void valueForPathChanged(TreePath path, Object newValue)
  {
  }

  public int getIndexOfChild(Object parent, Object child)
  {
    if (parent == null || child == null)
      return -1;

    // Children are matched by identity, one getChild call (and one read lock) per index, so the
    // cost grows with the number of children.
    int count = getChildCount(parent);
    for (int i = 0; i < count; i++)
    {
      if (getChild(parent, i) == child)
        return i;
    }
    return -1;
  }

  public void addTreeModelListener(TreeModelListener listener)
  {
    _listeners.add(TreeModelListener.class, listener);
  }

  public void removeTreeModelListener(TreeModelListener listener)
  {
    _listeners.remove(TreeModelListener.class, listener);
  }

  /**
   * Returns the path of a node of the view's document, or null if the tree
   * does not show it.
   */
  public TreePath getPathForDomElement(Node node)
  {
    XmlView view = _getView();
    if (view == null || node == null)
      return null;

    view.acquireReadLock();
    try
    {
      Document doc = view.getDocument();
      // The document itself has no path, because the synthetic root stands in for it.
      if (doc == null || node == doc)
        return null;

      TreeTraversal traversal = view.getTreeTraversal();
      int depth = 0;
      Node walk = node;
      // The first pass only counts the depth. Reaching null means the node is not under the
      // document as the traversal sees it, so the tree does not show it.
      while (walk != null && walk != doc)
      {
        depth++;
        walk = traversal.getParentNode(walk);
      }
      if (walk == null)
        return null;

      // Example: a top-level element has depth 1 and the path [root, element]. Slots are filled
      // from the end, walking up through the parents.
      Object[] path = new Object[depth + 1];
      path[0] = _ROOT;
      walk = node;
      for (int i = depth; i > 0; i--)
      {
        path[i] = walk;
        walk = traversal.getParentNode(walk);
      }
      return new TreePath(path);
    }
    finally
    {
      view.releaseReadLock();
    }
  }

  /**
   * Returns the node a path ends with, or null if it does not end with a
   * node still in the view's document.
   */
  public Node pathToSourceDom(TreePath path)
  {
    XmlView view = _getView();
    if (view == null || path == null)
      return null;

    Object last = path.getLastPathComponent();
    if (!(last instanceof Node))
      return null;

    view.acquireReadLock();
    try
    {
      // A path can outlive edits to the document, so its node is checked against the current
      // hierarchy.
      return view.isInModelDocumentHierarchy((Node)last) ? (Node)last : null;
    }
    finally
    {
      view.releaseReadLock();
    }
  }

  void __attachGui(BaseExplorerGui gui)
  {
    _gui = gui;
  }

  void __detachGui()
  {
    _gui = null;
  }

  /**
   * Tells the listeners which part of the tree a model change event
   * changed: the subtree of its change root, the whole tree when the
   * document was replaced or the root is not shown, and the issues folder
   * when the issues changed.
   */
  void __handleModelChangeEvent(XmlModelEvent event)
  {
    // Without a gui the model shows nothing, so there is nothing to tell.
    if (_gui == null)
      return;

    if (event.isDomDocumentChanged())
    {
      // A replaced document redraws the whole tree, which already covers the subtree and issue
      // events, so those are skipped.
      _fireTreeStructureChanged(new TreePath(_ROOT));
      return;
    }

    if (event.isDomTreeChanged())
    {
      TreePath path = getPathForDomElement(event.getChangeRoot());
      // A change root the tree does not show, the document among them, falls back to the whole
      // tree.
      _fireTreeStructureChanged((path == null) ? new TreePath(_ROOT) : path);
    }

    // This is checked separately from the DOM changes, so one event can fire both.
    if (_showErrorsFolder && event.getIssueListPropertyChange() != null)
      _fireTreeStructureChanged(new TreePath(new Object[] { _ROOT, _issuesFolder }));
  }

  // ------------------------------------------------------------------------

  private XmlView _getView()
  {
    // Reading the volatile field once makes the null check and getView use the same gui.
    BaseExplorerGui gui = _gui;
    return (gui == null) ? null : gui.getView();
  }

  private void _fireTreeStructureChanged(TreePath path)
  {
    TreeModelListener[] listeners = _listeners.getListeners(TreeModelListener.class);
    if (listeners.length == 0)
      return;

    TreeModelEvent event = new TreeModelEvent(this, path);
    // Listeners are called from the last added to the first.
    for (int i = listeners.length - 1; i >= 0; i--)
      listeners[i].treeStructureChanged(event);
  }

  /**
   * The folder of the issues; its text tells their number.
   */
  private final class IssuesFolder
  {
    @Override
    public String toString()
    {
      XmlView view = _getView();
      if (view == null)
        return "";

      view.acquireReadLock();
      try
      {
        IssueList issues = view.getContext().getIssueList();
        return FastMessageFormat.formatMessage(
                 view.getTranslatedString("EXPLORER.ISSUES_FOLDER_FORMAT"),
                 (issues == null) ? 0 : issues.size());
      }
      finally
      {
        view.releaseReadLock();
      }
    }
  }

  /**
   * The root and the folder are matched by identity throughout the model. The text is only for
   * display.
   */
  private static final Object _ROOT = new Object()
  {
    @Override
    public String toString()
    {
      return "<root>";
    }
  };

  private final boolean _showErrorsFolder;
  private final Object _issuesFolder = new IssuesFolder();
  private final EventListenerList _listeners = new EventListenerList();
  private volatile BaseExplorerGui _gui;
}
