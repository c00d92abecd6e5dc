package oracle.bali.xml.util;

import java.util.List;

import javax.swing.Action;

import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.XmlContext;

import org.w3c.dom.Node;

/**
 * Interface for classes which want the ability to add their own
 * customized Actions for a <code>Node</code> and <code>XmlKey</code>
 * in a given context, such as in the Property Inspector or a context menu.
 * 
 * <p>The keys defined here indicate where a returned Action should be shown.
 */
public interface ContextualActionProvider
{
  /** Key to indicate that the returned Action should be shown in the PI */
  public static final String KEY_SHOW_IN_PI = "show-in-pi"; //NOT18N
  /** Key to indicate that the returned Action should be shown in the PI toolbar */
  public static final String KEY_SHOW_IN_PI_TOOLBAR = "show-in-pi-toolbar"; //NOT18N
  /** Key to indicate that the returned Action should be shown in the context menu */
  public static final String KEY_SHOW_IN_CONTEXT_MENU = "show-in-context-menu"; //NOT18N
  /**
   * Key to indicate that the returned Action should be shown in the context menu
   * but not in the PI.
   */
  public static final String KEY_SHOW_IN_CONTEXT_MENU_NOT_PI = "show-in-context-menu-not-pi"; //NOT18N
  /**
   * Key to indicate that the returned Action should be shown in the
   * the context menu even when inline editing is disabled.
   */
  public static final String KEY_SHOW_IN_CONTEXT_MENU_INLINE_EDITING_DISABLED = "show-in-context-menu-even-when-inline-editing-disabled"; //NOT18N
  /** Key to indicate that the returned Action should be shown in the XmlComponent */
  public static final String KEY_SHOW_IN_XMLCOMPONENT = "show-in-xmlcomponent"; //NOT18N
  
  /**
   * Get contextual actions for the specified <code>Node</code>
   * and <code>XmlKey</code> on the editor view and context in question.
   * 
   * @param context the XmlContext indicating the editor view and context
   *   we're considering.
   * @param key the XmlKey the actions are requested for.
   * @param node the Node the actions are requested for.
   * @return a List of <code>Action</code>s to add
   */
  public List<Action> getContextualActions(XmlContext context,
                                           XmlKey key,
                                           Node node);
}
