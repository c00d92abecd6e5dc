package oracle.javatools.parser.java.v2.model.doc;

import java.util.Arrays;
import java.util.List;

import oracle.javatools.parser.java.v2.model.SourceElement;

/**
 * The description of a doc comment: its text fragments one after the
 * other.  Stand-in for outside code, part of the plain-text source model.
 */
public class SourceDocDescription
  extends SourceElement
{
  /**
   * @param fragments the text fragments
   */
  public SourceDocDescription(SourceDocTextFragment... fragments)
  {
    _fragments = Arrays.asList(fragments);
  }

  @Override
  public String getText()
  {
    return join(_fragments, "");
  }

  private final List<SourceDocTextFragment> _fragments;
}
