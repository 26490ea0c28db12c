/*
 * Runtime annotation for types or fields; TmServiceLoader reads its value as an extra lookup key
 * for a provider class.
 */
package cool.taomu.framework.spi.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface Spi {
  String value();
  // Void.class is the value when no service class is given.
  Class<?> svc() default Void.class;
  // 是否为单例模式
  boolean singleton() default false;
}
