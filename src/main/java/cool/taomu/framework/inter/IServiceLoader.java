package cool.taomu.framework.inter;

/**
 * SPI 服务接口
 * @note 为接口提供多种实现
 */
public interface IServiceLoader {
  /**
   * 提供指定接口的实现类
   */
  Class<?> getBean(Class<?> svc, String name);
}
