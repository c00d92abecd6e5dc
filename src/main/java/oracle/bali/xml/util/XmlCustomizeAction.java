package oracle.bali.xml.util;

import java.awt.event.ActionEvent;

import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.XmlCommitException;
import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.model.task.FixedNameTransactionTask;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Customizes the selected element with its NodeCustomizer (from the
 * metadata, or the context's default), in one transaction.  Enabled when a
 * single element is selected whose customizer can customize it.
 */
public class XmlCustomizeAction
  extends XmlSingleSelectionAction
{
  public XmlCustomizeAction()
  {
    super(_NAME, null, XmlContext.CUSTOMIZE_NODE_COMMAND);
    putValue("XmlContext.MUTATES_MODEL", Boolean.TRUE);
  }

  /**
   * Runs the customizer of the selected element; the transaction is
   * cancelled if the customizer is.
   */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    final AbstractModel model = getModel();
    final Element element;
    final XmlKey key;
    final NodeCustomizer customizer;

    // The selection, key and customizer are read under the read lock. It is released before the
    // customizer and its transaction run.
    model.acquireReadLock();
    try
    {
      Node node = model.getSelection().getFirstSelectedNode();

      // Nothing happens when nothing is selected or the selection is not an element.
      if (!(node instanceof Element))
      {
        return;
      }

      element = (Element)node;
      key = model.getNodeXmlKey(element);
      customizer = XmlModelUtils.getCustomizerOrDefault(model, key, element);
    }
    finally
    {
      model.releaseReadLock();
    }

    if (customizer == null)
    {
      return;
    }

    // The flag covers the whole customizer run and is reset in finally even if the task throws.
    XmlModelUtils.setModalDialogRunning(true);
    try
    {
      new FixedNameTransactionTask((String)getValue(NAME))
      {
        @Override
        protected void performTask(AbstractModel model)
          throws XmlCommitException
        {
          // A customizer returning false cancels the whole transaction, so any changes it made are
          // not committed.
          if (!customizer.customizeNode(model.getContext(), element, key))
          {
            cancelTask();
          }
        }
      }.run(model);
    }
    finally
    {
      XmlModelUtils.setModalDialogRunning(false);
    }
  }

  /**
   * Enabled for an element whose customizer can customize it.
   */
  @Override
  protected boolean isEnabledImpl(Node node)
  {
    if (!(node instanceof Element))
    {
      return false;
    }

    AbstractModel model = getModel();

    model.acquireReadLock();
    try
    {
      XmlKey key = model.getNodeXmlKey(node);
      NodeCustomizer customizer = XmlModelUtils.getCustomizerOrDefault(model, key, node);

      return (customizer != null) &&
             customizer.isNodeCustomizable(model.getContext(), (Element)node, key);
    }
    finally
    {
      model.releaseReadLock();
    }
  }

  // the model's bundles have no entry for this action
  private static final String _NAME = "&Customize...";
}
