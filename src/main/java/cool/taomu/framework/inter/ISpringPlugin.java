/*
 * Contract that returns a bean object for a given class.
 */
package cool.taomu.framework.inter;

public interface ISpringPlugin {
  public Object getBeanObject(Class<?> clazz);
}
