package oracle.bali.xml.share;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

import oracle.bali.share.util.IntegerUtils;

/**
 * BaseAction provides a common base class for implementing the Action
 * interface. It currently adds support for delegating the actionPerformed()
 * call.
 */
public class BaseAction extends AbstractAction
{
  public BaseAction(String displayString,
                    int mnemonic,
                    KeyStroke accelerator,
                    String actionCommand,
                    ActionListener delegate)
  {
    super(displayString);
    // The mnemonic int is stored boxed, as Swing expects for MNEMONIC_KEY.
    putValue(Action.MNEMONIC_KEY, IntegerUtils.getInteger(mnemonic));
    putValue(Action.ACCELERATOR_KEY, accelerator);
    putValue(Action.ACTION_COMMAND_KEY, actionCommand);
    _delegate = delegate;
  }

  public void actionPerformed(ActionEvent e)
  {
    // A disabled action ignores the event entirely and never reaches the delegate.
    if (!isEnabled())
    {
      return;
    }

    ActionEvent newEvent;

    // An event with an empty command string gets this action's
    // command instead.
    if (e.getActionCommand() == null || e.getActionCommand().equals(""))
    {
      newEvent = new ActionEvent(e.getSource(),
                                 e.getID(),
                                 (String)getValue(Action.ACTION_COMMAND_KEY));
    }
    else
    {
      newEvent = e;
    }

    // Without a delegate, the action does nothing.
    if (_delegate != null)
    {
      _delegate.actionPerformed(newEvent);
    }
  }

  private final ActionListener _delegate;
}
