package oracle.javatools.parser.java.v2.model.doc;

import oracle.javatools.parser.java.v2.model.SourceElement;

/**
 * A doc comment, written with a leading <code> * </code> on each line of its
 * description.  A <code>*&#47;</code> in the description is written
 * <code>*&amp;#47;</code> so that it does not end the comment, and a backslash
 * before a 'u' <code>&amp;#92;</code> so that it does not start a Unicode
 * escape.  Stand-in for outside code, part of the plain-text source model.
 */
public class SourceDocComment
  extends SourceElement
{
  /**
   * @param description the description
   */
  public SourceDocComment(SourceDocDescription description)
  {
    _description = description;
  }

  @Override
  public String getText()
  {
    String text = _description.getText().replace("*/", "*&#47;").replaceAll("\\\\(?=u)", "&#92;");
    String[] lines = text.split("\r?\n", -1);
    StringBuilder sb = new StringBuilder("/**");
    // the first line goes right after the opening; an empty last line is the end of the text
    int last = lines[lines.length - 1].trim().isEmpty()? lines.length - 1: lines.length;
    if (!lines[0].trim().isEmpty())
      sb.append(' ').append(lines[0].trim());
    for (int i = 1; i < last; i++)
    {
      String line = lines[i].trim();
      sb.append(line.isEmpty()? "\n *": "\n * " + line);
    }
    sb.append("\n */");
    return sb.toString();
  }

  private final SourceDocDescription _description;
}
