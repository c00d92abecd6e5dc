package oracle.bali.xml.beanmodel.apigeneration;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import oracle.bali.xml.beanmodel.apigeneration.method.MethodContext;
import oracle.bali.xml.beanmodel.apigeneration.method.MethodGenerationManager;
import oracle.bali.xml.beanmodel.metadata.XmlBeanModelMetadataConstants;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.Annotation;
import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.AttributeGroup;
import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.ContentGroup;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.Particle;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.SimpleType;
import oracle.bali.xml.grammar.Type;
import oracle.bali.xml.grammar.Wildcard;
import oracle.bali.xml.grammar.util.TypeUtils;
import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.bali.xml.metadata.MetadataEvaluator;
import oracle.bali.xml.metadata.XmlKey;
import oracle.javatools.parser.java.v2.SourceFactory;
import oracle.javatools.parser.java.v2.model.ClassKind;
import oracle.javatools.parser.java.v2.model.SourceBlock;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceClassInitializer;
import oracle.javatools.parser.java.v2.model.SourceEnumConstant;
import oracle.javatools.parser.java.v2.model.SourceFieldDeclaration;
import oracle.javatools.parser.java.v2.model.SourceFile;
import oracle.javatools.parser.java.v2.model.SourceFormalParameterList;
import oracle.javatools.parser.java.v2.model.SourceInterfacesClause;
import oracle.javatools.parser.java.v2.model.SourceLexicalComment;
import oracle.javatools.parser.java.v2.model.SourceLocalVariable;
import oracle.javatools.parser.java.v2.model.SourceMethod;
import oracle.javatools.parser.java.v2.model.SourceSuperclassClause;
import oracle.javatools.parser.java.v2.model.SourceTypeParameter;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;
import oracle.javatools.parser.java.v2.model.doc.SourceDocComment;
import oracle.javatools.parser.java.v2.model.doc.SourceDocDescription;
import oracle.javatools.parser.java.v2.model.doc.SourceDocTextFragment;
import oracle.javatools.parser.java.v2.model.expression.SourceAssignmentExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceListExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceNewClassExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceSimpleNameExpression;
import oracle.javatools.parser.java.v2.model.statement.SourceExpressionStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceReturnStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceStatement;
import oracle.javatools.parser.java.v2.write.SourceTransaction;
import oracle.jdeveloper.java.JavaModel;

import org.w3c.dom.Node;

/**
 * Java API generator for the XML bean model.
 * The generator uses the XML Grammar API to fetch global components 
 * and the JavaModel source API to create the Java components.
 * To use the API generator, the client must: 
      1. call the createGenerator() method to get an instance of
         the API generator
      2. call one of the generate methods, passing a JavaModel that will be
         used by the generator to create the Java files.
 *
 */
public class APIGenerator
{
  /**
   * Create a new APIGenerator instance.
   * 
   * @param grammar the grammar used to generate the APIs.
   * @param mdEvaluator metadata evaluator to
   *         get extra information for generation
   * @param options the options used in API generation.
   * @return newly constructed APIGenerator instance
   */
  static public APIGenerator createGenerator(final Grammar grammar,
                                      final MetadataEvaluator mdEvaluator,
                                      final Options options)
  {
    return new APIGenerator(grammar, mdEvaluator, options);
  }

  /**
   * Generate Java source for the complete grammar model
   * @param javaModel JavaModel instance
   * @throws Exception if anything goes wrong
   */
  public void generate(final JavaModel javaModel)
    throws Exception
  {
    _javaModel =  javaModel;
    generateSourceForAttrGroups();
    if (_options.generateModelGroups())
      generateSourceForGroups();
    generateSourceForTypes();
    generateSourceForElements();
    generateSourceForAttributes();
    if (!_options.skipNamespace(_grammar.getTargetNamespace()))
      generateBeanRegistry();
  }

  /**
   * Generate Java source for any global groups found in the grammar
   * @throws Exception if anything goes wrong
   */
  public void generateSourceForGroups()
    throws Exception
  {
    Collection<ContentGroup> groups = GenerationUtils.getGlobalGroups(_grammar);
    for (ContentGroup group : groups)
      _generateSourceForGroup(group);
  }

  /**
   * Generate Java source for any global attribute groups found in the grammar
   * @throws Exception if anything goes wrong
   */
  public void generateSourceForAttrGroups()
    throws Exception
  {
    Collection<AttributeGroup> groups = GenerationUtils.getGlobalAttrGroups(_grammar);
    for (AttributeGroup group : groups)
      _generateSourceForAttrGroup(group);
  }
  
  /**
   * Generate Java source for any global types found in the grammar that have names
   * @throws Exception if anything goes wrong
   */
  public void generateSourceForTypes()
    throws Exception
  {
    Collection<Type> types =  GenerationUtils.getGlobalTypes(_grammar);
    for (Type type : types)
    {
      _generateSourceFile(type, type.getName());
    }
  }

