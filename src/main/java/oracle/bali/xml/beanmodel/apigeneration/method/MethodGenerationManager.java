package oracle.bali.xml.beanmodel.apigeneration.method;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.beanmodel.annotation.MethodIdentifier;
import oracle.bali.xml.beanmodel.apigeneration.method.attribute.AttributeGetMethodProvider;
import oracle.bali.xml.beanmodel.apigeneration.method.attribute.AttributeIsSetMethodProvider;
import oracle.bali.xml.beanmodel.apigeneration.method.attribute.AttributeMethodProvider;
import oracle.bali.xml.beanmodel.apigeneration.method.attribute.AttributeSetMethodProvider;
import oracle.bali.xml.beanmodel.apigeneration.method.attribute.AttributeUnsetMethodProvider;
import oracle.bali.xml.beanmodel.apigeneration.method.element.ElementCreateMethodProvider;
import oracle.bali.xml.beanmodel.apigeneration.method.element.ElementGetListMethodProvider;
import oracle.bali.xml.beanmodel.apigeneration.method.element.ElementGetMethodProvider;
import oracle.bali.xml.beanmodel.apigeneration.method.element.ElementMethodProvider;
import oracle.bali.xml.beanmodel.apigeneration.method.element.ElementSetMethodProvider;
import oracle.bali.xml.beanmodel.apigeneration.method.element.ElementUnsetMethodProvider;
import oracle.bali.xml.beanmodel.apigeneration.method.element.ElementWildcardGetListMethodProvider;
import oracle.bali.xml.beanmodel.apigeneration.method.type.TypeGetMethodProvider;
import oracle.bali.xml.beanmodel.apigeneration.method.type.TypeGetTextMethodProvider;
import oracle.bali.xml.beanmodel.apigeneration.method.type.TypeMethodProvider;
import oracle.bali.xml.beanmodel.apigeneration.method.type.TypeSetMethodProvider;
import oracle.bali.xml.beanmodel.apigeneration.method.type.TypeSetTextMethodProvider;
import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.Wildcard;
import oracle.javatools.parser.java.v2.model.SourceMethod;

/**
 * Singleton class for managing method generation. Utilizes MethodProvider
 * implementations to add methods for a GrammarComponent and allows further
 * implementations to be registered.
 *
 * @see oracle.bali.xml.beanmodel.apigeneration.method.MethodProvider
 */
public class MethodGenerationManager {

    /**
     * Get the singleton instance of MethodGenerationManager.
     *
     * @return the singleton instance; will not return null
     */
    public static MethodGenerationManager getInstance() {
        // Double-checked locking; this works only because _manager is volatile, so a thread that
        // sees it non-null also sees the registered providers.
        if (_manager == null) {
            synchronized (MethodGenerationManager.class) {
                if (_manager == null) {
                    // All default providers are registered on a local instance first, so no other
                    // thread can obtain a manager that is only partly filled.
                    MethodGenerationManager mgm = new MethodGenerationManager();
                    // Registration order is the order in which getMethods asks providers, and so
                    // the order of the generated methods in the returned list.
                    mgm.registerTypeMethodProvider(new TypeSetMethodProvider());
                    mgm.registerTypeMethodProvider(new TypeGetMethodProvider());
                    mgm.registerTypeMethodProvider(new TypeSetTextMethodProvider());
                    mgm.registerTypeMethodProvider(new TypeGetTextMethodProvider());
                    mgm.registerAttributeMethodProvider(new AttributeGetMethodProvider());
                    mgm.registerAttributeMethodProvider(new AttributeSetMethodProvider());
                    mgm.registerAttributeMethodProvider(new AttributeUnsetMethodProvider());
                    mgm.registerAttributeMethodProvider(new AttributeIsSetMethodProvider());
                    mgm.registerElementMethodProvider(new ElementCreateMethodProvider());
                    mgm.registerElementMethodProvider(new ElementGetMethodProvider());
                    mgm.registerElementMethodProvider(new ElementSetMethodProvider());
                    mgm.registerElementMethodProvider(new ElementUnsetMethodProvider());
                    mgm.registerElementMethodProvider(new ElementGetListMethodProvider());
                    mgm.registerElementMethodProvider(new ElementWildcardGetListMethodProvider());
                    // The instance is published only after every default provider is registered.
                    _manager = mgm;
                }
            }
        }
        return _manager;
    }


    /**
     * Gets the methods associated with the specify MethodContext's
     * GrammarComponent.
     *
     * @param context the MethodContext to generation methods for
     * @param component the GrammarComponent of the MethodContext as the
     * "focus" for method generation
     *
     * @return the List of SourceMethod generated
     *
     * @throws Exception thrown if a MethodProvider fails while generating a
     * new method
     */
    public List<SourceMethod> getMethods(MethodContext context,
                                         GrammarComponent component)
                                         throws Exception {
        return getMethods(context, component, false);
    }

