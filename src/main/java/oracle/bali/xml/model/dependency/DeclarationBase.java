package oracle.bali.xml.model.dependency;

/**
 * Base class for implementing boilerplate aspects of Declarations. This
 * adds handling of the rename command on top of the commands supported
 * by BaseDeclRef.
 * Sub-classers must still implement findUsages().
 *
 */
public abstract class DeclarationBase extends Declaration {


  //---------------------------------------------------------------------
  public boolean supportsCommand(DependencyContext context,
                                 String name)
  //---------------------------------------------------------------------
  {
    // Rename is tested before deferring to the superclass, so it is handled here even if a
    // superclass someday answers the same name.
    if (DependencyConstants.COMMAND_RENAME.equals(name))
      return supportsRename(context);
    else
      return super.supportsCommand(context, name);
  }

  //---------------------------------------------------------------------
  public CommandResult performCommand(DependencyContext context,
                               String name,
                               ValueInfo params)
  //---------------------------------------------------------------------
  {
    // Every name other than rename, goto-self included, goes to BaseDeclRef, which returns null
    // for names it does not know.
    if (DependencyConstants.COMMAND_RENAME.equals(name))
      return renameImpl(context, params);
    else
      return super.performCommand(context, name, params);
  }

  //***********************
  // Methods to implement *
  //***********************
  
  protected abstract boolean supportsRename(DependencyContext context);

  /**
   * Params arrive unchecked and may be null; each implementation must validate its own inputs.
   */
  protected abstract CommandResult renameImpl(DependencyContext context,
                                              ValueInfo params);

}
