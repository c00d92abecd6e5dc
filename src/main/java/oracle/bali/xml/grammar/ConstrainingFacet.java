package oracle.bali.xml.grammar;

/**
 * A facet of a simple type.  Its name is the facet's name in XML Schema
 * (for example <code>whiteSpace</code>).  Facet kinds are numbered in the
 * alphabetical order of those names, from 1.
 */
public interface ConstrainingFacet
  extends GrammarComponent
{
  /**
   * The values follow the alphabetical order of the XML Schema facet names, starting at 1, so
   * whiteSpace sorts last and takes 12; 0 is never a kind.
   */
  public static final int ENUMERATION = 1;
  public static final int FRACTION_DIGITS = 2;
  public static final int LENGTH = 3;
  public static final int MAX_EXCLUSIVE = 4;
  public static final int MAX_INCLUSIVE = 5;
  public static final int MAX_LENGTH = 6;
  public static final int MIN_EXCLUSIVE = 7;
  public static final int MIN_INCLUSIVE = 8;
  public static final int MIN_LENGTH = 9;
  public static final int PATTERN = 10;
  public static final int TOTAL_DIGITS = 11;
  public static final int WHITESPACE = 12;

  /**
   * @return the kind of the facet, one of the constants above
   */
  public int getKind();

  /**
   * @return the facet's value as written in the schema
   */
  public String getConstraintValue();
}