  /**
   * Generate Java source for all global elements found in the grammar
   * @throws Exception if anything goes wrong
   */
  public void generateSourceForElements()
    throws Exception
  {
    Collection<ElementDef> elements = GenerationUtils.getRootElementDefs(_grammar);
    for (ElementDef element : elements)
      _generateSourceForElement(element);
  }

  /**
   * Generate Java source for all global attributes found in the grammar
   * @throws Exception if anything goes wrong
   */
  public void generateSourceForAttributes()
    throws Exception
  {
    Collection<AttributeDef> attributes = GenerationUtils.getRootAttributeDefs(_grammar);
    for (AttributeDef attribute : attributes)
      _generateSourceForAttribute(attribute);
  }

  /**
   * Generate Java source for the bean registry
   * @throws Exception if anything goes wrong
   */
  public void generateBeanRegistry()
    throws Exception
  {
    if (!_beanRegistryMap.isEmpty())
    {
      String packageName = GenerationUtils.getPackageFromNamespace(_grammar.getTargetNamespace(), _metadataEvaluator);
      final String beanRegistryName = GenerationUtils.getBeanRegistryName(_grammar.getTargetNamespace(), _metadataEvaluator);
      URL sourceURL = GenerationUtils.getJavaFileUrl(_options.getSourceDirectory(), packageName, beanRegistryName);
      final boolean[] isNew = new boolean[]{ false };  
      SourceFile sf = _javaModel.getSourceFile(sourceURL);
      if (sf == null)
      {
        sf = _javaModel.createSourceFile(sourceURL);
        isNew[0] = true;
      }
      
      sf.editInTransactionEx(obj -> {
        SourceTransaction txn = (SourceTransaction)obj;
        SourceFactory factory = txn.getOwningSourceFile().getFactory();
        SourceClass sc = null;
        
        if (isNew[0])
        {
          txn.getOwningSourceFile().setPackageName(packageName);
          _generateFileHeader(txn.getOwningSourceFile());
        
          SourceSuperclassClause ssc = factory.createSuperclassClause(factory.createType("oracle.bali.xml.beanmodel.BeanBaseRegistry"));
          sc = factory.createClass(ClassKind.CLASS, beanRegistryName, ssc, null, null);
          sc.addModifiers(1); // public

          SourceTypeReference typeRef = factory.createTypeFromText("java.util.Map<oracle.bali.xml.grammar.QualifiedName, java.lang.Class<? extends oracle.bali.xml.beanmodel.XmlBaseType>>");
          SourceTypeReference rightTypeRef = factory.createTypeFromText("java.util.HashMap<oracle.bali.xml.grammar.QualifiedName, java.lang.Class<? extends oracle.bali.xml.beanmodel.XmlBaseType>>");
          SourceNewClassExpression snce = factory.createNewClassExpression(null, rightTypeRef, null, null);
          // private static final
          SourceFieldDeclaration sfd = factory.createFieldDeclaration(26, typeRef, "_beanClassMap", snce);
          sfd.addSelf(sc);

          typeRef = factory.createTypeFromText("java.util.Map<oracle.bali.xml.grammar.QualifiedName, java.lang.Class<? extends oracle.bali.xml.beanmodel.XmlBaseType>>");
          SourceBlock sb = factory.createBlock();
          SourceSimpleNameExpression ssne = factory.createSimpleNameExpression("_beanClassMap");
          SourceReturnStatement srs = factory.createReturnStatement(ssne);
          srs.addSelf(sb);
          SourceMethod sm = factory.createMethod(typeRef, "getRegistryMap", null, null, sb);
          sm.addModifiers(1); // public
          sm.addSelf(sc);
        }
        else
        {
          sc = txn.getOwningSourceFile().getSourceClass(beanRegistryName);
          // drop the entries that the existing registry already declares
          List<SourceFieldDeclaration> fields = sc.getSourceFieldDeclarations();
          for (SourceFieldDeclaration field : fields)
          {
            String text = field.getText();
            String match = ".getQualifiedName(";
            int start = text.lastIndexOf(match);
            int end = text.indexOf(");");
            if (start != -1 && end != -1)
            {
              String params = text.substring(start + match.length(), end);
              StringTokenizer tokenizer = new StringTokenizer(params, " ,\"\t\r\n\f");
              if (tokenizer.countTokens() == 2)
              {
                String namespace = tokenizer.nextToken();
                if ("null".equals(namespace))
                  namespace = null;
                String name = tokenizer.nextToken();
                QualifiedName qName = QualifiedName.getQualifiedName(namespace, name);
                _beanRegistryMap.remove(qName);
              }
            }
          }
        }          
        
        List<SourceExpressionStatement> staticInits = new ArrayList<SourceExpressionStatement>();
        for (QualifiedName qName : _beanRegistryMap.keySet())
        {
          String varName = NameUtil.upperCaseUnderbar(qName.getName());
          SourceListExpression sle = factory.createArgumentList();
          String namespace = (qName.getNamespace() == null) ? "null" : GenerationUtils.getQuotedString(qName.getNamespace());
          SourceExpression arg = factory.createExpression(namespace);
          arg.addSelf(sle);
          arg = factory.createExpression(GenerationUtils.getQuotedString(qName.getName()));
          arg.addSelf(sle);
          SourceExpression mc = factory.createMethodCall(factory.createExpression("oracle.bali.xml.grammar.QualifiedName"), "getQualifiedName", sle);
          // public static final
          SourceFieldDeclaration sfield = 
            factory.createFieldDeclaration(25,
              factory.createType("oracle.bali.xml.grammar.QualifiedName"), varName, mc);
          sfield.addSelf(sc);
          
          sle = factory.createArgumentList();
          arg = factory.createExpression(varName);
          arg.addSelf(sle);
          arg = factory.createExpression(_beanRegistryMap.get(qName) + ".class");
          arg.addSelf(sle);
          mc = factory.createMethodCall(factory.createSimpleNameExpression("_beanClassMap"), "put", sle);
          SourceExpressionStatement ses = factory.createExpressionStatement(mc); 
          staticInits.add(ses);
        }
        
        if (!staticInits.isEmpty())
        {
          SourceBlock sb = null;
          List<SourceClassInitializer> initers = sc.getSourceInitializers();
          for (SourceClassInitializer initer : initers)
          {
            if (initer.isStatic())
            {
              sb = initer.getBlock();
              break;
            }
          }
          if (sb == null)
          {
            sb = factory.createBlock();
            SourceClassInitializer sci = factory.createStaticInitializer(sb);
            sci.addSelf(sc);
          }
          for (SourceExpressionStatement ses : staticInits)
            ses.addSelf(sb);
        }

        if (isNew[0])
          txn.getOwningSourceFile().getSourceClasses().add(sc);
        return true;
      });
    }
  }

