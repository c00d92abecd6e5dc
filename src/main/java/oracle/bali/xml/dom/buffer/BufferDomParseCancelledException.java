package oracle.bali.xml.dom.buffer;

/**
 * An exception that indicates that a BufferDom parse was cancelled.
 */
public class BufferDomParseCancelledException
  extends Exception
{
  /**
   * Protected, so only this package or subclasses throw it; parse uses it to report a cancelled
   * parse.
   */
  protected BufferDomParseCancelledException()
  {
    super("BufferDom Parse Cancelled");
  }
}
