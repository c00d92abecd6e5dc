package oracle.javatools.status;

/**
 * How severe an {@link Issue} is, most severe first, so that a smaller
 * {@code compareTo} means more severe. Stand-in for outside code: a small
 * working replacement written from the callers in this tree.
 */
public enum Severity
{
  /** An error. */
  ERROR,
  /** A warning. */
  WARNING,
  /** Something not finished yet. */
  INCOMPLETE,
  /** A piece of advice. */
  ADVISORY,
  /** Nothing wrong. */
  OK,
  /** Not known. */
  UNKNOWN
}
