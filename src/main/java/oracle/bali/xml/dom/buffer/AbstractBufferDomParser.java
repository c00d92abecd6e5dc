package oracle.bali.xml.dom.buffer;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.dom.buffer.locator.AttributeLocator;
import oracle.bali.xml.dom.buffer.locator.ElementLocator;
import oracle.bali.xml.dom.buffer.locator.EntityRefLocator;
import oracle.bali.xml.dom.buffer.locator.Locator;
import oracle.bali.xml.dom.buffer.locator.LocatorManager;
import oracle.bali.xml.dom.buffer.locator.SimpleLocator;
import oracle.bali.xml.dom.buffer.locator.TextLocator;
import oracle.bali.xml.dom.buffer.parser.AttributeDeclarations;
import oracle.bali.xml.dom.buffer.parser.DocumentHandler;
import oracle.bali.xml.dom.buffer.parser.DocumentScanner;
import oracle.bali.xml.dom.buffer.parser.NamespaceDeclarations;
import oracle.bali.xml.dom.buffer.parser.ResolvedName;
import oracle.bali.xml.dom.traversal.DocumentTreeTraversal;
import oracle.bali.xml.dom.traversal.TreeTraversal;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.dom.whitespace.PostParseTrimWhitespaceMode;
import oracle.bali.xml.dom.whitespace.WhitespaceHandler;
import oracle.bali.xml.dom.whitespace.WhitespaceMode;
import oracle.bali.xml.dom.whitespace.WhitespaceResult;
import oracle.javatools.buffer.ReadTextBuffer;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/**
 * Base DocumentHandler that builds a DOM tree, together with its locators,
 * from the events reported by a DocumentScanner.
 */
abstract class AbstractBufferDomParser implements DocumentHandler {

    protected AbstractBufferDomParser(DOMImplementation domImpl, 
                                      ParserConfiguration parserConfiguration, 
                                      DocumentScannerFactory docScannerFactory, 
                                      WhitespaceHandler whitespaceHandler) {

        if (domImpl == null) {
            throw new IllegalArgumentException("null DOMImplementation");
        }

        if (whitespaceHandler == null) {
            throw new IllegalArgumentException("null WhitespaceHandler");
        }

        _domImpl = domImpl;
        _parserConfiguration = parserConfiguration;
        _docScannerFactory = docScannerFactory;
        _whitespaceHandler = whitespaceHandler;
    }


    // ---------------- DocumentHandler Implementation ----------------

    @Override
    public void handleStartElement(ResolvedName name, 
                                   AttributeDeclarations attributes, 
                                   ElementLocator locator) {
        _handleElement(name, attributes, locator, false);
    }

    @Override
    public void handleEmptyElement(ResolvedName name, 
                                   AttributeDeclarations attributes, 
                                   ElementLocator locator) {
        _handleElement(name, attributes, locator, true);
    }

    @Override
    public void handleEndElement(ResolvedName name, 
                                 SimpleLocator locator, 
                                 boolean complete) {

        if (_currentParent != null) {
            if (_currentParent.getNodeType() == Node.ELEMENT_NODE) {

                // The locator map is optional here; when it is null or has no entry for this
                // element, the end tag is ignored for locator purposes but the parent is still
                // popped.
                if (_locatorMap != null) {
                    ElementLocator elementLocator = 
                        (ElementLocator)_locatorMap.get(_currentParent);
                    if (elementLocator != null) {
                        elementLocator.setEndTagLocator(locator);
                        elementLocator.setEndTagComplete(complete);
                    }
                }

                // Pops back to the element's parent only when the current parent is an Element, so
                // an unmatched end tag at the document level never climbs above the document node.
                _currentParent = _currentParent.getParentNode();
            }
        }
    }

    @Override
    public void handleCDATASection(String characters, 
                                   SimpleLocator locator) {


        CDATASection cData = null;

        try {
            if (_parentAllowsCharacterContent()) {
                cData = 
                        getOwnerDocument().createCDATASection(characters);
            }
        } catch (Exception ex) {
            cData = null;
            getLogger().log(Level.WARNING, "Exception creating CDATA", ex);
        }

        if (cData != null) {
            _currentParent.appendChild(cData);
            mapToLocator(cData, locator);
        } else {
            // A CDATA section that produced no node has its locator detached so the locator
            // manager never keeps a locator with no DOM node mapped to it.
            _manager.detach(locator);
        }

    }

