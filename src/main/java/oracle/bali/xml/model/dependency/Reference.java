package oracle.bali.xml.model.dependency;

import oracle.javatools.status.Severity;

/**
 * Base for a use site that resolves to a Declaration; subclasses decide how to find it.
 */
public abstract class Reference extends BaseDeclRef
{
  /**
   * @param context the dependency context 
   * @param declaration the declaration associated with this reference, or null if none was found
   * @return validation result indicating whether or not this reference is validated
   *         by the supplied declaration
   */
  public ValidationResult validateDeclaration(DependencyContext context, Declaration declaration)
  {
    // The default check only requires that some declaration was found; a missing one is a warning,
    // not an error.
    if (declaration != null)
    {
      return ValidationResult.OK;
    }
    
    return new ValidationResult(Severity.WARNING, "Reference not found");
  }

  public abstract Declaration findDeclaration(DependencyContext context);
}
