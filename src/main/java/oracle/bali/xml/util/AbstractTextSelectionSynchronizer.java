package oracle.bali.xml.util;

import java.util.Iterator;

import oracle.bali.xml.dom.position.DomPositionFactory;
import oracle.bali.xml.dom.position.DomRange;
import oracle.bali.xml.gui.GuiXmlContext;
import oracle.bali.xml.gui.XmlGui;
import oracle.bali.xml.model.Selection;
import oracle.bali.xml.model.XmlModel;
import oracle.bali.xml.model.XmlModelEvent;
import oracle.bali.xml.model.XmlUsage;
import oracle.bali.xml.model.event.XmlModelAdapter;

import org.w3c.dom.Node;

/**
 * XmlModelEvent listener that listens for GuiXmlContext selections and
 * sets a text selection of the equivalent text content in the model.
 * Subclasses decide how the computed text selection is applied.
 */
public abstract class AbstractTextSelectionSynchronizer 
  extends XmlModelAdapter
{
  @Override
  public void modelChanged(XmlModelEvent event)
  {
    if (event.isSelectionOrRangeSelectionChanged())
    {
      // The cast assumes every model reporting to this listener has a GuiXmlContext.
      syncTextSelection((GuiXmlContext)event.getModel().getContext());
    }
  }
  
  
  public final void syncTextSelection(GuiXmlContext context)
  {
    syncTextSelection(context, null);
  }
  
  
  /**
   * Sets a text selection of the equivalent text content in the model.
   * @param context context.getModel() is the XmlModel whose new text 
   * selection is set to equal context.getModel().getSelection().
   * @param synchronizerContext source information, from the 
   * event that caused this method to be invoked, to allow listeners to
   * determine if they should handle this event. This information will
   * be passed to syncTextSelection(XmlModel, int, int, Object).
   */
  public final void syncTextSelection(GuiXmlContext context, Object synchronizerContext)
  {
    XmlModel model = context.getModel();
    Selection selection = model.getSelection();
    
    if (shouldSyncTextSelection(context))
    {
      // The sentinels mark "no offset found"; min and max over selected nodes widen the span from
      // them.
      int start = Integer.MAX_VALUE;
      int end   = Integer.MIN_VALUE;
      
      // Text offsets are computed under the model's read lock; the selection is applied only after
      // the lock is released.
      model.acquireReadLock();
      try
      {
        if (selection.hasRangeSelection())
        {
          DomRange range = selection.getRangeSelection();
          int s = model.getTextOffset(range.getStart());
          // -1 means the position has no text offset; that end keeps its sentinel and nothing is
          // synced.
          if (s != -1)
          {
            start = s;
          }
          
          int e = model.getTextOffset(range.getEnd());
          if (e != -1)
          {
            end = e;
          }
        }
        else
        {
          Iterator itor = selection.getSelectedNodes();
          while (itor.hasNext())
          {
            Node node = (Node) itor.next();
            
            // Don't try to select the document node.
            if (node.getNodeType() != Node.DOCUMENT_NODE)
            {
                // position before the node
                int nodeStart = model.getTextOffset(
                                  DomPositionFactory.createDomPosition(node, 1));
                if (nodeStart != -1)
                {
                  start = Math.min(start, nodeStart);
                }

                // position after the node
                int nodeEnd = model.getTextOffset(
                                  DomPositionFactory.createDomPosition(node, 2));
                if (nodeEnd != -1)
                {
                  end = Math.max(end, nodeEnd);
                }
            }
          }
        }
      }
      finally
      {
        model.releaseReadLock();
      }
      
      // Both ends must be found; e.g. nodes spanning 10 to 25 and 40 to 60 give the selection 10
      // to 60.
      if (start != Integer.MAX_VALUE && end != Integer.MIN_VALUE)
      {
        syncTextSelection(model, start, end, synchronizerContext);
      }
    }
  }
  
  
  /**
   * Returns whether we allow synchronization from the GUI. By default
   * synchronization is skipped while the active GUI is the XML code editor,
   * so that the editor's own selection is not interfered with.
   * @param context context.getModel() is the XmlModel
   * @return true if we zoom/select the XML source from the GUI. This should be false if
   * an editor is visible that we shouldn't interfere with.
   */
  protected boolean shouldSyncTextSelection(GuiXmlContext context)
  {
    XmlGui activeGui = context.getActiveGui();
    // With no active GUI, syncing is allowed.
    return activeGui != null ? activeGui.getUsage() != XmlUsage.XML_CODE_EDITOR : true;
  }
  

  /**
   * Do whatever action is appropriate to synchronize text selection with 
   * current selection of the GUI.
   * @param m XML document model whose text selection is to be set
   * @param startOffset the offset at which the text selection starts
   * @param endOffset the offset at which the text selection ends
   * @param synchronizerContext source information, from the 
   * event that caused this method to be invoked, to allow listeners to
   * determine if they should handle this event.
   */
  public abstract void syncTextSelection(XmlModel m, int startOffset, int endOffset,
                                                Object synchronizerContext);

}
