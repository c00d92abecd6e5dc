package oracle.bali.xml.share.text;

import java.io.IOException;
import java.io.Reader;

import javax.swing.text.Segment;

/**
 * Reader over the characters of an XmlReadTextSource.
 * The mark and reset operations are supported.
 */
final class XmlTextSourceReader
  extends Reader
{
  /**
   * Create a new reader with the specified source buffer.
   * @param   in  the text source to read characters from
   * @param   Position  the offset to start reading at
   */
  XmlTextSourceReader( XmlReadTextSource in, int Position )
  {
    // The start position is not checked. An offset beyond the length just reads as end of stream.
    // The mark starts at 0, not at the start position, so reset before any mark goes back to 0.
    _textSource = in;
    _readOffset = Position;
    _markOffset = 0;

    _scratchSegment = new Segment();
  }

  /**
   * Verify that the stream is open. This just checks for null value.
   * @throws IOException If the stream is closed.
   */
  private void verifyOpen() throws IOException
  {
    if (_textSource == null)
    {
      throw new IOException("Stream closed");
    }
  }

  /**
   * Reads a single character.
   * @return The character read, or -1 if the end of the stream has been
   *         reached.
   * @throws IOException If the stream is closed or an I/O error occurs.
   */
  public int read() throws IOException
  {
    // Length is read on every call, so text added or removed in the source after the reader was
    // made is seen by later reads.
    synchronized (lock)
    {
      verifyOpen();

      // check for end of file.
      int len = _textSource.getLength();
      if (_readOffset >= len) return -1;

      // read the char.
      int ch =  _textSource.getChar(_readOffset++);
      return ch;
    }
  }


  /**
   * Reads characters into an array.
   * @param   cbuf  The character array to receive the characters read.
   * @param   off   The offset at which to start storing characters.
   * @param   len   The maximum number of characters to read.
   *
   * @return The number of characters read, or -1 if the end of the stream
   *         has been reached.
   *
   * @throws IOException If the stream is closed or an I/O error occurs.
   */
  public int read(char cbuf[], int off, int len) throws IOException
  {
    synchronized (lock)
    {
      verifyOpen();

      // check for end of file.
      int docLen = _textSource.getLength();
      // At end of stream this returns -1. A len of 0 before the end returns 0. Neither off nor len
      // is checked against cbuf, so a bad range fails in System.arraycopy.
      if(_readOffset >= docLen) return -1;

      // calc number of chars.
      int charsToRead = Math.min((docLen-_readOffset), len);

      if (charsToRead > 0)
      {
        // get the chars.
        Segment segment = _scratchSegment;
        // The scratch segment is reused. StringReadTextSource fills it with a fresh array each
        // time, and System.arraycopy honors segment.offset for sources that return shared storage.
        _textSource.getText(_readOffset, charsToRead, segment);
        // copy the chars into the buffer.
        System.arraycopy(segment.array, segment.offset, cbuf, off, charsToRead);
        _readOffset += charsToRead;
      }

      return charsToRead;
    }
  }

  /**
   * Skips characters.
   * @param   n  The number of characters to skip.
   *
   * @return The number of characters actually skipped
   *
   * @throws IOException If the stream is closed.
   */
  public long skip(long n) throws IOException
  {
    synchronized (lock)
    {
      verifyOpen();

      // Ensure value and modify it to be valid.
      n = Math.max(0, n);

      // clamp the value.
      int docLen = _textSource.getLength();
      // Clamping to the remaining length keeps the offset from passing the end. For example, with
      // length 10 at offset 8, skip(5) moves 2. The long-to-int narrowing is safe because n is at
      // most maxSkip.
      int maxSkip = Math.max(0, (docLen-_readOffset));
      n = Math.min(n, maxSkip);

      // increment the position.
      _readOffset += n;

      return n;
    }
  }

  /**
   * Tells whether this stream is ready to be read.
   *
   * @return True if there are characters left to read,
   *         false otherwise.
   *
   * @throws IOException If the stream is closed.
   */
  public boolean ready() throws IOException
  {
    synchronized (lock)
    {
      verifyOpen();
      // Ready only means characters remain. Reading never blocks.
      return (_readOffset < _textSource.getLength());
    }
  }

  /**
   * Tells whether this stream supports the mark() operation, always
   * returns true.
   */
  public boolean markSupported()
  {
    return true;
  }

  /**
   * Marks the present position in the stream.
   * @param readAheadLimit Limit on the number of characters that may be
   *                       read while still preserving the mark.  This ignored.
   * @throws IOException If the stream is closed.
   */
  public void mark(int readAheadLimit) throws IOException
  {
    synchronized (lock)
    {
        verifyOpen();
        // The read-ahead limit is ignored. The mark survives any number of reads until the next
        // mark call.
        _markOffset = _readOffset;
    }
}

  /**
   * Resets the stream to most recent mark, or to offset 0 if never marked.
   *
   * @throws IOException If the stream is closed.
   */
  public void reset() throws IOException
  {
    synchronized (lock)
    {
      verifyOpen();
      _readOffset = _markOffset;
    }
  }

  /**
   * Closes the stream and releases the text buffer paired  with this
   * reader. Once closed, further read(), ready(), mark(), reset(), or
   * skip() invocations will throw an IOException. Closing a
   * previously-closed stream has no effect.
   */
  public void close()
  {
    // Nulling the source is what makes verifyOpen fail afterwards. Releasing the segment array
    // drops the last reference to text it may hold.
    synchronized (lock)
    {
      // Only do if previously opened.
      if (_textSource != null)
      {
        _textSource = null;

        // release buffer.
        _scratchSegment.array = null;
        _scratchSegment = null;
      }
    }
  }

  //-------------------------------------------------------------------------
  // INSTANCE FIELDS
  //-------------------------------------------------------------------------

  /**
   *   The buffer this reader uses as its data source.
   */
  private XmlReadTextSource _textSource;

  /**
   *  The next character to be read.
   */
  private int _readOffset;

  /**
   *  Offset saved by the last mark.
   */
  private int _markOffset;

  /** A scratch segment for reading from the buffer.*/
  private Segment _scratchSegment;
}
