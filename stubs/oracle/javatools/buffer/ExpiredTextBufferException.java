package oracle.javatools.buffer;

/**
 * Thrown when a TextBuffer is used after it has expired (its contents were
 * discarded by its owner). Stand-in for outside code: the buffers of this
 * stand-in never expire, the callers in this tree only catch it.
 */
public class ExpiredTextBufferException
  extends RuntimeException
{
}
