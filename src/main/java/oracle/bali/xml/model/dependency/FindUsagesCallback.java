package oracle.bali.xml.model.dependency;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventListener;
import java.util.List;

/**
 * A mechanism for reporting progress and results and for supporting
 * cancellation during a find usages request.
 */
public class FindUsagesCallback
{
  /**
   * Adds the given reference as a result to a find usage request 
   */
  public void addReference(
    Reference reference)
  {
    _references.add(reference);
  }

  public void addReferences(
    Collection<? extends Reference> references)
  {
    _references.addAll(references);
  }

  public List<Reference> getReferences()
  {
    // Callers get a read-only view that still reflects references added later.
    return Collections.unmodifiableList(_references);
  }
  
  /**
   * Cancels the find usages request
   * 
   * @see #isCancelled
   */
  public void cancel()
  {
    // The flag is set before listeners run, so a listener that checks isCancelled sees true;
    // calling cancel again notifies the listeners again.
    _cancelled = true;
    if (_listeners != null)
    {
      for (FindUsagesCancelListener listener : _listeners)
      {
        listener.handleCancel();
      }
    }
  }

  /**
   * Indicates whether cancellation was requested.
   * 
   * @return true if cancellation was requested, false otherwise
   */
  public boolean isCancelled()
  {
    return _cancelled;
  }
  
  /**
   * Adds a listener to be notified when cancel is requested.
   * 
   * @param listener the listener to notify
   */
  public final void addCancelListener(
    FindUsagesCancelListener listener)
  {
    // The listener list is created lazily on first registration; duplicates are allowed and each
    // is notified.
    if (_listeners == null)
    {
      _listeners = new ArrayList<FindUsagesCancelListener>();
    }
    
    _listeners.add(listener);
  }
  
  /**
   * Removes a listener to be notified when cancel is requested.
   * 
   * @param listener the listener to remove
   * 
   * @return true if the listener was removed, false otherwise 
   */
  public final boolean removeCancelListener(
    FindUsagesCancelListener listener)
  {
    if (_listeners != null)
    {
      return _listeners.remove(listener);
    }
    
    return false;
  }
  
  /**
   * Returns the text displayed in the progress notification UI.
   * 
   * @return the progress notification text.
   */
  public String getProgressText()
  {
    return _progressText;
  }
  
  /**
   * Sets the text displayed in the progress notification UI.
   * 
   * @param progressText the text displayed in the progress notification UI
   */
  public void setProgressText(
    String progressText)
  {
    _progressText = progressText;
  }
  
  /**
   * Returns the progress as a percentage.
   *  
   * @return the progress as a percentage
   */
  public int getProgress()
  {
    return _progress;
  }
  
  /**
   * Sets the progress as a percentage.
   * 
   * @param progress the progress
   */
  public void setProgress(
    int progress)
  {
    // No range is enforced, although the value is documented as a percentage.
    _progress = progress;
  }
  
  /**
   * Listens for cancel requests.
   */
  public interface FindUsagesCancelListener extends EventListener
  {
    /**
     * Called when cancel is requested  
     */
    public void handleCancel();
  }
  
  private final ArrayList<Reference> _references = new ArrayList<Reference>();

  private boolean _cancelled = false;

  private ArrayList<FindUsagesCancelListener> _listeners;

  private String _progressText = "";
  private int _progress = 0;
}
