package oracle.xml.parser.v2;

import org.apache.xerces.dom.CommentImpl;
import org.apache.xerces.dom.CoreDocumentImpl;

/**
 * The comment of an {@link XMLDocument}. Stand-in for outside code: a small
 * working replacement over Xerces, written from the callers in this tree.
 */
public class XMLComment
  extends CommentImpl
{
  /**
   * Creates a comment.
   * @param document the owner document
   * @param data the comment text
   */
  protected XMLComment(CoreDocumentImpl document, String data)
  {
    super(document, data);
  }
}
