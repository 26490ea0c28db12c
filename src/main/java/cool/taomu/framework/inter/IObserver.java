/*
 * SPI-marked callback receiving the publishing observable and an argument.
 */
package cool.taomu.framework.inter;

import cool.taomu.framework.spi.annotation.ISpi;

@ISpi
public interface IObserver {
  public void publish(IObservable<?> observable, Object arg);
}
