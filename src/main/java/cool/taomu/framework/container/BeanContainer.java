/*
 * Loads classes from jars under scanned paths, registers those marked @Spi in a TmServiceLoader by
 * service interface and name, and builds objects by class name with their @Spi fields filled in.
 * scanning creates one TmClassLoader per path and runs loadSpi to fill sloader. getBean then finds
 * a loader that knows the class, instantiates it and calls fieldInstance, which resolves each
 * field through sloader and recursive getBean calls. Class-level and field-level singletons share
 * one map keyed by the @Spi value.
 */
package cool.taomu.framework.container;

import cool.taomu.framework.inter.IBeanContainer;
import cool.taomu.framework.spi.TmServiceLoader;
import cool.taomu.framework.spi.annotation.ISpi;
import cool.taomu.framework.spi.annotation.Spi;
import cool.taomu.framework.utils.TmClassLoader;
import cool.taomu.framework.utils.TmFileUtils;
import cool.taomu.framework.utils.reflect.ReflectUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.oro.text.perl.Perl5Util;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BeanContainer implements IBeanContainer {
  private static final Logger LOG = LoggerFactory.getLogger(BeanContainer.class);

  /**
   * One class loader per scanned path, keyed by that path; scanning the same path again replaces
   * its loader.
   */
  private Map<String, TmClassLoader> tclMapping = new HashMap<String, TmClassLoader>();

  private Map<String, Object> singletonMap = new HashMap<>();

  private TmServiceLoader sloader = new TmServiceLoader();

  public BeanContainer() {
    // Registers the container itself, so a singleton field annotated with this key receives the
    // container.
    this.singletonMap.put("TmBeanContainer", this);
  }

  @Override
  public void scanning(String path) {
    TmClassLoader tcl = new TmClassLoader(path);
    // Registration runs before the loader is stored, so getBean cannot reach this path's classes
    // until loadSpi returns.
    this.loadSpi(path, tcl);
    this.tclMapping.put(path, tcl);
  }

  /**
   * Returns the first stored loader that can load the class, or null if none can; when several
   * can, the choice follows the HashMap's iteration order.
   */
  private TmClassLoader getClassLoader(String name) {
    return IterableExtensions.findFirst(
            this.tclMapping.values(),
            given -> {
              try {
                Class<?> zlass = given.loadClass(name);
                if (zlass != null) {
                  return true;
                }
                return false;
              } catch (ClassNotFoundException e) {
                // This loader does not hold the class; the next one is tried.
                return false;
              } catch (Throwable e) {
                throw Exceptions.sneakyThrow(e);
              }
            });
  }

  @Override
  public Object getBean(String name, Object... args) {
    try {
      TmClassLoader tcl = this.getClassLoader(name);
      // A name no loader knows leaves tcl null, so this throws a NullPointerException that reaches
      // the caller unchecked.
      Class<?> zlass = tcl.loadClass(name);
      // Locks the container, so the shared maps are not changed by two requests at once.
      synchronized (this) {
        Spi spi = zlass.getAnnotation(Spi.class);
        LOG.debug("getBean {} ", zlass.getName());
        if (spi != null) {
          // A singleton's cached instance is returned; a new one is stored below.
          if (spi.singleton() && singletonMap.containsKey(spi.value())) {
            LOG.debug("单例类 {}", zlass.getName());
            return singletonMap.get(spi.value());
          }
        }
        // Arguments go only to this top-level construction; beans built for injected fields get
        // none.
        final Object zlassObj = ReflectUtils.newInstance(zlass, args);
        // Caching before field injection means a field leading back to this singleton gets this
        // object instead of recursing; the lock is reentrant, so those nested getBean calls on the
        // same thread proceed.
        if (spi != null && spi.singleton()) {
          singletonMap.put(spi.value(), zlassObj);
        }
        // Only fields declared on the class and its direct superclass are injected, own fields
        // first.
        Field[] superFields = zlass.getSuperclass().getDeclaredFields();
        Field[] fields = zlass.getDeclaredFields();
        fieldInstance(fields, zlassObj, name);
        fieldInstance(superFields, zlassObj, name);
        return zlassObj;
      }
    } catch (Throwable e) {
      throw Exceptions.sneakyThrow(e);
    }
  }

  protected void fieldInstance(Field[] fields, final Object zlassObj, String name) {
    IterableExtensions.filter(
            ((Iterable<Field>) Conversions.doWrapArray(fields)),
            field -> {
              // Every field is made accessible here, annotated or not, so private fields can be
              // set below.
              field.setAccessible(true);
              Spi spi = field.getAnnotation(Spi.class);
              return spi != null && (!spi.value().equals(""));
            })
        .forEach(
            field -> {
              try {
                Spi spi = field.getAnnotation(Spi.class);
                if (spi.singleton() && singletonMap.containsKey(spi.value())) {
                  Object sobj = singletonMap.get(spi.value());
                  LOG.debug("从单例取值 {}", sobj.getClass().getName());
                  field.set(zlassObj, sobj);
                } else {
                  Class<?> svcClass;
                  // With svc left as Void, the field's declared type is the service interface
                  // looked up.
                  if (spi.svc() == Void.class) {
                    svcClass = sloader.getBean(field.getType(), spi.value());
                  } else {
                    svcClass = sloader.getBean(spi.svc(), spi.value());
                  }
                  // Building through getBean means the implementation's own @Spi fields are
                  // injected too.
                  final Object instance = this.getBean(svcClass.getName());
                  if (spi.singleton()) {
                    LOG.debug("记录单例对象 {}", instance.getClass().getName());
                    singletonMap.put(spi.value(), instance);
                  }
                  field.set(zlassObj, instance);
                }
              } catch (Throwable t) {
                // An Exception leaves only this field unset and the remaining fields continue; an
                // Error aborts injection.
                if (t instanceof Exception) {
                  LOG.warn("获取实例错误", t);
                } else {
                  throw Exceptions.sneakyThrow(t);
                }
              }
            });
  }

  @Override
  public void loadSpi(String path, ClassLoader tcl) {
    File file = new File(path);
    Set<String> jars = TmFileUtils.scanningFile(file);
    // Only .jar files under the path are scanned; loose class files are ignored.
    jars = IterableExtensions.toSet(IterableExtensions.filter(jars, jar -> jar.endsWith(".jar")));
    jars
        .forEach(
            jar -> {
              LOG.info("loadSpi:" + jar);
              File jarFile = new File(jar);
              HashSet<String> zlassPaths = TmFileUtils.scanningJar(jarFile, null);
              IterableExtensions.filter(zlassPaths, classPath -> classPath.endsWith(".class"))
                  .forEach(
                      classPath -> {
                        try {
                          // Turns a jar entry path into a binary class name, e.g. com/x/Foo.class
                          // becomes com.x.Foo.
                          String zlassPackage = classPath.replace(".class", "").replaceAll("/", ".");
                          Perl5Util p5 = new Perl5Util();
                          // Skips module-info and META-INF entries, which are not classes to
                          // register.
                          if (!p5.match("/module\\-info|META\\-INF/", zlassPackage)) {
                            LOG.info("加载类:" + zlassPackage);
                            try {
                              Class<?> zlass = tcl.loadClass(zlassPackage);
                              if (!zlass.isInterface()) {
                                final Spi spi = zlass.getAnnotation(Spi.class);
                                if (spi != null) {
                                  // Without an explicit svc, the class is registered under each
                                  // interface it directly implements that carries @ISpi;
                                  // interfaces inherited through superclasses are not seen.
                                  if (spi.svc() == Void.class) {
                                    ((List<Class<?>>) Conversions.doWrapArray(zlass.getInterfaces()))
                                        .forEach(
                                            iface -> {
                                              ISpi ispi = iface.getAnnotation(ISpi.class);
                                              if (ispi != null) {
                                                this.sloader.add(iface, spi.value(), zlass);
                                              }
                                            });
                                  } else {
                                    this.sloader.add(spi.svc(), spi.value(), zlass);
                                  }
                                }
                              }
                            } catch (Throwable t) {
                              // Classes whose dependencies cannot be resolved are logged at debug
                              // and skipped; any other failure aborts the whole scan.
                              if ((t instanceof NoClassDefFoundError)
                                      || (t instanceof ArrayStoreException)) {
                                LOG.debug("记录：", t);
                              } else {
                                throw Exceptions.sneakyThrow(t);
                              }
                            }
                          }
                        } catch (Throwable e) {
                          throw Exceptions.sneakyThrow(e);
                        }
                      });
            });
  }
}
