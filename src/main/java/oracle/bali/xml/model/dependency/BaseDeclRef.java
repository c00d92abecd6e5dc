package oracle.bali.xml.model.dependency;

/**
 * Base class for XML declarations and usages. It answers the display name
 * and display text metadata requests and the "goto self" command by
 * delegating to abstract methods that subclasses implement.
 *
 */
public abstract class BaseDeclRef {



  /**
   * Metadata and command methods.
   *
   */

  //---------------------------------------------------------------------
  public Object getMetadata(DependencyContext context,
                            String name)
  //---------------------------------------------------------------------
  {
    // The constant comes first in each equals call, so a null name matches nothing and falls
    // through to null instead of throwing.
    if (DependencyConstants.DISPLAY_NAME.equals(name))
      return getDisplayNameImpl(context);
    if (DependencyConstants.DISPLAY_TEXT.equals(name))
      return getDisplayTextImpl(context);
    // Null means this object has no metadata under that name; callers must handle it.
    return null;
  }

  //---------------------------------------------------------------------
  public boolean supportsCommand(DependencyContext context,
                                 String name)
  //---------------------------------------------------------------------
  {
    // Only goto-self is known here; subclasses add other commands by overriding and deferring to
    // this method.
    if (DependencyConstants.COMMAND_GOTOSELF.equals(name))
      return supportsGotoSelf();
    return false;
  }

  //---------------------------------------------------------------------
  public CommandResult performCommand(DependencyContext context,
                               String name,
                               ValueInfo params)
  //---------------------------------------------------------------------
  {
    // Callers should check supportsCommand first, since an unknown name, or goto-self while
    // unsupported, gives no distinct result beyond whatever gotoSelfImpl returns.
    if (DependencyConstants.COMMAND_GOTOSELF.equals(name))
      return gotoSelfImpl(context);
    // Null, not OK, so an unhandled command stays distinguishable from a command that succeeded
    // with no data.
    return null;
  }
  
  //***********************
  // Methods to implement *
  //***********************
  
  abstract protected String getDisplayNameImpl(DependencyContext context);

  abstract protected String getDisplayTextImpl(DependencyContext context);
  
  abstract protected boolean supportsGotoSelf();
  
  abstract protected CommandResult gotoSelfImpl(DependencyContext context);



}