    @Override
    public void handleText(String origCharacters, 
                           TextLocator origLocator) {

        assert origCharacters.length() > 0 : "must have some characters";
        assert origLocator.getLength() > 0 : "must have some location";

        String characters = origCharacters;


        Text text = null;
        TextLocator textLocator = null;

        // By default, attach the original locator:
        origLocator.attach(_manager, false);

        // Character content directly under the document node, or with no parent at all, is
        // discarded; its locator has already been attached above.
        if (!_parentAllowsCharacterContent()) {
            return;
        }

        // Legal whitespace mode objects include the non-trimming
        // modes PRESERVE and PRESERVE_SINGLE_SPACE:
        WhitespaceMode mode = WhitespaceMode.MODE_PRESERVE;

        // Unless we have a _currentParent which is an Element whose name
        // can be resolved:
        if (_currentParent != null) {
            Element parentForWs = getPotentialParentElement(_currentParent);
            if (parentForWs != null) {
                
                // Now we apply our whitespace handler
                mode = getWhitespaceHandler()
                            .getElementContentWhitespaceMode
                                (getTraversalForWhitespaceHandler(), 
                                    parentForWs);
            }
        }

        WhitespaceResult result = mode.apply(characters);

        // A null result means the mode left the text unchanged:
        if (result == null) {

            // The current locator remains unchanged:
            origLocator.attach(_manager, true);
            textLocator = origLocator;

        } else {
            // The result must cover exactly the original characters:
            if (characters.length() != result.getTotalLength()) {
                throw new IllegalStateException("Result has wrong length. " + 
                    "Chars=||" + characters + "|| charsLen=" + 
                    characters.length() + " resultLen=" +
                    result.getTotalLength());
            }
    
    
            // An all-whitespace result leaves characters null, so no Text node is created, and
            // textLocator stays null without tripping the check below.
            if (result.isEmpty()) {
                // The current locator need not change - no text node will 
                // be created, so we just need to make sure it becomes part of 
                // the locator hierarchy at some point:
                characters = null;
            } else {
                characters = result.getValue();
    
                boolean noWhitespaceFound = result.hasNoWhitespace();
    
                if (noWhitespaceFound) {
                    // The normalized value for this text node is the same as
                    // the original - we can reuse the original locator:
                    origLocator.attach(_manager, true);
                    textLocator = origLocator;
                } else {
                    // The current locator needs to be broken down
                    // into separate content and whitespace locators:
                    textLocator = _makeTextLocator(origCharacters, 
                                                   origLocator, 
                                                   result);
                }
            }
        }

        // Only create a text node when some characters remain after
        // whitespace handling:
        if (characters != null) {
            try {
                text = getOwnerDocument().createTextNode(characters);
            } catch (Exception ex) {
                text = null;
                getLogger().log(Level.WARNING, "Exception creating Text", ex);
            }
        }

        if (text != null) {
            // Every text node that is created must have a locator; reaching here without one means
            // a branch above failed to assign it.
            if (textLocator == null) {
                throw new IllegalStateException("no locator! text=" + text);
            }
            _currentParent.appendChild(text);
            mapToLocator(text, textLocator);
            // Text under a post-parse trimming mode is recorded so that trimming can look at its
            // final siblings once the whole tree is built.
            if (mode instanceof PostParseTrimWhitespaceMode) {
                _postParseTrimmedTextNodes.add
                    (new PostParseTrimInfo
                            ((PostParseTrimWhitespaceMode)mode, text));
            }
        }
    }

    @Override
    public void handleProcessingInstruction(String target, 
                                            String data, 
                                            SimpleLocator locator) {

        ProcessingInstruction pi = null;

        if (target != null) {
            try {
                // Before the owner document exists, the PI is created in a scratch document and
                // handed to the subclass rather than appended to _currentParent.
                if (getOwnerDocument() != null) {
                    pi = getOwnerDocument().createProcessingInstruction(target, data);
                } else {
                    Document scratchDoc = DomUtils.getScratchDocument();
                    pi= scratchDoc.createProcessingInstruction(target, data);
                }
            } catch (Exception ex) {
                pi = null;
                getLogger().log(Level.WARNING, "Exception creating PI", ex);
            }
        }

        if (pi != null) {
            if (getOwnerDocument() != null) {
                _currentParent.appendChild(pi);
                mapToLocator(pi, locator);
            }
            else {
                handleCommentOrPIBeforeDocumentCreated(pi, locator);
            }
        } else {
            // A PI with a null target, or one whose creation failed, is not mapped, so its locator
            // is detached.
            _manager.detach(locator);
        }
    }

