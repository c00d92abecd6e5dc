package oracle.javatools.buffer;

import java.util.EventListener;

/**
 * Told when a thread asks for the write lock of a ReadWriteLock and has to wait
 * behind readers, so that a long reader (a background parse) can give up.
 * Stand-in for outside code: a small working replacement written from the
 * callers in this tree.
 */
public interface WriteLockRequestListener
  extends EventListener
{
  /**
   * Notifies that a writer is waiting for the lock. Called on the writer's
   * thread, without the lock's monitor held.
   * @param lock the lock requested
   */
  public void writeRequested(ReadWriteLock lock);
}
