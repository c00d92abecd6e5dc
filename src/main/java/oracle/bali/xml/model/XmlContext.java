package oracle.bali.xml.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoableEdit;

import oracle.bali.xml.beanmodel.BeanBaseRegistry;
import oracle.bali.xml.beanmodel.versioning.VersionManager;
import oracle.bali.xml.dom.DomModel;
import oracle.bali.xml.dom.DomModelContext;
import oracle.bali.xml.dom.buffer.parser.DocumentScanner;
import oracle.bali.xml.dom.buffer.parser.XmlDocumentScanner;
import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.instance.XmlInstanceGrammarProvider;
import oracle.bali.xml.grammar.resolver.GrammarResolver;
import oracle.bali.xml.metadata.MetadataProvider;
import oracle.bali.xml.metadata.NullMetadataProvider;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.action.ActionManager;
import oracle.bali.xml.model.action.ClearAction;
import oracle.bali.xml.model.action.CopyAction;
import oracle.bali.xml.model.action.CutAction;
import oracle.bali.xml.model.action.DuplicateAction;
import oracle.bali.xml.model.action.PasteAction;
import oracle.bali.xml.model.annotation.AnnotationGrammar;
import oracle.bali.xml.model.annotation.AnnotationMetadataResolver;
import oracle.bali.xml.model.annotation.AnnotationModel;
import oracle.bali.xml.model.annotation.AnnotationModelEvent;
import oracle.bali.xml.model.annotation.AnnotationModelListener;
import oracle.bali.xml.model.annotation.impl.NullAnnotationGrammar;
import oracle.bali.xml.model.annotation.impl.NullAnnotationModel;
import oracle.bali.xml.model.datatransfer.AugmentingClipboardManager;
import oracle.bali.xml.model.datatransfer.operation.OperationManager;
import oracle.bali.xml.model.datatransfer.operation.StandardOperationFactory;
import oracle.bali.xml.model.event.XmlContextLifecycleListener;
import oracle.bali.xml.model.listenerImpl.XmlModelListenerManager;
import oracle.bali.xml.model.task.NonDomMutationTransactionTask;
import oracle.bali.xml.model.view.IdentityView;
import oracle.bali.xml.preference.Preference;
import oracle.bali.xml.preference.XmlPreferenceManager;
import oracle.bali.xml.preference.XmlTransientPreferencesManager;
import oracle.bali.xml.share.FastMessageFormat;
import oracle.bali.xml.share.MultiUndoableEdit;
import oracle.bali.xml.share.NoOpUndoableEdit;
import oracle.bali.xml.share.SafeListenerManager;
import oracle.bali.xml.share.TransactionToken;
import oracle.bali.xml.share.clipboard.ClipboardManager;
import oracle.bali.xml.share.clipboard.StandaloneClipboardManager;
import oracle.bali.xml.util.ContextualActionProvider;
import oracle.bali.xml.util.NodeCreator;
import oracle.bali.xml.util.NodeCustomizer;
import oracle.bali.xml.util.XmlCustomizeAction;
import oracle.javatools.datatransfer.DataTransferPluginRegistry;
import oracle.javatools.logging.LogUtils;
import oracle.javatools.status.IssueList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class XmlContext extends DomModelContext {

  public static final String CUT_COMMAND = "cut";

  public static final String COPY_COMMAND = "copy";

  public static final String PASTE_COMMAND = "paste";

  public static final String PASTE_SPECIAL_COMMAND = "paste_special";

  public static final String DUPLICATE_COMMAND = "duplicate";

  public static final String CLEAR_COMMAND = "clear";
  
  public static final String REFRESH_COMMAND = "refresh";
  
  public static final String GOTO_SOURCE_COMMAND = "gotosource";
  
  public static final String GOTO_DECLARATION_COMMAND = "gotodeclaration";
  
  public static final String GOTO_PROPERTIES_COMMAND = "gotoproperties";
  
  public static final String UNDO_COMMAND = "undo";
  
  public static final String REDO_COMMAND = "redo";

  public static final String NEXT_NODE_COMMAND = "nextNode";
  
  public static final String PREV_NODE_COMMAND = "prevNode";
  
  public static final String NEXT_INSERTION_POS_COMMAND = "nextInsertionPos";
  
  public static final String PREV_INSERTION_POS_COMMAND = "prevInsertionPos";
  
  public static final String NEXT_SIBLING_INSERTION_POS_COMMAND = 
    "nextSiblingInsertionPos";
  
  public static final String PREV_SIBLING_INSERTION_POS_COMMAND = 
    "prevSiblingInsertionPos";
  
  public static final String PARENT_INSERTION_POS_COMMAND = 
    "parentInsertionPos";
  
  public static final String FIRST_CHILD_INSERTION_POS_COMMAND = 
    "firstChildInsertionPos";
  
  public static final String CUSTOMIZE_NODE_COMMAND = "customizeNode";

  public static final String CONVERT_NODE_COMMAND = "convertNode";

  public static final String SURROUND_NODE_COMMAND = "surroundNode";
  
  public static final String SURROUND_NODE_JDEV_COMMAND = "surroundNodeJDev";
  
  public static final String SHOW_AS_TOP_COMMAND = "showAsTop";
  
  public static final String SELECT_TOP_COMMAND = "selectTop";
  
  public static final String COLLAPSE_ALL_BELOW_COMMAND = "collapseAllBelow";

  public static final String EXPAND_ALL_BELOW_COMMAND = "expandAllBelow";

  /** 
   * Boolean property that indicates whether a <code>javax.swing.Action</code> 
   * mutates an <code>XmlModel</code>.
   */
  public static final String ACTION_MUTATES_MODEL_PROPERTY = 
    "XmlContext.MUTATES_MODEL";
  
  /**
   * Boolean property that indicates whether a <code>javax.swing.Action</code>
   * should not be shown in the UI if it is disabled. 
   * 
   * <p>Set the "XmlContext._HIDE_WHEN_DISABLED" property to true if this
   * action should not be shown if it is disabled.  This refers primarily to
   * menu entries.
   */
  public static final String ACTION_HIDE_WHEN_DISABLED_PROPERTY = 
    "XmlContext._HIDE_WHEN_DISABLED";
  
  /**
   * Property indicating the XmlView that is currently the active view, set
   * via setActiveView.
   * 
   * The old and new value are the old and new active views
   * for the property change.
   */
  public static final String ACTIVE_VIEW_PROPERTY =
    "XmlContext.ACTIVE_VIEW";
  
  /**
   * Property indicating that the clipboard flavors have changed.  The old
   * value is null, and the new value is an unset marker object.
   */
  public static final String CLIPBOARD_FLAVORS_PROPERTY =
    "XmlContext.CLIPBOARD_FLAVORS";
  
  /**
   * Client property used to tag what part of the context menu
   * an action is assigned to.
   */
  public static final String CONTEXT_SECTION_ID_ACTION_PROPERTY =
    "XmlContext.CONTEXT_SECTION_ID_ACTION_PROPERTY";
  
  /**
   * Value for CONTEXT_SECTION_ID_ACTION_PROPERTY property which
   * indicates that this Action is an insertion API.
   */
  public static final Float INSERTION_SECTION_ID_VALUE = Float.valueOf(5.0f);
  
  /**
   * Value for CONTEXT_SECTION_ID_ACTION_PROPERTY property which
   * indicates that this Action is an goto element API.
   */
  public static final Float GOTO_ELEMENT_SECTION_ID_VALUE =
    Float.valueOf(6.0f);
  
  /**
   * In an Action, CONTEXT_SECTION_WEIGHT can be used to control
   * the ordering of context menu items within a section.
   */
  public static final String CONTEXT_SECTION_WEIGHT =
    "XmlContext.CONTEXT_SECTION_WEIGHT";
  
  /** 
   * Simple object that can be used as the base type for getBaseUrl()
   * to have that method return the root of a "web application"
   */
  public static final Object BASE_TYPE_WEBAPP_ROOT =
    new String("webapp root");
  
  /**
   * Constant that can be passed to {@link XmlContext#supportsFeature(String)},
   * where <code>true</code> signifies that the base URL returned from methods
   * like {@link XmlContext#getBaseUrl(Object,Node)} should be explicitly
   * validated if it exists.
   */
  public static final String TRANSLATION_VALIDATION =
    "XMLEF_FEATURE.TRANSLATION_VALIDATION";

  public XmlContext() {
    
    _logger = createLogger();
    _viewFactories = new LinkedList<XmlViewFactory>();
    _viewFactories.add(new XmlViewFactory());

    _actionManager = new ActionManager(this);
    // The underlying clipboard manager comes from an overridable method called in the constructor,
    // so subclass overrides run before the subclass fields are initialized.
    _clipboardManager = 
      new AugmentingClipboardManager(this, getUnderlyingClipboardManager());
  }

  /**
   * Helper that gets called by XmlContext subclasses once they are
   * constructed, to create the bundle, actions and operations.
   */
  public final void finishInitialization() {
    
    _bundle = createBundle();
    initActions();
    initOperations();
  }
  
  /**
   * <p>Register a hook <code>XmlContextSetupHook</code> who will be called
   * back whenever an <code>XmlContext</code> is created. All hooks registered
   * in this way will be called back on all XmlContext instances created in the
   * JVM.</p>
   * 
   * <p>Each individual hook will be called once for a given 
   * <code>XmlContext</code> instance. The order in which hooks will be called
   * for a given <code>XmlContext</code>
   * is the same as the order in which they are registered with 
   * <code>registerSetupHook</code>.
   * 
   * @param hook the XmlContextSetupHook instance to register, must be non-null
   * 
   * @see #unregisterSetupHook(oracle.bali.xml.model.XmlContextSetupHook)
   * @see XmlContextSetupHook#setup(XmlContext)
   */
  public static void registerSetupHook(XmlContextSetupHook hook) {
    
    if (hook == null) {
      
      throw new IllegalArgumentException
        ("registerSetupHook called with null hook");
    }
    
    synchronized (_sSetupHookListLock) {
      
      // The duplicate check and the add are done under the same lock, so two threads cannot
      // register the same hook twice. A duplicate is only logged, not thrown.
      if (_sSetupHookList.contains(hook)) {
      
        logSetupHookRegistrationError
          (hook, 
           "Illegal attempt to register the same " +
           "XmlContextSetupHook instance twice: XmlContextSetupHook={0}");
        return;
      }

      _sSetupHookList.add(hook);
    }
  }
  
  /**
   * Counterpart to {@link #registerSetupHook(XmlContextSetupHook)}.
   *
   * @param hook hook the XmlContextSetupHook instance to unregister,
   * must be non-null
   *
   * @see #registerSetupHook(oracle.bali.xml.model.XmlContextSetupHook)
   * @see XmlContextSetupHook#setup(XmlContext)
   */
  public static void unregisterSetupHook(XmlContextSetupHook hook) {

    if (hook == null) {
      throw new IllegalArgumentException
        ("unregisterSetupHook called with null hook");
    }
    
    synchronized (_sSetupHookListLock) {
      
      int modifyIndex =
        _sSetupHookList.indexOf(hook, 0);
      
      if (modifyIndex == -1) {
        
        logSetupHookRegistrationError
          (hook, 
           "Illegal attempt to unregister an XmlContextSetupHook " +
           "instance that was not registered: XmlContextSetupHook={0}");
        return;
      }
      
      //
      // Replace the user supplied hook with a null hook, so the list keeps
      // its size and the indices of already notified hooks stay valid.
      //
      _sSetupHookList.set
        (modifyIndex, _NULL_SETUP_HOOK);
    }
  }
  
    
  private void _initializeModel(XmlModel model) {
  
    // The context is attached before the write lock is taken, since the lock request may call back
    // into this context through __onLockRequest.
    model.__attachContext(this);
  
    // Hold the write lock so that no one else can read the model until it
    // is initialized.
    //
    model.__acquireWriteLock();
    try {

      // The preference manager must exist before PreferenceChangeListenersManager is built,
      // because that constructor reads getPreferenceManager().
      _preferenceManager = 
        createPreferenceManager(model.getClass().getName());
      _prefChangeListenerManager = new PreferenceChangeListenersManager(this);
      model.__addUndoableEditListener(_listenerImpls);
  
      model.contextAttached();
      model.postAttachmentHook();

      // The deliverSetupEventAtXmlContextCreation needs to occur
      //after postAttachmentHook is called, but prior to initializationComplete.
      //Hooks are set up only once per context, with the flattened model, even
      //when two models attach.
      if (model == _flattenedModel) {

        deliverSetupEventAtXmlContextCreation();
      }
      model.__initializationComplete();
      model.postCreationHook();
      
    } finally {

      model.__releaseWriteLock();
    }
  }

  public final void setModel(XmlModel model) {

    try {

      // _flattenedModel is set before the source model initializes, so getModel() returns this
      // same model during initialization. It is cleared again if initialization throws.
      _flattenedModel = model;
      _setSourceModel(model);
      
    } catch (RuntimeException e) {

      _flattenedModel = null;
      throw e;
    }
    
    modelAttachmentComplete();
  }

  public final void setModels
    (XmlModel sourceModel, XmlModel flattenedModel) {

    // When both arguments are the same model, it is initialized only once and used for both roles.
    if (sourceModel == flattenedModel) {

      setModel(sourceModel);
      
    } else {

      _setSourceModel(sourceModel);
      _setFlattenedModel(flattenedModel);
      
      modelAttachmentComplete();
    }
  }

  public final XmlModel getModel() {

    return _flattenedModel;
  }

  public final XmlModel getSourceModel() {

    return _sourceModel;
  }

  public XmlModel getRelatedXmlModel(URL context) {
    return null;
  }
    
  public XmlContextReference getXmlContextReference() {

    return new XmlContextReference(this);
  }

  public final void addUndoableEditListener(UndoableEditListener l) {

    _undoListeners.addListener(l);
  }
  
  public final void removeUndoableEditListener(UndoableEditListener l) {

    _undoListeners.removeListener(l);
  }

  /**
   * Maps a node to the corresponding node in another Document by following
   * its path from the document root.
   * 
   * @param targetDocument the Document that we're trying to remap the node to
   * @param node the node to remap
   * 
   * @return the corresponding node in the <code>Document</code> specified by
   * <code>targetDocument</code>
   */
  public final Node remapNode(Document targetDocument, Node node) {
    
    Document nodeDoc = node.getOwnerDocument();
    
    if (nodeDoc == targetDocument) {
      
      return node;
      
    } else {

      return _mapNodeToDocument(targetDocument, node);
    }
  }
  
  public final Node sourceToFlattened(Node sourceNode) {

    if (_sourceModel == _flattenedModel) {

      return sourceNode;

    } else {

      Document flattenedDoc = _flattenedModel.getDomModel().getDocument();
      return _mapNodeToDocument(flattenedDoc, sourceNode);
    }
  }

  public Node flattenedToSource(Node flattenedNode) {

    if (_sourceModel == _flattenedModel) {

      return flattenedNode;

    } else {

      return _mapNodeToDocument(_sourceModel.getDomModel().getDocument(),
                                flattenedNode);
    }
  }
  
  public OperationManager getOperationManager() {
    return _opManager;
  }

  public final GrammarProvider getGrammarProvider() {
    
    if (_grammarProvider == null) {
      
      _grammarProvider = createGrammarProvider();
    }

    return _grammarProvider;
  }

  public final GrammarResolver getGrammarResolver() {

    if (_grammarResolver == null) {

      _grammarResolver = createGrammarResolver();
    }

    return _grammarResolver;
  }

  public DocumentScanner createDocumentScanner() {
    return new XmlDocumentScanner();
  }
  
  public final VersionManager getVersionManager() {

    if (_versionManager == null) {

      _versionManager = createVersionManager();
    }
    
    return _versionManager;
  }

  public final List<BeanBaseRegistry> getBeanRegistries() {

    if (_beanRegistries == null) {

      _beanRegistries = createBeanRegistries();
    }
    
    return _beanRegistries;
  }
  
  public final AnnotationModel getAnnotationModel() {

    if (_annotationModel == null) {
      
      _annotationModel = createAnnotationModel();
      _annotationModel.addModelListener(_annotationModelListener);
    }
    
    return _annotationModel;
  }

  public final AnnotationGrammar getAnnotationGrammar() {

    if (_annotationGrammar == null) {
      
      _annotationGrammar = createAnnotationGrammar();
    }

    return _annotationGrammar;
  }

  public final AnnotationMetadataResolver getAnnotationMetadataResolver() {

    if (_annotationMetadataResolver == null) {

      _annotationMetadataResolver = createAnnotationMetadataResolver();
    }
    
    return _annotationMetadataResolver;
  }

  public IssueList getIssueList() {
    
    XmlModel model = getModel();
    
    if (model != null) {

      return model.getXmlModelInternalMessageLog();
      
    } else {

      return null;
    }
  }
  
  /**
   * Returns an Action corresponding to the given command, or null if no such
   * Action is available.
   * 
   * <p>Can also return Actions which were added via addAction().
   */
  public Action getAction(String command) {
    
    return _actionManager.getAction(command);
  }

  /**
   * Create an action bound to the provided model.
   * 
   * @return return the Action or null if there is no such creatable Action
   */
  public Action createModelAction(String command, AbstractModel model) {
    
    return null;
  }
  
  /**
   * Returns the actions corresponding to the given commands.
   * 
   * @return an array of the same size as "commands", that has a corresponding
   * action for each string in commands, or null if the Action could not be
   * provided.
   */
  public Action[] getActions(String[] commands) {
    
    // The result has the same length as commands; each slot holds null when no action exists for
    // that command. A null array throws NullPointerException.
    int commandCount = commands.length;
    Action[] actions = new Action[commandCount];
    
    for (int i = 0; i < commandCount; i++) {

      actions[i] = getAction(commands[i]);
    }
    
    return actions;
  }
  
  /**
   * Returns the <code>XmlPreferenceManager</code> of this context, created
   * when the model is attached.
   *
   * @see #setPreferenceValue(Preference, Object)
   * @see #addPreferenceChangeListener(java.beans.PropertyChangeListener)
   */
  public XmlPreferenceManager getPreferenceManager() {
    
    return _preferenceManager;
  }

  public abstract URL getURLForRelativePath(String path);
    
  public abstract String getRelativePathForURL(URL url);

  public abstract URL getURL();

  public Object getPreferenceValue(Preference preference) {

    return _preferenceManager.getPreferenceValue(preference);
  }
  
  public void setPreferenceValue(Preference preference, Object value) {

    // The value is written to disk right after every set.
    _preferenceManager.setPreferenceValue(preference, value);
    getPreferenceManager().storePreferenceManagerToDisk();
  }

  public Object getTransientPreferenceValue(Preference preference) {

    XmlTransientPreferencesManager pman =
      XmlTransientPreferencesManager.getInstance();

    return pman.getPreferenceValue(preference);
  }

  /**
   * Add a PropertyChangeListener onto this context.  The listener will
   * be notified whenever the value of a <code>Preference</code> in the
   * <code>XmlPreferenceManager</code> of this <code>XmlContext</code>
   * is changed.
   *
   * @see XmlPreferenceManager#addPreferenceChangeListener(PropertyChangeListener)
   */
  public void addPreferenceChangeListener(PropertyChangeListener listener) {
    
    Logger log = getLogger();
    
    if (log.isLoggable(Level.FINER)) {
      
      log.log(Level.FINER, "PrefChange: added listener to {0}: {1}",
              new Object[] {this, listener});
    }
    
    _prefChangeListenerManager.addListener(listener);
  }
  
  public void removePreferenceChangeListener(PropertyChangeListener listener) {
    
    Logger log = getLogger();
    
    if (log.isLoggable(Level.FINER)) {
      
      log.log(Level.FINER, "PrefChange: removed listener from {0}: {1}",
              new Object[] {this, listener});
    }

    _prefChangeListenerManager.removeListener(listener);
  }

  /**
   * Adds a PropertyChangeListener to this context.  Adding the same
   * listener twice throws an IllegalStateException.
   *
   * <p>Call <code>removePropertyChangeListener</code> when the listener is
   * no longer needed, otherwise the listener is kept alive by this context.
   */
  public void addPropertyChangeListener(PropertyChangeListener listener) {

    boolean isNew = _propertyChangeListeners.add(listener);
    
    if (!isNew) {
      
      throw new IllegalStateException
        ("No adding the same listener twice:" + listener);
    }

    _propertyChangeListenersList = null;
  }
  
  /**
   * Removes a listener added with <code>addPropertyChangeListener</code>.
   * Removing a listener that was never added throws an
   * IllegalStateException.
   */
  public void removePropertyChangeListener(PropertyChangeListener listener) {

    boolean wasPresent = _propertyChangeListeners.remove(listener);

    if (!wasPresent) {
      
      throw new IllegalStateException
        ("No removing listeners that were never added:" + listener);
    }

    _propertyChangeListenersList = null;
  }

  /**
   * Returns the Locale of this context, which by default is the
   * default Locale of the JVM.
   */
  public Locale getLocale() {

    return Locale.getDefault();
  }
  
  public String getHelpTopic(Node node, XmlKey key) {
    
    return null; 
  }

  public Set getCurrentTechnologyKeys() {

    return Collections.EMPTY_SET;
  }
  
  /**
   * Return a translated string for the given key from the context bundle,
   * or "??key??" if it cannot be found.
   */
  public String getTranslatedString(String key) {
    
    ResourceBundle bundle = getBundle();
    
    if (bundle != null) {
      
      try {

        String translatedString = bundle.getString(key);
        return translatedString;
        
      } catch (MissingResourceException e) {

        getLogger().log(Level.SEVERE, 
                        "Could not find resource key:" + key +
                        " in bundle:" + bundle);
      }
    }
    
    // A missing key yields "??key??" instead of null, so lookups such as "CUT_ACTION" still give
    // visible text.
    return "??" + key + "??";
  }
  
  public void ensureXmlModelIsSynchronized() {
    
    // Taking and releasing the read lock is enough to make the model process pending changes
    // before returning.
    getModel().acquireReadLock();
    getModel().releaseReadLock();
  }

  /**
   *  Returns the active view if there is one, and otherwise the context's
   *  model.
   */
  public final AbstractModel getActiveAbstractModel() {

    XmlView view = getActiveView();
    
    if (view != null) {
    
      return view;
      
    } else {

      return getModel();
    }
  }
  
  /**
   * Return the active view, which can potentially be null, and which may
   * change over XmlContext's lifetime.
   */
  public XmlView getActiveView() {
    return _activeView;
  }
  
  public void setActiveView(XmlView activeView) {
    XmlView oldView = _activeView;
    _activeView = activeView;
    firePropertyChange(ACTIVE_VIEW_PROPERTY, oldView, activeView);
  }
  
  public final XmlView getExistingView(XmlUsage usage) {

    return (XmlView) _views.get(usage);
  }
  
  public final XmlView getView(final XmlUsage usage) {

    // If the view is already created, return it without taking the
    // listener lock.

    XmlView cachedView = getExistingView(usage);
    
    if (cachedView != null) {

      return cachedView;
    }

    // A view that is still being created on this thread may be found in
    // the thread local map.

    Map<XmlUsage, XmlView> threadLocal =
      _sViewThreadLocalMap.get();

    if (threadLocal != null) {
      
      XmlView storedView = threadLocal.get(usage);

      if (storedView != null) {

        return storedView;
      }
    }

    Runnable runnable =
      new Runnable() {
        
        public void run() {
          
          XmlView createdView =
            getExistingView(usage);
          
          // This is checked again under the lock, because another thread may have created the view
          // after the unlocked check.
          if (createdView != null) {
            
            return;
          }

          Iterator<XmlViewFactory> factoryItor =
            getViewFactories().iterator();
          XmlModel targetModel = getModel();
          
          // Factories are tried in order, and registerViewFactory adds to the front, so later
          // registrations take precedence over the default XmlViewFactory.
          while (createdView == null &&
                 factoryItor.hasNext()) {

            XmlViewFactory factory =
              factoryItor.next();

            createdView =
              factory.createView
              (targetModel, usage);
          }
          
          if (createdView == null) {

            createdView =
              __getIdentityView(targetModel);
          }

          Map<XmlUsage, XmlView> threadLocal =
            _sViewThreadLocalMap.get();
          
          // The view is visible to getView on this thread until it is in _views, so
          // a call from its initialization or its lifecycle listeners returns it.
          if (threadLocal == null) {
              
              threadLocal = new LinkedHashMap<XmlUsage, XmlView>();
              _sViewThreadLocalMap.set(threadLocal);
          }

          threadLocal.put(usage, createdView);

          // _initializeViewIfNecessary returns null when initialization throws; in that case null
          // is stored and getView returns null.
          createdView = _initializeViewIfNecessary
            (targetModel, createdView);

          final XmlView view = createdView;
          
          deliverLifecycleEvent
            (new LifecycleEventDeliverer() {
              
             public void deliverToListener(XmlContextLifecycleListener listener) {
               
               listener.postViewSetup(usage, view);
             }});
          
          _views.put(usage, view);
          threadLocal.remove(usage);
        }
      };

    XmlModelListenerManager.runUnderListenerLock
      (getModel(), runnable);

    // The view is read back from the cache, so a view created by another thread under the lock is
    // returned as well.
    return getExistingView(usage);
  }
  
  public void registerViewFactory(XmlViewFactory factory) {

    if (factory != null) {

      // Registering the same factory twice is silently ignored.

      if (!_viewFactories.contains(factory)) {

        _viewFactories.addFirst(factory);
      }
    }
  }
  
  public final ClipboardManager getClipboardManager() {

    return _clipboardManager;
  }
  
  public Logger getLogger() {
    
    return _logger;
  }

  public void showErrorMessage(String message) {

    showErrorMessage(message, null, null);
  }
  
  public void showErrorMessage(String message, String title, Throwable t) {
    
    getLogger().log(Level.WARNING, message, t);
  }

  public NodeCreator getDefaultNodeCreator(XmlKey key) {

    // No default; subclasses may provide one

    return null;
  }

  public NodeCustomizer getDefaultNodeCustomizer(XmlKey key) {

    // No default; subclasses may provide one

    return null;
  }

  /**
   * Dispose of resources associated with this XmlContext.  Lifecycle
   * listeners are notified before disposal.  Calling this on an already
   * disposed context only logs a warning.
   */
  public final void dispose() {

    // Disposing a second time only logs a warning; lifecycle listeners are not notified again.
    if (isDisposed()) {

      getLogger().log
        (Level.WARNING,
         "Dispose cannot be called on a XmlContext that has already been disposed");
      return;
    }
    
    deliverLifecycleEvent
      (new LifecycleEventDeliverer() {
        
         public void deliverToListener(XmlContextLifecycleListener listener) {

           listener.preContextDisposal(XmlContext.this);
         }});
    
    disposeImpl();
  }
  
  /**
   * Returns a flag indicating whether or not this XmlContext has been
   * already disposed by the user.
   */
  public final boolean isDisposed() {
    
    return _isDisposed;
  }

  /**
   * Add a listener to be notified at phases in the object life cycle of the
   * XmlContext.
   */
  public final void addLifecycleListener(XmlContextLifecycleListener listener) {
    
    _lifecycleListeners.addListener(listener);
  }
  
  /**
   * Remove a listener previously registered to be notified at phases in the
   * object life cycle of the XmlContext.
   */
  public final void removeLifecycleListener(XmlContextLifecycleListener listener) {

    _lifecycleListeners.removeListener(listener);
  }
  
  protected static interface LifecycleEventDeliverer {
    
    public void deliverToListener(XmlContextLifecycleListener listener);
  }
  
  /**
   * Accessor for registry that maps DataFlavors to plugins capable of 
   * producing them and vice versa.
   */
  public final DataTransferPluginRegistry getDataTransferPluginRegistry() {

    return _dataTransferPluginRegistry;
  }

  public final TransactionToken getTransactionToken() {

    // The token may only be read while the source model lock is held.
    _sourceModel.__verifyLock();

    return _token;
  }

  public final void setTransactionToken(TransactionToken token) {

    // The token can only be changed inside a transaction, while the source model write lock is
    // held.
    _requireInTransaction();

    if (token == _token) {

      return;
    }

    // a token may only be set or cleared, not replaced by another one
    if ((token == null) == (_token == null)) {

      throw new IllegalStateException("tried " +
                                      "to change token from " + _token +
                                      " to " + token);
    }
    
    _token = token;

    if (_token != null) {

      _token.setOwnerIfUnset(this);

      String desc;

      // The token is named after the first collected edit, and falls back to the DOM transaction
      // description only when there are none yet.
      if (!_currUndoableEdits.isEmpty()) {

        UndoableEdit edit = (UndoableEdit) _currUndoableEdits.get(0);
        desc = edit.getPresentationName();

      } else {

        desc = _sourceModel.getDomModel().getTransactionDescription();
      }

      _token.setNameIfUnset(desc);
    }
  }

  /**
   * Create a TransactionToken instance identifying a transaction's scope.
   * 
   * <p>The default implementation of this method returns null, but 
   * subclasses may return a custom <code>TransactionToken</code> instance.
   */
  public TransactionToken createTransactionToken() {
    
    return null;
  }
  
  /**
   * Precommit a transaction, without committing it, using the specified
   * validation options.
   *
   * @return the results of the precommit
   *
   * @see PrecommitResults
   * @see #__commitTransaction(AbstractModel,boolean)
   */
  public final PrecommitResults precommitTransaction(XmlModel model,
                                                     PrecommitOptions options) {

    if (model == null) {

      throw new IllegalArgumentException("precommitTransaction: model cannot " +
                                         "be null");
    }
    
    return model.__precommitTransaction(options);
  }

  public final void registerGlobalContextualActionProvider(ContextualActionProvider provider) {

    _globalContextualActionProviders.add(provider);
  }

  public final Iterable<ContextualActionProvider> getGlobalContextualActionProviders() {

    // The set is copy-on-write, so iterating this view is not affected by registrations made
    // during iteration.
    return Collections.unmodifiableCollection(_globalContextualActionProviders);
  }
  
  /**
   * Returns the base URL for the given base type, such as
   * <code>XmlContext.BASE_TYPE_WEBAPP_ROOT</code>.  Subclasses supply the
   * result by overriding <code>getBaseUrlImpl</code>.
   *
   * @param baseType the base type for which we desire the base URL, must be
   * non-null
   * @param contextNode the node the base URL is requested for
   */
  public final URL getBaseUrl(Object baseType, Node contextNode)
  {
    if (baseType == null)
    {
      throw new IllegalArgumentException("null base type");
    }

    return getBaseUrlImpl(baseType, contextNode);
  }
  
  /**
   * Returns whether the given feature is supported.  See
   * {@link #TRANSLATION_VALIDATION} for the feature currently
   * queried.
   */
  public boolean supportsFeature(String feature) {
    
    if (XmlContext.TRANSLATION_VALIDATION.equals(feature)) {
      return true;
    }
    
    return false;
  }
  
  /**
   * Add a No-Op edit to the list of undoable edits of the current
   * transaction, if a transaction is open.
   *  
   *  @param description the description of the NoOpUndoableEdit that is added
   * 
   * @see NoOpUndoableEdit
   */
  public void addNoOpUndoableEdit(String description) {
    
    // Outside a transaction the no-op edit is dropped, since no edit list is being collected.
    if (this._sourceModel.getDomModel().isInTransaction()) {
      
      this._currUndoableEdits.add(new NoOpUndoableEdit(description));
    }
  }

  
  //
  // Protected API
  //

  protected static void logSetupHookRegistrationError
    (XmlContextSetupHook hook, String message) {

    Logger logger = Logger.getLogger("oracle.bali.xml.model");
    
    if (logger.isLoggable(Level.WARNING)) {

      LogRecord record = new LogRecord(Level.WARNING, message);
      
      record.setParameters(new Object[] {hook});
      // The RuntimeException only records the caller's stack in the log; it is never thrown.
      record.setThrown(new RuntimeException("stack trace"));
      
      logger.log(record);
    }
  }   
  /**
   * Notify all XmlContextSetupHook instances registered at the time this
   * context is created.  Called while holding the model write lock.
   */
  protected void deliverSetupEventAtXmlContextCreation() {
   
    //since this method is called during context creation,
    //start index on the hooks list will always be 0
    int snapshotSize = _sSetupHookList.size();
     
    for (int i = 0; i < snapshotSize; i++) {

      XmlContextSetupHook hook = _sSetupHookList.get(i);
      
      deliverSetupEventHelper(hook);
    }
    
    //remember how many hooks were notified, so that hooks registered later
    //can be picked up from __onLockRequest
    _alreadyNotifiedSetupHooksSize = snapshotSize;

  }

  /**
   * Notifies any setup hooks added since the last notification of this
   * context.
   */
  protected void deliverSetupEventToHooksAddedAfterCreation() {

    //no new hooks
    if (_alreadyNotifiedSetupHooksSize == _sSetupHookList.size()) {
      
      return;
    }
    
    this.getModel().__acquireWriteLock();    

    try {

      int previousSize =
        _alreadyNotifiedSetupHooksSize;
      
      int currentSize =
        _sSetupHookList.size();
      
        
      // -1 means the creation-time notification never ran for this context, so the starting index
      // would be meaningless.
      if (previousSize == -1) {
        
        //deliverSetupEventAtXmlContextCreation() was not called
        
        throw
          new IllegalStateException
          ("XmlContext has no associated index into the XmlContextSetupHook " +
           "array, indicating that" +
           "setup hooks were not called at creation time");
      }
      
      
      // Only indices from previousSize onward are notified. This works because unregistering
      // replaces an entry instead of removing it, so earlier positions never shift.
      for (int i = previousSize; i < currentSize; i++) {
        

        XmlContextSetupHook hook =
          _sSetupHookList.get(i);
        
        deliverSetupEventHelper(hook);
        
      }
      
      _alreadyNotifiedSetupHooksSize = currentSize;
          
    } finally {

      getModel().__releaseWriteLock();
    }    
  }

  protected final void deliverSetupEventHelper(XmlContextSetupHook hook) {

    try {
    
      hook.setup(this);
      
    } catch (ThreadDeath td) {
      
      throw td;
      
    } catch (Throwable t) {
      
      LogRecord record = new LogRecord
        (Level.SEVERE,
         "Exception thrown when running setup hook {0} on context {1}!");
      record.setThrown(t);
      record.setParameters(new Object[] {hook, this});
      
      _logger.log(record);
    }
  }
  
  protected List<XmlViewFactory> getViewFactories() {

    return _viewFactories;
  }
  
  protected void modelAttachmentComplete() {
    
    getClipboardManager().addFlavorListener(_listenerImpls);
  }
  
  protected void disposeImpl() {
    
    DomModel sourceDom  = getSourceModel().getDomModel();
    DomModel flatDom    = getModel().getDomModel();

    sourceDom.dispose();
    
    // The flattened DOM is disposed separately only when it is a different object from the source
    // DOM, so a shared DOM is not disposed twice.
    if (flatDom != sourceDom)
      {
        flatDom.dispose();
      }
    
    _prefChangeListenerManager.dispose();
    getClipboardManager().removeFlavorListener(_listenerImpls);
    
    getModel().__removeUndoableEditListener(_listenerImpls);
    
    // The annotation model is only disposed if it was ever created by getAnnotationModel.
    if (_annotationModel != null) {
      
      _annotationModel.removeModelListener(_annotationModelListener);
      _annotationModel.dispose();
    }
    
    // The disposed flag is set last, so if disposal throws partway, isDisposed stays false.
    _isDisposed = true;
  }

  protected void firePropertyChange(PropertyChangeEvent event) { 
    
    // Named properties whose value did not change are not delivered.
    
    if (event.getPropertyName() != null) {
      
      Object oldValue = event.getOldValue();
      Object newValue = event.getNewValue();

      // Equal old and new values are suppressed only for named properties; an event with a null
      // property name is always delivered.
      if (oldValue == newValue || 
          (oldValue != null && oldValue.equals(newValue))) {
        
        return;
      }
    }
    
    _deliverPropertyChange(event);
  }
  
  protected void firePropertyChange
  (String propertyName,
   Object oldValue,
   Object newValue) {

    // This early check only catches identical non-null values; equal values are filtered in the
    // event overload.
    if (oldValue != null) {

      if (oldValue == newValue) {

        return;
      }
    }
    
    firePropertyChange(new PropertyChangeEvent
                       (this, propertyName, oldValue, newValue));
  }
    
  protected final DomModel createDomModel(XmlModel xmlModel) {

    return createSourceDomModel(xmlModel);
  }
  
  protected abstract DomModel createSourceDomModel(XmlModel xmlModel);
  
  protected ResourceBundle getBundle() {

    return _bundle;
  }

  protected ResourceBundle createBundle() {

    return createBundle("oracle.bali.xml.model.resource.XmlModelBundle");
  }
  
  /**
   * Assumes not yet in a transaction. Protected in case an XmlContext subclass
   * wants to fire its own issue list change if its model is in a transaction.
   */
  protected void fireIssueListChange() {
    
    new NonDomMutationTransactionTask() {
      
      protected void performTask(AbstractModel model) {
        
        ((XmlModel) model).
          __sendIssueListEvent(XmlContext.this.getIssueList());
      }
    }.run(getModel());
  }

  protected final ResourceBundle createBundle(String bundleName) {

    ResourceBundle bundle;
    Locale locale = getLocale();
    
    try {

      // The bundle is loaded with the subclass's class loader, so a bundle placed beside the
      // subclass is found.
      bundle = ResourceBundle.getBundle
        (bundleName, locale, getClass().getClassLoader());
        
    } catch (MissingResourceException e) {

      getLogger().log(Level.SEVERE, 
                      "Could not load Context Bundle:" + bundleName, e);
      
      return null;
    }

    return bundle;
  }

  protected Logger createLogger()
  {
    Logger logger = Logger.getLogger("oracle.bali.xml.model");
    return logger;
  }

  protected GrammarProvider createGrammarProvider() {

    return new XmlInstanceGrammarProvider();
  }

  protected GrammarResolver createGrammarResolver() {

    return new GrammarResolver(getGrammarProvider());
  }
  
  protected VersionManager createVersionManager() {
    
    return null;
  }
  
  protected List<BeanBaseRegistry> createBeanRegistries() {
    
    return Collections.emptyList();
  }

  protected AnnotationModel createAnnotationModel() {

    return NullAnnotationModel.getInstance(this);
  }

  protected AnnotationGrammar createAnnotationGrammar() {

    return NullAnnotationGrammar.getInstance();
  }

  protected AnnotationMetadataResolver createAnnotationMetadataResolver() {

    return new AnnotationMetadataResolver(createAnnotationMetadataProvider());
  }

  protected MetadataProvider createAnnotationMetadataProvider() {

    return NullMetadataProvider.getInstance();
  }
    
  /**
   * Adds an Action to the actions that getAction can access.
   */
  protected void addAction(Action action) {
    
    _actionManager.manageAction(action);
  }
  
  /**
   *  Subclasses should override to supply the actual clipboard manager
   *  being used; the default is a standalone one.
   */ 
  protected ClipboardManager getUnderlyingClipboardManager() {
    
    return _STANDALONE_CLIPBOARD_MANAGER;
  }

  protected XmlPreferenceManager createPreferenceManager
    (String preferenceManagerName) {
    
    return new XmlPreferenceManager();
  }
  
  protected void initOperations() {

    getOperationManager().registerOperationFactory
      (new StandardOperationFactory());
  }
  
  /**
   * Adds the standard actions to the context.  
   */
  protected void initActions() {

    addAction(getClearAction());
    
    addAction(new CutAction(getTranslatedString("CUT_ACTION")));

    addAction(new CopyAction(getTranslatedString("COPY_ACTION")));
    
    addAction(new DuplicateAction(getTranslatedString("DUPLICATE_ACTION")));
    
    addAction(new PasteAction(getTranslatedString("PASTE_ACTION")));

    addAction(new XmlCustomizeAction());
  }
  
  // Subclasses may override to supply a different clear action.
  protected Action getClearAction() {

    return new ClearAction(getTranslatedString("CLEAR_ACTION"));
  }
  
  protected final void deliverLifecycleEvent
    (LifecycleEventDeliverer deliverer) {
    
    // With no listeners the model read lock is not taken at all.
    if (!_lifecycleListeners.isEmpty()) {
      
      Iterator itor =
        _lifecycleListeners.iterator();

      // Listeners run while the model read lock is held; a listener's failure is logged and does
      // not stop delivery to the rest.
      getModel().acquireReadLock();
      
      try {
        
        while (itor.hasNext()) {
          
          XmlContextLifecycleListener listener =
            (XmlContextLifecycleListener) itor.next();
          
          try {
            
            deliverer.deliverToListener(listener);
            
          } catch (ThreadDeath td) {

            throw td;
            
          } catch (Throwable t) {

            LogUtils.log(getLogger(), Level.SEVERE,
                         "Exception dispatching lifecycle event to {0} for context {1}",
                         new Object[] {listener, this}, t);
          }
        }
        
      } finally {
        
        getModel().releaseReadLock();
      }
    }
  }

  protected URL getBaseUrlImpl(Object baseType, Node contextNode)
  {
    return null;
  }
  
  /**
   * Provides a way for subclasses to include additional context menu items
   * managed by the context.  Returns an empty list by default.
   */
  protected List getDefaultExtraContextMenus
    (XmlView view, DomPosition viewPosition) {

    return Collections.emptyList();
  }  
  
  //
  // Package methods (meant to be called internally from package/subclasses)
  //

  final void __onLockRequest() {

    // Late hooks are delivered only once the model is fully instantiated and the context is not
    // disposed. Before that, the creation-time delivery in _initializeModel handles them.
    if (getModel().isFullyInstantiated() && !isDisposed()) {

      //before the lock is acquired, notify any hooks registered since
      //this context was last notified
    
      deliverSetupEventToHooksAddedAfterCreation();
    }
  }
  
  /**
   * Put the source (and flattened, if separate) model(s) into a transaction
   * and push the transaction owner.
   *
   * @see #__commitTransaction(AbstractModel,boolean)
   * @see #__rollbackTransaction(AbstractModel)
   */
  final void __startTransaction
    (AbstractModel transactionOwner, TransactionOptions transOptions) {

    // The source model is started first. If starting the flattened model fails, the source
    // transaction is rolled back so the two models never disagree about being in a transaction.
    _sourceModel.__startTransaction(transOptions);

    if (_sourceModel != _flattenedModel) {

      try {

        _flattenedModel.__startTransaction(transOptions);
        
      } catch (Throwable e) {

        _sourceModel.__rollbackTransaction();
        
        if (e instanceof RuntimeException) {

          throw (RuntimeException) e;
          
        } else {
        
          // Checked throwables are wrapped so callers only see unchecked exceptions.
          throw new RuntimeException
            ("Exception starting flattenedModel transaction", e);
        }
      }
    }

    // An empty owner stack means this is the outermost transaction, so any token left over from an
    // earlier transaction is cleared.
    if (_transactionOwners.isEmpty()) {
      
      /* Start of new transaction */
      
      _token = null;
      
    } else if (_token != null) {

      /* in an existing transaction, so update the token's description */

      _token.setNameIfUnset(transOptions.getDescription());
    }

    // The owner is pushed only after both models have entered the transaction, so a failed start
    // leaves the owner stack untouched.
    _pushTransactionOwner(transactionOwner);
  }

  final PrecommitResults __precommitTransaction
    (AbstractModel transactionOwner, PrecommitOptions options) {

    PrecommitResults results;

    _checkTransactionOwner(transactionOwner);
    results = precommitTransaction(_sourceModel, options);

    // The flattened model is only precommitted if the source model passed, so a failure reports
    // the source model's exception.
    if (_sourceModel != _flattenedModel &&
        results.precommitSucceeded()) {
      
      results =
        precommitTransaction(_flattenedModel, options);
    }

    return results;
  }
  
  final boolean __commitTransaction
  (AbstractModel transactionOwner, boolean exceptionIfInvalid)
  throws XmlCommitException {

    PrecommitResults precommitResults = 
      __precommitTransaction
        (transactionOwner, 
         PrecommitOptions.getInstance(exceptionIfInvalid));
    
    // On failure nothing is committed and the owner stays on the stack; the caller is expected to
    // roll back.
    if (!precommitResults.precommitSucceeded()) {

      XmlCommitException fatalException =
        precommitResults.getFatalException();
      
      // The error dialog is only shown for validation failures; other fatal exceptions are just
      // thrown.
      if (fatalException.isValidationFailure()) {

        XmlModel exceptionModel =
          fatalException.getSource();
        
        String desc = exceptionModel.getDomModel().getTransactionDescription();
        String errorFormat =
          exceptionModel.getTranslatedString
          ("XML_MODEL_INVALID.TRANSACTION_MESSAGE_FORMAT");
        String errorMessage = 
          FastMessageFormat.formatMessage(errorFormat, desc);
        
        String descFormat = 
          exceptionModel.getTranslatedString
          ("XML_MODEL_INVALID.TRANSACTION_DESC_FORMAT");
        String descMessage = 
          FastMessageFormat.formatMessage(descFormat, desc);

        showErrorMessage(errorMessage,
                         descMessage, 
                         fatalException);
      }
      
      throw fatalException;
    }

    _sourceModel.__acquireWriteLock();

    try {

      _sourceModel.__commitTransaction();
      
      if (_sourceModel != _flattenedModel) {

        _flattenedModel.__commitTransaction();
      }
    
      _popTransactionOwner();

      // Collected undo edits and the token are delivered only when the outermost transaction ends,
      // so nested commits add to one combined edit.
      if (!_sourceModel.isInTransaction()) {
        
        _deliverCurrUndoableEditEventIfNeeded();
      }

    } finally {

      _sourceModel.__releaseWriteLock();
    }
    
    // This can return false even after a successful commit, when precommit passed but validation
    // reported problems.
    return precommitResults.validationSucceeded();
  }

  /**
   * Roll back the transaction on the model(s) and pop the transaction owner.
   */
  final void __rollbackTransaction(AbstractModel transactionOwner) {

    _checkTransactionOwner(transactionOwner);
    
    _sourceModel.__acquireWriteLock();

    try {

      _sourceModel.__rollbackTransaction();
      
      if (_sourceModel != _flattenedModel) {

        _flattenedModel.__rollbackTransaction();
      }

      _popTransactionOwner();
      
      // Only the outermost rollback clears the token; a nested rollback keeps the token of the
      // enclosing transaction.
      if (_transactionOwners.isEmpty()) {
        
        /* the outermost transaction has ended */
        
        _token = null;
      }

    } finally {

      _sourceModel.__releaseWriteLock();
    }
  }
  
  final XmlView __getIdentityView(XmlModel model) {

    return __getIdentityView(model, false, true);
  }
  
  final XmlView __getIdentityView
    (XmlModel model, boolean requiresValidModel, boolean validatesTransactions) {
    
    // The cache index is a 3-bit number: 4 for the source model, 2 for requiresValidModel, 1 for
    // validatesTransactions. For example, the source model with validating transactions but no
    // valid-model requirement gives 4 + 0 + 1 = 5. This keeps it within the 8 slots of
    // _identityViews.
    int index = 0;

    // When the source and flattened models are the same object this branch wins, so such a context
    // only ever uses indices 0 to 3.
    if (model == getModel()) {

      // flattened model handled
      
    } else if (model == getSourceModel()) {

      index += 4;
      
    } else {

      throw new IllegalArgumentException("Unknown model:" + model);
    }

    if (requiresValidModel) {

      index += 2;
    }

    if (validatesTransactions) {

      index += 1;
    }

    IdentityView identityView = _identityViews[index];
    
    if (identityView == null) {

      identityView = new IdentityView
        (requiresValidModel, validatesTransactions);
      
      _identityViews[index] = identityView;
    }

    return identityView;
  }
  
  /**
   * Marks the current transaction token, if any, to abort on completion.
   *
   * @param model model whose read lock is held while accessing the token
   */
  void __setAbortFlag(XmlModel model) {
    
    // The read lock is held around the token read because getTransactionToken verifies the source
    // model lock.
    model.acquireReadLock();
    
    try {
    
      TransactionToken token = getTransactionToken();
      
      if (token != null) {
        
        token.setAbortOnCompletion();
      }
      
    } finally {
    
      model.releaseReadLock();
    }
  }

  /** 
   * Maps a node to the target document by following the child indices of
   * its path, and returns the deepest node whose type, local name and
   * namespace still match.
   *
   * @return a node from the document specified by targetDocument, or 
   * <code>null</code> if there is no Document, or if no such node is found
   */
  private Node _mapNodeToDocument(Document targetDocument, Node sourceNode) {

    if (targetDocument == null) {

      return null;
    }
    
    // The shared _mappingList is reused as scratch space by DomUtils.getNodePath, so concurrent
    // mappings must serialize on it or they would overwrite each other's path.
    synchronized (_mappingList) {
    
      List oldNodePath = DomUtils.getNodePath(sourceNode, _mappingList);
      
      int pathNodeCount = oldNodePath.size();
      
      // An empty path means the node has no ancestry that can be followed from a document, so
      // there is nothing to map.
      if (pathNodeCount == 0) {
        
        // foreign node
        
        return null;
        
      } else {
        
        int lastNodeIndex = pathNodeCount - 1;
        
        Node lastNode =
          (Node) oldNodePath.get(lastNodeIndex);
        
        Document nodeDocument =
          lastNode.getOwnerDocument();
        
        // When the node already belongs to the target document, no index walk is done; the deepest
        // node of its path that is still attached is returned instead.
        if (nodeDocument == targetDocument) {
          
          if (DomUtils.isInDocumentHierarchy(lastNode)) {
            
            return lastNode;
            
          } else {
            
            // The iterator starts at lastNodeIndex, so the first previous() yields the parent of
            // lastNode, which was already tested above.
            ListIterator backwardsIterator =
              oldNodePath.listIterator(lastNodeIndex);
            
            while (backwardsIterator.hasPrevious()) {
              
              Node currNode = (Node) backwardsIterator.previous();
              
              if (DomUtils.isInDocumentHierarchy(currNode)) {
                
                return currNode;
              }
            }
            
            return null;
          }
        }
        
        // The walk starts at the target document and descends one child index per path step;
        // lastEqualNewNode always holds the deepest node whose type, name and namespace matched so
        // far.
        Node lastEqualNewNode = targetDocument;
        Node currNewNode = lastEqualNewNode;
        
        Iterator oldNodes = oldNodePath.iterator();
        
        while (oldNodes.hasNext()) {
          
          Node currOldNode = (Node) oldNodes.next();
          
          // Only the child index is used to move to the next node, so a sibling inserted before
          // the node in either document shifts the match to a different child.
          int oldIndex = DomUtils.getChildIndex(currOldNode);
          
          currNewNode =
            currNewNode.getChildNodes().item(oldIndex);
          
          // item() returns null past the last child, so a target with fewer children stops the
          // walk and keeps the last matching ancestor.
          if (currNewNode == null) {
            
            break;
          }
          
          int newNodeType = currNewNode.getNodeType();
          
          if (currOldNode.getNodeType() != newNodeType) {
            
            break;
          }
          
          // Only elements are compared by name and namespace; other node types match on node type
          // alone.
          if (newNodeType == Node.ELEMENT_NODE) {
            
            String newLocalName =
              DomUtils.getLocalName(currNewNode);
            
            String oldLocalName =
              DomUtils.getLocalName(currOldNode);
            
            // On a name mismatch the parent match is returned, not null; callers get the closest
            // matching ancestor.
            if (!newLocalName.equals(oldLocalName)) {
              
              return lastEqualNewNode;
            }
            
            String newNamespaceURI = currNewNode.getNamespaceURI();
            String oldNamespaceURI = currOldNode.getNamespaceURI();
            
            // A null namespace URI and an empty one are treated as equal so that elements without
            // a namespace still match.
            if (newNamespaceURI == null) {
              
              newNamespaceURI = "";
            }
            
            if (oldNamespaceURI == null) {
              
              oldNamespaceURI = "";
            }
            
            if (!newNamespaceURI.equals(oldNamespaceURI)) {
              
              return lastEqualNewNode;
            }
          }
          
          lastEqualNewNode = currNewNode;
        }
        
        return lastEqualNewNode;
      }
    }
  }
  
  //
  // Private methods
  //
  
  private void _deliverPropertyChange(PropertyChangeEvent event) {

    List listenersList = _getPropertyChangeListenersList();

    int listenerCount = listenersList.size();
    
    for (int i = 0; i < listenerCount; i++) {

      PropertyChangeListener currListener =
        (PropertyChangeListener) listenersList.get(i);

      try {
        
        // Each listener is isolated: one that throws is logged at INFO, and the others still
        // receive the event.
        currListener.propertyChange(event);
      } catch (Throwable t) {
          
        getLogger().log
          (Level.INFO,
           "Unexpected throwable in listener:" + currListener,
           t);
      }
    }
  }

  private List _getPropertyChangeListenersList() {

    // The listener snapshot is rebuilt lazily after any add or remove, so listeners changed during
    // delivery do not disturb the loop in progress.
    if (_propertyChangeListenersList == null) {
      
      _propertyChangeListenersList =
        new ArrayList(_propertyChangeListeners); 
    }
    
    return _propertyChangeListenersList;
  }

  private XmlView _initializeViewIfNecessary
  (XmlModel baseModel, XmlView view) {

    // Only views with no base model are initialized. Steps run in a fixed order: attach, attached
    // hook, post-attachment hook, initialization complete, post-creation hook.
    if (view.getBaseModel() == null) {
      
      baseModel.acquireReadLock();

      try {

        view.__attachBaseModel(baseModel);
        view.baseModelAttached();
        view.postAttachmentHook();
        view.__initializationComplete();            
        view.postCreationHook();
        
      } catch (Throwable e) {
        
        getLogger().log
          (Level.SEVERE, "View creation failed for " + view, e);
        
        view = null;
        
      } finally {

        baseModel.releaseReadLock();
      }
    }
    
    return view;
  }
  
  private final void _setFlattenedModel(XmlModel model) {

    // _bundle is set only by finishInitialization, so a null bundle means a subclass skipped that
    // call. createBundle can also return null when the bundle is missing, and then this check
    // fails as well.
    if (_bundle == null) {
      
      throw new IllegalStateException
        ("finishInitialization() not called on constructed XmlContext instance");
    }
    
    if (model == null) {
      
      throw new IllegalArgumentException("No XmlModel specified");
    }
    
    // A model can be attached once only; setting a model twice throws instead of replacing it.
    if (_flattenedModel != null) {
      
      throw new IllegalStateException
        ("Can not set model on context twice!");
    }
    
    _flattenedModel = model;

    try {
      
      _initializeModel(model);
      
    } catch (Throwable t) {

      // The field is reset so that a failed initialization can be retried. Checked throwables are
      // only logged, not rethrown.
      _flattenedModel = null;

      LogRecord record = new LogRecord
        (Level.SEVERE, "Exception thrown when initializing model:" + model);
      
      record.setThrown(t);

      getLogger().log(record);

      if (t instanceof RuntimeException) {
        
        throw (RuntimeException) t;
      }
    }
  }
  
  private void _setSourceModel(XmlModel sourceModel) {

    if (sourceModel == null) {
      
      throw new IllegalArgumentException("No XmlModel specified");
    }
    
    if (_sourceModel != null) {
      
      throw new IllegalStateException
        ("Can not set model on context twice!");
    }
    
    _sourceModel = sourceModel;

    try {
      
      _initializeModel(sourceModel);
      
    } catch (Throwable t) {

      _sourceModel = null;

      LogRecord record = new LogRecord
        (Level.SEVERE, "Exception thrown when initializing model:" + sourceModel);
      
      record.setThrown(t);

      getLogger().log(record);

      if (t instanceof RuntimeException) {
        
        throw (RuntimeException) t;
      }
    }
  }
  
  /** Delivers the collected undoable edits as one edit and dispatches the
      transaction token.  Requires the source model write lock.
      **/
  private void _deliverCurrUndoableEditEventIfNeeded() {

    _sourceModel.__verifyWriteLock();

    // The list is cleared before delivery, so a listener that starts a new transaction begins with
    // an empty list.
    if (!_currUndoableEdits.isEmpty()) {

      UndoableEdit edit = MultiUndoableEdit.createEdit(_currUndoableEdits);
      
      _currUndoableEdits.clear();
      
      if (edit != null) {

        _deliverUndoableEditEvent(new UndoableEditEvent(this, edit));
      }
    }

    // The token is dispatched and cleared even when there were no edits to deliver.
    TransactionToken.dispatch(_token, this, true);

    _token = null;
  }

  private void _deliverUndoableEditEvent(UndoableEditEvent e) {

    Iterator itor = _undoListeners.iterator();

    while (itor.hasNext()) {

      try {

        UndoableEditListener l = (UndoableEditListener) itor.next();
        
        l.undoableEditHappened(e);
        
      } catch (Throwable t) {

        getLogger().log
          (Level.WARNING, "Unexpected exception when delivering UndoableEditEvent", t);
      }
    }
  }
  
  /** Delivers pending model events of the source and flattened models and
      the collected undoable edits, under the source model write lock.
  */
  protected void flushPendingEvents() {

    _sourceModel.__acquireWriteLock();

    try {

      XmlModel m2 = getSourceModel();
      XmlModel m1 = getModel();
      
      // Source model events are delivered before flattened model events, and both before the
      // combined undo edit.
      m2.__deliverPendingXmlModelEventIfNeeded();
      
      if (m2 != m1) {
        
        m1.__deliverPendingXmlModelEventIfNeeded();
      }
      
      _deliverCurrUndoableEditEventIfNeeded();

    } finally {

      _sourceModel.__releaseWriteLock();
    }
  }

  /**  Verifies that the given owner is the owner of the innermost open
     * transaction, and logs and throws an IllegalStateException otherwise.
     */
  private void _checkTransactionOwner(AbstractModel transactionOwner) {

    _sourceModel.__verifyLock();
    
    String message;

    // Without saved stack traces, the top owner sits at size - 1. With them, each owner is
    // followed by its stack-trace Exception, so the owner sits one slot lower.
    int lastIndex = _transactionOwners.size() - 1;
    
    // when stack traces are saved, each owner is followed by its stack trace
    if (_sSaveTransactionStackTraces) --lastIndex;

    AbstractModel expectedOwner = null;
    boolean expectedOwnerFound = true;
    
    // A lastIndex of -1 means no transaction is open. With saved traces this also holds for an
    // empty list, since -1 - 1 gives -2.
    if (lastIndex > -1) {

      expectedOwner = (AbstractModel) _transactionOwners.get(lastIndex);
      
    } else {

      expectedOwnerFound = false;
    }
    
    if (transactionOwner != expectedOwner || !expectedOwnerFound) {

      if (!expectedOwnerFound) {
      
        message = "No transaction open on:" + this;
      
      } else {

        message = 
          "Transaction owner mismatch for transaction. " +
          "Expected transaction owner:" + expectedOwner + " not " + 
          transactionOwner + ". ";
      }
      
      String logMessage = message;
      
      if (_sSaveTransactionStackTraces) {
        
        StringBuffer stackTraces =
          new StringBuffer(1000);
        
        // This moves back to the topmost stack-trace slot. Each loop pass reads a trace at i and
        // its owner at i - 1, then steps down past both, so the pairs are walked from innermost to
        // outermost.
        lastIndex++;
        
        for (int i = lastIndex; i >= 0; i--) {
          
          Throwable currThrowable =
            (Throwable) _transactionOwners.get(i);
          
          AbstractModel currOwner =
            (AbstractModel) _transactionOwners.get(--i);
          
          stackTraces.append("\nOwner:");
          stackTraces.append(currOwner);
          stackTraces.append("\nStarted at:");
          
          StackTraceElement[] elements =
            currThrowable.getStackTrace();
          
          int traceCount = elements.length;
          
          for (int traceIndex = 0; traceIndex < traceCount; traceIndex++) {
            
            stackTraces.append(elements[traceIndex]);
            stackTraces.append('\n');
          }
        }
        
        stackTraces.insert(0, logMessage);
        
        logMessage = stackTraces.toString();
          
      } else {

        logMessage =
          logMessage + "\nTo get stack traces of all current transactions, " +
          "rerun the application with '-D" +
          _SAVE_TRANSACTION_STACKS_SYSTEM_PROPERTY + "=true'\n";
      }

      // The thrown exception carries only the short message; the stack-trace dump goes only to the
      // log.
      IllegalStateException exception =
        new IllegalStateException(message);
    
      getLogger().log(Level.SEVERE, logMessage, exception);

      throw exception;
    }
  }
  
  /**
   * Entries are pushed as owner then trace, which is the pair layout that _popTransactionOwner and
   * _checkTransactionOwner rely on.
   */
  private void _pushTransactionOwner(AbstractModel transactionOwner) {
    
    _sourceModel.__verifyWriteLock();

    _transactionOwners.add(transactionOwner);

    if (_sSaveTransactionStackTraces) {
      
      _transactionOwners.add
        (new Exception("Transaction start stack trace"));
    }
  }

  private void _popTransactionOwner() {

    _sourceModel.__verifyWriteLock();

    int lastIndex = _transactionOwners.size() - 1;
    
    if (_sSaveTransactionStackTraces) {
      
      // The trace entry is removed first, because it sits above its owner.
      _transactionOwners.remove(lastIndex--);
    }

    _transactionOwners.remove(lastIndex);
  }
  
  private void _requireInTransaction() {

    _sourceModel.__verifyWriteLock();

    if (!_sourceModel.isInTransaction()) {
      
      throw new IllegalStateException("must be in transaction!");
    }
  }
  
  /**
   * Forwards preference changes to the registered listeners while holding
   * the context only weakly, and detaches from the preference manager when
   * there are no listeners left or the context is gone.
   */
  private static class PreferenceChangeListenersManager
    implements PropertyChangeListener {

    /**
     * The context is held weakly, and the listener is attached to the preference manager only when
     * the first listener is added.
     */
    PreferenceChangeListenersManager(XmlContext context) {

      // the pref manager can outlive a given context, but we don't want it to
      // cause the context to leak because of us...
      
      _weakContext = new WeakReference(context);
      _prefManager = context.getPreferenceManager();
    }
    
    public synchronized void addListener(PropertyChangeListener pcl) {

      if (!_isAttached) {

        _prefManager.addPreferenceChangeListener(this);
        
        _isAttached = true;
      }

      _listeners.addListener(pcl);

      _debugListeners();
    }
    
    public synchronized void removeListener(PropertyChangeListener pcl) {
      
      _listeners.removeListener(pcl);
      
      // When the last listener is removed, this manager detaches from the preference manager. A
      // later add attaches it again.
      if (_listeners.isEmpty()) {
        
        dispose();
      }
      
      _debugListeners();
    }

    public synchronized void dispose() {

      if (_isAttached) {

        _prefManager.removePreferenceChangeListener(this);

        _isAttached = false;
      }
    }

    public void propertyChange(PropertyChangeEvent evt) {

      XmlContext context = (XmlContext) _weakContext.get();

      // If the context has been collected, the first event after that detaches this manager, so
      // the preference manager stops referring to it.
      if (context == null) {
        
        dispose();

      } else {

        Iterator itor = _listeners.iterator();
        
        while (itor.hasNext()) {

          PropertyChangeListener pcl =
            (PropertyChangeListener) itor.next();

          try {

            pcl.propertyChange(evt);
            
          } catch (ThreadDeath td) {

            throw td;
            
          } catch (Throwable t) {

            LogUtils.log(_LOGGER, Level.SEVERE,
                         "Exception notifiying preference listener {0}",
                         pcl, t);
          }
        }
      }
    }
    
    private void _debugListeners() {
      
      if (_LOGGER.isLoggable(Level.FINER)) {
        
        StringBuffer buf = new StringBuffer();
        
        Iterator itor = _listeners.iterator();
        
        while (itor.hasNext()) {

          buf.append(" ");
          buf.append(itor.next());
        }
        
        _LOGGER.log(Level.FINER,
                    "Preference listeners for {0}:{1}",
                    new Object[] {_weakContext.get(), buf});
      }
    }
    
    private final SafeListenerManager _listeners =
      new SafeListenerManager();

    private final XmlPreferenceManager _prefManager;
    private final WeakReference _weakContext;
    
    private boolean _isAttached = false;
    
    private static final Logger _LOGGER =
      Logger.getLogger(PreferenceChangeListenersManager.class.getName());
  }
  
  /**
   * Listens for clipboard flavor changes and collects the undoable edits of
   * the source and flattened models.
   */
  
  private class ListenerImpls implements ChangeListener,
                                         UndoableEditListener {

    public void stateChanged(ChangeEvent e) {
      
      XmlModel model = getSourceModel();
      
      // clipboard changes during a transaction (e.g. while pasting) are
      // not reported
      if (model != null && !model.isInTransaction()) {
      
        // The new value is a fresh unique marker and the old value is null, so the change check
        // never suppresses this event.
        firePropertyChange(CLIPBOARD_FLAVORS_PROPERTY, null, _UNSET_VALUE);
      }
    }

    public void undoableEditHappened(UndoableEditEvent e) {

      Object undoSource = e.getSource();
      UndoableEdit edit = e.getEdit();

      // Only edits from this context's own models are collected; any other source fails the
      // assertion when assertions are enabled.
      if (undoSource == _sourceModel || undoSource == _flattenedModel) {
        
        _currUndoableEdits.add(edit);
        
      } else {

        assert false : "unexpected undo source for:" + e;
      }
    }
  }

  private class XmlContextAnnotationModelListener
    implements AnnotationModelListener {

    public void annotationModelChanged(AnnotationModelEvent e) {

      XmlContext.this.getModel().__propogateAnnotationModelChangedEvent(e);
    }

    public void annotationModelDisposed(AnnotationModelEvent e) {

      XmlModel model = XmlContext.this.getModel();

      model.__acquireWriteLock();

      try {

        // Cached annotation objects are kept while a transaction is open, and only a warning is
        // logged.
        if (model.isInTransaction()) {

          _LOGGER.log(Level.WARNING,
                      "Annotation model disposed during an open transaction on the instance model");

        } else {

          // drop the cached annotation objects so they are created again
          // on demand
          if (_annotationModel != null) {

            _annotationModel.removeModelListener(this);
          }

          // The cached objects are cleared so that the getters create fresh ones, with the
          // listener attached again, on the next call.
          _annotationModel = null;
          _annotationGrammar = null;
          _annotationMetadataResolver = null;
        }

      } finally {

        model.__releaseWriteLock();
      }
    }

    private final Logger _LOGGER =
      Logger.getLogger(XmlContextAnnotationModelListener.class.getName());
  }
  
  private final ListenerImpls _listenerImpls = new ListenerImpls();
  
  private final ActionManager _actionManager;
  
  private volatile boolean _isDisposed = false;
  
  private ResourceBundle _bundle;

  private XmlView _activeView;
  
  /**
   * There are 8 slots, one for each combination of the three flags encoded by __getIdentityView.
   */
  private IdentityView[] _identityViews = new IdentityView[8];

  private XmlModel _flattenedModel;
  
  private XmlModel _sourceModel;

  private AnnotationModel _annotationModel;

  private AnnotationGrammar _annotationGrammar;

  private AnnotationMetadataResolver _annotationMetadataResolver;

  private final AnnotationModelListener
  _annotationModelListener = new XmlContextAnnotationModelListener();
  
  private XmlPreferenceManager _preferenceManager;
  
  private GrammarProvider _grammarProvider;
  
  private GrammarResolver _grammarResolver;

  /** forwards preference changes of the preference manager to the
      preference change listeners of this context
   */
  private PreferenceChangeListenersManager _prefChangeListenerManager;

  private TransactionToken _token = null;

  private VersionManager _versionManager;
  
  private List<BeanBaseRegistry> _beanRegistries = null;
  
  private final ClipboardManager _clipboardManager;
  
  private final Logger _logger;

  private final LinkedList<XmlViewFactory> _viewFactories;

  private final Set _propertyChangeListeners = new HashSet(5);

  /**
   * Snapshot of _propertyChangeListeners, reset to null on each add or remove.
   */
  private volatile List _propertyChangeListenersList;

  /**
   * The owners of the open transactions, innermost last, each followed by
   * its start stack trace when those are saved.
   */
  private final List _transactionOwners = new ArrayList(4);
  
  private final Map _views = new HashMap();
  
  private final SafeListenerManager _lifecycleListeners =
    new SafeListenerManager();
  
  private final transient List _mappingList = new ArrayList(20);

  /**
   * Undoable edits collected during the current transaction; delivered as
   * one edit once the outermost transaction is committed.
   */
  private final List _currUndoableEdits = new ArrayList(3);
  
  private final SafeListenerManager _undoListeners = new SafeListenerManager();

  private final DataTransferPluginRegistry _dataTransferPluginRegistry =
    new DataTransferPluginRegistry();

  private final OperationManager _opManager =
    new OperationManager(this);

  /**
   * This is read once, in the static initializer, from a system property; changing the property
   * later has no effect on this JVM.
   */
  private static transient boolean _sSaveTransactionStackTraces;

  private final Set<ContextualActionProvider> _globalContextualActionProviders =
    new CopyOnWriteArraySet<ContextualActionProvider>();
  
  private final static ThreadLocal<Map<XmlUsage, XmlView>> _sViewThreadLocalMap =
    new ThreadLocal<Map<XmlUsage, XmlView>>();

  /**
   * Number of registered setup hooks that have already been notified for
   * this context, or -1 before the first notification
   */
  private volatile int _alreadyNotifiedSetupHooksSize = -1;

  private static class NullXmlContextSetupHook
    implements XmlContextSetupHook {
    
    public void setup(XmlContext ctx) {
      
    }
  }
  
  static {

    String saveTransactionStacks = System.getProperty
      (XmlContext._SAVE_TRANSACTION_STACKS_SYSTEM_PROPERTY, "false");

    _sSaveTransactionStackTraces =
      saveTransactionStacks.equalsIgnoreCase("true");
  }
  
  private static final Object _UNSET_VALUE = new Object();
  
  private static final String _SAVE_TRANSACTION_STACKS_SYSTEM_PROPERTY =
    "oracle.bali.xml.transactionStacks";

  private static final ClipboardManager _STANDALONE_CLIPBOARD_MANAGER =
    new StandaloneClipboardManager();
  
  private static CopyOnWriteArrayList<XmlContextSetupHook> _sSetupHookList =
    new CopyOnWriteArrayList<XmlContextSetupHook>();
  
  private static Object _sSetupHookListLock = new Object();
  
  private static XmlContextSetupHook _NULL_SETUP_HOOK =
    new NullXmlContextSetupHook();
}
