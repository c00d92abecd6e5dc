/*
 * Base for inspector actions whose enabled state depends on the ActionContext stored among the
 * action's values. The state is recomputed at construction, whenever an ActionContext value is
 * put, and just before each invocation. Subclasses supply the enablement test and the work.
 */
package oracle.bali.xml.gui.base.inspector;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import oracle.bali.inspector.ActionContext;

public abstract class BasePropertyLevelAction extends AbstractAction
{
  protected BasePropertyLevelAction()
  {
    _updateEnabled();
  }

  public final void actionPerformed(ActionEvent e)
  {
    // refresh the enabled status before each invocation
    _updateEnabled();

    // A disabled action returns silently, so actionPerformedImpl runs only after the test passes.
    if (!isEnabled())
    {
      return;
    }

    ActionContext context = ActionContext.contextFrom(this);
    actionPerformedImpl(e, context);
  }

  @Override
  public void putValue(String key, Object newValue)
  {
    super.putValue(key, newValue);

    // might be a context change and we need to refresh our enabled status
    if (newValue instanceof ActionContext)
    {
      _updateEnabled();
    }
  }

  protected abstract boolean computeEnabledStatusImpl(ActionContext context);

  protected abstract void actionPerformedImpl(ActionEvent e,
                                              ActionContext context);

  private boolean _computeEnabledStatus()
  {
    ActionContext context = ActionContext.contextFrom(this);
    // Without a context the action is disabled and the subclass test is skipped, so
    // computeEnabledStatusImpl never receives null from here.
    if (context == null)
    {
      return false;
    }

    return computeEnabledStatusImpl(context);
  }

  private void _updateEnabled()
  {
    setEnabled(_computeEnabledStatus());
  }
}
