package oracle.bali.xml.dom.whitespace;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.bali.xml.dom.traversal.SimulateInsertingFragmentTreeTraversal;
import oracle.bali.xml.dom.traversal.TreeTraversal;

import org.junit.Test;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

import org.xml.sax.InputSource;

import static org.junit.Assert.assertSame;

/**
 * The whitespace mode of element content: xml:space on the element or its
 * nearest ancestor decides first, "default" handing back to the handler; a
 * null traversal means the plain DOM; ancestors are those of the traversal,
 * so a fragment parsed for a context gets the context's mode.
 */
public class WhitespaceHandlerTest
{
  @Test
  public void testXmlSpaceModes() throws Exception
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Namespace awareness binds the xml prefix to the XML namespace, so the getAttributeNodeNS
    // lookup below finds xml:space.
    factory.setNamespaceAware(true);
    Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(
      "<r><pre xml:space='preserve'><in><def xml:space='default'><deep/></def></in></pre>" +
      "<plain/></r>")));
    // The text has no whitespace between tags, so first children and siblings are elements;
    // indenting it would add text nodes and break these casts.
    Element pre = (Element)doc.getDocumentElement().getFirstChild();
    Element in = (Element)pre.getFirstChild();
    Element def = (Element)in.getFirstChild();
    Element plain = (Element)pre.getNextSibling();

    WhitespaceHandler handler = WhitespaceHandler.getDefaultWhitespaceHandler();
    // A null traversal means ancestors are taken from the plain DOM tree.
    assertSame(WhitespaceMode.MODE_PRESERVE, handler.getElementContentWhitespaceMode(null, pre));
    // in has no xml:space of its own and takes preserve from its nearest ancestor, pre.
    assertSame(WhitespaceMode.MODE_PRESERVE, handler.getElementContentWhitespaceMode(null, in));
    // xml:space='default' overrides the preserving ancestor and hands back to the handler, whose
    // own answer is collapse.
    assertSame(WhitespaceMode.MODE_COLLAPSE, handler.getElementContentWhitespaceMode(null, def));
    assertSame(WhitespaceMode.MODE_COLLAPSE,
               handler.getElementContentWhitespaceMode(null, (Element)def.getFirstChild()));
    assertSame(WhitespaceMode.MODE_COLLAPSE, handler.getElementContentWhitespaceMode(null, plain));
    assertSame(WhitespaceMode.MODE_PRESERVE,
               handler.getAttributeContentWhitespaceMode(null, pre,
                                                         pre.getAttributeNodeNS(
                                                           "http://www.w3.org/XML/1998/namespace",
                                                           "space")));

    // a subclass decides when nothing is specified
    WhitespaceHandler trimming = new WhitespaceHandler()
    {
      protected WhitespaceMode getElementContentWhitespaceModeImpl(TreeTraversal traversal,
                                                                   Element element,
                                                                   WhitespaceMode specifiedMode)
      {
        // specifiedMode is non-null when xml:space decides, even through an ancestor; only when it
        // is null does this handler choose trim.
        return (specifiedMode != null) ? specifiedMode : WhitespaceMode.MODE_TRIM;
      }
    };
    assertSame(WhitespaceMode.MODE_TRIM, trimming.getElementContentWhitespaceMode(null, plain));
    assertSame(WhitespaceMode.MODE_PRESERVE, trimming.getElementContentWhitespaceMode(null, in));

    // a fragment element not yet inserted: its ancestors come from the traversal
    DocumentFragment fragment = doc.createDocumentFragment();
    Element parsed = doc.createElement("parsed");
    fragment.appendChild(parsed);
    TreeTraversal simulated = new SimulateInsertingFragmentTreeTraversal(in, fragment);
    // parsed has no parent, so without a traversal no xml:space is found; the simulated insertion
    // under in gives it pre's preserve.
    assertSame(WhitespaceMode.MODE_COLLAPSE, handler.getElementContentWhitespaceMode(null, parsed));
    assertSame(WhitespaceMode.MODE_PRESERVE,
               handler.getElementContentWhitespaceMode(simulated, parsed));
  }
}
