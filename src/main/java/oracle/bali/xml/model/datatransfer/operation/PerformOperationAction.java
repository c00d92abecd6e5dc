/*
 * Swing action that holds one operation, model, transfer data and position from construction; when
 * fired it passes them, with the event and itself, to the model's performOperationAction, so the
 * model decides how the operation runs.
 */
package oracle.bali.xml.model.datatransfer.operation;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.model.AbstractModel;
import oracle.javatools.datatransfer.TransferDataInfo;

public final class PerformOperationAction
  extends AbstractAction
{
  public PerformOperationAction(Operation operation, AbstractModel model,
    TransferDataInfo data, DomPosition position)
  {
    _operation = operation;
    _model = model;
    _data = data;
    _position = position;
  }

  public void actionPerformed(ActionEvent e)
  {
    _model.performOperationAction(e, this, _model, _position, _operation, _data);
  }

  private final Operation _operation;
  private final AbstractModel _model;
  private final TransferDataInfo _data;
  private final DomPosition _position;
}
