/*
 * SPI-marked, closeable script service: load a script from a path, then invoke named functions
 * with a serializable argument.
 */
package cool.taomu.framework.inter;

import cool.taomu.framework.spi.annotation.ISpi;

import java.io.Serializable;

@ISpi
public interface IScript extends AutoCloseable {
  /*
   * function 必须要返回一个 K 类型
   */
  public <K, T extends Serializable> K invoke(String name, T obj);

  /*
   * 脚本加载方法
   */
  public void loaderScript(String path);
}