  private APIGenerator(final Grammar grammar,
                             final MetadataEvaluator mdEvaluator,
                             final Options options)
  {
    _grammar = grammar;
    _metadataEvaluator = mdEvaluator;
    _options = options;
  }

  private void _generateSourceForAttrGroup(final AttributeGroup attrGroup)
    throws Exception
  {
    String name = attrGroup.getName();
    final String namespace = attrGroup.getTargetNamespace();
    if (name == null || _options.skipNamespace(namespace))
      return;

    final String typeName = GenerationUtils.getValidTypeName(name);
    String packageName = GenerationUtils.getPackageFromNamespace(namespace, _metadataEvaluator);
    SourceFile sf = _javaModel.createSourceFile(GenerationUtils.getJavaFileUrl(_options.getSourceDirectory(), packageName, typeName));
    if (sf != null)
    {
      sf.editInTransactionEx(obj -> {
        sf.setPackageName(packageName);
        _generateFileHeader(sf);
        _generateInterfaceForAttrGroup(attrGroup, typeName, sf);
        return true;
      });
    }
  }

  private void _generateSourceForGroup(final ContentGroup group)
    throws Exception
  {
    String name = group.getName();
    final String namespace = group.getTargetNamespace();
    if (name == null || _options.skipNamespace(namespace))
      return;

    final String typeName = GenerationUtils.getValidTypeName(name);
    String packageName = GenerationUtils.getPackageFromNamespace(namespace, _metadataEvaluator);
    SourceFile sf = _javaModel.createSourceFile(GenerationUtils.getJavaFileUrl(_options.getSourceDirectory(), packageName, typeName));
    if (sf != null)
    {
      sf.editInTransactionEx(obj -> {
        sf.setPackageName(packageName);
        _generateFileHeader(sf);
        _generateInterfaceForGroup(group, typeName, sf);
        return true;
      });
    }
  }

  
  private void _generateSourceForElement(final ElementDef element)
    throws Exception
  {
    Type type = element.getType();
    
    if (type.getName() == null)
    {
      _generateSourceFile(type, element.getName());
    }
    
    if (TypeUtils.isComplexType(type))
    {
      if (!GenerationUtils.isGlobalAnyType(type))
      {
        XmlKey key = ImmutableXmlKey.createElementKey(element.getTargetNamespace(), element.getName());
        Boolean createBeanTask = (Boolean)_metadataEvaluator.getMetadataItem(key, 
                                                    XmlBeanModelMetadataConstants.CREATE_BEANTASK, null);
        if (createBeanTask != null && createBeanTask)
          _generateBeanTasks(element);
      }
      
      final String typeName = GenerationUtils.getValidTypeName((type.getName() != null) ? type.getName() : element.getName());
      final String fqClassName = GenerationUtils.getTypeName(type, typeName, "", _options, _metadataEvaluator);

      String grammarNS = _grammar.getTargetNamespace();
      String elementNS = element.getTargetNamespace();
      if ((grammarNS == null && elementNS == null) ||
          grammarNS != null && grammarNS.equals(elementNS))
        _beanRegistryMap.put(QualifiedName.getQualifiedName(element.getTargetNamespace(), element.getName()), fqClassName);
    }
  }


 
  private void _generateSourceForAttribute(final AttributeDef attribute)
    throws Exception
  {
    Type type = attribute.getType();
    if (type.getName() == null)
      _generateSourceFile(type, attribute.getName());
  }