    @Override
    public void handleComment(String text, SimpleLocator locator) {

        Comment comment = null;

        try {
            // Comments follow the same rule as PIs: a scratch document is used until the owner
            // document exists.
            if (getOwnerDocument() != null) {
                comment = getOwnerDocument().createComment(text);
            } else {
                Document scratchDoc = DomUtils.getScratchDocument();
                comment = scratchDoc.createComment(text);
            }
        } catch (Exception ex) {
            comment = null;
            getLogger().log(Level.WARNING, "Exception creating Comment", ex);
        }

        if (comment != null) {
            if (getOwnerDocument() != null) {
                _currentParent.appendChild(comment);
                mapToLocator(comment, locator);
            } else {
                handleCommentOrPIBeforeDocumentCreated(comment, locator);
            }
        } else {
            _manager.detach(locator);
        }

    }

    // ---------------- Configuration Lookup Methods  ----------------

    public final DOMImplementation getDOMImplementation() {
        return _domImpl;
    }

    public final WhitespaceHandler getWhitespaceHandler() {
        return _whitespaceHandler;
    }

    public final ParserConfiguration getParserConfiguration() {
        return _parserConfiguration;
    }

    public final DocumentScannerFactory getDocumentScannerFactory() {
        return _docScannerFactory;
    }

    protected Logger getLogger() {
        return _LOGGER;
    }


    // ---------- Protected API ----------

    protected final void doParse(ReadTextBuffer buffer,  
                                 LocatorManager manager,
                                 Map locatorMap, 
                                 Node initialParent, 
                                 NamespaceDeclarations initialNamespaceDecls) {

        _locatorMap = locatorMap;
        _manager = manager;
        // These fields are per-parse state; doCleanup resets them, so doParse and doCleanup are
        // expected to be paired around each parse.
        _currentParent = initialParent;
        _postParseTrimmedTextNodes.clear();

        // Store any computed whitespace details into a cache:
        getWhitespaceHandler().beginCacheablePeriod();

        try {
            _currentDocumentScanner = getDocumentScannerFactory().createDocumentScanner();
            _currentDocumentScanner.scanDocument(buffer, 
                                                 this, 
                                                 manager, 
                                                 initialNamespaceDecls);
            // Left non-null if the scanner throws, so getCurrentDocumentScanner can still return
            // the failed scanner to handleDocumentScannerException.
            _currentDocumentScanner = null;
        } catch (ThreadDeath td) {
            // ThreadDeath is rethrown so the thread can still be stopped; every other Throwable,
            // including Errors, is logged and recovered from.
            throw td;
        } catch (Throwable t) {
            // Can get "Unexpected token" exceptions, etc:
            getLogger().log(Level.SEVERE, "Unexpected error in document scanner", t);
            handleDocumentScannerException();
        }

        // Runs even after a scanner failure; the trim list was not cleared, so entries recorded
        // before the failure are still processed.
        _performPostParseTrimming();
    }

    protected final void doCleanup() {
        _locatorMap = null;
        _manager = null;
        _currentParent = null;
        _postParseTrimmedTextNodes.clear();

        // Clear out the whitespace cache:
        getWhitespaceHandler().endCacheablePeriod();
    }

    /**
     * Removes all regular locators tracked by the current LocatorManager, but
     * does not clear the following special (non-tree) locators:
     * <ol>
     * <li>XMLDeclarationLocator</li>
     * <li>DocTypeLocator</li>
     * </ol>
     */
    protected final void clearRegularLocators() {
        // Keep our XMLDeclarationLocator and DocTypeLocator:
        Locator xmlDeclLocator = 
                (Locator)_locatorMap.get(BufferDomDocumentParser.DECLARATION_LOCATOR_KEY);
        // Both special locators are read out before the clear so they can be put back into the map
        // and reattached afterwards.
        Locator docTypeLocator = 
                (Locator)_locatorMap.get(BufferDomDocumentParser.DOCUMENT_TYPE_LOCATOR_KEY);
        
        _manager.clear();
        _locatorMap.clear();
        
        _restore(BufferDomDocumentParser.DECLARATION_LOCATOR_KEY, xmlDeclLocator);
        _restore(BufferDomDocumentParser.DOCUMENT_TYPE_LOCATOR_KEY, docTypeLocator);
    }
    
