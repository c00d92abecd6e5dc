package oracle.bali.xml.dom.buffer;

import java.util.List;
import java.util.Map;

import oracle.bali.xml.dom.buffer.parser.ResolvedName;
import oracle.bali.xml.dom.buffer.textsync.TextSyncOptions;
import oracle.javatools.buffer.TextBuffer;

import org.w3c.dom.Node;

/**
 * This is used for controlling the syntax DOM uses to parse content.
 * Plugin writers may begin by subclassing ParserConfigurationDecorator.
 */
public interface ParserConfiguration
{
  /**
   * Get the handler used for updating text in the presence of
   * changes to DOM.
   */
  TextSyncConfiguration getTextSyncConfiguration();

  /**
   * Do a well-formedness check on the range input.
   * if the given range is well-formed, return null.
   * Otherwise, return a List of two Nodes, the first describing
   * the opening that is mismatched and the second descrbing the
   * closing tag that mismatched it.
   *
   * @param input the range to be well-formedness checked.
   *
   * @return null when input is well-formed.
   *  Otherwise, a two-item List. The first item is the
   *  opening TagNode, which may be an EndTagNode (to indicate
   *  that it is unmatched) or an ElementNode (to indicate that
   *  at it is mismatched with the closing tag)
   */
  List doWellFormednessCheck
    (
    BufferDomModel      plugin,
    TextBuffer                 input
    );

  /**
   * Get the name to substitute for the rootName in a snippet
   * of text for which you are parsing to DOM.
   */
  ResolvedName getSimulatedRootName();

  /**
   * Get the TextSyncOptions object to apply to entities that lack 
   * special overrides.
   */ 
  TextSyncOptions getTextSyncOptions();

  /**
   * Map from prefix to namespace for the given contextNode.
   * This is used when parsing a text fragment, and there
   * are possible namespaces already in scope.
   */
  Map getPrefixesInScope(Node contextNode);
}
