/*
 * Runs a caller-supplied operation on one element of an XML model inside a transaction, exposing
 * that element as a dynamic proxy of the interface class given to the constructor. Every public
 * run variant ends in the four-argument runWithTokenThrowingXCE, which runs two transactions in
 * order. The first, named "Create Root Node", adds a document element only when no node was passed
 * and the document has none. The second, named by the constructor, resolves the target node,
 * checks it belongs to the model and carries the expected qualified name, then hands a fresh proxy
 * to the overridable requiresTask and performTask hooks, expiring the proxy's context after each
 * hook.
 */
package oracle.bali.xml.beanmodel;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.beanmodel.impl.DynamicProxyContext;
import oracle.bali.xml.beanmodel.impl.DynamicProxyFactory;
import oracle.bali.xml.beanmodel.versioning.VersionManager;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.XmlCommitException;
import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.model.XmlModel;
import oracle.bali.xml.model.task.FixedNameTransactionTask;
import oracle.bali.xml.model.task.StandardTransactionTask;
import oracle.bali.xml.share.TransactionToken;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** 
 * Transaction task that provides access to an element node,
 * via an instance of <tt>XmlBaseType</tt>. 
 */
public class BeanTask<T extends XmlBaseType>
{
    /**
     * The name is checked because both transactions build or compare element names from it; clazz
     * and txnName are stored without checks.
     */
    public BeanTask(Class<T> clazz,
                    String   txnName,
                    QualifiedName qName)
    {
        if (qName == null)
            throw new IllegalArgumentException(
              "BeanTask requires a qualified name which is not null");
                  
        _clazz = clazz;
        _txnName = txnName;
        _qName = qName;
    }
    
    public final boolean run(XmlContext xmlContext)
    {
      // No token is passed, and the version is null, so root creation uses the version-free lookup
      // path.
      return runWithToken(xmlContext.getModel(), null);      
    }

    public final boolean runWithToken(XmlContext   xmlContext,
                                      TransactionToken token)
    {
      return runWithToken(xmlContext.getModel(), token);      
    }
    
    public final boolean run(AbstractModel model)
    {
        return runWithToken(model, null);
    }
    
    public final boolean run(XmlContext xmlContext,
      Enum version) 
        throws XmlCommitException
    {
      // Node is null here, so the root element may be created, named according to the given
      // version when the context has a version manager.
      return runWithTokenThrowingXCE(xmlContext.getModel(), null, null, version);      
    }

    public final boolean runWithToken(AbstractModel model,
                                      TransactionToken token)
    {
        try
        {
            return runWithTokenThrowingXCE(model, token);
        }
        catch (XmlCommitException xce)
        {
            // A commit failure collapses to false; callers needing the exception use the
            // ThrowingXCE variants.
            return false;
        }
    }

    public final boolean runWithTokenThrowingXCE(AbstractModel model,
                             TransactionToken token)
                             throws XmlCommitException
    {
      return runWithTokenThrowingXCE(model, token, null);      
    }
    
    public final boolean run(AbstractModel model,
      Node node)
    {
        return runWithToken(model, null, node);
    }

    public final boolean runWithToken(AbstractModel model,
                                      TransactionToken token,
                                      Node node)
    {
        try
        {
            return runWithTokenThrowingXCE(model, token, node);
        }
        catch (XmlCommitException xce)
        {
            return false;
        }
    }

    public final boolean runWithTokenThrowingXCE(AbstractModel model,
                             TransactionToken token,
                             Node node)
                             throws XmlCommitException
    {
      return runWithTokenThrowingXCE(model, token, node, null);      
    }

