package oracle.bali.xml.model.misc;

import oracle.bali.xml.dom.buffer.textsync.TextSyncOptions;
import oracle.bali.xml.dom.buffer.textsync.TextSyncOptionsDecorator;
import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.ContentGroup;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.automata.AutomataBuilder;
import oracle.bali.xml.grammar.automata.State;
import oracle.bali.xml.grammar.resolver.GrammarResolver;
import oracle.bali.xml.grammar.util.TypeUtils;
import oracle.bali.xml.metadata.DomNodeXmlKey;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.metadata.grammar.GrammarUtils;
import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.model.XmlModel;

import org.w3c.dom.Element;

/**
 * An implementation of TextSyncOptions that is based on an underlying XmlModel. The
 * base class's behavior is determined by a specified base TextSyncOptions instance.
 * The default for the base instance is the default TextSyncOptions implementation.
 */
public class XmlModelBasedTextSyncOptions extends TextSyncOptionsDecorator
{
  public XmlModelBasedTextSyncOptions(XmlContext context)
  {
    this(context, null);
  }

  public XmlModelBasedTextSyncOptions(XmlContext context, TextSyncOptions base)
  {
    // A null base falls back to the default TextSyncOptions, so getBaseTextSyncOptions() never
    // returns null.
    if (base == null)
      base = TextSyncOptions.DEFAULT_TEXT_SYNC_OPTIONS;
    
    _context       = context;
    _base          = base;
  }

  @Override
  public boolean prefersWhitespaceInside(Element element)
  {
    GrammarComponent gc = _getElementDef(element);
    // A null definition is passed to this check as well; only when it returns true is whitespace
    // inside refused.
    boolean result = TypeUtils.isSimpleTypeOrComplexTextOnlyElement(gc);
    if (result)
      return false;
    
    return super.prefersWhitespaceInside(element);
  }

  @Override
  public boolean useMinimizedForm(Element element)
  {
    ElementDef gc = _getElementDef(element);
    
    // Simple and text-only elements are never minimized
    if (gc != null)
    {
      if (TypeUtils.isSimpleTypeOrComplexTextOnlyElement(gc))
        return false;
      
      // If the content model's start state is not final, content is required
      ComplexType type = (ComplexType)gc.getType();
      ContentGroup contentGroup = type.getContentGroup();
      if (contentGroup != null)
      {
        State state = AutomataBuilder.buildAutomata(contentGroup);
        if (state != null)
        {
          // A start state that is not final means the content model needs at least one child, so a
          // minimized empty tag is never used.
          if (!state.isFinalState())
            return false;
        }
      }
    }

    return super.useMinimizedForm(element);
  }

  /**
   * Returns the base TextSyncOptions instance passed in during construction.
   */
  @Override
  protected TextSyncOptions getBaseTextSyncOptions()
  {
    return _base;
  }

  /**
   * Returns the XmlContext passed in during construction.
   */
  protected final XmlContext getXmlContext()
  {
    return _context;
  }
  
  private ElementDef _getElementDef(Element elem)
  {
    // With a source model, the model's metadata resolver is used; without one, the element is
    // resolved directly through the context's grammar resolver.
    XmlModel model = _context.getSourceModel();
    if (model != null)
    {
      return (ElementDef)model.getXmlMetadataResolver().getGrammarComponent(elem);
    }
    else
    {
      GrammarResolver resolver = _context.getGrammarResolver();
      // An immutable key is built for the element so the grammar component can be looked up
      // without a model.
      XmlKey key = DomNodeXmlKey.createImmutableXmlKey(resolver, elem);
      return (ElementDef)GrammarUtils.getGrammarComponent(resolver, key);
    }
  }
  
  private final XmlContext _context;
  private final TextSyncOptions _base;
}
