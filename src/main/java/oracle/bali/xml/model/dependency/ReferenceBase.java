package oracle.bali.xml.model.dependency;

/**
 * Abstract base class used to more easily implement a
 * {@linkplain Reference Reference}. Subclasses of this base class
 * represent a {@linkplain Reference Reference} to a
 * {@linkplain oracle.bali.xml.model.dependency.Declaration Declaration}
 * and add support for the 'updateReferenceCommand' command.
 * 
 * @see Reference
 * @see ReferenceFactory
 */
public abstract class ReferenceBase
  extends Reference
{
  /**
   * Default constructor.
   */
  public ReferenceBase()
  {
    super();
  }

  /**
   * Determines whether the specified command is supported by this
   * {@linkplain Reference Reference} object. The 'updateReferenceCommand'
   * command is supported if {@link #supportsUpdateReference} returns
   * {@code true}. Other commands are delegated to the superclass.
   *
   * @param context provides context for this operation
   * @param commandName the name of the command
   * @return {@code true} if this component can support the specified
   * command; otherwise, returns {@code false}.
   */
  @Override
  public boolean supportsCommand(
    DependencyContext context,
    String           commandName
    )
  {
    // The command name is matched exactly and case-sensitively; a null name is not this command
    // and goes to the superclass.
    if ("updateReferenceCommand".equals(commandName))
    {
      // Only this command is answered here, so subclasses control its support without overriding
      // supportsCommand.
      return this.supportsUpdateReference();
    }
    return super.supportsCommand(context, commandName);
  }

  /**
   * Invokes a command on this {@linkplain Reference Reference} object. The
   * 'updateReferenceCommand' command is handled by
   * {@link #updateReferenceImpl}. Other commands are delegated to the
   * superclass.
   *
   * @param context provides context for this operation
   * @param commandName is the name of the command to be executed
   * @param arg the old and new reference values
   * @return the result of the command
   */
  @Override
  public CommandResult performCommand(
    DependencyContext context,
    String           commandName,
    ValueInfo        arg
    )
  {
    // The same literal is matched as in supportsCommand, so both methods must change together to
    // keep support and execution consistent.
    if ("updateReferenceCommand".equals(commandName))
    {
      // The argument carries both the old and the new value; it is passed on unchanged to the
      // subclass.
      return this.updateReferenceImpl(context, arg);
    }
    return super.performCommand(context, commandName, arg);
  }

  /**
   * Subclasses should implement this method to support updating declaration references.
   * {@linkplain #supportsCommand supportsCommand} returns {@code true} for the
   * 'updateReferenceCommand' command iff this method returns {@code true}.
   * @return true iff updating references is supported
   */
  protected abstract boolean supportsUpdateReference();

  /**
   * Subclasses should implement this method to support updating declaration references.
   * @param context provides context for this operation
   * @param arg the old and new reference values
   * @return the result of the update
   */
  protected abstract CommandResult updateReferenceImpl
    (DependencyContext context, ValueInfo arg);
}
