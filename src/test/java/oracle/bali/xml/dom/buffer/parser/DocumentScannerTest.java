/*
 * Feeds XML strings to XmlDocumentScanner with a Recorder handler, which turns each callback into
 * one line of text. Each line includes the bracketed source substring of every locator involved,
 * so assertions check the order of reports and the locators' offsets together. The Recorder also
 * keeps the first attribute locator and the LocatorManager given to the scanner. This lets a test
 * look at value runs and attachment after the scan. A flag makes the Recorder stop the scanner
 * once the first element's attributes are recorded.
 */
package oracle.bali.xml.dom.buffer.parser;

import java.util.ArrayList;
import java.util.List;

import oracle.bali.xml.dom.buffer.locator.AttributeLocator;
import oracle.bali.xml.dom.buffer.locator.DeclarationLocator;
import oracle.bali.xml.dom.buffer.locator.DocumentTypeLocator;
import oracle.bali.xml.dom.buffer.locator.ElementLocator;
import oracle.bali.xml.dom.buffer.locator.EntityRefLocator;
import oracle.bali.xml.dom.buffer.locator.Locator;
import oracle.bali.xml.dom.buffer.locator.LocatorManager;
import oracle.bali.xml.dom.buffer.locator.SimpleLocator;
import oracle.bali.xml.dom.buffer.locator.TextLocator;
import oracle.javatools.buffer.TextBufferFactory;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The scanner's reports and locators: tags, attributes with their quotes
 * and references, namespaces, and the rules for broken text.
 */
public class DocumentScannerTest
{
  @Test
  public void testTagsAttributesAndReferences()
  {
    // One tag combines spaces around "=", a single-quoted value holding a double quote, an
    // unquoted value, and namespace declarations that come after the attributes using them.
    String text = "<p:a q:x = \"1&amp;2\" y='z\"' w=v xmlns:q=\"urn:q\" xmlns:p=\"urn:p\">" +
                  "t&#65;<p:b/></p:a>";
    Recorder recorder = _scan(text, false);

    // The start-tag locator spans the whole tag, while the name locator covers only "p:a".
    assertEquals("start {urn:p}a [<p:a q:x = \"1&amp;2\" y='z\"' w=v xmlns:q=\"urn:q\" xmlns:p=\"urn:p\">]" +
                 " name [p:a] complete",
                 recorder.events.get(0));
    // The prefix declared later in the same tag applies to the attribute.
    assertEquals("  attr {urn:q}x=1&2 name [q:x] equals [=] value [\"1&amp;2\"] quotes 1/0",
                 recorder.events.get(1));
    // An unprefixed attribute has a null namespace; the reported value is the content between the
    // quotes.
    assertEquals("  attr {null}y=z\" name [y] equals [=] value ['z\"'] quotes 0/0",
                 recorder.events.get(2));
    assertEquals("  attr {null}w=v name [w] equals [=] value [v] quotes 2/3",
                 recorder.events.get(3));
    // The character reference is decoded to "A" in the text, and the locator splits into two runs,
    // the literal "t" and the reference.
    assertEquals("text tA [t] [&#65;]", recorder.events.get(4));
    assertEquals("empty {urn:p}b [<p:b/>] slash [/]", recorder.events.get(5));
    assertEquals("end {urn:p}a [</p:a>] complete", recorder.events.get(6));
    // Seven events: one start, three attributes (the xmlns declarations are filtered out), the
    // text, the empty element and the end.
    assertEquals(7, recorder.events.size());

    // The value runs keep the quotes, around the reference.
    AttributeLocator x = recorder.firstAttr;
    // The value splits into three runs: the text before the reference, the reference, and the text
    // after it.
    List runs = x.getValueLocator().getContentLocators();
    assertEquals(3, runs.size());
    assertEquals("&amp;", ((EntityRefLocator)runs.get(1)).getEntityRefText());
    assertEquals("&", ((EntityRefLocator)runs.get(1)).getReplacementText());
    // The scanner attached the locators to the manager the Recorder passed in.
    assertTrue(recorder.manager.isAttached((SimpleLocator)runs.get(2)));
  }

  @Test
  public void testBrokenTextAndStopping()
  {
    // b is closed where </a> starts; </x> closes nothing; c is closed at the end.
    String text = "<!DOCTYPE r PUBLIC \"-//P\" \"s.dtd\"><a><b>t</x></a><c d=\"1\" ";
    Recorder recorder = _scan(text, false);
    assertEquals("doctype r -//P s.dtd [\"-//P\"] [\"s.dtd\"]", recorder.events.get(0));
    assertEquals("start {null}a [<a>] name [a] complete", recorder.events.get(1));
    assertEquals("start {null}b [<b>] name [b] complete", recorder.events.get(2));
    assertEquals("text t [t]", recorder.events.get(3));
    // An end the scanner supplies itself has an empty locator, printed "[]". Its offset is where
    // "</a>" begins, and "</x>" produces no event at all.
    assertEquals("end {null}b [] incomplete at " + text.indexOf("</a>"), recorder.events.get(4));
    assertEquals("end {null}a [</a>] complete", recorder.events.get(5));
    // A start tag cut off by the end of the text is reported as incomplete, but its attribute is
    // still reported.
    assertEquals("start {null}c [<c d=\"1\" ] name [c] incomplete", recorder.events.get(6));
    assertEquals("  attr {null}d=1 name [d] equals [=] value [\"1\"] quotes 1/0",
                 recorder.events.get(7));
    assertEquals("end {null}c [] incomplete at " + text.length(), recorder.events.get(8));
    assertEquals(9, recorder.events.size());

    // A handler can stop the scan.
    recorder = _scan("<a><b/><c/></a>", true);
    assertEquals(1, recorder.events.size());
  }

