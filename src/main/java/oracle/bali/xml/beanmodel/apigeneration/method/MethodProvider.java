package oracle.bali.xml.beanmodel.apigeneration.method;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.bali.xml.beanmodel.annotation.DefaultValue;
import oracle.bali.xml.beanmodel.annotation.MethodIdentifier;
import oracle.bali.xml.beanmodel.annotation.MethodIdentifierException;
import oracle.bali.xml.beanmodel.annotation.Operation;
import oracle.bali.xml.beanmodel.annotation.PropertyType;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.javatools.parser.java.v2.SourceFactory;
import oracle.javatools.parser.java.v2.model.SourceAnnotation;
import oracle.javatools.parser.java.v2.model.SourceFormalParameterList;
import oracle.javatools.parser.java.v2.model.SourceLocalVariable;
import oracle.javatools.parser.java.v2.model.SourceMethod;
import oracle.javatools.parser.java.v2.model.SourceTypeParameter;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;
import oracle.javatools.parser.java.v2.model.doc.SourceDocComment;
import oracle.javatools.parser.java.v2.model.doc.SourceDocDescription;
import oracle.javatools.parser.java.v2.model.doc.SourceDocTextFragment;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.util.Pair;

/**
 * Abstract base class for all MethodProviders. A MethodProvider is used to
 * give Bali-beans a way to customize the methods that are auto-generated for a
 * particular GrammarComponent. Using the MethodGenerationManager, any number
 * of MethodProviders can be used to provide methods for a GrammarComponent.
 *
 * Subclasses of MethodProvider provide implementations to generate the
 * following for the resulting SourceMethod:
 * <ul>
 *   <li>The Operation and PropertyType of the MethodIdentifier</li>
 *   <li>The logic used to determine if the SourceMethod should be added for
 *       the given GrammarComponent</li>
 *   <li>The SourceMethod's JavaDoc comment</li>
 *   <li>The default DefaultValue annotation, if any</li>
 *   <li>The QualifiedName annotation</li>
 *   <li>The return type of the SourceMethod, if any</li>
 *   <li>The type parameters of the SourceMethod, if any</li>
 *   <li>The parameters of the SourceMethod, if any</li>
 *   <li>The name of the SourceMethod</li>
 * </ul>
 *
 * @see oracle.bali.xml.beanmodel.apigeneration.method.MethodGenerationManager
 */
public abstract class MethodProvider {

    /**
     * Checks whether or not an automatically-generated method should be added
     * for the provided GrammarComponent; equivalent to calling
     * <code>shouldAddMethod(context, component, false)</code>.
     *
     * @param context the MethodContext for the GrammarComponent as the
     * "focus" for method generation
     * @param component the GrammarComponent to do the check on if a
     * SourceMethod should be generated or not
     *
     * @return true if the SourceMethod should be added; false otherwise
     */
    public final boolean shouldAddMethod(MethodContext context,
                                         GrammarComponent component) {
        // Delegates with isList false, so subclasses need only override the three-argument form.
        return this.shouldAddMethod(context, component, false);
    }

    /**
     * Checks whether or not an automatically-generated method should be added
     * for the provided GrammarComponent. The default implementation returns
     * false; subclasses override this method to decide when their method is
     * added. If <code>isList</code> is true, the check is whether a "list"
     * method should be added or not.
     *
     * @param context the MethodContext for the GrammarComponent as the
     * "focus" for method generation
     * @param component the GrammarComponent to do the check on if a
     * SourceMethod should be generated or not
     * @param isList whether or not a "list" method is being checked
     *
     * @return true if the SourceMethod should be added; false otherwise
     */
    public boolean shouldAddMethod(MethodContext context,
                                   GrammarComponent component,
                                   boolean isList) {
        // Returning false means a provider that does not override this never produces a method.
        return false;
    }


    /**
     * Generates a SourceMethod for the provided GrammarComponent.
     *
     * @param context the MethodContext for the GrammarComponent as the
     * "focus" for method generation
     * @param component the GrammarComponent to generate a corresponding
     * SourceMethod for
     *
     * @return the generated SourceMethod
     *
     * @throws Exception thrown if there is a problem generating the method
     */
    public final SourceMethod getMethod(MethodContext context,
                                        GrammarComponent component)
                                        throws Exception {
        return this.getMethod(context, component, false);
    }

