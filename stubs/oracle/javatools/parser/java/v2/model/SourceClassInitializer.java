package oracle.javatools.parser.java.v2.model;

/**
 * An initializer block of a class.  Stand-in for outside code, part of the
 * plain-text source model.
 */
public class SourceClassInitializer
  extends SourceElement
{
  /**
   * @param isStatic true for a static initializer
   * @param block the block
   */
  public SourceClassInitializer(boolean isStatic, SourceBlock block)
  {
    _static = isStatic;
    _block = block;
    adopt(block);
  }

  /**
   * @return true for a static initializer
   */
  public boolean isStatic()
  {
    return _static;
  }

  /**
   * @return the block
   */
  public SourceBlock getBlock()
  {
    return _block;
  }

  @Override
  public String getText()
  {
    return (_static? "static ": "") + _block.getText();
  }

  private final boolean _static;
  private final SourceBlock _block;
}
