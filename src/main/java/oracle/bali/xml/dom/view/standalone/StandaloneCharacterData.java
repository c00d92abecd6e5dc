/*
 * Holds a node's character data as a single string that each edit replaces, storing null as empty.
 * Edits check offset and count first, then clamp the end of the range to the data length, so a
 * count running past the end reaches only to the end.
 */
package oracle.bali.xml.dom.view.standalone;

import org.w3c.dom.CharacterData;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;

/**
 * A standalone node holding character data.
 */
public abstract class StandaloneCharacterData extends StandaloneNode
  implements CharacterData
{
  /**
   * @param ownerDocument the document owning the node
   * @param data the data; null is taken as empty
   */
  public StandaloneCharacterData(Document ownerDocument, String data)
  {
    super(ownerDocument);
    _data = (data != null) ? data : "";
  }

  /**
   * @return the data
   */
  public String getNodeValue()
  {
    return _data;
  }

  /**
   * Sets the data.
   */
  public void setNodeValue(String value)
  {
    setData(value);
  }

  /**
   * {@inheritDoc}
   */
  public String getData()
  {
    return _data;
  }

  /**
   * {@inheritDoc}
   */
  public void setData(String data)
  {
    // Storing null as empty keeps getLength and the substring edits from ever meeting null.
    _data = (data != null) ? data : "";
  }

  /**
   * {@inheritDoc}
   */
  public int getLength()
  {
    return _data.length();
  }

  /**
   * {@inheritDoc}
   */
  public String substringData(int offset, int count)
    throws DOMException
  {
    _checkOffset(offset, count);
    // For data "hello", substringData(3, 10) ends at min(13, 5) = 5 and returns "lo".
    return _data.substring(offset, Math.min(offset + count, _data.length()));
  }

  /**
   * {@inheritDoc}
   */
  public void appendData(String arg)
  {
    _data = _data + arg;
  }

  /**
   * {@inheritDoc}
   */
  public void insertData(int offset, String arg)
    throws DOMException
  {
    _checkOffset(offset, 0);
    // A count of 0 checks only the offset; an offset equal to the length appends arg.
    _data = _data.substring(0, offset) + arg + _data.substring(offset);
  }

  /**
   * {@inheritDoc}
   */
  public void deleteData(int offset, int count)
    throws DOMException
  {
    // Deletion is replacement by the empty string, so it gets the same checks and clamping.
    replaceData(offset, count, "");
  }

  /**
   * {@inheritDoc}
   */
  public void replaceData(int offset, int count, String arg)
    throws DOMException
  {
    _checkOffset(offset, count);
    int end = Math.min(offset + count, _data.length());
    // For "hello", replaceData(1, 2, "X") gives end 3 and data "hXlo".
    _data = _data.substring(0, offset) + arg + _data.substring(end);
  }

  @Override
  public String toString()
  {
    return getNodeName() + "[" + _data + "]";
  }

  private void _checkOffset(int offset, int count)
  {
    // An offset equal to the length is allowed and names the end of the data; count is not
    // compared with the length because callers clamp the end.
    if ((offset < 0) || (offset > _data.length()) || (count < 0))
      throw new DOMException(DOMException.INDEX_SIZE_ERR,
                             "Offset " + offset + " or count " + count +
                             " out of the data of " + this);
  }

  private String _data;
}
