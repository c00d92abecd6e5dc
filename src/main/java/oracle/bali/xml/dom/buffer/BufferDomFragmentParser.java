package oracle.bali.xml.dom.buffer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oracle.bali.xml.dom.buffer.locator.DeclarationLocator;
import oracle.bali.xml.dom.buffer.locator.DocumentTypeLocator;
import oracle.bali.xml.dom.buffer.locator.ElementLocator;
import oracle.bali.xml.dom.buffer.locator.Locator;
import oracle.bali.xml.dom.buffer.locator.LocatorManager;
import oracle.bali.xml.dom.buffer.locator.SimpleLocator;
import oracle.bali.xml.dom.buffer.parser.NamespaceDeclaration;
import oracle.bali.xml.dom.buffer.parser.NamespaceDeclarations;
import oracle.bali.xml.dom.buffer.parser.ResolvedName;
import oracle.bali.xml.dom.traversal.DocumentTreeTraversal;
import oracle.bali.xml.dom.traversal.SimulateInsertingFragmentTreeTraversal;
import oracle.bali.xml.dom.traversal.TreeTraversal;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.dom.whitespace.WhitespaceHandler;
import oracle.javatools.buffer.ReadTextBuffer;
import oracle.javatools.buffer.TextBufferFactory;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A document fragment parser.
 * 
 * <p>This class extends off the AbstractBufferDomParser since it contains
 * a huge portion of the functionality needed for parsing a fragment.
 * The only thing we don't do is let it create the document.  Instead, we
 * use a document supplied by the client.  In the middle of the parse
 * method both the _fragment and _document variables are non-null.
 */
