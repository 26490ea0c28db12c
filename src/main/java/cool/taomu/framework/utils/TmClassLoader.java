package cool.taomu.framework.utils;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import org.eclipse.xtext.xbase.lib.Exceptions;

/**
 * Loads the classes of every .jar under a folder. The loader that holds the framework is asked
 * first, so plugins share the framework's own classes, such as {@code @Spi}.
 */
public class TmClassLoader extends URLClassLoader {
  public TmClassLoader(String path) {
    super(jarUrls(path), TmClassLoader.class.getClassLoader());
  }

  private static URL[] jarUrls(String path) {
    return TmFileUtils.scanningFile(new File(path)).stream()
        .filter(jar -> jar.endsWith(".jar"))
        .map(jar -> {
          try {
            return new File(jar).toURI().toURL();
          } catch (Throwable e) {
            throw Exceptions.sneakyThrow(e);
          }
        })
        .toArray(URL[]::new);
  }
}