  private void _generateInterfaceForAttrGroup(final AttributeGroup attrGroup,
                                              final String tn,
                                              final SourceFile sf)
    throws Exception
  {
    SourceFactory factory = sf.getFactory();
    SourceClass sc = factory.createClass(ClassKind.INTERFACE, GenerationUtils.getValidTypeName(tn),
                                         null, null, null);
    sc.addModifiers(1); // public
    sf.getSourceClasses().add(sc);
    
    _generateJavaDoc(attrGroup.getAnnotation(), factory, sc);
    _generateAttributeMethodsForAttrGroup(attrGroup, sf, sc);
  }
  
  private void _generateInterfaceForGroup(final ContentGroup group,
                                          final String tn,
                                          final SourceFile sf)
    throws Exception
  {
    SourceFactory factory = sf.getFactory();
    SourceClass sc = factory.createClass(ClassKind.INTERFACE, GenerationUtils.getValidTypeName(tn),
                                         null, null, null);
    sc.addModifiers(1); // public
    sf.getSourceClasses().add(sc);
    
    _generateJavaDoc(group.getAnnotation(), factory, sc);
    _generateElementMethods(group, sf, sc);
  }

  private void _generateSourceFile(final Type type,
                                   final String name)
    throws Exception
  {
    String namespace = type.getTargetNamespace();
    String typeName = GenerationUtils.getValidTypeName(name);
    
    final GenerationUtils.SimpleTypeInfo info;
    final String className;
    if (TypeUtils.isSimpleType(type))
    {
      info = GenerationUtils.getSimpleTypeInfo((SimpleType)type, typeName);
      if (info == null)
        return;
      typeName = info.getName();
      className = GenerationUtils.getClassName(namespace, typeName, _metadataEvaluator);
    }
    else
    {
      info = null;
      className = GenerationUtils.getClassName(namespace, typeName, _metadataEvaluator);
    }

    if (TypeUtils.isComplexType(type))
      _calculateTreatAsSimple((ComplexType)type, className);
    if (_options.skipNamespace(namespace) || 
        _options.isTypeMapping(className))
      return;
    final String packageName = GenerationUtils.getPackageFromNamespace(namespace, _metadataEvaluator);
    SourceFile sf = _javaModel.createSourceFile(GenerationUtils.getJavaFileUrl(_options.getSourceDirectory(), packageName, typeName));
    if (sf != null)
    {
      final String finalTypeName = typeName;
      sf.editInTransactionEx(obj -> {
        sf.setPackageName(packageName);
        _generateFileHeader(sf);
        if (TypeUtils.isComplexType(type))
          _generateInterface((ComplexType)type, finalTypeName, sf, null);
        else
          _generateEnum(info, sf, null);
        return true;
      });
    }
  }

  private void _generateInterface(final ComplexType type,
                                  final String tn,
                                  final SourceFile sf,
                                  final SourceClass csc)
    throws Exception
  {
    SourceFactory factory = sf.getFactory();
    SourceTypeReference typeRef;
    SourceInterfacesClause sic = factory.createInterfacesClause(factory.createType("oracle.bali.xml.beanmodel.XmlBaseType"));

    Type baseType = type.getBaseType();
    String baseTypeName = GenerationUtils.getTypeName(baseType, _options, _metadataEvaluator);
    int derivation = type.getDerivationMethod();
    // derivation 0 or 1: no derivation or extension
    if (baseType != null && 
        TypeUtils.isComplexType(baseType) &&
        (derivation == 0 || derivation == 1))
    {
      if (!GenerationUtils.isGlobalAnyType(baseType))
        _generateSourceFile(baseType, baseType.getName());
      typeRef = factory.createType(baseTypeName);
      sic = factory.createInterfacesClause(typeRef);
    }
    SourceClass sc = factory.createClass(ClassKind.INTERFACE, GenerationUtils.getValidTypeName(tn), 
                                         null, sic, null);
    sc.addModifiers(1); // public
    if (csc == null)
      sf.getSourceClasses().add(sc);
    else
      csc.getSourceClasses().add(sc);

    _generateJavaDoc(type.getAnnotation(), factory, sc);
    _generateElementMethods(type, sf, sc);
    _generateAttributeMethods(type, sf, sc);
  }

