package oracle.javatools.clipboard;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;

import java.util.LinkedList;

/**
 * A short history of the system clipboard: before the clipboard is replaced,
 * its contents are pushed here so that a host can offer earlier copies.
 * Stand-in for outside code: a small working replacement written from the
 * callers in this tree.
 */
public final class ClipboardStack
{
  private ClipboardStack()
  {
  }

  /**
   * Pushes the current contents of the system clipboard, unless there is no
   * system clipboard (headless), it is empty or unreadable, or its contents are
   * already on top. The oldest entry is dropped beyond 10 entries.
   */
  public static void pushCurrentClipboard()
  {
    if (GraphicsEnvironment.isHeadless())
      return;
    Transferable contents;
    try
    {
      contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
    }
    catch (IllegalStateException e)
    {
      // the clipboard is busy; there is nothing to push
      return;
    }
    if (contents == null)
      return;
    synchronized (_sStack)
    {
      if (!_sStack.isEmpty() && _sStack.getFirst() == contents)
        return;
      _sStack.addFirst(contents);
      if (_sStack.size() > _MAX_SIZE)
        _sStack.removeLast();
    }
  }

  private static final int _MAX_SIZE = 10;

  private static final LinkedList<Transferable> _sStack = new LinkedList<Transferable>();
}
