package cool.taomu.framework.utils.reflect;

import org.apache.commons.lang3.reflect.ConstructorUtils;
import org.eclipse.xtext.xbase.lib.Exceptions;

public class ReflectUtils {
  /**
   * A new instance through the public constructor that fits the arguments; none calls the no-arg
   * one.
   */
  public static <T> T newInstance(Class<T> zlass, Object... args) {
    try {
      return ConstructorUtils.invokeConstructor(zlass, args);
    } catch (Throwable e) {
      throw Exceptions.sneakyThrow(e);
    }
  }
}
