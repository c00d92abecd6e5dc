package oracle.bali.xml.share.text;

import java.io.IOException;
import java.io.Writer;

import javax.swing.undo.UndoableEdit;

/**
 * Interface that describes the functionality for an editable,
 * line oriented text source.
 */
public interface XmlTextSource extends XmlReadTextSource {

  // -----------------------------------------------------------------
  // Edit methods
  // -----------------------------------------------------------------

  /**
   * Executes <CODE>runnable</CODE> as a compound edit.
   * @param runnable runnable to execute.
   * @return edit, tracking total edit.
   */

  public UndoableEdit runCompoundEdit(
    Runnable runnable) throws XmlTextSourceReadOnlyException;


  /**
   *  Inserts <CODE>text</CODE> at <CODE>offset</CODE>.
   */
  public UndoableEdit insert(int offset, char[] text)
    throws IndexOutOfBoundsException, XmlTextSourceReadOnlyException;

  /**
   *  Removes length text at <CODE>offset</CODE>.
   */
  public UndoableEdit remove(int offset, int length)
    throws IndexOutOfBoundsException, XmlTextSourceReadOnlyException;

  /**
   * Return the XmlLineMap.
   */
  public XmlLineMap getLineMap();

  // -----------------------------------------------------------------
  // Listener methods
  // -----------------------------------------------------------------

  /**
   * Adds a XmlTextSourceListener to the text source.
   * @param     listener TextSourceListener to add.
   */
  public void addTextSourceListener( XmlTextSourceListener listener );

  /**
   * Removes a XmlTextSourceListener from the text source.
   * @param     listener TextSourceListener to remove.
   */
  public void removeTextSourceListener( XmlTextSourceListener listener );

  // -----------------------------------------------------------------
  // Locking methods.
  // -----------------------------------------------------------------
  public boolean isReadOnly();


  /**
   * Acquire lock for write.  The caller <b>must</b> release the lock
   * using a <code>finally</code> block in a <code>try/finally</code>.
   * @exception XmlTextSourceReadOnlyException if read only
   */
  public void writeLock() throws XmlTextSourceReadOnlyException;

  /**
   * Acquire lock for write.  The caller <b>must</b> release the lock
   * using a <code>finally</code> block in a <code>try/finally</code>.
   * @param inEventProcessing true if currently processing XMLText events.
   * @exception XmlTextSourceReadOnlyException if read only
   */
  public void writeLock(boolean inEventProcessing) throws XmlTextSourceReadOnlyException;

  /**
   * Release lock for write.
   */
  public void writeUnlock();

  /**
   * Returns an <code>int</code> representation of the internal change
   * id for this text source.  The id changes when the text source is changed.
   *
   * @return an <code>int</code> representation of the internal change
   *         id for this buffer.
   */
  public int getChangeId();


  /**
   * Writes out the text source to a writer.
   */
  public void write(Writer writer) throws IOException;

  /**
   * Whether this XmlTextSource provides write lock request listener support.
   * @return true if provides write lock request listener support.
   */
  public boolean supportsWriteLockRequestListener();

  /**
   * Adds a WriteLockRequestListener.
   */
  public void addWriteLockRequestListener(
    XmlWriteLockRequestListener listener);

  /**
   * Removes a WriteLockRequestListener.
   */
  public void removeWriteLockRequestListener(
    XmlWriteLockRequestListener listener);

  /**
   * Returns true if the XmlTextSource is able to safely downgrade a write lock.
   * @return true if the XmlTextSource is able to safely downgrade a write lock.
   */
  public boolean supportsSafeLockDowngrade();

  /**
   * Returns true when the message marks an exception as expired. How this is decided is left to
   * each implementation.
   */
  public boolean isExpiredException(String message);

}
