package oracle.javatools.buffer;

import java.util.EventListener;

/**
 * Hears the changes of a TextBuffer, each at once as it is made. Stand-in for
 * outside code: a small working replacement written from the callers in this
 * tree.
 */
public interface TextBufferListener
  extends EventListener
{
  /**
   * Notifies that text was inserted.
   * @param buffer the buffer changed
   * @param offset where the text was inserted
   * @param length how many characters were inserted
   * @param data the inserted characters
   */
  public void insertUpdate(TextBuffer buffer, int offset, int length,
                           char[] data);

  /**
   * Notifies that text was removed.
   * @param buffer the buffer changed
   * @param offset where the text was removed
   * @param length how many characters were removed
   * @param data the removed characters
   */
  public void removeUpdate(TextBuffer buffer, int offset, int length,
                           char[] data);

  /**
   * Notifies that an attribute of the buffer changed; 2 is the read-only
   * attribute.
   * @param buffer the buffer changed
   * @param attribute the attribute id
   */
  public void attributeUpdate(TextBuffer buffer, int attribute);
}
