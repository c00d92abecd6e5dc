package oracle.bali.xml.model.dependency;

/**
 * General declaration object that can be returned from the declaration
 * factory to describe a declaration in a file or elsewhere.
 * 
 */
public abstract class Declaration extends BaseDeclRef {


  /**
   * Invokes the callback for all usages of this declaration.
   * @param context Dependency context for the operation.
   * @param callback Callback to invoke for each usage found.
   */
  abstract public void findUsages(DependencyContext context,
                                  FindUsagesCallback callback);


}
