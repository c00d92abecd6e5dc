/*
 * Wraps a DomParseProblem as an XmlModelMessage. Each accessor forwards to the held problem,
 * except that the level is fixed at ERROR and the category at PARSING, so a parse problem always
 * counts as an error in a message list.
 */
package oracle.bali.xml.model.message;

import java.util.Map;
import java.util.logging.Level;

import oracle.bali.xml.dom.DomParseProblem;
import oracle.bali.xml.model.XmlModel;

import org.w3c.dom.Node;

/**
 * An XmlModelMessage that is created from a DomParseProblem.
 */
public class DomParseProblemMessage
  extends XmlModelMessage
{

  /**
   * Creates an XmlModelMessage for the given DomParseProblem and owned
   * by the given XmlModel. 
   */
  public DomParseProblemMessage(
    XmlModel model,
    DomParseProblem problem)
  {
    super(model);
    _problem = problem;
  }

  public Level getLevel()
  {
    return ERROR;
  }

  public String getShortDescription()
  {
    return _problem.getMessage();
  }

  /**
   * Offsets come from the problem itself rather than being computed from the related node as the
   * base class does, so no model read lock is taken here.
   */
  public int getTextStartOffset()
  {
    return _problem.getProblemTextStartOffset();
  }

  public int getTextEndOffset()
  {
    return _problem.getProblemTextEndOffset();
  }

  public MessageCategory getCategory()
  {
    return MessageCategory.PARSING;
  }

  public Node getRelatedNode()
  {
    return _problem.getProblemNode();
  }

  public Object getCause()
  {
    return _problem;
  }
  
  @Override
  public String getMessageTypeImpl()
  {
    return _problem.getErrCode();
  }
  
  @Override
  public Map<String, Object> getParameters()
  {
    return _problem.getParameters();
  }
  

  private final DomParseProblem _problem;
}