    protected final void mapToLocator(Object key, Locator locator) {
        // Null keys are silently skipped, so a node that failed to be created never gets a map
        // entry.
        if (key != null) {
            _locatorMap.put(key, locator);
        }

    }

    protected final LocatorManager getLocatorManager() {
        return _manager;
    }

    protected final void setCurrentParent(Node node) {
        _currentParent = node;
    }

    protected final DocumentScanner getCurrentDocumentScanner() {
        return _currentDocumentScanner;
    }

    /**
     * Allows subclasses to modify the TreeTraversal object used to report
     * family relationships to the WhitespaceHandler - particularly, when
     * the underlying DOM is invalid.
     * 
     * @return a non-null instance of TreeTraversal.
     */
    protected TreeTraversal getTraversalForWhitespaceHandler() {
        return DocumentTreeTraversal.INSTANCE;
    }

    /**
     * Allows subclasses to modify the actual element to be used when passing
     * the parent object during calls to WhitespaceHandler
     * methods such as getElementContentWhitespaceMode.
     */
    protected Element getPotentialParentElement(Node trueCurrentParent) {        
            return DomUtils.asElement(trueCurrentParent);
    }

    // ---------------- Abstract Methods ----------------

    protected abstract Document getOwnerDocument();

    /**
     * Implementation should perform any cleanup steps appropriate to the
     * family, following an error in a class which implements
     * DocumentScanner.
     */
    protected abstract void handleDocumentScannerException();
    
    protected abstract void handleCommentOrPIBeforeDocumentCreated(Node node, Locator locator);

    // ---------------- Protected Methods  ----------------

    protected abstract Element handleElementBeforeDocumentCreated(ResolvedName name, ElementLocator locator);

    /**
     * Whether attributes whose locators are not marked as specified are
     * still created as DOM attributes.
     */
    protected boolean shouldCreateUnspecifiedAttributes() {
        return true;
    }
    
    // ---------------- Private Methods  ----------------

    /**
     * Appends a new Element as a child of _currentParent, makes it the new
     * _currentParent if necessary, and assigns that new element a locator.
     */
    private void _handleElement(ResolvedName name, 
                                AttributeDeclarations attributes, 
                                ElementLocator locator, 
                                boolean empty) {
        Element newElement = null;

        if (name.getLocalName() != null) {
            // Check if the document has been created
            if (getOwnerDocument() == null) {
                newElement = handleElementBeforeDocumentCreated(name, locator);
            }
            // No element is created directly under the owner document node
            else if (_currentParent != getOwnerDocument()) {
                try {
                    newElement = 
                            getOwnerDocument().createElementNS(name.getNamespace(), 
                                                               name.getRawName());
                } catch (Exception ex) {
                    newElement = null;
                    getLogger().log(Level.WARNING, "Exception creating Element", ex);
                }

                if (newElement != null) {
                    _currentParent.appendChild(newElement);
                }
            }
            
        }
        

        if (newElement != null) {
            mapToLocator(newElement, locator);
            // Attributes are added only after the element is mapped and appended, so the
            // whitespace handler sees an element that is already in the tree.
            _handleAttributes(newElement, attributes);

            if (!empty) {
                _currentParent = newElement;
            } else if (_currentParent == null) {
                _currentParent = newElement.getParentNode();
            }
        }
    }


