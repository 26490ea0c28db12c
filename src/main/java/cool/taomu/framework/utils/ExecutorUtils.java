/*
 * Shares one static cached thread pool across the JVM: exec and submit hand tasks to it, and
 * shutdown stops it from accepting new ones.
 */
package cool.taomu.framework.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class ExecutorUtils {
  private static ExecutorService exec = Executors.newCachedThreadPool(
      new ThreadFactory() {
        
        @Override
        public Thread newThread(Runnable r) {
          // Threads are plain and non-daemon, named by the default Thread constructor.
          return new Thread(r);
        }
      });
      
  public static void exec(Runnable r) {
    exec.execute(r);
  }
  
  public static Future<?> submit(Runnable r) {
    return exec.submit(r);
  }
  
  /**
   * The static pool is never recreated, so once shut down, later exec or submit calls are
   * rejected.
   */
  public static void shutdown() {
    if (!exec.isShutdown()) {
      exec.shutdown();
    }
  }
}
