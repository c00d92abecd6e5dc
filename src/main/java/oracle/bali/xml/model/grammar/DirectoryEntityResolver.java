package oracle.bali.xml.model.grammar;

import java.io.IOException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import oracle.bali.xml.beanmodel.apigeneration.ant.task.TaskUtils;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.javatools.util.ModelUtil;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A custom entity resolver implementation.  The resolver knows about a set
 * of local directories. If a systemId is an http URL whose file name exists
 * in one of those directories, the entity resolver translates the URL to
 * the local copy instead of loading it from the network.
 * 
 */
public class DirectoryEntityResolver
    implements EntityResolver
{
    /**
     * The directories are copied into this resolver's own set, so later changes to the passed set
     * have no effect. A null set throws NullPointerException.
     */
    public DirectoryEntityResolver
        (
            Set<URL> directories
        )
    {
        _directories.addAll(directories);
    }


    /**
     * Implement EntityResolver interface
     */
    public InputSource
        resolveEntity
        (
            String publicId,
            String systemId
        )
        throws SAXException, IOException
    {
        // Only http system ids are redirected. Null, https and other schemes fall through to a
        // null return, which lets the parser open the systemId itself.
        if (systemId != null && systemId.startsWith("http://"))
        {
            URL url = URLFactory.newURL(systemId);
            String fileName = URLFileSystem.getFileName(url);

            if (ModelUtil.hasLength(fileName))
            {
                // The directories are kept in a HashSet, so if several directories hold the file,
                // which one wins is unspecified.
                for (URL dir : _directories)
                {
                    URL fileURL = URLFactory.newURL(dir, fileName);
                    if (URLFileSystem.exists(fileURL))
                        return new InputSource(fileURL.toExternalForm());
                }
            }
            // Reached both when the URL has no file name and when no directory holds the file.
            _log(systemId);
        }

        return null;
    }
    
    private void _log(String systemId)
    {
        StringBuffer msg = new StringBuffer();
        msg.append("DirectoryEntityResolver could not locate a local resource using the systemId:");
        msg.append(" ");
        msg.append(systemId);
        TaskUtils.log(msg.toString());
    }

    private Set<URL> _directories = new HashSet<URL>();
}