    /**
     * Creates the DOM attributes of an element, applying whitespace
     * normalization to their values and mapping them to their locators.
     */
    private void _handleAttributes(Element element, 
                                   AttributeDeclarations attributes) {
        ResolvedName name = null;
        String value = null;
        AttributeLocator locator = null;

        for (int i = 0; i < attributes.getLength(); i++) {
            Attr anAttribute = null;

            name = attributes.getResolvedName(i);
            value = attributes.getValue(i);
            locator = attributes.getLocator(i);

            if (name.getLocalName() != null) {
                // Defaulted attributes, whose locators are not marked as specified, are created
                // only when the subclass allows it.
                if ((locator.isSpecified()) || (shouldCreateUnspecifiedAttributes())) {
                    try {
                        anAttribute = 
                                getOwnerDocument().createAttributeNS(name.getNamespace(), 
                                                                     name.getRawName());
                    } catch (Exception ex) {
                        anAttribute = null;
                        getLogger().log(Level.WARNING, "Exception creating Attr", ex);
                    }
    
                    if (anAttribute != null) {
                        // The attribute is attached before its value is set, so whitespace mode
                        // lookup receives an owner element that already carries the attribute.
                        element.setAttributeNodeNS(anAttribute);
    
                        if (value != null) {
    
                            // Now we apply our whitespace handler
                            WhitespaceMode mode = 
                                getWhitespaceHandler()
                                    .getAttributeContentWhitespaceMode
                                    (getTraversalForWhitespaceHandler(), 
                                        element, name.getNamespace(), name.getLocalName());
                            WhitespaceResult result = mode.apply(value);
    
                            // A null result means the mode left the value as it was, so the raw
                            // value is stored.
                            if (result != null) {
                                value = result.getValue();
                            }
                        }
    
                        if (value != null) {
                            anAttribute.setValue(value);
                        }
                        mapToLocator(anAttribute, locator);
                    }
                }
            }

        }
    }

    /**
     * 
     * @param origCharacters
     * @param origLocator
     * @param result
     * @return a Locator of type TextLocator.
     */
    private TextLocator _makeTextLocator(String origCharacters, 
                                         TextLocator origLocator, 
                                         WhitespaceResult result) {
        List whitespaceLocators = new ArrayList(0);
        List contentLocators = new ArrayList(0);

        int startingOffset = origLocator.getStartOffset();

        BitSet whitespaceIndices = result.getWhitespaceBitSet();

        // Break down each of the original locator's contents:
        Iterator origContentItor = origLocator.getContentLocators().iterator();

        // Converts a buffer offset into an index into the whitespace bit set. Each entity
        // reference then adds (source length minus replacement length) to it. Example: text at
        // offset 100 containing "&amp;" (5 chars, replacing 1) shifts later characters by 4,
        // giving a skip of 104.
        int precedingCharsToSkip = startingOffset;

        while (origContentItor.hasNext()) {
            SimpleLocator curOrigLocator = (SimpleLocator)origContentItor.next();

            if (curOrigLocator.getLength() == 0) {
                if (getLogger().isLoggable(Level.WARNING)) {
                    getLogger().log(Level.WARNING, 
                                    "zero-length locator {0} found inside {1} for text ||{2}||", 
                                    new Object[] {curOrigLocator, origLocator, origCharacters});
                }
                continue;
            }
            
            boolean reuseOrigLocator = false;

            if (curOrigLocator instanceof EntityRefLocator) {
                // An entity reference is kept whole: it is reused as content if
                // any of its replacement text is not whitespace.

                EntityRefLocator erl = (EntityRefLocator)curOrigLocator;
                int replacementLength = erl.getReplacementText().length();
                boolean foundNonWs = false;
                // The bit set is indexed in replacement-text characters, so the entity's
                // replacement chars start at its source offset minus the skip accumulated so far.
                int adjustedCurStart = erl.getStartOffset() - precedingCharsToSkip;

                for (int i = 0; i< replacementLength; i++) {
                    if (!whitespaceIndices.get(adjustedCurStart + i )) {
                        foundNonWs = true;
                        break;
                    }
                }
                
                int deltaSize = erl.getLength() - replacementLength;
                precedingCharsToSkip += deltaSize;

                if (foundNonWs) {
                    reuseOrigLocator = true;
                }
                // Otherwise the replacement text is all whitespace; it is kept
                // as a whitespace locator once some content has been seen:
                else if (!contentLocators.isEmpty()) {
                    erl.attach(_manager, true);
                    whitespaceLocators.add(erl);
                }
            }
            // Else...we have to process each character at a time to see what is whitespace
            // and what is not...
            else {
                int adjustedCurStart = curOrigLocator.getStartOffset() - precedingCharsToSkip;
                int adjustedCurEnd = curOrigLocator.getEndOffset() - precedingCharsToSkip;

                int firstWsIndex = whitespaceIndices.nextSetBit(adjustedCurStart);
                // nextSetBit returns -1 when no bit is set, which is below adjustedCurEnd, so a
                // locator with no whitespace at all falls through to per-character processing
                // rather than being reused.
                if (firstWsIndex >= adjustedCurEnd) {
                    reuseOrigLocator = true;
                } else {
                    _processEachCharForWhitespace(whitespaceLocators, 
                                                  contentLocators,
                                                  whitespaceIndices, 
                                                  precedingCharsToSkip, 
                                                  adjustedCurStart,
                                                  adjustedCurEnd);
                }
            }
            
            if (reuseOrigLocator) {
                _manager.attach(curOrigLocator);
                contentLocators.add(curOrigLocator);
            }

        }

        int wsCount = whitespaceLocators.size();

        if (wsCount > 0) {
            // Walk backwards from the end: trailing whitespace locators that
            // reach the end of the text are attached on their own and removed
            // from the list. totalEnd tracks the earliest start reached.
            int totalEnd = origLocator.getEndOffset();

            ListIterator wsItor = whitespaceLocators.listIterator(wsCount);

            while (wsItor.hasPrevious()) {
                Locator loc = (Locator)wsItor.previous();
                // Stops at the first gap, so whitespace followed by content keeps its place inside
                // the text locator.
                if (loc.getEndOffset() != totalEnd) {
                    break;
                }

                loc.attach(_manager, false);

                // Always remove each locator we attach...
                wsItor.remove();

                totalEnd = loc.getStartOffset();
            }
        }

        return _manager.createTextLocator(contentLocators, whitespaceLocators);
    }

