package oracle.bali.xml.beanmodel.impl.handlers;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.beanmodel.XmlBaseType;
import oracle.bali.xml.beanmodel.annotation.MethodIdentifier;
import oracle.bali.xml.beanmodel.annotation.MethodIdentifierException;
import oracle.bali.xml.beanmodel.annotation.Operation;
import oracle.bali.xml.beanmodel.annotation.PropertyType;
import oracle.bali.xml.beanmodel.impl.DynamicProxyContext;
import oracle.bali.xml.beanmodel.impl.DynamicProxyFactory;
import oracle.bali.xml.beanmodel.versioning.VersionManager;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.GrammarException;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.SimpleType;
import oracle.bali.xml.grammar.util.JavaTypeManager;
import oracle.bali.xml.grammar.util.TypeUtils;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.XmlModel;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base class of all method invocation handlers - classes that implement
 * the business logic for specific kinds of methods on BeanModel objects.
 */
public abstract class MethodInvocationHandler {
    protected MethodInvocationHandler() {}

    /**
     * Final public method that implements method invocation.
     * - Does some pre-checks of arguments
     * - Delegates to subclass to actually get work done via invokeImpl.
     */
    public final Object invoke(XmlBaseType proxy, Method method, Object[] args, DynamicProxyContext context)
        throws Throwable {

        // The identifier is rebuilt from the invoked method's annotations and must equal the one
        // built from this handler's own operation and property type. A handler reached through the
        // wrong registry slot fails here instead of running the wrong logic.
        MethodIdentifier identifier = MethodIdentifier.createFromMethod(method);
        if (!identifier.equals(this.getMethodIdentifier())) {
            throw new IllegalStateException(this.getClass().getName() + " called to implement method with mismatched MethodIdentifier. Method= " + method +
                                            " " + identifier.toString());
        }

        return this.invokeImpl(proxy, method, args, context);
    }

    /**
     * Return the method identifier of the method this object was created to process
     */
    public final MethodIdentifier getMethodIdentifier() {
        try {
            // This throws IllegalStateException instead of the checked MethodIdentifierException.
            // A subclass that returns an incomplete operation or property type therefore fails on
            // registration, since the registry calls this method as the map key.
            return MethodIdentifier.create(this.getOperation(), this.getPropertyType());
        } catch (MethodIdentifierException e) {
            throw new IllegalStateException("MethodInvocationHandler missing required MethodIdentifier information (see cause)", e);
        }
    }

