package oracle.javatools.buffer;

/**
 * Thrown on an attempt to change a read-only TextBuffer. Stand-in for outside
 * code: the buffers of this stand-in are never read only, the callers in this
 * tree only catch it.
 */
public class ReadOnlyException
  extends RuntimeException
{
}
