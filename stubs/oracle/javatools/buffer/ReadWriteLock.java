package oracle.javatools.buffer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A reentrant many-readers, one-writer lock. Stand-in for outside code: a small
 * working replacement written from the callers in this tree.
 * <p>
 * The writer may take the read lock and the write lock again; a thread holding
 * only read locks may take more read locks but not the write lock (that upgrade
 * throws IllegalStateException instead of dead-locking). New readers wait while
 * a writer waits, so a stream of readers can not starve it. A writer that has to
 * wait behind readers first tells the WriteLockRequestListeners, so that long
 * readers such as a background parse can give up.
 */
public class ReadWriteLock
{
  /**
   * Creates an unlocked lock.
   */
  public ReadWriteLock()
  {
  }

  /**
   * Acquires the lock for read, waiting while another thread writes or waits to
   * write.
   */
  public void readLock()
  {
    Thread current = Thread.currentThread();
    boolean interrupted = false;
    synchronized (this)
    {
      Integer count = _readers.get(current);
      // A thread already reading (or writing) goes on at once; making it wait
      // for a waiting writer would dead-lock both.
      if (count == null && _writer != current)
      {
        while (_writer != null || _waitingWriters > 0)
        {
          try
          {
            wait();
          }
          catch (InterruptedException e)
          {
            interrupted = true;
          }
        }
      }
      _readers.put(current, count == null ? 1 : count + 1);
    }
    if (interrupted)
      current.interrupt();
  }

  /**
   * Releases the lock for read.
   * @throws IllegalStateException if the current thread holds no read lock
   */
  public void readUnlock()
  {
    Thread current = Thread.currentThread();
    synchronized (this)
    {
      Integer count = _readers.get(current);
      if (count == null)
        throw new IllegalStateException("read lock not held");
      if (count == 1)
      {
        _readers.remove(current);
        notifyAll();
      }
      else
      {
        _readers.put(current, count - 1);
      }
    }
  }

  /**
   * Acquires the lock for write, waiting while other threads read or write.
   * @throws IllegalStateException if the current thread holds the read lock
   *   but not the write lock
   */
  public void writeLock()
  {
    Thread current = Thread.currentThread();
    boolean interrupted = false;
    boolean toldListeners = false;
    synchronized (this)
    {
      if (_writer == current)
      {
        _writeCount++;
        return;
      }
      if (_readers.containsKey(current))
        throw new IllegalStateException("read lock may not be upgraded to write lock");
      _waitingWriters++;
    }
    try
    {
      while (true)
      {
        boolean tell = false;
        synchronized (this)
        {
          if (_writer == null && _readers.isEmpty())
          {
            _writer = current;
            _writeCount = 1;
            return;
          }
          if (!toldListeners && !_readers.isEmpty())
          {
            toldListeners = true;
            tell = true;
          }
          else
          {
            try
            {
              wait();
            }
            catch (InterruptedException e)
            {
              interrupted = true;
            }
          }
        }
        // Listeners are told outside the monitor: they may take other locks.
        if (tell)
        {
          for (WriteLockRequestListener listener : _listeners)
            listener.writeRequested(this);
        }
      }
    }
    finally
    {
      synchronized (this)
      {
        _waitingWriters--;
        notifyAll();
      }
      if (interrupted)
        current.interrupt();
    }
  }

  /**
   * Releases the lock for write.
   * @throws IllegalStateException if the current thread does not hold the
   *   write lock
   */
  public void writeUnlock()
  {
    synchronized (this)
    {
      if (_writer != Thread.currentThread())
        throw new IllegalStateException("write lock not held");
      if (--_writeCount == 0)
      {
        _writer = null;
        notifyAll();
      }
    }
  }

  /**
   * Returns true if the current thread holds the lock for read.
   */
  public synchronized boolean isReadLockHeld()
  {
    return _readers.containsKey(Thread.currentThread());
  }

  /**
   * Returns true if the current thread holds the lock for write.
   */
  public synchronized boolean isWriteLockHeld()
  {
    return _writer == Thread.currentThread();
  }

  /**
   * Adds a listener told when a writer waits behind readers.
   * @param listener the listener to add
   */
  public void addWriteLockRequestListener(WriteLockRequestListener listener)
  {
    _listeners.add(listener);
  }

  /**
   * Removes a listener added by addWriteLockRequestListener.
   * @param listener the listener to remove
   */
  public void removeWriteLockRequestListener(WriteLockRequestListener listener)
  {
    _listeners.remove(listener);
  }

  // read lock count per reading thread
  private final Map<Thread, Integer> _readers = new HashMap<Thread, Integer>();
  private Thread _writer;
  private int _writeCount;
  private int _waitingWriters;
  private final CopyOnWriteArrayList<WriteLockRequestListener> _listeners =
    new CopyOnWriteArrayList<WriteLockRequestListener>();
}