    /**
     * Generates a SourceMethod for the provided GrammarComponent.
     *
     * @param context the MethodContext for the context of the GrammarComponent
     * as the "focus" for method generation
     * @param component the GrammarComponent to generate a corresponding
     * SourceMethod for
     * @param isList whether or not a "list" method is being generated
     *
     * @return the generated SourceMethod
     *
     * @throws Exception thrown if there is a problem generating the method
     */
    public final SourceMethod getMethod(MethodContext context,
                                        GrammarComponent component,
                                        boolean isList)
                                        throws Exception {

        SourceFactory sf = context.getSourceFactory();

        // get the type name to use for the method, may be null
        String typeName = this.getTypeName(context, component);
        // The qualified name must not be null: its name feeds both the parameters and the method
        // name below.
        QualifiedName qname = this.getQualifiedName(context, component);

        // determine the return type of the SourceMethod to create
        String returnTypeStr = this.getReturnType(component, typeName);
        // getReturnType returns "void" unless overridden, so a plain provider produces a void
        // method.
        SourceTypeReference returnType = sf.createType(returnTypeStr);

        // get the parameters for the SourceMethod; Note that these
        // parameters are up to the discretion of the MethodProvider and
        // typically only "not normal" parameters
        // should be defined; the parameter definitions are provided as Strings
        // in the form of NAME = TYPE -> Pair[TYPE, NAME]
        List<SourceLocalVariable> slvs = new ArrayList<SourceLocalVariable>();
        // Each parameter pair is ordered TYPE then NAME, so getFirst is the type and getSecond the
        // variable name.
        List<Pair<String,String>> parameters =
            this.getParameters(component, typeName, qname.getName());
        for (Pair<String,String> parameter : parameters) {
            SourceLocalVariable slv =
                sf.createLocalVariable(sf.createType(parameter.getFirst()),
                                       parameter.getSecond());
            slvs.add(slv);
        }

        // now determine if the SourceMethod that is being generated has any
        // type parameters
        List<SourceTypeParameter> stps = new ArrayList<SourceTypeParameter>();
        List<Pair<String,String>> typeParameters =
            this.getTypeParameters(component, typeName);
        for (Pair<String,String> typeParameter : typeParameters) {
            // Type parameter pairs use the opposite order, NAME then TYPE: getFirst is the name
            // and getSecond the bound.
            SourceTypeReference stRef =
                sf.createType(typeParameter.getSecond());
            SourceTypeParameter stp =
                sf.createTypeParameter(typeParameter.getFirst(), stRef);
            stps.add(stp);
        }

        // finally create the SourceFormalParameterList and the SourceMethod
        SourceFormalParameterList sfpl = (slvs.isEmpty()) ?
            sf.createFormalParameterList() :
            sf.createFormalParameterList(slvs.toArray(new SourceLocalVariable[0]));
        SourceTypeParameter[] typeParams = (stps.isEmpty()) ?
            SourceTypeParameter.EMPTY_ARRAY :
            stps.toArray(new SourceTypeParameter[0]);

        String methodName = this.getMethodName(qname.getName());
        // The two trailing nulls leave out the remaining parts of the method for the factory to
        // handle.
        SourceMethod sm = sf.createMethod(typeParams, returnType,
                                          methodName, sfpl,
                                          null, null);

        // attach a doc comment if needed
        SourceDocComment sdc = this.getMethodDocComment(context, component);
        // A null comment means the method is generated without a doc comment.
        if (sdc != null) {
            sdc.addSelf(sm);
        }

        // attach annotations when necessary
        List<SourceAnnotation> annotations =
            this.getMethodAnnotations(context, sf, component);
        // Annotations are attached in list order: Operation, PropertyType, QualifiedName, then
        // DefaultValue.
        for (SourceAnnotation sa : annotations) {
            sa.addSelf(sm);
        }

        return sm;
    }