    public boolean isWriteMethod() {
        // Only the "get" and "isSet" operation types count as reads. Every other operation type,
        // including any new one, is treated as a write.
        if(!("get".equals(this.getOperation().type())) && !"isSet".equals(this.getOperation().type())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Return the operation concrete implementations of this class handle.
     */
    public abstract Operation getOperation();

    /**
     * Return the property type concrete implementations of this class
     * handle or null if no property type is handled.
     */
    public abstract PropertyType getPropertyType();

    /**
     * Delegate routine that actual handles the processing of method invocation
     */
    protected abstract Object invokeImpl(XmlBaseType proxy, Method method, Object[] args, DynamicProxyContext context)
        throws Throwable;

    /**
     * Find the annotated QualifiedName for the method using the current version in the
     * proxy context.
     */
    protected QualifiedName getQualifiedName(DynamicProxyContext context, Method method, boolean throwIfMissing) {
        oracle.bali.xml.beanmodel.annotation.QualifiedName qNameAnnotation = 
            method.getAnnotation(oracle.bali.xml.beanmodel.annotation.QualifiedName.class);
        if (qNameAnnotation != null) {
            // The annotation gives the unversioned name. When the model's context has a version
            // manager, the name is mapped to the current version's name. Without a manager the
            // annotated name is returned as is.
            QualifiedName qName = QualifiedName.getQualifiedName(qNameAnnotation.namespace(), qNameAnnotation.name());
           // At the Model level check if reference to method exists and if so then convert into version specific name from qNameAnnotation
            VersionManager versionManager = context.getXmlModel().getContext().getVersionManager();
            if(versionManager != null) {
                qName = versionManager.getVersionQualifiedName(qName);
            }
            return qName;
        }
        
        // A method without the annotation throws only if throwIfMissing is set; otherwise the
        // caller gets null.
        if (throwIfMissing) {
            throw new IllegalStateException("Missing required @QualifiedName annotation on method: " + method);
        }
        return null;
    }

    /**
     * Attempt to convert the string value to a simple return type expected based
     * on the return type. May return null.
     */
    protected final Object convertToSimpleReturnType(Method method, XmlModel model, XmlKey nodeToConvertKey, String stringValue) {
        return this.convertToSimpleType(method.getGenericReturnType(), model, nodeToConvertKey, stringValue);
    }

    protected final Object convertToSimpleType(Type desiredType, XmlModel model, XmlKey nodeToConvertKey, String stringValue) {
        // A null string always converts to null, whatever the desired type.
        if (stringValue == null) {
            return null;
        }

        Class desiredClass = null;
        // For a generic type such as List<Foo>, only the raw class List is used for the checks
        // below. The type arguments are read later, and only for lists.
        if (desiredType instanceof ParameterizedType) {
            desiredClass = (Class)((ParameterizedType)desiredType).getRawType();
        } else {
            desiredClass = (Class)desiredType;
        }

        // For strings we can short circuit all the processing below and simply return the string.
        if (String.class.equals(desiredClass)) {
            return stringValue;
        }
        // For enum we'll try to match the stringValue to an enum value from the enum class specified in the type.
        if (desiredClass.isEnum()) {
            try {
                // getEnumValue matches on toString() and returns null when nothing matches, so an
                // unknown enum value comes back as null. The catch only covers an
                // IllegalStateException.
                return getEnumValue(desiredClass, stringValue);
            } catch (IllegalStateException e) {
                _sLogger.log(Level.INFO, "Ignoring invalid enum value, returnType= " + desiredClass.getName() + ", value= " + stringValue, e);
                return null;
            }
        }

        // We have to use the XmlKey we were given to find the correct schema simple type
        if (nodeToConvertKey != null) {
            // Find the simple type associated with the XmlKey
            oracle.bali.xml.grammar.Type parentType = null;
            GrammarComponent component = model.getGrammarComponent(nodeToConvertKey);
            // If no grammar component is known for the key, there is no schema type to convert
            // with, so the result is null rather than the exception at the end.
            if (component == null) {
                // No component defining the XmlKey exists in the document, well there's no type to use to convert to java-type
                return null;
            }

            if (component instanceof ElementDef) {
                parentType = ((ElementDef)component).getType();
            } else if (component instanceof AttributeDef) {
                parentType = ((AttributeDef)component).getType();
            }

            if (parentType != null) {
                SimpleType simpleType = TypeUtils.getSimpleTypeAncestor(parentType);
                if (simpleType != null) {
                    try {
                        // for 'list' type with List values we'll convert to List and return
                        if (List.class.equals(desiredClass) && desiredType instanceof ParameterizedType) {
                            ParameterizedType pType = (ParameterizedType)desiredType;
                            Type[] typeArguments = pType.getActualTypeArguments();
                            // We only handle one level of parameterized type
                            if (typeArguments.length == 1) {
                                // This cast assumes the single type argument is a plain class. A
                                // nested generic or wildcard argument would throw
                                // ClassCastException here.
                                Class typeArgClass = (Class)typeArguments[0];
                                boolean isEnum = typeArgClass.isEnum();
                                if (isEnum || !String.class.equals(typeArgClass)) {
                                    List list = new ArrayList();
                                    SimpleType itemType = _getListItemSimpleType(simpleType);
                                    // We simply split the value on white-space and convert each item,
                                    // skipping items that can't be converted.
                                    StringTokenizer tokenizer = new StringTokenizer(stringValue);
                                    while (tokenizer.hasMoreTokens()) {
                                        String item = tokenizer.nextToken();
                                        if (isEnum) {
                                            try {
                                                list.add(getEnumValue(typeArgClass, item));
                                            } catch (IllegalStateException e) {
                                                _sLogger.log(Level.INFO, "Ignoring invalid enum value, type= " + typeArgClass.getName() + ", value= " + item.toString(),
                                                             e);
                                            }
                                        } else {
                                            try {
                                                // itemType comes from _getListItemSimpleType, which
                                                // can return null for a type that is neither a list
                                                // nor a union. Non-enum items then depend on it
                                                // being non-null.
                                                list.add(itemType.convertToJavaType(item));
                                            } catch (GrammarException e) {
                                                // Ignore simple types that can't be represented by bean type
                                                _sLogger.log(Level.INFO,
                                                             "Ignoring invalid simple-type value that can't be represented as bean type.",
                                                             e);
                                            }                                            
                                        }
                                    }
                                    return list;
                                }
                            }
                        }
                        // This is reached when the desired type is not a List, or when the List
                        // branch above does not apply.
                        return simpleType.convertToJavaType(stringValue);
                    } catch (GrammarException ge) {
                        // Ignore simple types that can't be represented by bean type
                        _sLogger.log(Level.INFO,
                                     "Ignoring invalid simple-type value that can't be represented as bean type.",
                                     ge);
                        return null;
                    }
                }
            }
        }

        // Flag unexpected return type/value cases
        throw new IllegalStateException("MethodInvocationHandler.convertToSimpleReturnType can't coerce string value to type " + desiredType +
                                        ". String value=" + stringValue);
    }


    /**
     * Attempt to convert the content of the passed node to the return type expected by
     * the passed in method. May return null.
     */
    protected final Object convertToReturnType(Method method,
                                               DynamicProxyContext context,
                                               Node nodeToConvert,
                                               XmlKey nodeToConvertKey) {
        return this.convertToType(method.getGenericReturnType(),
                                  context, nodeToConvert, nodeToConvertKey);
    }

    protected final Object convertToType(Type desiredType,
                                               DynamicProxyContext context, 
                                               Node nodeToConvert,
                                               XmlKey nodeToConvertKey) {
        Class desiredClass = null;
        if (desiredType instanceof ParameterizedType) {
            desiredClass = (Class)((ParameterizedType)desiredType).getRawType();
        } else {
            desiredClass = (Class)desiredType;
        }

        // Bean types are wrapped in a new proxy rather than converted. The new context is
        // registered with the current one through addAssociatedContext before the proxy is
        // created.
        if (XmlBaseType.class.isAssignableFrom(desiredClass)) {
            // For return types assignable from XmlBaseType, we create a dynamic proxy
            DynamicProxyContext newContext =
                new DynamicProxyContext(context.getXmlModel(), nodeToConvert, 
                                        nodeToConvertKey, desiredClass.getClassLoader());
            context.addAssociatedContext(newContext);
            return DynamicProxyFactory.getInstance().createProxyInstance(newContext, desiredClass);
        }

        // Now we are going to handle conversion to a simple java type
        String stringValue = null;
        // Only Element and Attr nodes have a string form here; any other node kind is rejected.
        if (nodeToConvert instanceof Element) {
            stringValue = DomUtils.getTextContent(nodeToConvert);
        } else if (nodeToConvert instanceof Attr) {
            stringValue = ((Attr)nodeToConvert).getValue();
        } else {
            // This indicates an implementation bug
            throw new IllegalStateException("MethodInvocationHandler.convertToReturnType encountered unexpected node type: " +
                                            nodeToConvert);
        }

        // Attempt to convert the string value to an appropriate simple type given the node and return type
        if (stringValue != null) {
            return this.convertToSimpleType(desiredType,
                                            context.getXmlModel(),
                                            nodeToConvertKey, stringValue);
        }

        // A node that gives no text, such as an element without text content, yields null.
        return null;
    }

    /**
     * Attempt to convert the simple java value to a string. May return null.
     */
    protected final String convertSimpleTypeToString(XmlModel model, XmlKey nodeToConvertKey, Object value) {
        // value must not be null, because value.getClass() below would throw NullPointerException.
        // Strings and enums bypass the schema entirely, and enums are written with toString().
        if(value instanceof String) {
            return (String)value;
        }
        if(value.getClass().isEnum()) {
            return value.toString();
        }
        oracle.bali.xml.grammar.Type parentType = null;
        GrammarComponent component = model.getGrammarComponent(nodeToConvertKey);
        if (component instanceof ElementDef) {
            parentType = ((ElementDef)component).getType();
        } else if (component instanceof AttributeDef) {
            parentType = ((AttributeDef)component).getType();
        }

        if (parentType != null) {
            SimpleType simpleType = TypeUtils.getSimpleTypeAncestor(parentType);
            if (simpleType != null) {
                try {
                    return JavaTypeManager.getInstance().convertToString(value, simpleType);
                } catch (GrammarException ge) {
                   // Ignore simple types that can't be converted by bean type to string
                    _sLogger.log(Level.INFO,
                                 "Ignoring invalid simple-type value that can't be converted to string.",
                                 ge);
                }
            }
        }

        // Couldn't convert using schema type, just make a string out of it
        return value.toString();
    }

    /**
     * Given a simpletype that is list based-- straight list or union-list-- return the SimpleType of
     * the list's item.
     */
    private SimpleType _getListItemSimpleType(SimpleType simpleType) {
        // The variety determines if there's only one item-type or many others
        // - variety 1 (list) has only one item type (which maybe a list again)
        // - variety 2 (union) has several types; the first member type is used.
        SimpleType itemType = null;
        // Variety values used here: 0 is atomic, 1 is list and 2 is union. For a union only the
        // first member type is followed.
        if (simpleType.getVariety() == 1) {
            itemType = simpleType.getListItemType();
        } else if (simpleType.getVariety() == 2) {
            itemType = (SimpleType)simpleType.getUnionMemberTypes().get(0);
        }

        if (itemType == null) {
            return null;
        }
        // If the item-type is atomic then we are done, otherwise we have to go from here
        if (itemType.getVariety() == 0) {
            return itemType;
        }
        // When the item type is itself a list or a union, the search recurses until it reaches an
        // atomic type.
        return _getListItemSimpleType(itemType);
    }
    
    /**
     * Matching is exact and case-sensitive on toString(), not name(), so an enum that overrides
     * toString() is matched on that text.
     */
    private <E extends Enum> E getEnumValue(Class<E> clazz, String value) {
        E[] enums = clazz.getEnumConstants();
        int length = enums.length;
        for (int i = 0; i < length; ++i) {
            E enumItem = enums[i];
            if (enumItem.toString().equals(value)) {
                return enumItem;
            }
        }

        return null;
    }

    // Logger for class related messages
    private static java.util.logging.Logger _sLogger =
        java.util.logging.Logger.getLogger(MethodInvocationHandler.class.getName());
}
