/*
 * Implements every ParserConfiguration method by passing the call unchanged to the wrapped base
 * configuration. A subclass overrides only the calls it wants to alter and reaches the base
 * through getBaseParserConfiguration for the rest.
 */
package oracle.bali.xml.dom.buffer;

import java.util.List;
import java.util.Map;

import oracle.bali.xml.dom.buffer.parser.ResolvedName;
import oracle.bali.xml.dom.buffer.textsync.TextSyncOptions;
import oracle.javatools.buffer.TextBuffer;

import org.w3c.dom.Node;

/**
 * Decorates another ParserConfiguration.
 * Subclasses need only override the methods they wish to change.
 */
public class ParserConfigurationDecorator 
  implements ParserConfiguration
{
  /**
   * Protected, so instances come only from subclasses; the base given here is kept for the
   * decorator's life and receives every forwarded call.
   */
  protected ParserConfigurationDecorator
    (
    ParserConfiguration base
    )
  {
    _base = base;
  }

  public List doWellFormednessCheck
    (
    BufferDomModel      plugin,
    TextBuffer                 input
    )
  {
    return getBaseParserConfiguration().doWellFormednessCheck
                                                  (plugin, input);
  }

  public ResolvedName getSimulatedRootName()
  {
    return getBaseParserConfiguration().getSimulatedRootName();
  }

  public TextSyncConfiguration getTextSyncConfiguration()
  {
    return getBaseParserConfiguration().getTextSyncConfiguration();
  }

  public TextSyncOptions getTextSyncOptions()
  {
    return getBaseParserConfiguration().getTextSyncOptions();
  }

  public Map getPrefixesInScope(Node contextNode)
  {
    return getBaseParserConfiguration().getPrefixesInScope(contextNode);
  }

  /**
   * Final, so every forwarded method and any subclass reach the same base.
   */
  protected final ParserConfiguration getBaseParserConfiguration()
  { return _base; }

  private final ParserConfiguration _base;
}