    /**
     * Gets the MethodIdentifier corresponding to this MethodProvider.
     *
     * @return the MethodIdentifier
     *
     * @throws IllegalStateException thrown if a MethodIdentifierException is
     * thrown while creating the MethodIdentifier
     */
    public MethodIdentifier getMethodIdentifier() {
        try {
            // Operation and PropertyType together identify the provider; the manager uses this
            // pair to detect duplicate registrations.
            MethodIdentifier mid = MethodIdentifier.create(this.getOperation(),
                                                           this.getPropertyType());
            return mid;
        } catch (MethodIdentifierException e) {
            // The checked exception is wrapped as unchecked, so registration can fail with
            // IllegalStateException.
            throw new IllegalStateException("Unexpected exception encountered creating " +
                                            "MethodIdentifier (see cause)", e);
        }
    }

    /**
     * Gets the name of the method to be generated for this MethodProvider.
     *
     * @param baseName the qname name to use as the "base" for the method name
     *
     * @return the name of the SourceMethod to be generated; must be a valid
     * Java identifier
     */
    protected abstract String getMethodName(String baseName);

    /**
     * Gets the QualifiedName to be used for the method(s) being generated for
     * this MethodProvider.
     *
     * @param context the MethodContext for the GrammarComponent as the
     * "focus" for method generation
     * @param component the Grammar component associated with the current
     * MethodContext as the "focus" for method generation
     *
     * @return the QualifiedName representing the method name
     */
    protected abstract QualifiedName getQualifiedName(MethodContext context,
                                                      GrammarComponent component);

    /**
     * Gets the MethodIdentifier Operation of this MethodProvider.
     *
     * @return the MethodIdentifier Operation
     */
    protected abstract Operation getOperation();

    /**
     * Gets the MethodIdentifier PropertyType of this MethodProvider.
     *
     * @return the MethodIdentifier PropertyType
     */
    protected abstract PropertyType getPropertyType();

    /**
     * Gets the type name to use for methods generated for a particular
     * GrammarComponent.
     *
     * @param context the MethodContext for the GrammarComponent as the
     * "focus" for method generation
     * @param component the GrammarComponent to determine the type name
     * for
     *
     * @return the String representation of the type of the
     * GrammarComponent; may return null
     *
     * @throws Exception thrown if there is a problem determining the type name
     */
    protected abstract String getTypeName(MethodContext context,
                                          GrammarComponent component)
                                          throws Exception;


    /**
     * Defines the annotations that are used, if any, for the
     * autogenerated SourceMethod defined for the specified GrammarComponent.
     *
     * @param context the MethodContext for the GrammarComponent as the
     * "focus" for method generation
     * @param factory the SourceFactory used for the autogeneration
     * @param component the GrammarComponent the attribute methods
     * are being generated for
     *
     * @return the List of SourceAnnotations representing the method's
     * annotations; any annotation with a <code>null</code> reference will be
     * ignored
     */
    protected List<SourceAnnotation> getMethodAnnotations(MethodContext context,
                                                          SourceFactory factory,
                                                          GrammarComponent component) {

        List<SourceAnnotation> annotations = new ArrayList<SourceAnnotation>();

        // always set a Operation annotation
        SourceAnnotation msa = this.getOperationAnnotation(factory);
        if (msa != null) {
            annotations.add(msa);
        }

        // set a PropertyType annotation always too
        SourceAnnotation tsa = this.getPropertyTypeAnnotation(factory);
        if (tsa != null) {
            annotations.add(tsa);
        }

        // add a QualifiedName annotation for the method to ensure the method
        // can be found at runtime properly
        SourceAnnotation sa =
            this.getQualifiedNameAnnotation(factory,
                                            this.getQualifiedName(context, component));
        if (sa != null) {
            annotations.add(sa);
        }

        // then set a DefaultValue annotation if needed
        SourceAnnotation dsa =
            this.getDefaultValueAnnotation(context,
                                           factory,
                                           this.getDefaultValue(context, component));
        if (dsa != null) {
            annotations.add(dsa);
        }

        return annotations;
    }


    /**
     * Gets the DefaultValue corresponding to the SourceAnnotation to generate
     * for this MethodProvider's method.  The default implementation returns
     * null, meaning that no DefaultValue annotation should be provided for
     * the method.
     *
     * @param context the MethodContext for the GrammarComponent as the
     * "focus" for method generation
     * @param component the GrammarComponent to get the
     * DefaultValue for
     *
     * @return the DefaultValue to use for the method; may return null
     */
    protected DefaultValue getDefaultValue(MethodContext context,
                                           GrammarComponent component) {
        return null;
    }

