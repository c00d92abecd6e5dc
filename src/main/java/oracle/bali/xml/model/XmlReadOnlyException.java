package oracle.bali.xml.model;

/**
 * Exception thrown when a transaction changing a read-only model is
 * committed.
 */
public class XmlReadOnlyException extends XmlCommitException
{
  public XmlReadOnlyException(XmlModel model)
  {
    // There is no cause: the failure comes from the model being read-only.
    super(model, "The XML model is read-only", null);
  }
}
