/*
 * Accumulates the output of a whitespace transformation: kept or replaced chars go into a value
 * buffer, and each dropped input char sets a bit at its input index. Both kinds of call advance
 * one running length.
 */
package oracle.bali.xml.dom.whitespace;

import java.util.BitSet;

public final class WhitespaceResult
{
  // Initialize an empty WhitespaceResult
  public WhitespaceResult() { }

  public void appendToValue(char x) // simple character form
  {
    _valueBuf.append(x);
    _appendToValue(1);
  }

  public void appendToValue(String s)
  {
    if (s.length() > 0)
    {
      _valueBuf.append(s);
      _appendToValue(s.length());
    }
  }

  public void markSingleWhitespaceChar()
  {
    // The bit is set at the length before incrementing, so after appending a and a space, the next
    // mark sets bit 2.
    _whitespaceBits.set(_totalLength);
    _totalLength += 1;
  }

  public BitSet getWhitespaceBitSet() { return _whitespaceBits; }
  public int getTotalLength() { return _totalLength; }
  public boolean hasNoWhitespace() { return _whitespaceBits.isEmpty(); }
  public boolean isEmpty() { return _valueBuf.length() == 0; }
  /**
   * Returns an empty string, never null, when nothing was appended.
   */
  public String getValue() { return _valueBuf.length() > 0 ? _valueBuf.toString() : ""; }

  /**
   * Results with equal values and equal bits are equal even if their total lengths differ.
   */
  public boolean equals(Object other)
  {
    if (!(other instanceof WhitespaceResult))
      return false;

    final WhitespaceResult oResult;

    oResult = (WhitespaceResult) other;

    final boolean valueOK, wsOK;

    valueOK = this.getValue().equals(oResult.getValue());
    wsOK = this._whitespaceBits.equals(oResult._whitespaceBits);

    return valueOK && wsOK;
  }

  public String toString()
  {
    return "[" + _valueBuf + "] ws=" + _whitespaceBits;
  }

  private void _appendToValue(int howMany) { _totalLength += howMany; } // just increment the totalLength

  private int _totalLength = 0;
  private final BitSet _whitespaceBits = new BitSet();

  private final StringBuffer _valueBuf = new StringBuffer();
}