    /**
     * Splits the range into runs of whitespace and non-whitespace characters
     * and creates a locator for each run.
     * 
     * @param whitespaceLocators
     * @param contentLocators
     * @param whitespaceIndices (not modified)
     * @param precedingCharsToSkip
     * @param adjustedCurStart
     * @param adjustedCurEnd
     */
    private void _processEachCharForWhitespace(List whitespaceLocators, 
                                               List contentLocators, 
                                               BitSet whitespaceIndices, 
                                               int precedingCharsToSkip, 
                                               int adjustedCurStart, 
                                               int adjustedCurEnd) {

        int runStart = -1;
        boolean runIsWs = false;

        for (int i = adjustedCurStart; i < adjustedCurEnd; i++) {

            boolean iIsWs = whitespaceIndices.get(i);

            if (runStart == -1) {
                runIsWs = iIsWs;
                runStart = i;
            } else if (iIsWs != runIsWs) {
                // If the type switched from run to non-run or visa-versa
                _flushRun(whitespaceLocators, contentLocators, 
                          precedingCharsToSkip, 
                          runStart, i, runIsWs);

                runIsWs = iIsWs;
                runStart = i;
            }
        }

        if (runStart != -1) {
            _flushRun(whitespaceLocators, contentLocators, 
                      precedingCharsToSkip, 
                      runStart, adjustedCurEnd, runIsWs);
        }
    }

    private void _flushRun(List whitespaceLocators, 
                           List contentLocators, 
                           int precedingCharsToSkip, 
                           int runStart, 
                           int runEnd, 
                           boolean runIsWs) {
        // Adding precedingCharsToSkip maps bit-set indices back to buffer offsets. Example: with a
        // skip of 104, run [3,7) becomes the buffer range [107,111).
        SimpleLocator nextLoc = 
                    _manager.createSimpleLocator(precedingCharsToSkip + runStart,
                                                 precedingCharsToSkip + runEnd);


        if (runIsWs) {
            // Leading whitespace runs are dropped the same way as whitespace-only entity
            // references above.
            if (!contentLocators.isEmpty()) {
                whitespaceLocators.add(nextLoc);
            }
        } else {
            contentLocators.add(nextLoc);
        }
    }

