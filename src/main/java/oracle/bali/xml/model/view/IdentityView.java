package oracle.bali.xml.model.view;

import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.traversal.TreeTraversal;

import org.w3c.dom.Node;

/**
 * A view that shows its base model as it is: positions and nodes map to
 * themselves.
 */
public class IdentityView extends TransformedView
{
  /**
   * @param requiresValidModel whether operations on the view need a valid
   *        base model
   * @param validatesTransactions whether the view's transactions are
   *        validated
   */
  public IdentityView(boolean requiresValidModel, boolean validatesTransactions)
  {
    _requiresValidModel = requiresValidModel;
    _validatesTransactions = validatesTransactions;
  }

  @Override
  public DomPosition modelToView(DomPosition modelPosition)
  {
    // Positions map to themselves both ways, so an edit made in the view is the same edit in the
    // model.
    return modelPosition;
  }

  @Override
  public DomPosition viewToModel(DomPosition viewPosition)
  {
    return viewPosition;
  }

  @Override
  public boolean requiresValidModel()
  {
    return _requiresValidModel;
  }

  @Override
  protected boolean validatesTransactions()
  {
    return _validatesTransactions;
  }

  @Override
  protected Node transformChangeRoot(Node modelChangeRoot)
  {
    // The model's change root is handed to view listeners unchanged.
    return modelChangeRoot;
  }

  @Override
  protected TreeTraversal getTreeTraversalImpl()
  {
    // Traversal is delegated to the base model, so the view walks exactly the model's tree.
    return getBaseModel().getTreeTraversal();
  }

  private final boolean _requiresValidModel;
  private final boolean _validatesTransactions;
}
