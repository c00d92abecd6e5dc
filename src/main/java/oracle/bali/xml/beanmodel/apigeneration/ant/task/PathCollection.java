/*
 * Gathers nested Ant resource collections into a Union and turns them into a set of validated
 * files. Subclasses supply the element name used in error messages and may require each entry to
 * be a directory. getResources() checks every resource through validateResource() and stops at the
 * first failure.
 */
package oracle.bali.xml.beanmodel.apigeneration.ant.task;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.ResourceCollection;
import org.apache.tools.ant.types.resources.FileResource;
import org.apache.tools.ant.types.resources.Union;

/**
 * Purpose: Base class to hold a collection of resources. This class is also responsible for
 * validating the resources and returning them as a set of files.
 * 
 */
public abstract class PathCollection {

  public void add(ResourceCollection rc) {
    resources.add(rc);
  }

  /**
   * Iterates the individual resources of the Union rather than the nested collections, and
   * collects them into a HashSet, so the same file listed twice appears once. Any resource that
   * fails validation aborts with a BuildException holding its message.
   */
  public Set<File> getResources() throws BuildException {
    Set<File> set = new HashSet<File>(resources.size());
    for(Iterator<Resource> i = resources.iterator(); i.hasNext();) {
      ResourceCollection rc = (ResourceCollection)i.next();
      String msg = validateResource(rc);
      if(msg != null)
        throw new BuildException(msg);
      else
         set.add(_getFile(rc));
    }
    return set;
  }

  /**
   * Returns null when the resource is acceptable, otherwise a message. For a missing schema the
   * message reads, for example, "Issue validating resource /x/my.xsd in <schemaPath>: Resource
   * does not exist!".
   */
  protected String validateResource(ResourceCollection rc) {
    if(!(rc instanceof FileResource))
      return rc.toString() + " not a valid file resource type!";
    else {
      File f = _getFile(rc);
      String url = f.getAbsolutePath();
      String msg = TaskUtils.validateResource(url, isDirectory());
      if(msg != null) {
        StringBuffer sb = new StringBuffer();
        sb.append("Issue validating resource");
        sb.append(_SPACE);
        sb.append(url);
        sb.append(_SPACE);
        sb.append("in");
        sb.append(_SPACE);
        sb.append(getElementName());
        sb.append(":");
        sb.append(_SPACE);
        sb.append(msg);
        return sb.toString();
      }
    }
    return null;
  }

  protected boolean isDirectory() {
    return false;
  }

  protected final String getElementName() {
    return "<" + getElementNameImpl() + ">";
  }

  protected abstract String getElementNameImpl();

  private File _getFile(ResourceCollection rc) {
    FileResource fr = (FileResource)rc;
    return fr.getFile();
  }

  private final Union resources = new Union();

  private static final String _SPACE = " ";
}
