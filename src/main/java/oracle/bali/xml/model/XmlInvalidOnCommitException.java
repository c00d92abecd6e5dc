/*
 * Builds the commit exception thrown when validation errors block a transaction, and reports
 * itself as a validation failure. The message lists each blocking error on its own line. In
 * verbose mode it also serializes the DOM subtree above the lowest common ancestor of the nodes
 * the errors point to.
 */
package oracle.bali.xml.model;

import java.io.IOException;
import java.util.List;

import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.model.message.XmlModelMessage;
import oracle.bali.xml.sax.StringCaptureXmlFilter;
import oracle.bali.xml.sax.TreeWalkerXmlReader;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;
import org.xml.sax.SAXException;

public class XmlInvalidOnCommitException extends XmlCommitException
{
  public XmlInvalidOnCommitException(XmlModel model, List<XmlModelMessage> transactionBlockingErrors)
  {
    // Defaults to the verbose message, which includes the serialized subtree.
    this(model, transactionBlockingErrors, true);
  }

  public XmlInvalidOnCommitException(XmlModel model, List<XmlModelMessage> transactionBlockingErrors, boolean verboseMessage)
  {
    super(model, _createMessage(model, transactionBlockingErrors, verboseMessage), null);
  }

  @Override
  public boolean isValidationFailure()
  {
    return true;
  }

  private static String _getInvalidSubtree(XmlModel model, Node root)
  {
    if (root == null)
      root = model.getDocument();
    // A document node is swapped for its root element; if there is none, a translated reason
    // string is returned instead of XML.
    if (root.getNodeType() == Node.DOCUMENT_NODE)
    {
      root = ((Document)root).getDocumentElement();
      if (root == null)
        return model.getTranslatedString("XML_MODEL_INVALID.NO_ROOT_REASON");
    }
    TreeWalker walker = DomUtils.createTreeWalker(root, NodeFilter.SHOW_ALL, null, model.getTreeTraversal());
    TreeWalkerXmlReader twxr = new TreeWalkerXmlReader(walker);
    StringCaptureXmlFilter s = new StringCaptureXmlFilter(twxr, false);

    // serialization failures leave whatever was captured so far
    try
    {
      s.parse("ignored");
    }
    catch (IOException io)
    {
    }
    catch (SAXException se)
    {
    }

    return s.getXMLSource();
  }

  private static String _createMessage(XmlModel model, List<XmlModelMessage> transactionBlockingErrors, boolean verboseMessage)
  {
    StringBuilder builder = new StringBuilder();
    for (XmlModelMessage error : transactionBlockingErrors)
    {
      builder.append(error);
      builder.append("\n");
    }
    if (verboseMessage)
    {
      builder.append("\n\n");
      // Null when no error has a related node; the message then ends with the two blank lines and
      // no subtree.
      Node ancestor = _getCommonAncestor(transactionBlockingErrors);
      if (ancestor != null)
        builder.append(_getInvalidSubtree(model, ancestor));
    }
    return builder.toString();
  }

  private static Node _getCommonAncestor(List<XmlModelMessage> transactionBlockingErrors)
  {
    Node ancestor = null;
    for (XmlModelMessage error : transactionBlockingErrors)
    {
      Node bad = error.getRelatedNode();
      if (bad != null)
      {
        // Attributes are replaced by their owner element because a DOM Attr has no parent node, so
        // no common ancestor could be found through it.
        if (bad.getNodeType() == Node.ATTRIBUTE_NODE)
            bad = ((Attr)bad).getOwnerElement();
          if (ancestor == null)
          {
            ancestor = bad;
          }
          else
          {
            ancestor = DomUtils.lowestCommonAncestor(ancestor, bad);
          }
        }
    }
    if (ancestor != null)
    {
      // Widens the result by one level. For example, errors on <a id> and on <a>'s child <b> meet
      // at <a>, so <a>'s parent is serialized.
      Node parent = ancestor.getParentNode();
      if (parent != null)
        ancestor = parent;
    }
    return ancestor;
  }
}
