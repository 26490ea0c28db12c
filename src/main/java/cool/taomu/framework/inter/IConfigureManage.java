/*
 * SPI-marked contract: set a configuration path, then load the configuration as T.
 */
package cool.taomu.framework.inter;

import cool.taomu.framework.spi.annotation.ISpi;

@ISpi
public interface IConfigureManage<T> {
  public void setConfigPath(String path);

  public T loadConfig();
}
