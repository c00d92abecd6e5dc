package oracle.bali.xml.dom.buffer;

import java.util.List;
import java.util.Map;

import oracle.bali.xml.dom.buffer.parser.ResolvedName;
import oracle.bali.xml.dom.buffer.textsync.TextSyncOptions;
import oracle.bali.xml.util.NamespaceUtils;
import oracle.javatools.buffer.TextBuffer;

import org.w3c.dom.Node;

/**
 * Provides reasonable defaults for a BufferDomModel, assuming the text is XML or HTML.
 */
public final class DefaultParserConfiguration implements ParserConfiguration
{
  public TextSyncConfiguration getTextSyncConfiguration()
  {
    return TextSyncConfiguration.getDefault();
  }

  public List doWellFormednessCheck(
    final BufferDomModel model,
    final TextBuffer buffer)
  {
    // A new checker is created for every call.
    return new WellFormednessChecker(model).check();
  }

  public ResolvedName getSimulatedRootName()
  {
    // Returning null means this configuration supplies no simulated root name.
    return null;
  }

  public TextSyncOptions getTextSyncOptions()
  {
    return TextSyncOptions.DEFAULT_TEXT_SYNC_OPTIONS;
  }

  /**
   * Namespace "awareness" for DOM APIs is the same approach used throughout our DOM code where
   * we get the namespace prefixes in scope from the node and its ancestors.
   */
  public Map getPrefixesInScope(
    final Node contextNode)
  {
    // The prefixes in scope come from the context node and its ancestors.
    return NamespaceUtils.getPrefixesInScope(contextNode);
  }
}
