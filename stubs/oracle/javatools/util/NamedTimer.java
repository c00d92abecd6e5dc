package oracle.javatools.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A Timer whose thread has a name and a priority. Stand-in for outside code: a
 * small working replacement written from the callers in this tree.
 */
public class NamedTimer
  extends Timer
{
  /**
   * Creates the timer and starts its thread.
   * @param name the thread name
   * @param priority the thread priority
   * @param daemon true for a daemon thread
   */
  public NamedTimer(String name, final int priority, boolean daemon)
  {
    super(name, daemon);
    // The timer thread is not reachable from outside, so it sets its own
    // priority as its first task.
    schedule(new TimerTask()
      {
        public void run()
        {
          Thread.currentThread().setPriority(priority);
        }
      }, 0);
  }
}
