/*
 * Compiles small plugin sources at test time into one jar in a fresh temporary folder, passes that
 * folder to BeanContainer.scanning, and then reads public fields by reflection to check what
 * getBean hands back. The tests expect singletons to be shared across calls and across separate
 * scans, constructor arguments to reach the bean, and @Spi fields to be filled. They also expect a
 * class whose interface cannot load to be skipped without stopping the scan, and one singleton to
 * be shared by two beans built on different threads at once.
 */
package cool.taomu.framework.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import cool.taomu.framework.spi.annotation.Spi;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BeanContainerTest {
  /**
   * MapCache is registered under the name "memory" as a singleton; its methods do nothing except
   * get, which returns the key.
   */
  private static final String CACHE = "package p; import cool.taomu.framework.inter.cache.ICache;"
      + " @cool.taomu.framework.spi.annotation.Spi(value = \"memory\", singleton = true)"
      + " public class MapCache implements ICache<String, String> {"
      + " public void put(String k, String v) {} public String get(String k) { return k; }"
      + " public void remove(String k) {} public void clear() {} }";

  private static final String SHOP = "package q; import cool.taomu.framework.spi.annotation.Spi;"
      + " public class Shop { public final String name;"
      + " @Spi(value = \"memory\", singleton = true)"
      + " public cool.taomu.framework.inter.cache.ICache<String, String> cache;"
      + " @Spi(value = \"TmBeanContainer\", singleton = true)"
      + " public cool.taomu.framework.inter.IBeanContainer container;"
      + " public Shop(String name) { this.name = name; } }";

  /**
   * Slow's constructor sleeps 300 ms, so two threads asking for it overlap while it is being
   * built. Its own annotation sets no singleton flag; the flag comes from the field annotations
   * written by user().
   */
  private static final String SLOW = "package s; @cool.taomu.framework.spi.annotation.Spi(\"slow\")"
      + " public class Slow implements cool.taomu.framework.inter.IObserver {"
      + " public Slow() throws Exception { Thread.sleep(300); }"
      + " public void publish(cool.taomu.framework.inter.IObservable<?> o, Object a) {} }";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void getBeanFillsSpiFieldsAcrossScannedFolders() throws Exception {
    BeanContainer container = new BeanContainer();
    // MapCache and Shop are in separate jars scanned one after the other, so Shop's "memory" field
    // must resolve to a class found by the earlier scan.
    container.scanning(plugins(null, "p/MapCache", CACHE));
    container.scanning(plugins(null, "q/Shop", SHOP));
    Object cache = container.getBean("p.MapCache");
    assertSame(cache, container.getBean("p.MapCache"));
    Object shop = container.getBean("q.Shop", "corner");
    assertEquals("corner", field(shop, "name"));
    assertSame(cache, field(shop, "cache"));
    // A second Shop, built with "market", gets the same cache instance, so the singleton is held
    // per provider, not per bean.
    assertSame(cache, field(container.getBean("q.Shop", "market"), "cache"));
    assertSame(container, field(shop, "container"));
  }

  @Test
  public void scanningSkipsClassWhoseInterfaceIsMissing() throws Exception {
    BeanContainer container = new BeanContainer();
    // Skip "p/Gone" deletes Gone.class after compiling, so Broken cannot load; MapCache and Shop
    // from the same jar must still be registered.
    container.scanning(plugins("p/Gone", "p/Gone", "package p; public interface Gone {}",
        "p/Broken", "package p; public class Broken implements Gone {}",
        "p/MapCache", CACHE, "q/Shop", SHOP));
    assertNotNull(field(container.getBean("q.Shop", "corner"), "cache"));
  }

  @Test
  public void concurrentBeansShareOneSingletonField() throws Exception {
    BeanContainer container = new BeanContainer();
    container.scanning(plugins(null, "s/Slow", SLOW, "s/A", user("A"), "s/B", user("B")));
    // A is built on a pool thread while the main thread builds B; Slow's 300 ms constructor makes
    // both reach the "slow" field together.
    CompletableFuture<Object> a = CompletableFuture.supplyAsync(() -> container.getBean("s.A"));
    Object b = container.getBean("s.B");
    assertSame(field(a.get(), "slow"), field(b, "slow"));
  }

  private static String user(String name) {
    return "package s; public class " + name + " { @cool.taomu.framework.spi.annotation.Spi("
        + "value = \"slow\", singleton = true) public cool.taomu.framework.inter.IObserver slow; }";
  }

  /**
   * Plugin classes exist only at run time, so fields are read by name through reflection.
   */
  private static Object field(Object bean, String name) throws Exception {
    return bean.getClass().getField(name).get(bean);
  }

  /**
   * A new folder with one jar of the compiled sources, given as name and text pairs, less the
   * class named by skip.
   */
  private String plugins(String skip, String... sources) throws Exception {
    File src = tmp.newFolder();
    File classes = tmp.newFolder();
    List<String> args = new ArrayList<>();
    args.add("-cp");
    // The classpath is wherever Spi was loaded from, so plugin sources can refer to the
    // framework's types.
    args.add(new File(Spi.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
    args.add("-d");
    args.add(classes.getPath());
    // Sources come in name and text pairs, e.g. "p/MapCache" becomes src/p/MapCache.java; an odd
    // count would index past the end.
    for (int i = 0; i < sources.length; i += 2) {
      File file = new File(src, sources[i] + ".java");
      file.getParentFile().mkdirs();
      Files.write(file.toPath(), sources[i + 1].getBytes("UTF-8"));
      args.add(file.getPath());
    }
    // The compiler returns 0 on success, so a bad source fails the test here rather than at
    // scanning.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
    // With skip null this names "null.class", which does not exist, so nothing is deleted.
    new File(classes, skip + ".class").delete();
    File folder = tmp.newFolder();
    Path root = classes.toPath();
    List<Path> files = Files.walk(root).filter(Files::isRegularFile).collect(Collectors.toList());
    try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(folder, "plugin.jar")))) {
      for (Path file : files) {
        // Entry names are relative to the class root and use '/', e.g. "p/MapCache.class",
        // whatever the platform separator.
        jar.putNextEntry(new JarEntry(root.relativize(file).toString().replace(File.separatorChar, '/')));
        jar.write(Files.readAllBytes(file));
      }
    }
    return folder.getPath();
  }
}
