/*
 * SPI-marked contract for keyed observer registration, removal and publishing; AObservable
 * supplies register and unregister.
 */
package cool.taomu.framework.inter;

import cool.taomu.framework.spi.annotation.ISpi;

@ISpi
public interface IObservable<T> {
  public void register(Object arg, T observer);

  public void unregister(Object arg);

  public void publish(Object arg, Object... objs);
}
