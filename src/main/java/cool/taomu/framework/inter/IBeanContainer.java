/*
 * Contract BeanContainer fulfils: scan paths, register SPI classes, build beans.
 */
package cool.taomu.framework.inter;

public interface IBeanContainer {
  public void scanning(String path);

  public void loadSpi(String path, ClassLoader loader);

  public Object getBean(String name, Object... args);
}
