package oracle.bali.xml.dom.buffer;

import oracle.bali.xml.dom.DomModel;
import oracle.bali.xml.dom.changes.DomChange;
import oracle.bali.xml.dom.changes.RelatedChange;
import oracle.bali.xml.dom.impl.DomModelFactory;

/**
 * An implementation of a related change that is aware of the BufferDom
 * plugin.  It looks up the BufferDom plugin for the model and passes it
 * on to the overridable pre/post undo and redo hooks, so subclasses
 * don't have to look the plugin up themselves.
 */
public class BufferDomRelatedChange
  extends RelatedChange
{
  public BufferDomRelatedChange()
  {
    super();
  }
  
  /**
   * The hooks are final so the plugin is always looked up here; subclasses override the Impl
   * methods instead.
   */
  public final void preUndo(DomModel model, DomChange domChange)
  {
    preUndoImpl(model, _getBufferDomModelPlugin(model), domChange);
  }

  public final void postUndo(DomModel model, DomChange domChange)
  {
    postUndoImpl(model, _getBufferDomModelPlugin(model), domChange);
  }

  public final void preRedo(DomModel model, DomChange domChange)
  {
    preRedoImpl(model, _getBufferDomModelPlugin(model), domChange);
  }

  public final void postRedo(DomModel model, DomChange domChange)
  {
    postRedoImpl(model, _getBufferDomModelPlugin(model), domChange);
  }

  protected final BufferDomModel _getBufferDomModelPlugin(DomModel model)
  {
    // The cast fails with ClassCastException if the model's plugin is not a BufferDomModel.
    return (BufferDomModel) DomModelFactory.getDomModelPlugin(model);
  }
    
  /**
   * Empty by default; subclasses override only the hooks they need.
   */
  protected void preUndoImpl(
    DomModel domModel, 
    BufferDomModel bufferDomPlugin, 
    DomChange domChange)
  {
    
  }
  
  protected void postUndoImpl(
    DomModel model, 
    BufferDomModel bufferDomPlugin, 
    DomChange domChange)
  {
    
  }
  
  protected void preRedoImpl(
    DomModel model, 
    BufferDomModel bufferDomPlugin, 
    DomChange domChange)
  {
    
  }
  
  protected void postRedoImpl(
    DomModel model, 
    BufferDomModel bufferDomPlugin, 
    DomChange domChange)
  {
    
  }
}
