package oracle.bali.xml.grammar.remote;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads local grammars, and remote ones that a connection test reaches.
 * Test results are remembered per URL.
 */
public class DefaultGrammarLoadingPolicy
  implements GrammarLoadingPolicy
{
  @Override
  public Policy getPolicy(URL url, Type type)
  {
    if (!isRemote(url))
      return Policy.LOAD;
    // For remote URLs the result of an earlier test is reused when there is one.
    return performConnectionTest(url, true) ? Policy.LOAD : Policy.ERROR_UNREACHABLE;
  }

  /**
   * URLs other than <code>file:</code> and <code>jar:</code> ones are remote.
   */
  @Override
  public boolean isRemote(URL url)
  {
    String protocol = url.getProtocol();
    // Every other protocol, such as http or https, counts as remote.
    return !("file".equals(protocol) || "jar".equals(protocol));
  }

  /**
   * Tests whether a URL can be read.
   * @param url the URL
   * @param useCachedResult true to answer with the result of an earlier
   *        test of the URL, if any
   * @return true if the URL can be read
   */
  public boolean performConnectionTest(URL url, boolean useCachedResult)
  {
    // Results are cached by URL string, both passed and failed tests.
    String key = url.toExternalForm();
    if (useCachedResult)
    {
      Boolean cached = _results.get(key);
      if (cached != null)
        return cached.booleanValue();
    }
    // Two threads may test the same URL at once. The last result stored wins.
    boolean ok = performConnectionTestImpl(url);
    _results.put(key, Boolean.valueOf(ok));
    return ok;
  }

  /**
   * Tests whether a URL can be read, by opening it (with short timeouts).
   * @return true if the URL can be read
   */
  protected boolean performConnectionTestImpl(URL url)
  {
    try
    {
      URLConnection connection = url.openConnection();
      connection.setConnectTimeout(_TIMEOUT);
      connection.setReadTimeout(_TIMEOUT);
      if (connection instanceof HttpURLConnection)
      {
        HttpURLConnection http = (HttpURLConnection)connection;
        http.setRequestMethod("HEAD");
        int code = http.getResponseCode();
        http.disconnect();
        // 2xx and 3xx responses count as reachable.
        return code >= 200 && code < 400;
      }
      // For protocols other than HTTP, the test passes when a stream can be opened.
      InputStream in = connection.getInputStream();
      in.close();
      return true;
    }
    catch (IOException e)
    {
      return false;
    }
  }

  /**
   * This is in milliseconds and applies to both connect and read, so one test can take up to about
   * ten seconds.
   */
  private static final int _TIMEOUT = 5000;

  private final Map<String, Boolean> _results = new ConcurrentHashMap<String, Boolean>();
}
