package oracle.bali.xml.metadata;

import java.util.Map;

/**
 * A function that metadata expressions can call.  It is given the implicit
 * objects of the evaluation (such as <code>key</code>, <code>node</code> and
 * those the evaluator's owner supplies) along with its arguments.
 */
public interface MetadataFunction
{
  /**
   * @param implicitObjects the implicit objects of the evaluation, by name
   * @param args the arguments, converted to {@link #getArgumentTypes}
   * @return the result
   */
  public Object evaluate(Map implicitObjects, Object[] args)
    throws MetadataException;

  /**
   * @return the types of the arguments, in order
   */
  public Class[] getArgumentTypes();

  /**
   * @return the type of the result
   */
  public Class getReturnType();

  /**
   * @return true if the function is a macro (its result is an expression)
   */
  public boolean isMacro();
}
