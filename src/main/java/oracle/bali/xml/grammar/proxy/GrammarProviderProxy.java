package oracle.bali.xml.grammar.proxy;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.GrammarProviderListener;

/**
 * A GrammarProvider that answers through another one, which can be swapped
 * (for example when a document changes version).  Listeners are told when
 * the underlying provider is swapped or its grammars change.
 */
public class GrammarProviderProxy
  implements GrammarProvider
{
  /**
   * @param provider the provider to answer through
   */
  public GrammarProviderProxy(GrammarProvider provider)
  {
    _provider = provider;
    // The forwarder passes the underlying provider's changes on to this proxy's listeners.
    _provider.addGrammarProviderListener(_forwarder);
  }

  /**
   * Answers through another provider from now on, and tells the listeners.
   * @param provider the new provider
   */
  public void changeUnderlyingGrammarProvider(GrammarProvider provider)
  {
    synchronized (this)
    {
      // Swapping in the same provider sends no notice.
      if (provider == _provider)
        return;
      // The forwarder moves with the provider, so only the current provider's changes are passed
      // on.
      _provider.removeGrammarProviderListener(_forwarder);
      _provider = provider;
      _provider.addGrammarProviderListener(_forwarder);
    }
    // Listeners are told outside the lock.
    _fireGrammarsChanged();
  }

  /**
   * @return the provider answered through
   */
  public synchronized GrammarProvider getUnderlyingGrammarProvider()
  {
    return _provider;
  }

  @Override
  public Grammar getGrammarForNamespace(String namespace)
  {
    return getUnderlyingGrammarProvider().getGrammarForNamespace(namespace);
  }

  @Override
  public Map<String, Grammar> getGrammarMap()
  {
    return getUnderlyingGrammarProvider().getGrammarMap();
  }

  @Override
  public void addGrammarProviderListener(GrammarProviderListener listener)
  {
    _listeners.add(listener);
  }

  @Override
  public void removeGrammarProviderListener(GrammarProviderListener listener)
  {
    _listeners.remove(listener);
  }

  private void _fireGrammarsChanged()
  {
    for (GrammarProviderListener listener : _listeners)
      listener.grammarsChanged(this);
  }

  private final GrammarProviderListener _forwarder = new GrammarProviderListener()
  {
    @Override
    public void grammarsChanged(GrammarProvider provider)
    {
      // A late notice from a provider already swapped out is ignored.
      if (provider == getUnderlyingGrammarProvider())
        _fireGrammarsChanged();
    }
  };

  /**
   * A copy-on-write list lets listeners add or remove themselves while being told.
   */
  private final List<GrammarProviderListener> _listeners =
    new CopyOnWriteArrayList<GrammarProviderListener>();
  private GrammarProvider _provider;
}