  private void _generateEnum(final GenerationUtils.SimpleTypeInfo info,
                             final SourceFile sf,
                             final SourceClass csc)
    throws Exception
  {
    SourceFactory factory = sf.getFactory();
    SourceClass sc = factory.createClass(ClassKind.ENUM, info.getName());
    sc.addModifiers(1); // public
    _generateEnumValues(info, sf.getFactory(), sc);
    _generateEnumBody(sf.getFactory(), sc);
    if (csc == null)
      sf.getSourceClasses().add(sc);
    else
      csc.getSourceClasses().add(sc);
  }

  private void _generateEnumValues(final GenerationUtils.SimpleTypeInfo info,
                                   final SourceFactory sf,
                                   final SourceClass sc)
    throws Exception
  {
    String fqClassName = GenerationUtils.getClassName(sc.getPackageName(), info.getName());
    Set<String> attributeValues =  _options.hasEnumOverride(fqClassName) ? 
      _options.getEnumOverride(fqClassName) : info.getEnumValues();

    Set<String> attributeConsts = new HashSet<String>();
    for (String attributeValue : attributeValues)
    {
      String name = ("".equals(attributeValue)) ? "EMPTY_STRING" : NameUtil.upperCaseUnderbar(attributeValue);
      name = GenerationUtils.getEnumConstantName(attributeConsts, name);
      attributeConsts.add(name);
      SourceExpression se = sf.createExpression(GenerationUtils.getQuotedString(attributeValue));
      SourceEnumConstant enumConst = sf.createEnumConstant(name, sf.createExpressionList(se), null);
      enumConst.addSelf(sc);
    }
  }

  private void _generateEnumBody(final SourceFactory sf,
                                 final SourceClass sc)
    throws Exception
  {
    String memberVar = GenerationUtils.getMemberString("value");
    // private final
    SourceFieldDeclaration sfd = sf.createFieldDeclaration(18,
                                                         sf.createType("java.lang.String"),
                                                         memberVar);
    sfd.addSelf(sc);
    
    SourceBlock sb = sf.createBlock();
    SourceAssignmentExpression sae = sf.createAssignment(6, 
                                                         sf.createExpression(memberVar),
                                                         sf.createExpression("value"));
    SourceExpressionStatement ses = sf.createExpressionStatement(sae);
    ses.addSelf(sb);
    
    SourceFormalParameterList sfpl = sf.createFormalParameterList(sf.createLocalVariable(sf.createType("java.lang.String"), "value"));
    SourceMethod smConstructor = sf.createConstructor(sfpl, null, sb);
    smConstructor.addModifiers(2); // private
    smConstructor.addSelf(sc);

    sb = sf.createBlock();
    SourceReturnStatement srs = sf.createReturnStatement(sf.createExpression(memberVar));
    srs.addSelf(sb);
    SourceMethod smToString = sf.createMethod(sf.createType("java.lang.String"), "toString", null, null, sb);
    smToString.addModifiers(1); // public
    smToString.addSelf(sc);
  }
  
  private void _generateElementMethods(final GrammarComponent gc,
                                       final SourceFile sf,
                                       final SourceClass sc)
  throws Exception
  {
    MethodContext context = new MethodContext(sf.getFactory(), _options, _metadataEvaluator, sc.getQualifiedName());
    List<SourceMethod> methods = MethodGenerationManager.getInstance().getMethods(context, gc);
    for (SourceMethod method : methods)
        method.addSelf(sc);

    ContentGroup grp = null;
    Collection<Particle> particles  = null;
    if (gc instanceof ContentGroup)
    {
      grp = (ContentGroup)gc;
      particles = grp.getComponents();
    }
    else if (gc instanceof ComplexType)
    {
      ComplexType t = (ComplexType)gc;
      grp = t.getContentGroup();
      particles = GenerationUtils.getParticlesForType(t);
      _generateElementWildcardMethods(t, sf, sc);
    }
    boolean isList = (grp.getMaxOccurs() != 1) ? true : false;

    _generateElementMethodsFromParticles(particles, sf ,sc, isList);

  }
  
