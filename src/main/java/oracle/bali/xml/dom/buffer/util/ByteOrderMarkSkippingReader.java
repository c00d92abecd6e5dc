package oracle.bali.xml.dom.buffer.util;

import java.io.FilterReader;
import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;

/**
 * Skips the beginning BOM char on encoded files.
 */
public class ByteOrderMarkSkippingReader extends FilterReader 
{
  public static Reader createByteOrderMarkSkippingReader( Reader reader)
  {
    // A one-char pushback buffer is enough, because at most the first char is read and unread.
    PushbackReader pushbackReader = new PushbackReader(reader, 1);
    return new ByteOrderMarkSkippingReader(pushbackReader);
  }

  public int read() throws IOException
  {
    _checkInit();
    return super.read();
  }

  public int read(char[] cbuf, int off, int len) throws IOException
  {
    _checkInit();
    return super.read(cbuf, off, len);
  }

  public long skip(long n) throws IOException
  {
    _checkInit();
    return super.skip(n);
  }

  public void mark(int readAheadLimit) throws IOException
  {
    _checkInit();
    super.mark(readAheadLimit);
  }

  public void reset() throws IOException
  {
    super.reset();
    // Could be a reset to before the BOM
    _initialized = false;
  }

  private void _checkInit() throws IOException
  {
    // The flag is volatile and checked twice, so the lock is taken only until the first char has
    // been examined.
    if (!_initialized)
    {
      synchronized(_initializationLock)
      {
        if (!_initialized)
        {
          char[] firstChar = new char[1];
          // A BOM char is read and dropped here. On EOF nothing is consumed, and any other char is
          // pushed back below.
          int charsRead = _pushbackReader.read(firstChar, 0, 1);
          // if the first char is not a BOM, push it back
          if ((charsRead == 1) && !_isBOMChar(firstChar[0]))
          {
            _pushbackReader.unread(firstChar, 0, 1);
          }
          _initialized = true;
        }
      } 
    }
  }

  private final boolean _isBOMChar(char c)
  {
    // Both U+FEFF and its byte-swapped form U+FFFE count as a BOM.
    return ((_BOM_BE == c)||(_BOM_LE == c));
  }

  private ByteOrderMarkSkippingReader(PushbackReader pushbackReader)
  {
    // pushbackReader initially contains the original source reader
    super(pushbackReader);
    _pushbackReader = pushbackReader;
  }

  private volatile boolean _initialized = false;
  private Object _initializationLock = new Object();
  private final PushbackReader _pushbackReader;

  private final static char _BOM_BE = 0xfeff;
  private final static char _BOM_LE = 0xfffe;
}