    /**
     * The IllegalArgumentException thrown for a node outside the model is unchecked, so it escapes
     * even the variants that turn commit failures into false.
     */
    public final boolean runWithTokenThrowingXCE(AbstractModel model,
                                                 TransactionToken token,
                                                 final Node node,
                                                 final Enum version)
                                                 throws XmlCommitException
    {
        //
        // Coerce access to the document from the model
        //
        StandardTransactionTask createTask =
            new FixedNameTransactionTask("Create Root Node")
            {
                // Checks the base model's document, so a root already present there suppresses
                // creation; a supplied node always suppresses it.
                protected boolean requiresTask(AbstractModel model)
                {
                    XmlModel baseModel = model.getBaseModel();
                    
                    //
                    // We only create a new root if we have not being handed
                    // a node to manipulate and we currently don't have one
                    //
                    if ((node == null) &&
                        (baseModel.getDocument().getDocumentElement() == null))
                      return true;
                    else
                      return false;
                }
                
                protected void performTask(AbstractModel model)
                    throws XmlCommitException
                {
                    VersionManager verMgr = model.getContext().getVersionManager();
                    // With a version manager, the root name is mapped through the requested
                    // version, which may be null; otherwise the constructor's name is used
                    // unchanged.
                    QualifiedName   rootQN = (verMgr != null)
                                            ? verMgr.getVersionQualifiedName(_qName, version)
                                            : _qName;
                                            
                    //
                    // Get the document from the model
                    //
                    Element rootNode =
                        model.getDocument().createElementNS(
                            rootQN.getNamespace(),
                            rootQN.getName());

                    // Prefixes are fixed on the still-detached element, which then becomes the
                    // document element.
                    model.getBaseModel().fixPrefixes(model.getDocument(), rootNode);
                    model.getDocument().appendChild(rootNode);

                    //Initialize the root if a version manager
                    if (verMgr != null)
                      verMgr.initRootForVersion(rootNode, version);
                }
            };

        // Its boolean result is ignored, but an XmlCommitException propagates, so the bean task
        // never runs after a failed root creation.
        createTask.runWithTokenThrowingXCE(model, token);

        //
        // Now run the task using the (possibly new) root node
        //
        StandardTransactionTask task =
            new FixedNameTransactionTask(_txnName)
            {
                protected boolean requiresTask(AbstractModel model)
                {
                    // A null context means the node's name did not match, so the task reports it
                    // is not required and nothing is performed.
                    DynamicProxyContext context = getContext(model);

                    if (context != null)
                    {
                        T type = getType(context);

                        try
                        {
                            return BeanTask.this.requiresTask(type);
                        }
                        finally
                        {
                            // Expiring in finally keeps the proxy from being used after the hook,
                            // even when the hook throws.
                            context.setExpired();
                        }
                    }

                    return false;
                }


                protected void performTask(AbstractModel model)
                    throws XmlCommitException
                {
                    // The context is rebuilt rather than reused, because the one made in
                    // requiresTask was already expired.
                    DynamicProxyContext context = getContext(model);

                    if (context == null)
                        return;

                    T type = getType(context);

                    try
                    {
                        BeanTask.this.performTask(type);
                    }
                    finally
                    {
                        context.setExpired();
                    }
                }


                private DynamicProxyContext getContext(AbstractModel model)
                {
                    XmlModel baseModel = model.getBaseModel();

                    //
                    // If the qname is versioned, deversion it before doing 
                    // comparisons with the node.
                    //
                    VersionManager verMgr = baseModel.getContext().getVersionManager();
                    // The single-argument lookup yields the name used for comparison with the
                    // node, independent of any version passed to run.
                    QualifiedName validQName = (verMgr != null) 
                                             ? verMgr.getVersionQualifiedName(_qName)
                                             : _qName;
                    //
                    // First verify that the version node and qname we were passed
                    // in fact are in this model's document hierarchy;
                    //
                    Node typeNode = node;
                    // With no node given, the document element is used, which the first
                    // transaction will have created if it was missing.
                    if (typeNode == null )
                    {
                        //
                        // Grab the current root node
                        //
                        typeNode = baseModel.getDocument().getDocumentElement();
                    }
                    
                    if (!baseModel.isInModelDocumentHierarchy(typeNode))
                        throw new IllegalArgumentException(
                          "BeanTask.run method passed a Node that is not in the model's document hierarchy");

                    //
                    // Make sure the node we're working with has the expected name on it
                    //
                    QualifiedName typeNodeQName = DomUtils.getQualifiedName(typeNode);
                     
                    // A mismatch is logged and treated as no work to do rather than as an error;
                    // for example a root named "b" when the constructor got "a" makes both hooks
                    // be skipped.
                    if (!validQName.equals(typeNodeQName))
                    {
                        String msg = "The node doesn't match, namespace: " +
                                     validQName.getNamespace() +
                                     " name: " +
                                     validQName.getName();
                        _LOGGER.log(Level.WARNING, msg);
                        
                        // Evidently we did not match the node.
                        // So return a null Context.
                        return null;
                    }
                    
                    // The key comes from the base model, matching the model used for the hierarchy
                    // check above.
                    XmlKey nodeXmlKey = baseModel.getNodeXmlKey(typeNode);
                    
                    return new DynamicProxyContext(baseModel, typeNode, nodeXmlKey,
                                                   _clazz.getClassLoader());
                }
            };

        return task.runWithTokenThrowingXCE(model, token);
    }

    /**
     * Allows subclasses to ignore commits when the node is not completely
     * present in the document.
     */
    protected boolean requiresTask(T type)
    {
        // The default always runs the task; overrides return false to skip performTask and its
        // commit.
        return true;
    }


    /**
     * The default does nothing, so a subclass must override this for the task to change the
     * document.
     */
    protected void performTask(T type)
        throws XmlCommitException
    {
    }


    private final T getType(DynamicProxyContext context)
    {
        // A new proxy is made on each call, bound to the given context, so it stops working once
        // that context is expired.
        return DynamicProxyFactory.getInstance().
                       createProxyInstance(context, _clazz);
    }

    /**
     * These three are set only in the constructor and read by both anonymous transaction tasks.
     */
    private Class<T> _clazz;
    private String _txnName;
    private QualifiedName _qName;
    /**
     * Used only for the name-mismatch warning.
     */
    private static final Logger _LOGGER =
        Logger.getLogger(BeanTask.class.getName());
}