  private void _generateElementMethodsFromParticles(final Collection<Particle> particles, 
                                                    final SourceFile sf,
                                                    final SourceClass sc,
                                                    final boolean isList)
    throws Exception
  {
    for (Particle particle : particles)
    {
      if (particle instanceof ElementDef)
      {
        ElementDef ed = (ElementDef)particle;
        if (ed.isReference())
        {
          _generateSourceForElement(ed.getReferencedElementDef());
        }
        else
        {
          Type edType = ed.getType();
          if (edType.getName() == null)
          {
            if (TypeUtils.isComplexType(edType))
            {
              ComplexType complexType = (ComplexType)ed.getType();
              _generateInterface(complexType, ed.getName(), sf, sc);
              String typeName = GenerationUtils.getTypeName(complexType, ed.getName(), sc.getQualifiedName(), _options, _metadataEvaluator);
              _calculateTreatAsSimple(complexType, typeName);
            }
            else
            {
              GenerationUtils.SimpleTypeInfo info = GenerationUtils.getSimpleTypeInfo((SimpleType)ed.getType(), ed.getName());
              if (info != null)
                _generateEnum(info, sf, sc);
            }
          }
          else if (TypeUtils.isComplexType(edType) && !GenerationUtils.isGlobalAnyType(edType))
          {
            _generateSourceFile(edType, edType.getName());
          }
        }
        _generateElementMethod(sf, sc, ed, isList);
      }
      else if (particle instanceof ContentGroup)
      {
        ContentGroup grp = (ContentGroup)particle;
        boolean grpList = (isList || (grp.getMaxOccurs() != 1)) ? true: false;
        if (_options.generateModelGroups() && 
            !grpList && 
            grp.isReference())
        {
          ContentGroup refGrp = grp.getReferencedContentGroup();
          String grpTypeName = GenerationUtils.getClassName(grp.getTargetNamespace(), 
                                                            GenerationUtils.getValidTypeName(refGrp.getName()),
                                                            _metadataEvaluator);
          SourceTypeReference typeRef = sf.getFactory().createType(grpTypeName);
          sc.getSourceInterfaces().add(typeRef);
        }
        else
        {
          Collection<Particle> subParticles = grp.getComponents();
          _generateElementMethodsFromParticles(subParticles, sf, sc, isList || particle.getMaxOccurs() != 1 ? true : false);
        }
      }
    }
  }

  private void _generateElementMethod(final SourceFile sf,
                                      final SourceClass sc,
                                      final ElementDef ed,
                                      final boolean isList)
    throws Exception
  {
    String parentClass = (ed.isReference()) ? null : sc.getQualifiedName();
    MethodContext context = new MethodContext(sf.getFactory(), _options, _metadataEvaluator, parentClass);
    List<SourceMethod> methods = MethodGenerationManager.getInstance().getMethods(context, ed, isList);
    for (SourceMethod method : methods)
      method.addSelf(sc);
  }
  
  
  private void _generateElementWildcardMethods(final ComplexType t, 
                                                final SourceFile sf, 
                                                final SourceClass sc)
  throws Exception
  {
    Type baseType = t.getBaseType();
    if (!(baseType instanceof ComplexType))
      return;
    //public element wildcard inherited from anyType, so continue to obey it
    if (!GenerationUtils.isGlobalAnyType(baseType))
    {
      // already defined in a parent
      if(!TypeUtils.getElementWildcards((ComplexType) baseType).isEmpty())
        return;
    }
    List wildcards = TypeUtils.getElementWildcards(t);
    if (!wildcards.isEmpty())
    {
      Wildcard wildcard = (Wildcard)wildcards.get(0);
      MethodContext context = new MethodContext(sf.getFactory(), _options, _metadataEvaluator, sc.getQualifiedName());
      List<SourceMethod> methods = MethodGenerationManager.getInstance().getMethods(context, wildcard);
      for (SourceMethod method : methods)
        method.addSelf(sc);   
    }
  }

  private void _generateAttributeMethodsForAttrGroup(final AttributeGroup g,
                                                     final SourceFile sf, 
                                                     final SourceClass sc)
    throws Exception
  {
    Set<AttributeGroup> parentGroups = new HashSet<AttributeGroup>();
    Collection<GrammarComponent> gcs = g.getComponents();
    for (GrammarComponent gc : gcs)
    {
      if (gc instanceof AttributeDef)
      {
        AttributeDef ad = (AttributeDef)gc;
        if (!ad.isReference() && ad.getType().getName() == null)
        {
          GenerationUtils.SimpleTypeInfo info = GenerationUtils.getSimpleTypeInfo(ad.getType(), ad.getName());
          if (info != null)
            _generateEnum(info, sf, sc);
        }
            
        _generateAttributeMethod(sf, sc, ad);
      }
      else if (gc instanceof AttributeGroup)
      {
        parentGroups.add((AttributeGroup)gc);
      }
    }
    
    for (AttributeGroup pg : parentGroups)
    {
      String grpTypeName = GenerationUtils.getClassName(pg.getTargetNamespace(), 
                                                        GenerationUtils.getValidTypeName(pg.getName()), 
                                                        _metadataEvaluator);
      SourceTypeReference typeRef = sf.getFactory().createType(grpTypeName);
      sc.getSourceInterfaces().add(typeRef);
    }

  }

