package oracle.javatools.buffer;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import javax.swing.undo.UndoableEdit;

/**
 * An editable text, guarded by a reentrant ReadWriteLock, that tells its
 * listeners of each change and groups changes into undoable edits. Stand-in for
 * outside code: a small working replacement written from the callers in this
 * tree.
 */
public interface TextBuffer
  extends ReadTextBuffer
{
  /**
   * Inserts text. Takes the write lock for the call.
   * @param offset where to insert, from 0 to the length
   * @param text the characters to insert
   */
  public void insert(int offset, char[] text);

  /**
   * Removes text. Takes the write lock for the call.
   * @param offset the start of the text to remove
   * @param length how many characters to remove
   */
  public void remove(int offset, int length);

  /**
   * Starts grouping the changes that follow into one undoable edit. Calls nest;
   * the group ends with the outermost {@link #endEdit}.
   */
  public void beginEdit();

  /**
   * Ends a group started by {@link #beginEdit}.
   * @return for the outermost call, the edit that undoes and redoes every
   *   change of the group, or null if nothing changed; null for nested calls
   */
  public UndoableEdit endEdit();

  /**
   * Returns a number that moves on with every change of the text, undo and redo
   * included.
   */
  public int getChangeId();

  /**
   * Returns the line map of this buffer, which follows its changes.
   */
  public LineMap getLineMap();

  /**
   * Returns true if the buffer can not be changed.
   */
  public boolean isReadOnly();

  /**
   * Returns true if the text changed since it was last read or written with
   * the modified flag cleared.
   */
  public boolean isModified();

  /**
   * Acquires the lock for write. The lock is reentrant for its holder; a thread
   * that holds only the read lock gets an IllegalStateException.
   * @param inListener true if the caller is inside a buffer listener callback;
   *   the lock is granted the same way either way
   */
  public void writeLock(boolean inListener);

  /**
   * Releases the lock for write.
   */
  public void writeUnlock();

  /**
   * Adds a listener.
   * @param listener the listener to add
   */
  public void addTextBufferListener(TextBufferListener listener);

  /**
   * Removes a listener.
   * @param listener the listener to remove
   */
  public void removeTextBufferListener(TextBufferListener listener);

  /**
   * Replaces the whole text with what the reader gives, dropping every '\r',
   * and clears the modified flag. The change is not undoable.
   * @param reader the text to read; not closed
   * @throws IOException if the reader fails
   */
  public void read(Reader reader)
    throws IOException;

  /**
   * Writes the whole text and flushes the writer.
   * @param writer where to write; not closed
   * @throws IOException if the writer fails
   */
  public void write(Writer writer)
    throws IOException;

  /**
   * Writes the whole text and flushes the writer.
   * @param writer where to write; not closed
   * @param clearModified true to clear the modified flag afterwards
   * @throws IOException if the writer fails
   */
  public void write(Writer writer, boolean clearModified)
    throws IOException;
}
