package oracle.bali.xml.dom.buffer;

import java.util.ArrayList;
import java.util.Map;
import java.util.logging.Level;

import oracle.bali.xml.dom.XmlDeclarationInfo;
import oracle.bali.xml.dom.buffer.locator.DeclarationLocator;
import oracle.bali.xml.dom.buffer.locator.DocumentTypeLocator;
import oracle.bali.xml.dom.buffer.locator.ElementLocator;
import oracle.bali.xml.dom.buffer.locator.Locator;
import oracle.bali.xml.dom.buffer.locator.LocatorManager;
import oracle.bali.xml.dom.buffer.locator.SimpleLocator;
import oracle.bali.xml.dom.buffer.locator.TextLocator;
import oracle.bali.xml.dom.buffer.parser.DocumentScanner;
import oracle.bali.xml.dom.buffer.parser.ResolvedName;
import oracle.bali.xml.dom.whitespace.WhitespaceHandler;
import oracle.javatools.buffer.ReadTextBuffer;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * BufferDomDocumentParser parses documents.
 *
 * <p>Actually the majority of the work is done in
 * {@link oracle.bali.xml.dom.buffer.AbstractBufferDomParser}.
 */
class BufferDomDocumentParser
  extends AbstractBufferDomParser
{
  public BufferDomDocumentParser(
    DOMImplementation domImpl, 
    ParserConfiguration parserConfiguration, 
    DocumentScannerFactory docScannerFactory,
    WhitespaceHandler whitespaceHandler)
  {
    super(domImpl, parserConfiguration, docScannerFactory, whitespaceHandler);
  }
  
  /**
   * Parses the given buffer into a DOM Document.  If the parse is
   * cancelled via {@link #cancelParse()}, the node-to-locator map is
   * cleared and a BufferDomParseCancelledException is thrown.
   *
   * @param buffer the buffer to parse
   * @param locatorManager the locator manager
   * @param nodeToLocatorMap the node-to-locator map
   *
   * @return the parsed document
   *
   * @throws IllegalArgumentException if any of the parameters are null
   * @throws BufferDomParseCancelledException if the parse was cancelled
   *   before it could complete.
   */
  public Document parse(
    ReadTextBuffer buffer, 
    LocatorManager locatorManager, 
    Map nodeToLocatorMap)
    throws BufferDomParseCancelledException
  {
    // The flag is reset before the argument check, so a cancel left over from an earlier parse
    // never applies to this one.
    _parseCancelled = false;
    
    Document parsedDocument = null;
    if (buffer == null || locatorManager == null || nodeToLocatorMap == null)
    {
      throw new IllegalArgumentException(
        "parse() parameters cannot be null");
    }
    
    try
    {
      parsedDocument = _parse(buffer, locatorManager, nodeToLocatorMap);
    }
    finally
    {
      // Cleanup runs even when the scan throws, so the scanner state is released before any
      // exception reaches the caller.
      doCleanup();
    }
   
    // The flag is checked only after the whole parse returns, so a cancel that arrives late still
    // discards a complete document.
    if (_parseCancelled)
    {
      parsedDocument = null;
      
      // clear the map so it doesn't return some locators for this
      // document and some for another (since we don't actually hand
      // back any locators for this document)
      nodeToLocatorMap.clear();
      
      throw new BufferDomParseCancelledException();
    }
    else
    {
      return parsedDocument;
    }
  }
  
  /**
   * Cancels a parse that's in progress.  Note that this is kind of
   * unreliable since the parser might not be in a state where 
   * both threads can bang on it with any hope of success.
   */
  public void cancelParse()
  {
    // first, indicate this so that we don't return the document
    _parseCancelled = true;
    
    // next, attempt to stop the parser
    DocumentScanner scanner = getCurrentDocumentScanner();
    if (scanner != null)
    {
      scanner.stopScanning();
    }
  }
  
  protected Document getOwnerDocument()
  {
    return _document;
  }
  
  protected void handleDocumentScannerException()
  {
    _document = null;
  }

  protected void handleCommentOrPIBeforeDocumentCreated(
    Node node,
    Locator locator)
  {
    // save for later -- we'll insert them into the document before
    // whatever the root element ends up being (whether that's a simulated
    // root name or the real root element)
    _tempNodes.add(node);
    _tempLocators.add(locator);
  }

  protected Element handleElementBeforeDocumentCreated(
    ResolvedName name, 
    ElementLocator locator)
  {
    // When a simulated root name is configured and the first element has a different name, the
    // document is created with the simulated name and the real element becomes its child.
    ResolvedName simulatedRootName = getParserConfiguration()
      .getSimulatedRootName();
    
    ResolvedName nameToUseForRoot;
    Element toReturn;
    if (simulatedRootName != null && !name.matches(simulatedRootName))
    {
      nameToUseForRoot = simulatedRootName;
    }
    else
    {
      nameToUseForRoot = name;
      // Clearing this marks that no fake root is needed, which the branch further down depends on.
      simulatedRootName = null;
    }

    DOMImplementation impl = getDOMImplementation();
    try
    {
      _document = impl.createDocument(
        nameToUseForRoot.getNamespace(),
        nameToUseForRoot.getRawName(),
        _documentType);
    }
    catch (Exception e)
    {
      // A failed creation leaves the document null, so the caller gets null back and no temporary
      // nodes are plugged in.
      _document = null;
      getLogger().log(Level.WARNING, "Exception creating Document", e);
    }
    
    if (_document != null)
    {
      Element root = _document.getDocumentElement();
      if (simulatedRootName != null)
      {
        toReturn = _document.createElementNS(
          name.getNamespace(), name.getRawName());
        root.appendChild(toReturn);
        
        // TODO: sanity check incoming locator
        // TODO: assert locator.getEndTagLocator() == null
        _createFakeRootLocator(locator.getStartOffset());
                
        // since this locator has the start/end offset pointing at
        // the same place with a 0-length tag, we're not going to
        // bother assigning it to the document node anywhere
        mapToLocator(root, _fakeRootLocator);
      }
      else
      {
        toReturn = root;
      }

      // Comments and processing instructions seen before this point can only be inserted once a
      // document exists.
      _plugInTempNodes();
    }
    else
    {
      toReturn = null;
    }

    return toReturn;
  }

  private void _plugInTempNodes()
  {
    Node rootElement = _document.getDocumentElement();
    Node doctype = _document.getDoctype();
    
    Node tempNode = null;
    Locator tempLocator = null;

    // The two temp lists are parallel, so index i in one matches index i in the other.
    int tempSize = _tempNodes.size();
    for (int i = 0; i < tempSize; i++)
    {
      tempNode = (Node) _tempNodes.get(i);
      
      // hopefully it doesn't do much!
      tempNode = _document.importNode(tempNode, true);

      tempLocator = (Locator) _tempLocators.get(i);
      mapToLocator(tempNode, tempLocator);

      // if this document was created with a doctype, and this node is before
      // the location of the doctype...
      if (doctype != null && i < _numTempNodesBeforeDoctype)
      {
        // ...then Xerces requires that it go before the doctype
        _document.insertBefore(tempNode, doctype);
      }
      else
      {
        // Inserting before the root keeps prolog nodes in their original order, because each one
        // goes ahead of the root and after the ones already inserted.
        _document.insertBefore(tempNode, rootElement);
      }
    }
    // Clearing the lists keeps a second call from inserting the same nodes twice.
    _tempNodes.clear();
    _tempLocators.clear();
  }
  
  public void handleXMLDeclaration(
    String version,
    String encoding,
    String standalone,
    DeclarationLocator locator)
  {
    // _document == null implies that we haven't seen a root element yet
    // _documentType == null implies that we haven't seen a doctype yet
    if (_xmlDeclarationInfo != null || _document != null || 
      _documentType != null || !_tempNodes.isEmpty())
    {
      if (getLogger().isLoggable(Level.WARNING))
      {
        getLogger().log(
          Level.WARNING, 
          "XML declaration encountered but was not first in document; " +
          "it was ignored. version={0} encoding={1} standalone={2} " +
          "locator={3} oldDecl={4} doctype={5} doc={6} tempnodes={7}",
          new Object[] {
            version, encoding, standalone, locator, _xmlDeclarationInfo, 
            _documentType, _document, _tempNodes});
      }
      return;
    }

    Float versionFloat = null;
    Boolean standaloneBoolean = null;
    
    try
    {
      if (version != null)
      {
        // A version that is not a number is kept as null rather than failing the parse.
        versionFloat = Float.valueOf(version);
      }
    }
    catch (NumberFormatException e) {}
    
    // Any standalone value other than exactly "yes" or "no" becomes null.
    if ("yes".equals(standalone))
    {
      standaloneBoolean = Boolean.TRUE;
    }
    else if ("no".equals(standalone))
    {
      standaloneBoolean = Boolean.FALSE;
    }
    
    _xmlDeclarationInfo = new XmlDeclarationInfo(
      versionFloat, encoding, standaloneBoolean);
    
    mapToLocator(DECLARATION_LOCATOR_KEY, locator);
  }
  
  public void handleDocumentType(
    ResolvedName name,
    String publicID,
    String systemID,
    SimpleLocator locator,
    DocumentTypeLocator docTypeLocator)
  {
    if (_document == null)
    {
      String rawName = name.getRawName();
      if (rawName != null)
      {
        try
        {
          _documentType = getDOMImplementation().createDocumentType(
            name.getRawName(), publicID, systemID);
          // Records how many prolog nodes came before the doctype; those nodes must be inserted
          // ahead of it later.
          _numTempNodesBeforeDoctype = _tempNodes.size();
        }
        catch (Exception e)
        {
          _documentType = null;
          getLogger().log(Level.WARNING, "Exception creating doctype", e);
        }
      }
    }
    else
    {
      // TODO: Actually XMLDocumentFragmentScannerImpl treats a doctype
      // anywhere like a comment, so is this really any cause for concern?
      getLogger().log(
        Level.WARNING, 
        "Doctype encountered after document created, at {0}",
        locator);
    }
    // The doctype locator is recorded even when the doctype was ignored or could not be created.
    mapToLocator(DOCUMENT_TYPE_LOCATOR_KEY, docTypeLocator);
  }

  public void handleText(String characters, TextLocator locator)
  {
    ArrayList tempNodeBackup = null;
    ArrayList tempLocatorBackup = null;
    // only worry about backing stuff up if the document is not yet created
    if (_document == null)
    {
      // yes, keeping a backup copy isn't the most efficient thing in the
      // world, but let's be realistic -- we'll really only ever keep arrays
      // with one item, or nothing at all; depending on how much that actually
      // hurts performance isn't a problem any more than if I used LinkedLists.
      // Besides that, I really am afraid of not ever running the code that
      // restored the temp stuff, resulting in a hopeless inability to parse
      // a document if an exception is thrown mid-parse.  
      // I could put a try/finally around it, but the way the code is designed,
      // the fake root creation would have to be high in the stack to do that,
      // and a try/finally would be even more expensive.
      tempNodeBackup = new ArrayList(_tempNodes);
      tempLocatorBackup = new ArrayList(_tempLocators);
    }
    
    // _document could be null and remain null
    // _considerFakeRoot could cause it to become non-null
    // super.handleText might leave the fake root without children
    Document docBefore = _document;

    _considerFakeRoot(locator.getStartOffset());
    
    super.handleText(characters, locator);
    
    if (docBefore == null && _document != null)
    {
      // we went from no doc to document -- so probably used the fake root
      Element root = _document.getDocumentElement();
      
      // If a fake root was created but the text added nothing to it, every change is rolled back
      // so a later element can still become the real root.
      if (root != null && root.getFirstChild() == null)
      {
        // whoops, we'll assume that the actual text got thrown away,
        // let's clear everything!
        _fakeRootLocator = null;
        _document = null;
        setCurrentParent(null);
        
        clearRegularLocators();
        
        assert tempNodeBackup != null;
        assert tempLocatorBackup != null;
        
        _tempNodes = tempNodeBackup;
        _tempLocators = tempLocatorBackup;
        
        if (_documentType != null)
        {
          // A fresh doctype is built because the old one was given to the discarded document.
          _documentType = getDOMImplementation().createDocumentType(
            _documentType.getName(), _documentType.getPublicId(), 
            _documentType.getSystemId());
        }
      }
    }
  }

  public void handleCDATASection(String characters, SimpleLocator locator)
  {
    // CDATA before any element triggers a fake root, the same as text does.
    _considerFakeRoot(locator.getStartOffset());
    super.handleCDATASection(characters, locator);
  }
  
  /**
   * Returns the XML declaration info for the last thing parsed.  This 
   * is only intended to be used by unit tests.
   */
  XmlDeclarationInfo __getXmlDeclarationInfo()
  {
    return _xmlDeclarationInfo;
  }
                
  private void _considerFakeRoot(int zerothChildOffset)
  {
    if (_document == null)
    {
      ResolvedName simulatedRootName = getParserConfiguration()
        .getSimulatedRootName();

      if (simulatedRootName != null)
      {
        // yeah, this is NOT a leapfrog situation -- we're not accepting
        // any other names, it's here, this is it.  doesn't mean we need
        // fancy leapfrog code here, though.
        _document = getDOMImplementation().createDocument(
          simulatedRootName.getNamespace(), simulatedRootName.getRawName(), 
          _documentType);
        
        // The fake root's start is placed at the first child's offset; its end is moved to the
        // buffer end once parsing finishes.
        _createFakeRootLocator(zerothChildOffset);
        
        Element fakeRootElem = _document.getDocumentElement();
        mapToLocator(fakeRootElem, _fakeRootLocator);
        setCurrentParent(fakeRootElem);
        
        _plugInTempNodes();
      }
    }
  }

  private void _createFakeRootLocator(int zerothChildOffset)
  {
    // TODO: other assertions about the doc, etc
    // TODO: assertions about the locators
    assert _fakeRootLocator == null;

    SimpleLocator fakeStart = getLocatorManager()
      .createBackwardsBiasedSimpleLocator(
        zerothChildOffset, zerothChildOffset, false);

    // The name locator is a copy of the start locator, so both stay zero-length at the same
    // offset.
    SimpleLocator fakeName = (SimpleLocator) fakeStart.getCopy();

    // TODO: The end locator for the fake element locator is at 
    // the exact same position as the start locator, so this would look
    // like an empty tag.  In some circumstances, this could cause a problem 
    // later since perhaps people assume that end tags always come together
    // with start tags.  Hmm.  
    SimpleLocator fakeEnd = getLocatorManager().createSimpleLocator(
      zerothChildOffset, zerothChildOffset, false);
    _fakeRootLocator = getLocatorManager().createElementLocator(
      fakeStart, fakeName, fakeEnd);
  }

  private Document _parse(
    ReadTextBuffer buffer,
    LocatorManager locatorManager,
    Map nodeToLocatorMap)
  {
    // All per-parse state is reset first, because this parser object is reused across parses.
    _document = null;
    _documentType = null;
    _xmlDeclarationInfo = null;
    _fakeRootLocator = null;
    _numTempNodesBeforeDoctype = 0;
    _tempNodes.clear();
    _tempLocators.clear();

    doParse(buffer, locatorManager, nodeToLocatorMap, null, null);
    
    // With no root found, a fake root is tried, anchored at the buffer end; this step is skipped
    // when the DOM implementation's class name starts with "MDS".
    if (_document == null && 
        !getDOMImplementation().getClass().getName().startsWith("MDS"))
    {
      _considerFakeRoot(buffer.getLength());

      if (_document == null)
      {
        // we need a document to store these nodes in
        _document = getDOMImplementation().createDocument(
          null, "bogusRoot", _documentType);
        
        // now take out the bogus root, ha ha ha!  So we don't have to
        // do a bunch of fancy hair-raising document fragment stuff in
        // order to do this manually.
        _document.removeChild(_document.getDocumentElement());

        // get what we came for
        _plugInTempNodes();
      }
    }
    
    if (_fakeRootLocator != null)
    {
      // The fake root's end tag is stretched to the buffer end, so for a 120-character buffer it
      // spans offset 120 to 120.
      int len = buffer.getLength();
      _fakeRootLocator.getEndTagLocator().setStartOffset(len);
      _fakeRootLocator.getEndTagLocator().setEndOffset(len);
      _fakeRootLocator.attach(locatorManager, true);
    }

    Document returnDoc = _document;
    
    // State is cleared so the parser does not keep the returned document alive.
    _document = null;
    _documentType = null;
    _fakeRootLocator = null;
    _numTempNodesBeforeDoctype = 0;
    
    return returnDoc;
  }

  // this is the real root of the doc... or a temporary fake one.
  private Document _document = null;
  private DocumentType _documentType = null;
  private XmlDeclarationInfo _xmlDeclarationInfo = null;
  private ArrayList _tempNodes = new ArrayList();
  private ArrayList _tempLocators = new ArrayList();
  private ElementLocator _fakeRootLocator = null;
 
  /**
   * Volatile because cancelParse is called from another thread while the parse is running.
   */
  private volatile boolean _parseCancelled = false;
  
  // a simple index for where these nodes fall in _tempNodes
  private int _numTempNodesBeforeDoctype = 0;

  public static final Object DECLARATION_LOCATOR_KEY = 
    "declaration locator";
  public static final Object DOCUMENT_TYPE_LOCATOR_KEY = 
    "doctype locator";
}