  //--------------------------------------------------------------------------

  private static Recorder _scan(String text, boolean stopAtFirstElement)
  {
    XmlDocumentScanner scanner = new XmlDocumentScanner();
    Recorder recorder = new Recorder(text, scanner, stopAtFirstElement);
    // The scanner reads a buffer built from the same string the Recorder slices, so locator
    // offsets index directly into that string.
    scanner.scanDocument(TextBufferFactory.createReadTextBuffer(text), recorder,
                         recorder.manager);
    return recorder;
  }

  /**
   * Writes each report down as a line, with the text of its locators.
   */
  private static class Recorder implements DocumentHandler
  {
    /**
     * The Recorder keeps the scanner so a handler can stop it during the scan.
     */
    Recorder(String text, DocumentScanner scanner, boolean stopAtFirstElement)
    {
      _text = text;
      _scanner = scanner;
      _stopAtFirstElement = stopAtFirstElement;
    }

    public void handleStartElement(ResolvedName name, AttributeDeclarations declarations,
                                   ElementLocator locator)
    {
      // A start tag that runs into the end of the text prints "incomplete".
      events.add("start " + _name(name) + " " + _text(locator.getStartTagLocator()) +
                 " name " + _text(locator.getNameLocator()) +
                 (locator.isStartTagComplete() ? " complete" : " incomplete"));
      _attributes(declarations);
    }

    public void handleEmptyElement(ResolvedName name, AttributeDeclarations declarations,
                                   ElementLocator locator)
    {
      // An empty element also reports where its slash lies.
      events.add("empty " + _name(name) + " " + _text(locator.getStartTagLocator()) +
                 " slash " + _text(locator.getSlashLocator()));
      _attributes(declarations);
    }

    public void handleEndElement(ResolvedName name, SimpleLocator locator, boolean complete)
    {
      events.add("end " + _name(name) + " " + _text(locator) +
                 (complete ? " complete" : " incomplete at " + locator.getStartOffset()));
    }

    public void handleCDATASection(String cdata, SimpleLocator locator)
    {
      // Kinds these tests don't check record only a kind word and a name, ignoring their locators.
      events.add("cdata " + cdata);
    }

    public void handleText(String text, TextLocator locator)
    {
      StringBuffer event = new StringBuffer("text " + text);
      // One bracketed span is added per content run, so literal text and references show
      // separately.
      for (Object run : locator.getContentLocators())
      {
        event.append(" ").append(_text((Locator)run));
      }
      events.add(event.toString());
    }

    public void handleProcessingInstruction(String piName, String piData,
                                            SimpleLocator locator)
    {
      events.add("pi " + piName);
    }

    public void handleXMLDeclaration(String version, String encoding, String standalone,
                                     DeclarationLocator locator)
    {
      events.add("declaration " + version);
    }

    public void handleDocumentType(ResolvedName rootName, String publicId, String systemId,
                                   SimpleLocator locator, DocumentTypeLocator docTypeLocator)
    {
      // The id locators include their quotes, as the doctype test expects.
      events.add("doctype " + rootName.getRawName() + " " + publicId + " " + systemId + " " +
                 _text(docTypeLocator.getPublicIdLocator()) + " " +
                 _text(docTypeLocator.getSystemIdLocator()));
    }

    public void handleComment(String comment, SimpleLocator locator)
    {
      events.add("comment " + comment);
    }

    private void _attributes(AttributeDeclarations declarations)
    {
      for (int i = 0; i < declarations.getLength(); i++)
      {
        AttributeLocator locator = declarations.getLocator(i);
        // firstAttr is set before the xmlns filter below, so it holds whichever attribute comes
        // first, even a namespace declaration.
        if (firstAttr == null)
        {
          firstAttr = locator;
        }
        // Namespace declarations resolve into the xmlns namespace and are skipped, so the events
        // list only ordinary attributes.
        if (!"http://www.w3.org/2000/xmlns/".equals(declarations.getResolvedName(i).getNamespace()))
        {
          events.add("  attr " + _name(declarations.getResolvedName(i)) + "=" +
                     declarations.getValue(i) + " name " + _text(locator.getNameLocator()) +
                     " equals " + _text(locator.getEqualsLocator()) +
                     " value " + _text(locator.getValueLocator()) +
                     " quotes " + locator.getQuoteStyle() + "/" + locator.getQuoteUsage());
        }
      }
      // The stop comes after the loop, so all of the first element's attributes are recorded,
      // whether it is a start or an empty element.
      if (_stopAtFirstElement)
      {
        _scanner.stopScanning();
      }
    }

    private String _name(ResolvedName name)
    {
      // A missing namespace prints as "null", as in "{null}y".
      return "{" + name.getNamespace() + "}" + name.getLocalName();
    }

    private String _text(Locator locator)
    {
      // The brackets make an empty span visible as "[]".
      return "[" + _text.substring(locator.getStartOffset(), locator.getEndOffset()) + "]";
    }

    /**
     * Tests read these three fields directly after the scan.
     */
    final List<String> events = new ArrayList<String>();
    /**
     * The manager is passed to scanDocument, which attaches locators to it.
     */
    final LocatorManager manager = new LocatorManager(null);
    AttributeLocator firstAttr;

    private final String _text;
    private final DocumentScanner _scanner;
    private final boolean _stopAtFirstElement;
  }
}