  private void _generateAttributeMethods(final ComplexType t, 
                                                final SourceFile sf, 
                                                final SourceClass sc)
    throws Exception
  {
    Map<AttributeDef, AttributeGroup> attrMap = _options.getAttributeGroupMap();
    Set<AttributeGroup> parentGroups = new HashSet<AttributeGroup>();
    Collection<AttributeDef> attrs = GenerationUtils.getAttributeDefsForType(t);
    for (AttributeDef ad : attrs)
    {
      AttributeGroup group = attrMap.get(ad);
      if (group == null)
      {
        if (!ad.isReference() && ad.getType().getName() == null)
        {
          GenerationUtils.SimpleTypeInfo info = GenerationUtils.getSimpleTypeInfo(ad.getType(), ad.getName());
          if (info != null)
            _generateEnum(info, sf, sc);
        }
        _generateAttributeMethod(sf, sc, ad);
      }
      else
        parentGroups.add(group);
    }
    
    for (AttributeGroup pg : parentGroups)
    {
      String grpTypeName = GenerationUtils.getClassName(pg.getTargetNamespace(), 
                                                        GenerationUtils.getValidTypeName(pg.getName()), 
                                                        _metadataEvaluator);
      SourceTypeReference typeRef = sf.getFactory().createType(grpTypeName);
      sc.getSourceInterfaces().add(typeRef);
    }

  }

  private void _generateAttributeMethod(final SourceFile sf,
                                        final SourceClass sc,
                                        final AttributeDef ad)
    throws Exception
  {
    String parentClass = (ad.isReference()) ? null : sc.getQualifiedName();
    MethodContext context = new MethodContext(sf.getFactory(), _options, _metadataEvaluator, parentClass);
    List<SourceMethod> methods = MethodGenerationManager.getInstance().getMethods(context, ad);
    for (SourceMethod method : methods)
      method.addSelf(sc);
  }

  private void _generateBeanTasks(final ElementDef element)
    throws Exception
  {
    final Type edType = element.getType();
    final String typeName = (edType.getName() != null) ? edType.getName() : element.getName();
    _generateSourceFile(edType, typeName);
    
    final String beanTaskName = element.getName()+ "Task";
    _generateBeanTask(element, beanTaskName);
    
    final String readOnlyTaskName = element.getName() + "ReadOnlyTask";
    _generateReadOnlyBeanTask(element, readOnlyTaskName);
  }
  
  private void _generateBeanTask(final ElementDef element,
                                 final String tn)
    throws Exception
  {
    if (_options.skipNamespace(element.getTargetNamespace()))
      return;
    
    final String typeName = NameUtil.upperCamelCase(tn);
    final String packageName = GenerationUtils.getPackageFromNamespace(element.getTargetNamespace(), _metadataEvaluator);
    
    SourceFile sf = _javaModel.createSourceFile(GenerationUtils.getJavaFileUrl(_options.getSourceDirectory(), packageName, typeName));
    if (sf != null)
    {
      sf.editInTransactionEx(obj -> {
        sf.setPackageName(packageName);
        _generateFileHeader(sf);
        SourceFactory factory = sf.getFactory();
        final String baseTypeName = 
          GenerationUtils.getTypeName(element.getType(), element.getName(), null, _options, _metadataEvaluator);
        String extendsName = "oracle.bali.xml.beanmodel.BeanTask<" + baseTypeName + ">";
        SourceSuperclassClause ssc = factory.createSuperclassClause(factory.createType(extendsName));
        SourceClass sc = factory.createClass(ClassKind.CLASS, typeName, ssc, null, null);
        sc.addModifiers(1); // public
        
        SourceListExpression sle = factory.createArgumentList();
        String ns = element.getTargetNamespace();
        final String nsStr = (ns == null) ? "null" : GenerationUtils.getQuotedString(ns);
        SourceExpression arg = factory.createExpression(nsStr);
        arg.addSelf(sle);
        arg = factory.createExpression(GenerationUtils.getQuotedString(element.getName()));
        arg.addSelf(sle);
        SourceExpression mc = factory.createMethodCall(factory.createExpression("oracle.bali.xml.grammar.QualifiedName"), "getQualifiedName", sle);
        // public static final
        SourceFieldDeclaration sfd = 
          factory.createFieldDeclaration(25,
            factory.createType("oracle.bali.xml.grammar.QualifiedName"), "ELEMENT_NAME", mc);
        sfd.addSelf(sc);
        
        SourceTypeReference typeRef = factory.createType("java.lang.String");
        SourceLocalVariable slv = factory.createLocalVariable(0, typeRef, "txnName", 0, null);
        SourceFormalParameterList sfpl = factory.createFormalParameterList(slv);
        SourceBlock sb = factory.createBlock();
        SourceStatement ss = factory.createStatement("super(" + baseTypeName + ".class, txnName, ELEMENT_NAME);");
        ss.addSelf(sb);
        SourceMethod sm = factory.createConstructor(sfpl, null, sb);
        sm.addModifiers(1); // public
        sm.addSelf(sc);
        sf.getSourceClasses().add(sc);
        return true;
      });
    }
  }
  