    /**
     * Gets the specific comment for the method to be generated for this
     * MethodProvider. The default implementation returns null, meaning
     * no comment should be generated.
     *
     * @param context the MethodContext for the GrammarComponent as the
     * "focus" for method generation
     * @param component the GrammarComponent to get the
     * comment from
     *
     * @return the specific comment to use for the method generation as a
     * String without any formatting; may return null
     */
    protected String getMethodComment(MethodContext context,
                                      GrammarComponent component) {
        return null;
    }


    /**
     * Gets the SourceAnnotation for the attribute method to set the
     * corresponding Operation type. If this method returns a null
     * reference, no Operation annotation element will be added.
     *
     * @param factory the SourceFactory to use in generating any new
     * Java source model elements
     *
     * @return the SourceAnnotation for the Operation
     */
    protected SourceAnnotation getOperationAnnotation(SourceFactory factory) {
        Operation op = this.getOperation();

        // set the type first
        List<SourceExpression> ses = new ArrayList<SourceExpression>();
        // The argument is built as source text; for a type of get it becomes type = "get".
        ses.add(factory.createExpressionFromText("type = \"" + op.type() + "\""));

        // set the variant if it isn't the default
        String variant = op.variant();
        if (variant != "simple") {
            ses.add(factory.createExpressionFromText("variant = \"" + variant + "\""));
        }

        return factory.createAnnotation("oracle.bali.xml.beanmodel.annotation.Operation",
                                        factory.createArgumentList(ses.toArray(new SourceExpression[0])));
    }

    /**
     * Gets the parameters to generate for this MethodProvider's method.
     * Note that the parameters defined through this method and its
     * supporting methods should only be "abnormal" parameters that a
     * developer would not expect to need to set initially for the related
     * method.
     * The parameter definitions are provided as Strings in the form of
     * NAME = TYPE -> Pair[TYPE, NAME].  The default implementation returns
     * an empty list, meaning that no special parameters are to be generated
     * for this MethodProvider's method.
     *
     * @param component the GrammarComponent to get the
     * parameter list for
     * @param typeName the type name of the GrammarComponent as returned by
     * <code>MethodProvider.getTypeName()</code>; may be null
     * @param name the name of the QualifiedName as returned from
     * <code>MethodProvider.getQualifiedName()</code>
     *
     * @return the List of Strings representing the SourceMethod's parameter
     * definitions; will not return null
     */
    protected List<Pair<String,String>> getParameters(GrammarComponent component, String typeName,
                                                      String name) {
        return Collections.emptyList();
    }

    /**
     * Determines whether or not the generated SourceMethod has type
     * parameters and, if so, what they are. Type parameter definitions are
     * provided as Strings in the form of NAME = TYPE -> Pair[NAME, TYPE].
     * The default implementation returns an empty list, meaning that no
     * type parameters are to be generated for this MethodProvider's method.
     *
     * @param component the GrammarComponent to get the list of
     * type parameters for
     * @param typeName the type name of the GrammarComponent as returned by
     * <code>MethodProvider.getTypeName()</code>; may be null
     *
     * @return the List of Strings representing the SourceMethod's type
     * parameter definitions; will not return null
     */
    protected List<Pair<String,String>> getTypeParameters(GrammarComponent component,
                                                          String typeName) {
        return Collections.emptyList();
    }


    /**
     * Gets the SourceAnnotation for the attribute method to set the
     * corresponding PropertyType type. If this method returns a null
     * reference, no PropertyType annotation element will be added.
     *
     * @param factory the SourceFactory to use in generating any new
     * Java source model elements
     *
     * @return the SourceAnnotation for the PropertyType
     */
    protected SourceAnnotation getPropertyTypeAnnotation(SourceFactory factory) {
        // For a PropertyType value of x the single argument is the text "x" in quotes.
        SourceExpression se = factory.createExpressionFromText("\"" + this.getPropertyType().value() + "\"");
        return factory.createAnnotation("oracle.bali.xml.beanmodel.annotation.PropertyType",
                                        factory.createArgumentList(se));
    }

