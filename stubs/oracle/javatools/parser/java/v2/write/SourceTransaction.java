package oracle.javatools.parser.java.v2.write;

import oracle.javatools.parser.java.v2.model.SourceFile;

/**
 * A transaction editing a source file.  Stand-in for outside code, part of
 * the plain-text source model.
 */
public class SourceTransaction
{
  /**
   * @param file the file edited
   */
  public SourceTransaction(SourceFile file)
  {
    _file = file;
  }

  /**
   * @return the file edited
   */
  public SourceFile getOwningSourceFile()
  {
    return _file;
  }

  private final SourceFile _file;
}
