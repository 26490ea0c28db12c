/*
 * Finds provider classes listed in META-INF/services/<service class name> files that a class
 * loader can see, and keeps them in one table keyed by service name and provider key. loader reads
 * each matching file and strips comments. It loads each named class without initializing it and
 * registers it under its simple name, and also under its non-empty Spi value if it has one.
 * getBean runs loader lazily the first time a service has no row. add registers a class by hand,
 * and that row then stops the lazy load for its service.
 */
package cool.taomu.framework.spi;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import cool.taomu.framework.inter.IServiceLoader;
import cool.taomu.framework.spi.annotation.Spi;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Objects;
import java.util.function.Consumer;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TmServiceLoader implements IServiceLoader {
  private static final Logger LOG = LoggerFactory.getLogger(TmServiceLoader.class);
  
  private final String PREFIX = "META-INF/services/";
  
  /**
   * Row is the service class name, column is the provider key, value is the provider class; a
   * later put with the same row and key replaces the earlier class, so two providers sharing a
   * simple name keep only the last one read.
   */
  private final Table<String,String, Class<?>> providers = 
      HashBasedTable.create();
      
  public TmServiceLoader loader(Class<?> svc){
    return loader(svc, Thread.currentThread().getContextClassLoader());
  }
  
  public TmServiceLoader loader(Class<?> svc, ClassLoader loader){
    try {
      final Class<?> service = Objects.requireNonNull(svc,"class 不能为 null");
      // A null loader falls back to the system class loader.
      final ClassLoader classLoader = ObjectUtils.defaultIfNull(loader, ClassLoader.getSystemClassLoader());
      String serviceName = service.getName();
      String fullName = this.PREFIX + serviceName;
      LOG.info("fullName : {}", fullName);
      Enumeration<URL> configs = null;
      if(classLoader == null) {
        configs = ClassLoader.getSystemResources(fullName);
      }else {
        configs = classLoader.getResources(fullName);
      }
      LOG.info("Tests if this enumeration contains more elements. {}", configs.hasMoreElements());
      while(configs.hasMoreElements()) {
        URL config = configs.nextElement();
        LOG.info(config.toString());
        // Read through the URL, so a file inside a jar or a path with escaped characters works.
        final String content = IOUtils.toString(config, StandardCharsets.UTF_8);
       
        final Consumer<String> register = (String className) -> {
          try {
            // Passing false means static initializers of the provider do not run at registration
            // time.
            Class<?> clazz = Class.forName(className,
                false, classLoader);
            Spi spi = clazz
                .getAnnotation(Spi.class);
            // A provider annotated @Spi("foo") named Foo gets two cells, foo and Foo, both
            // pointing to the same class.
            if(spi != null && !spi.value().equals("")) {
              providers.put(service.getName(), spi.value(), clazz);
            }
            providers.put(service.getName(), clazz.getSimpleName(), clazz);
          } catch (ClassNotFoundException e) {
            // A missing class is only logged; the remaining names in the same file are still
            // registered.
            LOG.info("类 " + className + " 不存在", e);
          }
        };
        // Comments after '#' and the blanks around names (and a '\r') are dropped.
        IterableExtensions.filterNull((Iterable<String>) Conversions.doWrapArray(content.replaceAll("#.*", "").trim().split("\\s+"))).forEach(register);
      }
      
      return this;
    } catch (Throwable e) {
      // Checked failures such as I/O errors while reading a config file are rethrown unchecked.
      throw Exceptions.sneakyThrow(e);
    }
  }
  
  public TmServiceLoader add(Class<?> svc,String name, Class<?> clazz){
    providers.put(svc.getName(), name, clazz);
    return this;
  }

  @Override
  public Class<?> getBean(Class<?> svc, String name) {
    // The lookup returns null when no cell matches the name, including after a load that found
    // nothing.
    if (!this.providers.containsRow(svc.getName())) {
      this.loader(svc);
    }
    return this.providers.get(svc.getName(), name);
  }

  public Class<?> getBean(Class<?> svc, int index) {
    if (!this.providers.containsRow(svc.getName())) {
      this.loader(svc);
    }
    // The logged size counts cells across every service row, not just this one.
    LOG.info("service loader providers size : {}", this.providers.size());
    // The index runs over the row's values, so a class with an Spi value counts twice; an index
    // past the end throws ArrayIndexOutOfBoundsException.
    return ((Class<?>[]) Conversions.unwrapArray(this.providers.row(svc.getName()).values(), Class.class))[index];
  }
  
}
