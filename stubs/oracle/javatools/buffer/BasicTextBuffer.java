package oracle.javatools.buffer;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoableEdit;

/**
 * The TextBuffer that TextBufferFactory makes: the text in a StringBuilder,
 * guarded by a ReadWriteLock. Stand-in for outside code: a small working
 * replacement written from the callers in this tree.
 */
final class BasicTextBuffer
  implements TextBuffer
{
  BasicTextBuffer(ReadWriteLock lock)
  {
    _lock = lock;
  }

  // ---------------------------------------------------------------------
  // ReadTextBuffer
  // ---------------------------------------------------------------------

  /**
   * {@inheritDoc}
   */
  public int getLength()
  {
    return _text.length();
  }

  /**
   * {@inheritDoc}
   */
  public char getChar(int offset)
  {
    return _text.charAt(offset);
  }

  /**
   * {@inheritDoc}
   */
  public String getString(int offset, int length)
  {
    return _text.substring(offset, offset + length);
  }

  /**
   * {@inheritDoc}
   */
  public void readLock()
  {
    _lock.readLock();
  }

  /**
   * {@inheritDoc}
   */
  public void readUnlock()
  {
    _lock.readUnlock();
  }

  /**
   * {@inheritDoc}
   */
  public int getLockStatus()
  {
    if (_lock.isWriteLockHeld())
      return _LOCK_STATUS_WRITE;
    if (_lock.isReadLockHeld())
      return _LOCK_STATUS_READ;
    return _LOCK_STATUS_NONE;
  }

  // ---------------------------------------------------------------------
  // TextBuffer
  // ---------------------------------------------------------------------

  /**
   * {@inheritDoc}
   */
  public void insert(int offset, char[] text)
  {
    _lock.writeLock();
    try
    {
      _insert(offset, text);
    }
    finally
    {
      _lock.writeUnlock();
    }
  }

  /**
   * {@inheritDoc}
   */
  public void remove(int offset, int length)
  {
    _lock.writeLock();
    try
    {
      _remove(offset, length);
    }
    finally
    {
      _lock.writeUnlock();
    }
  }

  /**
   * {@inheritDoc}
   */
  public synchronized void beginEdit()
  {
    if (_editDepth++ == 0)
      _group = new ArrayList<Change>();
  }

  /**
   * {@inheritDoc}
   */
  public synchronized UndoableEdit endEdit()
  {
    if (_editDepth == 0)
      throw new IllegalStateException("endEdit without beginEdit");
    if (--_editDepth > 0)
      return null;
    List<Change> group = _group;
    _group = null;
    return group.isEmpty() ? null : new GroupEdit(group);
  }

  /**
   * {@inheritDoc}
   */
  public int getChangeId()
  {
    return _changeId;
  }

  /**
   * {@inheritDoc}
   */
  public LineMap getLineMap()
  {
    return _lineMap;
  }

  /**
   * {@inheritDoc}
   */
  public boolean isReadOnly()
  {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  public boolean isModified()
  {
    return _modified;
  }

  /**
   * {@inheritDoc}
   */
  public void writeLock(boolean inListener)
  {
    _lock.writeLock();
  }

  /**
   * {@inheritDoc}
   */
  public void writeUnlock()
  {
    _lock.writeUnlock();
  }

  /**
   * {@inheritDoc}
   */
  public void addTextBufferListener(TextBufferListener listener)
  {
    _listeners.add(listener);
  }

  /**
   * {@inheritDoc}
   */
  public void removeTextBufferListener(TextBufferListener listener)
  {
    _listeners.remove(listener);
  }

  /**
   * {@inheritDoc}
   */
  public void read(Reader reader)
    throws IOException
  {
    StringBuilder read = new StringBuilder();
    char[] chunk = new char[8192];
    int count;
    while ((count = reader.read(chunk)) != -1)
    {
      for (int i = 0; i < count; i++)
      {
        if (chunk[i] != '\r')
          read.append(chunk[i]);
      }
    }

    _lock.writeLock();
    try
    {
      if (_text.length() > 0)
        _change(0, _text.length(), null, false);
      if (read.length() > 0)
        _change(0, 0, read.toString().toCharArray(), false);
      _modified = false;
    }
    finally
    {
      _lock.writeUnlock();
    }
  }

  /**
   * {@inheritDoc}
   */
  public void write(Writer writer)
    throws IOException
  {
    write(writer, false);
  }

  /**
   * {@inheritDoc}
   */
  public void write(Writer writer, boolean clearModified)
    throws IOException
  {
    _lock.readLock();
    try
    {
      writer.write(_text.toString());
      writer.flush();
      if (clearModified)
        _modified = false;
    }
    finally
    {
      _lock.readUnlock();
    }
  }

  // ---------------------------------------------------------------------
  // private
  // ---------------------------------------------------------------------

  private void _insert(int offset, char[] text)
  {
    if (offset < 0 || offset > _text.length())
      throw new IndexOutOfBoundsException("offset " + offset + ", length " + _text.length());
    if (text.length > 0)
      _change(offset, 0, text, true);
  }

  private void _remove(int offset, int length)
  {
    if (offset < 0 || length < 0 || offset + length > _text.length())
      throw new IndexOutOfBoundsException("offset " + offset + ", remove " + length +
                                          ", length " + _text.length());
    if (length > 0)
      _change(offset, length, null, true);
  }

  /**
   * Removes length characters at offset, or inserts text there, records the
   * change in the open edit group and tells the listeners. Called with the
   * write lock held.
   */
  private void _change(int offset, int length, char[] text, boolean record)
  {
    Change change;
    if (text == null)
    {
      char[] removed = new char[length];
      _text.getChars(offset, offset + length, removed, 0);
      _text.delete(offset, offset + length);
      change = new Change(offset, removed, false);
    }
    else
    {
      _text.insert(offset, text);
      change = new Change(offset, text.clone(), true);
    }
    _changeId++;
    _modified = true;
    if (record)
    {
      synchronized (this)
      {
        if (_group != null)
          _group.add(change);
      }
    }
    for (TextBufferListener listener : _listeners)
    {
      char[] data = change.text.clone();
      if (change.insert)
        listener.insertUpdate(this, offset, data.length, data);
      else
        listener.removeUpdate(this, offset, data.length, data);
    }
  }

  /**
   * Applies a recorded change forwards (apply true) or backwards, under the
   * write lock.
   */
  private void _replay(Change change, boolean apply)
  {
    _lock.writeLock();
    try
    {
      if (change.insert == apply)
        _insert(change.offset, change.text);
      else
        _remove(change.offset, change.text.length);
    }
    finally
    {
      _lock.writeUnlock();
    }
  }

  /**
   * One insert or remove.
   */
  private static final class Change
  {
    Change(int offset, char[] text, boolean insert)
    {
      this.offset = offset;
      this.text = text;
      this.insert = insert;
    }

    final int offset;
    final char[] text;
    final boolean insert;
  }

  /**
   * The changes of one beginEdit/endEdit group.
   */
  private final class GroupEdit
    extends AbstractUndoableEdit
  {
    GroupEdit(List<Change> changes)
    {
      _changes = changes;
    }

    @Override
    public void undo()
    {
      super.undo();
      for (int i = _changes.size() - 1; i >= 0; i--)
        _replay(_changes.get(i), false);
    }

    @Override
    public void redo()
    {
      super.redo();
      for (Change change : _changes)
        _replay(change, true);
    }

    private final List<Change> _changes;
  }

  /**
   * The line map, computed again from the text after each change. Like the
   * other reads, it relies on the caller holding a lock.
   */
  private final class BufferLineMap
    implements LineMap
  {
    public int getLineCount()
    {
      return _starts().length;
    }

    public int getLineFromOffset(int offset)
    {
      if (offset < 0 || offset > _text.length())
        throw new IndexOutOfBoundsException("offset " + offset + ", length " + _text.length());
      int line = Arrays.binarySearch(_starts(), offset);
      // not a line start: the line is the one that starts before offset
      return line >= 0 ? line : -line - 2;
    }

    public int getLineStartOffset(int line)
    {
      return _starts()[line];
    }

    public int getLineEndOffset(int line)
    {
      int[] starts = _starts();
      if (line < 0 || line >= starts.length)
        throw new IndexOutOfBoundsException("line " + line + ", line count " + starts.length);
      return line + 1 < starts.length ? starts[line + 1] : _text.length();
    }

    private synchronized int[] _starts()
    {
      int changeId = _changeId;
      if (_lineStarts == null || _lineStartsId != changeId)
      {
        int count = 1;
        for (int i = 0; i < _text.length(); i++)
        {
          if (_text.charAt(i) == '\n')
            count++;
        }
        int[] starts = new int[count];
        int line = 1;
        for (int i = 0; i < _text.length(); i++)
        {
          if (_text.charAt(i) == '\n')
            starts[line++] = i + 1;
        }
        _lineStarts = starts;
        _lineStartsId = changeId;
      }
      return _lineStarts;
    }

    private int[] _lineStarts;
    private int _lineStartsId;
  }

  private static final int _LOCK_STATUS_NONE = 0;
  private static final int _LOCK_STATUS_READ = 1;
  private static final int _LOCK_STATUS_WRITE = 2;
  private final ReadWriteLock _lock;
  private final StringBuilder _text = new StringBuilder();
  private final LineMap _lineMap = new BufferLineMap();
  private final CopyOnWriteArrayList<TextBufferListener> _listeners =
    new CopyOnWriteArrayList<TextBufferListener>();
  private volatile int _changeId;
  private volatile boolean _modified;
  private int _editDepth;
  private List<Change> _group;
}
