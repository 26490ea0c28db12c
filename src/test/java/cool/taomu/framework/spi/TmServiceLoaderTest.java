/*
 * Checks TmServiceLoader lookups by @Spi value, by simple class name, by index and by hand
 * registration. It also checks reading a service file from another class loader. The first test
 * expects the classpath's IObserver service entries to yield Named and Plain.
 */
package cool.taomu.framework.spi;

import static org.junit.Assert.assertEquals;

import cool.taomu.framework.inter.IObservable;
import cool.taomu.framework.inter.IObserver;
import cool.taomu.framework.inter.IScript;
import cool.taomu.framework.inter.IServiceLoader;
import cool.taomu.framework.spi.annotation.Spi;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TmServiceLoaderTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Spi("named")
  public static class Named implements IObserver {
    @Override
    public void publish(IObservable<?> observable, Object arg) {
    }
  }

  public static class Plain implements IObserver {
    @Override
    public void publish(IObservable<?> observable, Object arg) {
    }
  }

  @Test
  public void findsProvidersOfServiceFile() {
    TmServiceLoader loader = new TmServiceLoader();
    IServiceLoader services = loader;
    assertEquals(Named.class, services.getBean(IObserver.class, "named"));
    // Named is found both by its @Spi value and by its simple name; Plain has no @Spi, so it is
    // looked up by simple name alone.
    assertEquals(Named.class, services.getBean(IObserver.class, "Named"));
    // The missing class on the line between is skipped.
    assertEquals(Plain.class, services.getBean(IObserver.class, "Plain"));
    Set<Class<?>> byIndex = new HashSet<>();
    // Indexes 0 to 2 must give both classes and nothing else.
    for (int i = 0; i < 3; i++) {
      byIndex.add(loader.getBean(IObserver.class, i));
    }
    assertEquals(new HashSet<>(Arrays.asList(Named.class, Plain.class)), byIndex);
    // add registers a class under a name of the caller's choosing, which then resolves like one
    // read from a file.
    loader.add(IObserver.class, "byHand", Plain.class);
    assertEquals(Plain.class, services.getBean(IObserver.class, "byHand"));
  }

  @Test
  public void readsServiceFileAtEscapedPathWithCommentAndCrLf() throws Exception {
    // The space in the folder name is percent-escaped in the URL, so the file is found only if the
    // path is decoded.
    File root = tmp.newFolder("with space");
    File file = new File(root, "META-INF/services/" + IScript.class.getName());
    file.getParentFile().mkdirs();
    // The file mixes a '#' comment line, CRLF endings and spaces around the class name.
    Files.write(file.toPath(), ("# providers\r\n " + Plain.class.getName() + " \r\n").getBytes("UTF-8"));
    // The parent is the test's own loader, so Plain resolves from there while only the service
    // file comes from the temporary folder.
    ClassLoader classes = new URLClassLoader(new URL[] {root.toURI().toURL()}, getClass().getClassLoader());
    // The registry takes the names as the file gives them.
    assertEquals(Plain.class, new TmServiceLoader().loader(IScript.class, classes).getBean(IScript.class, "Plain"));
  }
}
