package oracle.bali.xml.beanmodel;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.beanmodel.impl.DynamicProxyContext;
import oracle.bali.xml.beanmodel.impl.DynamicProxyFactory;
import oracle.bali.xml.beanmodel.versioning.VersionManager;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.model.XmlModel;
import oracle.bali.xml.model.task.ReadOnlyTask;

import org.w3c.dom.Node;

/** 
 * Transaction task that provides access to an element node,
 * via an instance of <tt>XmlBaseType</tt>. 
 */
public class ReadOnlyBeanTask<R,T extends XmlBaseType>
{
    /**
     * Read-only counterpart of BeanTask. It never creates or appends a root, and a null qName is
     * rejected because every run compares names against it.
     */
    public ReadOnlyBeanTask(Class<T> clazz,
                    QualifiedName qName)
    {
        if (qName == null)
            throw new IllegalArgumentException(
              "ReadOnlyBeanTask requires a qualified name which is not null");
                  
        _clazz = clazz;
        _qName = qName;
    }
    
    public final R run(XmlContext   xmlContext)
    {
      return run(xmlContext.getModel(),null);      
    }

    public final R run(final AbstractModel model)
    {
        return run(model, null);
    }
    
    /**
     * The proxy's result is returned through ReadOnlyTask.run. Null is returned when the node's
     * name does not match, and also when performTask is not overridden.
     */
    public final R run(final AbstractModel model,
      final Node node)
    {
        ReadOnlyTask<R> task = 
          new ReadOnlyTask<R>()
          {
            protected R runImpl(AbstractModel model)
            {
              XmlModel baseModel = model.getBaseModel();
              Node typeNode = node;
              if (typeNode == null )
              {
                  //
                  // Grab the current root node
                  //
                  typeNode = baseModel.getDocument().getDocumentElement();
              }
              //
              // If we don't have a node to correspond to this qname
              // we need to synthesize a qname to pass along to the
              // dynamicproxycontext since it needs to be give one
              // to service callbacks like getQualifiedName as well
              // as set up all the annotations for method calls.
              //
              
              VersionManager verMgr = baseModel.getContext().getVersionManager();
              QualifiedName validQName = (verMgr != null) ? verMgr.getVersionQualifiedName(_qName)
                     : _qName;
              
              XmlKey key = null;
              
              // With an empty document, a detached element is created but never appended, so the
              // proxy has a node and key to answer queries like getQualifiedName. This element
              // always passes the name check below, since it was built from validQName.
              if (typeNode == null)
              {
                typeNode = baseModel.getDocument().createElementNS(
                  validQName.getNamespace(),
                  validQName.getName());     
                key = ImmutableXmlKey.createElementKey(validQName);                           
              }
              else
              {
                //
                // First verify that the version node and qname we were passed
                // in fact are in this model's document hierarchy;
                //                    
                if (!baseModel.isInModelDocumentHierarchy(typeNode))
                    throw new IllegalArgumentException(
                      "ReadOnlyBeanTask.run method passed a Node that is not in the model's document hierarchy");

                // The key comes from the model passed in here, whereas BeanTask takes it from the
                // base model.
                key = model.getNodeXmlKey(typeNode);
              }

              //
              // Make sure the node we're working with has the expected name on it
              //
              QualifiedName typeNodeQName = DomUtils.getQualifiedName(typeNode);
               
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
              //
              // Create context for this transient element.
              //
              DynamicProxyContext context = 
                new DynamicProxyContext(baseModel, typeNode, key,
                                               _clazz.getClassLoader());
              
              //
              // Now we can retrieve an instance of the proxy for the
              // transient
              T type = getType(context);

              try
              {                
                return ReadOnlyBeanTask.this.performTask(type);
              }
              finally
              {
                  // The proxy is expired even if performTask throws, so it cannot be used after
                  // the read.
                  context.setExpired();
              }
            }          
          };
        return task.run(model);
    }

    protected R performTask(T type)
    {
      return null;
    }

    private final T getType(DynamicProxyContext context)
    {
        return DynamicProxyFactory.getInstance().
                       createProxyInstance(context, _clazz);
    }

    private Class<T> _clazz;
    private QualifiedName _qName;
    private static final Logger _LOGGER =
        Logger.getLogger(ReadOnlyBeanTask.class.getName());
}
