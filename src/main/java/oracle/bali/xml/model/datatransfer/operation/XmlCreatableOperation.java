/*
 * Position-targeting operation that creates new content at a DOM position from an XmlCreatable in
 * the transfer data. Candidate positions are first mapped through the model's insertion
 * conversion, then must pass the parent checks, allow adding a child and, once the creatable is
 * known, satisfy its own position test. Applying builds a creation context for the position and
 * lets the creatable insert itself.
 */
package oracle.bali.xml.model.datatransfer.operation;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;

import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.XmlCommitException;
import oracle.bali.xml.model.creatable.XmlCreatable;
import oracle.bali.xml.model.creatable.XmlCreationContext;
import oracle.bali.xml.model.datatransfer.XmlTransferUtils;
import oracle.bali.xml.share.TransactionToken;
import oracle.javatools.datatransfer.FetchMode;
import oracle.javatools.datatransfer.TransferDataInfo;

public class XmlCreatableOperation extends AbstractPositionTargetingOperation
{
  public XmlCreatableOperation()
  {
  }


  public boolean apply(AbstractModel model, DomPosition pos,
    TransferDataInfo data, TransactionToken token)
    throws IOException, XmlCommitException
  {
    XmlCreatable creatable =
      (XmlCreatable) data.getData(FetchMode.STANDARD, false);

    if (creatable != null)
    {
      // TODO: support other contexts?
      XmlCreationContext context =
        XmlCreationContext.create(model, XMLEF_MODEL, pos);
      creatable.createAtPosition(context, pos, token);

      // True here only means createAtPosition returned without throwing.
      return true;
    }

    return false;
  }


  public String getDisplayName(final AbstractModel model, TransferDataInfo info)
  {
    // include the data description when available
    String infoDesc = info == null ? null :
      (String) info.getMetadata(TransferDataInfo.METADATA_MEDIUM_DESCRIPTION);
    if (infoDesc == null)
      return model.getTranslatedString("DragCreate");
    return model.getTranslatedString("DragCreate_Data", infoDesc);
  }


  /**
   * At 0.9 this outranks the 0.45 surround and convert operations, so OperationProcessor's
   * descending comparator puts it first whenever it applies.
   */
  @Override
  public float getSuitabilityRank()
  {
    return 0.9f;
  }

  @Override
  public int getSupportedActions()
  {
    // Action bit 1: a processor whose mask includes that bit, or SHOW_ALL_OPERATIONS, considers
    // this operation.
    return 1;
  }

  @Override
  protected DataFlavor getRequiredDataFlavor()
  {
    return XmlTransferUtils.FLAVOR_XMLCREATABLE;
  }


  @Override
  protected DomPosition convertPosition(AbstractModel model,
    DomPosition originalPos, Object datum)
  {
    return model.convertInsertionPosition(originalPos);
  }


  @Override
  protected boolean isValidData(AbstractModel model, TransferDataInfo info, Object datum)
  {
    // a null datum is accepted, since the data may not be fully resolved yet

    // TODO: what to do if the data isn't fully resolved yet?

    return super.isValidData(model, info, datum) &&
      ((datum == null) || (datum instanceof XmlCreatable));
  }


  @Override
  protected boolean isValidPosition(AbstractModel model, DomPosition pos,
    TransferDataInfo info, Object datum)
  {
    if (!super.isValidPosition(model, pos, info, datum))
      return false;
    // A null position fails, then the resolver must allow a child at the position; a null datum,
    // not yet resolved, passes without asking the creatable.
    if (pos == null) return false;
    if (!model.getXmlMetadataResolver().canAddChild(pos)) return false;
    if (datum == null) return true;

    XmlCreationContext context =
      XmlCreationContext.create(model, XMLEF_MODEL, pos);
    XmlCreatable creatable = (XmlCreatable) datum;
    return creatable.isValidPosition(context, pos);
  }


  // TODO: support other contexts?
  private static final String XMLEF_MODEL = "xmlef-model";
}
