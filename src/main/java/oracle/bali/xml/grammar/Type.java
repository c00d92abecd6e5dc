package oracle.bali.xml.grammar;

/**
 * A simple or complex type.  <code>getVariety()</code> tells the kind of
 * values or content: 0 atomic, 1 list, 2 union (simple types); 3
 * element-only, 4 mixed, 5 simple content, 6 empty (complex types).
 */
public interface Type
  extends GrammarComponent
{
  /**
   * Simple varieties are 0 to 2 and complex ones 3 to 6, so a variety of at most VARIETY_UNION
   * means a simple type. ContentGroup compositors continue from 7.
   */
  public static final int VARIETY_ATOMIC = 0;
  public static final int VARIETY_LIST = 1;
  public static final int VARIETY_UNION = 2;
  public static final int VARIETY_ELEMENT_ONLY = 3;
  public static final int VARIETY_MIXED = 4;
  public static final int VARIETY_SIMPLE = 5;
  public static final int VARIETY_EMPTY = 6;

  public static final int DERIVATION_EXTENSION = 0;
  public static final int DERIVATION_RESTRICTION = 1;

  /**
   * @return the variety of the type, one of the <code>VARIETY_</code> values
   */
  public int getVariety();

  /**
   * @return the type this one is derived from, or null for the root type
   *         (anyType)
   */
  public Type getBaseType();

  /**
   * @return how the type is derived from its base type: 0 extension, 1
   *         restriction
   */
  public int getDerivationMethod();

  /**
   * @return true if the type is abstract
   */
  public boolean isAbstract();
}
