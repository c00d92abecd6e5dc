package oracle.javatools.buffer;

import java.io.IOException;
import java.io.Reader;

/**
 * Makes text buffers and readers over them. Stand-in for outside code: a small
 * working replacement written from the callers in this tree.
 */
public final class TextBufferFactory
{
  private TextBufferFactory()
  {
  }

  /**
   * Creates an empty, editable text buffer with a lock of its own.
   */
  public static TextBuffer createTextBuffer()
  {
    return new BasicTextBuffer(new ReadWriteLock());
  }

  /**
   * Creates an empty, editable text buffer guarded by the given lock.
   * @param lock the lock the buffer's readLock and writeLock take
   */
  public static TextBuffer createTextBuffer(ReadWriteLock lock)
  {
    return new BasicTextBuffer(lock);
  }

  /**
   * Creates a read-only buffer over a String. Its locking does nothing and
   * getLockStatus returns -1.
   * @param text the text, kept as given
   */
  public static ReadTextBuffer createReadTextBuffer(String text)
  {
    return new StringTextBuffer(text);
  }

  /**
   * Creates a reader of a buffer's text from offset 0. The reader reads the
   * buffer as it is at each call; it takes no lock.
   * @param buffer the buffer to read
   */
  public static Reader createReader(ReadTextBuffer buffer)
  {
    return new BufferReader(buffer);
  }

  /**
   * A read-only buffer over a String.
   */
  private static final class StringTextBuffer
    implements ReadTextBuffer
  {
    StringTextBuffer(String text)
    {
      _text = text;
    }

    public int getLength()
    {
      return _text.length();
    }

    public char getChar(int offset)
    {
      return _text.charAt(offset);
    }

    public String getString(int offset, int length)
    {
      return _text.substring(offset, offset + length);
    }

    public void readLock()
    {
    }

    public void readUnlock()
    {
    }

    public int getLockStatus()
    {
      return -1;
    }

    private final String _text;
  }

  /**
   * A reader over a ReadTextBuffer.
   */
  private static final class BufferReader
    extends Reader
  {
    BufferReader(ReadTextBuffer buffer)
    {
      _buffer = buffer;
    }

    @Override
    public int read(char[] cbuf, int off, int len)
      throws IOException
    {
      synchronized (lock)
      {
        if (_buffer == null)
          throw new IOException("Stream closed");
        int available = _buffer.getLength() - _offset;
        if (available <= 0)
          return len == 0 ? 0 : -1;
        int count = Math.min(available, len);
        _buffer.getString(_offset, count).getChars(0, count, cbuf, off);
        _offset += count;
        return count;
      }
    }

    @Override
    public void close()
    {
      synchronized (lock)
      {
        _buffer = null;
      }
    }

    private ReadTextBuffer _buffer;
    private int _offset;
  }
}