    /**
     * Gets the SourceAnnotation for the method's QualifiedName annotation.
     * If this method returns a null reference, no QualifiedName annotation
     * element will be added.
     *
     * @param factory the SourceFactory to use in generating any new
     * Java source model elements
     * @param qname the QualifiedName to set in the QualifiedName annotation
     *
     * @return the SourceAnnotation representing the QualifiedName
     */
    protected SourceAnnotation getQualifiedNameAnnotation(SourceFactory factory,
                                                          QualifiedName qname) {

        List<SourceExpression> ses = new ArrayList<SourceExpression>();

        // add a namespace, if any
        String ns = qname.getNamespace();
        // A null or empty namespace is left out, so the annotation then holds only name.
        if (ns != null && !"".equals(ns)) {
            ses.add(factory.createExpressionFromText("namespace = \"" + ns + "\""));
        }

        // then the name for certain
        ses.add(factory.createExpressionFromText("name = \"" + qname.getName() + "\""));

        return factory.createAnnotation("oracle.bali.xml.beanmodel.annotation.QualifiedName",
                                        factory.createArgumentList(ses.toArray(new SourceExpression[0])));
    }

    /**
     * Gets the SourceAnnotation for the attribute method to set the
     * corresponding DefaultValue annotation. If this method returns a null
     * reference, no DefaultValue annotation element will be added.
     *
     * @param ctx the MethodContext for the GrammarComponent as the
     * "focus" for method generation
     * @param factory the SourceFactory to use in generating any new
     * Java source model elements
     * @param defaultValue the DefaultValue to use
     *
     * @return the SourceAnnotation for the DefaultValue; null if default
     * values are not to be generated or no DefaultValue is given
     */
    protected SourceAnnotation getDefaultValueAnnotation(MethodContext ctx,
                                                         SourceFactory factory,
                                                         DefaultValue defaultValue) {
        // Values are emitted only when the options enable attribute default values, even for
        // non-attribute providers.
        if (ctx.getOptions().generateAttrDefaultValues() && (defaultValue != null)) {
            SourceExpression se = factory.createExpressionFromText("\"" + defaultValue.value() + "\"");
            return factory.createAnnotation("oracle.bali.xml.beanmodel.annotation.DefaultValue",
                                            factory.createArgumentList(se));
        }
        return null;
    }

    /**
     * Get the return type for the method being generated.  Default
     * implementation returns "void".
     *
     * @param component the GrammarComponent the method is being generated for
     * @param typeName the type name of the GrammarComponent or, if not
     * applicable, null
     *
     * @return the name of the return type
     */
    protected String getReturnType(GrammarComponent component,
                                         String typeName) {
        return "void";
    }


    /**
     * Checks if the provided GrammarComponent is abstract; only ElementDefs
     * are checked, any other GrammarComponent is treated as not abstract.
     *
     * @param component the GrammarComponent to check
     *
     * @return true if the GrammarComponent is abstract; false otherwise
     */
    protected boolean isAbstract(GrammarComponent component) {
        // Only ElementDef can report itself abstract; every other component counts as concrete.
        if (component instanceof ElementDef) {
            return ((ElementDef) component).isAbstract();
        }
        return false;
    }
  
  
    // gets the SourceDocComment to attach to the automatically-generated
    // method
    private final SourceDocComment getMethodDocComment(MethodContext context,
                                                       GrammarComponent component) {
        SourceFactory sf = context.getSourceFactory();

        // first get the JavaDoc comment from the MethodProvider, if any
        String docComment = this.getMethodComment(context, component);
        // An empty comment is treated like null, and no doc comment is created.
        if (docComment != null && !docComment.isEmpty()) {
            // note that we need to add a new line to the front of the message
            // and end each line of the message with a new line
            String[] lines = docComment.split("\n");
            List<SourceDocTextFragment> sdtfs = new ArrayList<SourceDocTextFragment>();
            // The leading newline plus a newline after each line turns "a\nb" into the fragments
            // "\n", "a\n", "b\n".
            sdtfs.add(sf.createDocTextFragment("\n"));
            for (int i = 0; i < lines.length; i++) {
                sdtfs.add(sf.createDocTextFragment(lines[i] + "\n"));
            }
            SourceDocDescription sdd = sf.createDocDescription(sdtfs.toArray(new SourceDocTextFragment[0]));

            return sf.createDocComment(sdd);
        }

        return null;
    }

}