class BufferDomFragmentParser
  extends AbstractBufferDomParser
{
  public BufferDomFragmentParser(
    DOMImplementation domImpl, 
    ParserConfiguration parserConfiguration, 
    DocumentScannerFactory documentScannerFactory,
    WhitespaceHandler whitespaceHandler)
  {
    super(domImpl, parserConfiguration, documentScannerFactory,
      whitespaceHandler);
  }
  
  public DocumentFragment parseFragment(
    Document ownerDoc,
    Node contextNode,
    Map predefinedPrefixes, 
    String text)
  {
    if (ownerDoc == null)
    {
      throw new IllegalArgumentException("null owner document");
    }
    if (text == null)
    {
      throw new IllegalArgumentException("null text");
    }
    
    ReadTextBuffer buffer = TextBufferFactory.createReadTextBuffer(text);
    LocatorManager bogusManager = new LocatorManager(null);
    Map bogusMap = new HashMap();

    // The document is non-null for the whole parse, so the before-document-created hooks are never
    // reached.
    _document = ownerDoc;
    _fragment = ownerDoc.createDocumentFragment();
    _traversal = DocumentTreeTraversal.INSTANCE;
    _contextElement = null;
    DocumentFragment ret = null;
     
    try
    {
      NamespaceDeclarations nds;
  
      // With no context node there are no inherited namespace bindings and the plain document
      // traversal is used.
      if (contextNode == null &&
          (predefinedPrefixes == null || predefinedPrefixes.isEmpty())) {
        nds = null;
        _traversal = DocumentTreeTraversal.INSTANCE;
      }
      else {
        
        // Predefined prefixes are added after the context's bindings, so they win on duplicate
        // prefixes.
        Map nsMap = new HashMap(27);
        
        if (contextNode != null && DomUtils.isElement(contextNode))
        {
          _contextElement = (Element) contextNode;
          
          // this is just like the insert fragment code path, minus the
          // final insert at the end
          _traversal = new SimulateInsertingFragmentTreeTraversal(
            _contextElement, _fragment);
        }
        
        // the parser configuration here will already take the context node
        // into account -- in fact, the context node may itself  contain
        // predefined prefixes, like <foo xmlns:bar="...">, so we don't even
        // need to deal with the context node.
        if (contextNode != null)
          nsMap.putAll(getParserConfiguration().getPrefixesInScope(contextNode));
        
        // now add the predefined bindings
        if (predefinedPrefixes != null)
          nsMap.putAll(predefinedPrefixes);

        nds = new NamespaceDeclarations();

        Iterator mapItor = nsMap.entrySet().iterator();
        while (mapItor.hasNext()) 
        {
          Map.Entry entry = (Map.Entry) mapItor.next();
          String prefix = (String) entry.getKey();
          String ns = (String) entry.getValue();
          NamespaceDeclaration decl;
          // An empty prefix stands for the default namespace, which uses the constructor that
          // takes no prefix; -1 is passed as the offset.
          if ("".equals(prefix))
            decl = new NamespaceDeclaration(ns, -1);
          else 
            decl = new NamespaceDeclaration(ns, prefix, -1);
          nds.addNamespaceDeclaration(decl);
        }
      }

      doParse(buffer, bogusManager, bogusMap, _fragment, nds);
    }
    finally
    {
      // If a scanner exception cleared the fragment, null is returned here.
      ret = _fragment;
      _fragment = null;
      _document = null;
      _traversal = null;
      _contextElement = null;
      // Fields are cleared even on failure so the caller's document is not kept by this reusable
      // parser.
      doCleanup();
    }
    
    return ret;
  }
  
                                         
  protected Document getOwnerDocument()
  {
    return _document;
  }

  protected void handleDocumentScannerException()
  {
    // this essentially "invalidates" the parse, so the parseFragment
    // code knows to bail
    _document = null;
    _fragment = null;
  }

  protected void handleCommentOrPIBeforeDocumentCreated(
    Node node, Locator locator)
  {
    // this should not ever be called since the _document is always non-null
    // from and after the beginning of any parsing for parseFragment
    throw new IllegalStateException("impossible, since fragment parser " +
      "always has a document");
  }

  protected Element handleElementBeforeDocumentCreated(ResolvedName name, 
    ElementLocator locator)
  {
    // this should not ever be called since the _document is always non-null
    // from and after the beginning of any parsing for parseFragment
    throw new IllegalStateException("impossible, since fragment parser "+
      "always has a document");
  }
  
  protected TreeTraversal getTraversalForWhitespaceHandler()
  {
    // due to the tree traversal we're supplying, it would erroneously 
    // assume that the parent of a node inside a fragment is the fragment 
    // itself.  We let the assumption through via _traversal which makes 
    // sense for parsing of fragments, but isn't right for other purposes.
    return _traversal;
  }

  protected Element getPotentialParentElement(Node realCurrentParent)
  {
    // When we call _whitespaceHandler.handleCharacters(), we let it 
    // access the parent of the node being analyzed.  In our fragment 
    // case, we let it assume that the fragment is the parent, and if 
    // that's the case we'd like to tell it that the parent is actually 
    // the context element.  Notice that we don't actually use
    // _contextElement as the parameter in calling handleCharacters()
    // since at least in the default implementation it takes the parent 
    // of the element as reported by the TreeTraversal it was fed.
    if (realCurrentParent == _fragment)
    {
      // Whitespace handling inside the fragment treats the context element as the parent; with no
      // element context this is null.
      return _contextElement;
    }
    else
    {
      return super.getPotentialParentElement(realCurrentParent);
    }
  }

  protected boolean shouldCreateUnspecifiedAttributes()
  {
    // we can't be 100% sure that the document being parsed against is a
    // sensible one if we're just parsing a fragment, so instead we'll get
    // out of the predictions business and leave it untouched.
    return false;
  }

  public void handleXMLDeclaration(
    String version, String encoding, String standalone,
    DeclarationLocator locator)
  {
    // XML declarations are ignored when parsing a fragment
  }
  
  public void handleDocumentType(
    ResolvedName name, String publicID, String systemID, 
    SimpleLocator locator, DocumentTypeLocator docTypeLocator)
  {
    // doctypes are ignored when parsing a fragment
  }

  private Document _document = null;
  private TreeTraversal _traversal = null;
  private DocumentFragment _fragment = null;
  private Element _contextElement = null;
}
