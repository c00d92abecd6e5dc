package oracle.bali.xml.grammar;

/**
 * A grammar component that may occur in a content model: an element
 * definition, a content group or a wildcard, with its occurrence range.
 */
public interface Particle
  extends GrammarComponent
{
  /**
   * The value of <code>getMaxOccurs()</code> for an unbounded particle.
   */
  public static final int UNBOUNDED = -1;

  /**
   * @return the minimum number of occurrences
   */
  public int getMinOccurs();

  /**
   * @return the maximum number of occurrences, or {@link #UNBOUNDED}
   */
  public int getMaxOccurs();
}