    /**
     * Consult the WhitespaceMode stored in each entry that was added to 
     * _postParseTrimmedTextNodes to decide what to do for each text node
     * added to the document.
     * 
     * This requires access to adjacent DOM siblings, and should therefore be
     * the very last step performed in the doParse method of our enclosing class.
     */
    private void _performPostParseTrimming() {

        TreeTraversal traversal = getTraversalForWhitespaceHandler();

        Iterator ptmTextNodeInfoItor = _postParseTrimmedTextNodes.iterator();

        while (ptmTextNodeInfoItor.hasNext()) {
            PostParseTrimInfo info = 
                (PostParseTrimInfo)ptmTextNodeInfoItor.next();


            PostParseTrimWhitespaceMode mode = info.getWhitespaceMode();
            Text text = info.getTextNode();

            short postParseTrimOption = 
                        mode.selectPostParseTrimmingOption(traversal, text);

            // Option 10 means nothing is trimmed. Each other option trims at most one space from
            // each end.
            if (postParseTrimOption != 10) {

                final char SPACE = 32;

                TextLocator textLocator = 
                    (TextLocator)_locatorMap.get(text);

                // A text node holding a single space is removed entirely;
                // any other single character is kept.
                if (text.getLength() == 1) {
                    // A single non-space character is never trimmed, even when the option asks for
                    // leading or trailing trimming.
                    if (text.getNodeValue().charAt(0) == SPACE) {
                        _locatorMap.remove(text);
                        text.getParentNode().removeChild(text);
                    }
                    continue;
                }

                // Options 13 and 11 trim a leading space:
                if ((postParseTrimOption == 13) || 
                    (postParseTrimOption == 11)) {
                    
                    if (text.getLength() > 0) {
                        // If it's whitespace, we consider it stripped out because
                        // of the adjacent text
                        if (text.getNodeValue().charAt(0) == SPACE) {
                            // The node text and its locator are trimmed together so that the
                            // locator content keeps matching the node value.
                            text.deleteData(0, 1);
                            // ...so we can remove this char's locator from the child
                            // list of its root TextLocator parent:
                            textLocator.removeFirstCharFromContent();
                        }
                    }
                }

                // Options 13 and 12 trim a trailing space:
                if ((postParseTrimOption == 13) || 
                    (postParseTrimOption == 12)) {
                    int lastCharIndex = text.getLength() - 1;
                    // Guards against a node that the leading trim has already emptied.
                    if (lastCharIndex >=0) { 
                        if (text.getNodeValue().charAt(lastCharIndex) == SPACE) {
                            text.deleteData(lastCharIndex, 1);
                            // ...so we can remove this char's locator from the child
                            // list of its root TextLocator parent:
                            textLocator.removeLastCharFromContent();
                        }
                    }
                }

            }
        }
    }

    private boolean _parentAllowsCharacterContent() {
        boolean allowsCharacterContent = true;

        // The document node cannot take character data in DOM, so text there is dropped rather
        // than appended.
        if (_currentParent == null || _currentParent.getNodeType() == Node.DOCUMENT_NODE) {
            allowsCharacterContent = false;
        }

        return allowsCharacterContent;
    }

    private void _restore(Object key, Locator locator) {
        // A special locator that was absent before the clear stays absent.
        if (locator != null) {
            locator.attach(_manager, true);
            _locatorMap.put(key, locator);
        }
    }

    // ---------------- Nested Class  ----------------

    private final class PostParseTrimInfo {
        public PostParseTrimInfo(PostParseTrimWhitespaceMode mode, 
                                 Text text) {
            _mode = mode;
            _text = text;
        }

        public PostParseTrimWhitespaceMode getWhitespaceMode() {
            return _mode;
        }

        public Text getTextNode() {
            return _text;
        }

        private final PostParseTrimWhitespaceMode _mode;
        private final Text _text;
    }

    // ---------------- Private Member Variables (Parse-Only)  ----------------

    /**
     * Locator manager used during the current parse.
     */
    private LocatorManager _manager = null;

    /**
     * Maps DOM Nodes to locators. As elements are added, this map is augmented with 
     * one entry per Element/attribute/text-chunk/other node.
     */
    private Map _locatorMap = null;

    /**
     * The parent node that should be used when appending the next node to the 
     * DOM tree which is under construction.
     */
    private Node _currentParent = null;

    private DocumentScanner _currentDocumentScanner = null;
    // ---------------- Private Member Variables (Constructor-Only)  ----------------

    private final DOMImplementation _domImpl;
    private final WhitespaceHandler _whitespaceHandler;
    private final ParserConfiguration _parserConfiguration;
    private final DocumentScannerFactory _docScannerFactory;


    // ---------------- Other Private Member Variables  ----------------

    private final List<PostParseTrimInfo> _postParseTrimmedTextNodes =
        new LinkedList<PostParseTrimInfo>();

    // ---------------- Static ----------------

      private static final Logger _LOGGER =
              Logger.getLogger(AbstractBufferDomParser.class.getName());
      
}