  private void _generateReadOnlyBeanTask(final ElementDef element,
                                         final String tn)
    throws Exception
  {
    if (_options.skipNamespace(element.getTargetNamespace()))
      return;
    
    final String typeName = NameUtil.upperCamelCase(tn);
    final String packageName = GenerationUtils.getPackageFromNamespace(element.getTargetNamespace(), _metadataEvaluator);
    SourceFile sf = _javaModel.createSourceFile(GenerationUtils.getJavaFileUrl(_options.getSourceDirectory(), packageName, typeName));
    if (sf != null)
    {
      sf.editInTransactionEx(obj -> {
        sf.setPackageName(packageName);
        _generateFileHeader(sf);
        SourceFactory factory = sf.getFactory();
        final String baseTypeName = 
          GenerationUtils.getTypeName(element.getType(), element.getName(), null, _options, _metadataEvaluator);
        String extendsName = "oracle.bali.xml.beanmodel.ReadOnlyBeanTask<R, " + baseTypeName + ">";
        SourceSuperclassClause ssc = factory.createSuperclassClause(factory.createType(extendsName));
        SourceTypeParameter stp = factory.createTypeParameter("R");
        SourceClass sc = factory.createClass(ClassKind.CLASS, typeName, new SourceTypeParameter[]{ stp }, ssc, null, null);
        sc.addModifiers(1); // public
      
        SourceListExpression sle = factory.createArgumentList();
        String ns = element.getTargetNamespace();
        final String nsStr = (ns == null) ? "null" : GenerationUtils.getQuotedString(ns);
        SourceExpression arg = factory.createExpression(nsStr);
        arg.addSelf(sle);
        arg = factory.createExpression(GenerationUtils.getQuotedString(element.getName()));
        arg.addSelf(sle);
        SourceExpression mc = factory.createMethodCall(factory.createExpression("oracle.bali.xml.grammar.QualifiedName"), "getQualifiedName", sle);
        // public static final
        SourceFieldDeclaration sfd = 
          factory.createFieldDeclaration(25,
            factory.createType("oracle.bali.xml.grammar.QualifiedName"), "ELEMENT_NAME", mc);
        sfd.addSelf(sc);
      
        SourceBlock sb = factory.createBlock();
        SourceStatement ss = factory.createStatement("super(" + baseTypeName + ".class, ELEMENT_NAME);");
        ss.addSelf(sb);
        SourceMethod sm = factory.createConstructor(null, null, sb);
        sm.addModifiers(1); // public
        sm.addSelf(sc);
        sf.getSourceClasses().add(sc);
        return true;
      });
    }
  }

  private void _generateFileHeader(final SourceFile sf)
    throws Exception
  {
    SourceFactory factory = sf.getFactory();
    SourceLexicalComment slc = factory.createComment("/* DO NOT EDIT OR CHECKIN THIS FILE */");
    slc.addSelfBefore(sf.getSourcePackage());
    SourceLexicalComment slc2 = factory.createComment("/* This file has been generated by the XMLEF Bean Model API Generator. */\n");
    slc2.addSelfAfter(slc);
  }

  private void _generateJavaDoc(final Annotation a,
                                final SourceFactory sf,
                                final SourceClass sc)
    throws Exception
  {
    if (a != null)
    {
      String docComment = "";
      Collection<Node> nodes = a.getUserInformation();
      if (nodes != null)
      {
        for (Node node : nodes)
        {
          if ("documentation".equals(node.getLocalName()) &&
              "http://www.w3.org/2001/XMLSchema".equals(node.getNamespaceURI()))
          {
            docComment += DomUtils.getTextNodeValue(node);
          }
        }
        
        if (!docComment.isEmpty())
        {

          String[] lines = docComment.split("\n");
          List<SourceDocTextFragment> sdtfs = new ArrayList<SourceDocTextFragment>();
          sdtfs.add(sf.createDocTextFragment("\n"));
          for (int i = 0; i < lines.length; ++i)
          {
            sdtfs.add(sf.createDocTextFragment(lines[i] + "\n"));
          }
          SourceDocDescription sdd = sf.createDocDescription(sdtfs.toArray(new SourceDocTextFragment[0]));
          SourceDocComment sdc = sf.createDocComment(sdd);
          sdc.addSelf(sc);
        }
      }
    }
  }

  private void _calculateTreatAsSimple(final ComplexType type,
                                      final String typeName)
    throws Exception
  {
    Type baseType = type.getBaseType();
    if (baseType != null)
    {
      final String baseTypeName = GenerationUtils.getTypeName(baseType, _options, _metadataEvaluator);
      if (TypeUtils.isComplexType(baseType) &&
        !_options.treatAsSimple(baseTypeName))
        _calculateTreatAsSimple((ComplexType)baseType, baseTypeName);
      if (_options.treatAsSimple(baseTypeName))
      {
        final Collection<AttributeDef> defs = GenerationUtils.getAttributeDefsForType(type);
        if (defs.isEmpty())  
          _options.addTreatAsSimple(typeName);
      }
    }
  }

  private JavaModel _javaModel;
  private Map<QualifiedName, String> _beanRegistryMap = new HashMap<QualifiedName, String>();
  private final Grammar _grammar;
  private final Options _options;
  private final MetadataEvaluator _metadataEvaluator;
}