    /**
     * Gets the methods associated with the specify MethodContext's
     * GrammarComponent; <code>isList</code> is passed on to each
     * MethodProvider when checking whether its method should be added and
     * when generating it.
     *
     * @param context the MethodContext to generation methods for
     * @param component the GrammarComponent of the MethodContext as the
     * "focus" for method generation
     * @param isList whether or not list type methods should be generated
     *
     * @return the List of SourceMethod generated
     *
     * @throws Exception thrown if a MethodProvider fails while generating a
     * new method
     */
    public List<SourceMethod> getMethods(MethodContext context,
                                         GrammarComponent component,
                                         boolean isList)
                                         throws Exception {

        // get the proper list of MethodProviders; first see if the
        // GrammarComponent is a type
        List<? extends MethodProvider> mps = null;
        // ComplexType is tested before the other kinds, so a component matching several kinds gets
        // only the type providers.
        if (component instanceof ComplexType) {
            mps = this._typeMethodProviders;
        }

        // see if it is an attribute then
        else if (component instanceof AttributeDef) {
            mps = this._attributeMethodProviders;
        }

        // see if it is an element then
        else if (component instanceof ElementDef ||
                 component instanceof Wildcard) {
            // Wildcards share the element providers; each provider decides in shouldAddMethod
            // whether it handles a Wildcard.
            mps = this._elementMethodProviders;
        }

        // finally just return an empty list if we couldn't match it up to any
        // of the lists of MethodProviders
        List<SourceMethod> toReturn = new ArrayList<SourceMethod>();
        // A component of any other kind leaves mps null and yields an empty list, not an error.
        if (mps != null) {
            for (MethodProvider mp : mps) {
                if (mp.shouldAddMethod(context, component, isList)) {
                    // An exception from any provider propagates and the methods built so far for
                    // this component are discarded.
                    toReturn.add(mp.getMethod(context, component, isList));
                }
            }
        }
        return toReturn;
    }


    /**
     * Register a TypeMethodProvider to enable generation of the method
     * type that the MethodProvider generates for ComplexTypes.
     *
     * @param typeMethodProvider the MethodProvider to register
     */
    public void registerTypeMethodProvider(TypeMethodProvider typeMethodProvider) {
        // The identifier is checked before the provider is added, so a duplicate is logged and
        // still registered.
        this.checkMethodIdentifier(typeMethodProvider);
        this._typeMethodProviders.add(typeMethodProvider);
    }

    /**
     * Register an AttributeMethodProvider to enable generation of the method
     * type that the MethodProvider generates for AttributeDefs.
     *
     * @param attributeMethodProvider the MethodProvider to register
     */
    public void registerAttributeMethodProvider(AttributeMethodProvider attributeMethodProvider) {
        this.checkMethodIdentifier(attributeMethodProvider);
        this._attributeMethodProviders.add(attributeMethodProvider);
    }

    /**
     * Register an ElementMethodProvider to enable generation of the method
     * type that the MethodProvider generates for ElementDefs (and Wildcards).
     *
     * @param elementMethodProvider the MethodProvider to register
     */
    public void registerElementMethodProvider(ElementMethodProvider elementMethodProvider) {
        this.checkMethodIdentifier(elementMethodProvider);
        this._elementMethodProviders.add(elementMethodProvider);
    }

    /**
     * Checks that a MethodProvider that is to be added doesn't duplicate an
     * already added MethodProvider; a duplicate is only logged.
     *
     * @param mp the MethodProvider to check
     */
    private void checkMethodIdentifier(MethodProvider mp) {
        MethodIdentifier mid = mp.getMethodIdentifier();
        // A duplicate Operation and PropertyType pair is only logged; both providers stay active
        // and may generate clashing methods.
        if (this._methodIdentifiers.contains(mid)) {
            _LOGGER.log(Level.SEVERE, "Duplicate Method Provider registered for " + mid);
        }
        // Adding an identifier that is already present leaves the set unchanged.
        this._methodIdentifiers.add(mid);
    }


    // the lists of registered type, attribute, and element MethodProviders
    private final List<TypeMethodProvider> _typeMethodProviders =
        new CopyOnWriteArrayList<TypeMethodProvider>();
    /**
     * Copy-on-write lists let getMethods iterate a stable snapshot while another thread registers
     * a provider.
     */
    private final List<AttributeMethodProvider> _attributeMethodProviders =
        new CopyOnWriteArrayList<AttributeMethodProvider>();
    private final List<ElementMethodProvider> _elementMethodProviders =
        new CopyOnWriteArrayList<ElementMethodProvider>();

    // the Set of MethodIdentifiers whose corresponding MethodProviders have
    // been registered with the MethodGenerationManager
    private final Set<MethodIdentifier> _methodIdentifiers = new CopyOnWriteArraySet<MethodIdentifier>();

    // the singleton instance of this MethodGenerationManager
    private static volatile MethodGenerationManager _manager = null;


    // Logger instance
    private static final Logger _LOGGER =
        Logger.getLogger(MethodGenerationManager.class.getName());
}
