package cool.taomu.framework.utils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarFile;

import org.apache.commons.io.FileUtils;
import org.eclipse.xtext.xbase.lib.Exceptions;

public class TmFileUtils {
  /**
   * The paths of all files under the folder, its subfolders included.
   */
  public static Set<String> scanningFile(File folder) {
    Set<String> paths = new HashSet<>();
    FileUtils.listFiles(folder, null, true).forEach(file -> paths.add(file.getAbsolutePath()));
    return paths;
  }

  /**
   * The entry names of a jar, e.g. "a/b/C.class"; a null suffix keeps every entry.
   */
  public static HashSet<String> scanningJar(File jar, String suffix) {
    try (JarFile jarFile = new JarFile(jar)) {
      HashSet<String> names = new HashSet<>();
      jarFile.stream()
          .map(entry -> entry.getName())
          .filter(name -> suffix == null || name.endsWith(suffix))
          .forEach(names::add);
      return names;
    } catch (Throwable e) {
      throw Exceptions.sneakyThrow(e);
    }
  }
}
