/*
 * Keeps observers in a list multimap per key and gives subclasses a cached thread pool, shared by
 * all instances, for publish.
 */
package cool.taomu.framework.impl;

import com.google.common.collect.ArrayListMultimap;

import cool.taomu.framework.inter.IObservable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AObservable<T> implements IObservable<T> {

  protected final ArrayListMultimap<Object, T> providers = ArrayListMultimap.create();
  /**
   * Shared by every subclass; the shutdown hook below stops it when the JVM exits.
   */
  protected static final ExecutorService exec = Executors.newCachedThreadPool();

  static {
    Runtime.getRuntime().addShutdownHook(
        new Thread() {
          @Override
          public void run() {
            AObservable.exec.shutdown();
          }
        });
  }

  @Override
  public void register(Object arg, T observer) {
    this.providers.put(arg, observer);
  }

  @Override
  public void unregister(Object arg) {
    // Removes every observer registered under this key.
    this.providers.removeAll(arg);
  }
}
