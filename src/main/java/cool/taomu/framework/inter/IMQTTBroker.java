/*
 * SPI-marked service contract whose one call starts a TCP server.
 */
package cool.taomu.framework.inter;

import cool.taomu.framework.spi.annotation.ISpi;

@ISpi
public interface IMQTTBroker {
  public void startTcpServer();
}
