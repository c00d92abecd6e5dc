package oracle.bali.xml.model.datatransfer;

import java.awt.datatransfer.Transferable;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.share.clipboard.ClipboardManager;
import oracle.javatools.datatransfer.AugmentableTransferable;

/**
 * XML-specific ClipboardManager.
 * This clipboard manager reads/writes from a base
 * clipboard manager, and through the XmlContext. 
 * This implementation adds <code>Transferable</code> augmentation
 * that is specific to XML.
 */
public class AugmentingClipboardManager extends ClipboardManager
{
  public AugmentingClipboardManager(XmlContext context,
    ClipboardManager base)
  {
    _context = context;
    _base = base;
  }

  /**
   * The augmented copy is cached against the exact base Transferable instance, compared by
   * identity. Repeated reads of unchanged base contents therefore return the same augmented object
   * without augmenting again.
   */
  @Override
  public synchronized Transferable getContents()
  {
    Transferable fromBase = _base.getContents();
    Transferable lastFromBase = (Transferable)_deref(_lastFromBaseRef);
    Transferable lastAugmented = (Transferable)_deref(_lastAugmentedRef);

    // if the transferable coming back is the same as the one from the base
    // manager and we still have the transferable we created for it, we'll
    // just return the last one we processed ... otherwise we need to
    // process again
    if ((fromBase != lastFromBase) || (lastAugmented == null))
    {
      AugmentableTransferable transferable =
        XmlTransferUtils.performAugmentation(fromBase, _context);

      // Both are soft references, so either can be cleared under memory pressure. A cleared
      // augmented reference forces re-augmentation on the next read.
      _lastFromBaseRef = new SoftReference<Transferable>(fromBase);
      _lastAugmentedRef = new SoftReference<AugmentableTransferable>(transferable);
      lastAugmented = transferable;
    }

    return lastAugmented;
  }

  @Override
  public synchronized void setContents(Transferable newContents)
    throws IllegalStateException
  {
    // if someone provides us with contents other than the base contents we
    // last augmented, we clear the cache(s)
    if (newContents != _deref(_lastFromBaseRef))
    {
      _lastFromBaseRef = null;
      _lastAugmentedRef = null;
    }

    // ensure changes triggered here do not get notified (we will explicitly
    // notify listeners ourselves at the end)
    _inSetContents = true;
    try
    {
      _base.setContents(newContents);
    }
    finally
    {
      _inSetContents = false;
    }

    // notify local listeners
    notifyFlavorListeners();
  }

  private Object _deref(Reference ref)
  {
    return (ref == null) ? null : ref.get();
  }

  @Override
  protected synchronized void areFlavorListenersAttachedChanged()
  {
    super.areFlavorListenersAttachedChanged();

    // The listener is attached to the base only while this manager has listeners of its own, so an
    // unobserved manager holds no registration on the base.
    if (areFlavorListenersAttached())
      _base.addFlavorListener(_baseListener);
    else
      _base.removeFlavorListener(_baseListener);
  }
  
  private class BaseListener implements ChangeListener
  {
    public void stateChanged(ChangeEvent e)
    {
      // we'll ignore events caused by our own actions within setContents
      if (!_inSetContents)
      {
        notifyFlavorListeners();
      }
    }
  }

  private Reference _lastFromBaseRef = null;
  private Reference _lastAugmentedRef = null;

  private transient volatile boolean _inSetContents = false;
  
  private final ClipboardManager _base;
  private final XmlContext _context;
  private final BaseListener _baseListener = new BaseListener();
}
