package cool.taomu.framework.spi;

import static org.junit.Assert.assertEquals;

import cool.taomu.framework.inter.IObservable;
import cool.taomu.framework.inter.IObserver;
import cool.taomu.framework.inter.IServiceLoader;
import cool.taomu.framework.spi.annotation.Spi;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class TmServiceLoaderTest {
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
    assertEquals(Named.class, services.getBean(IObserver.class, "Named"));
    // The missing class on the line between is skipped.
    assertEquals(Plain.class, services.getBean(IObserver.class, "Plain"));
    Set<Class<?>> byIndex = new HashSet<>();
    for (int i = 0; i < 3; i++) {
      byIndex.add(loader.getBean(IObserver.class, i));
    }
    assertEquals(new HashSet<>(Arrays.asList(Named.class, Plain.class)), byIndex);
    loader.add(IObserver.class, "byHand", Plain.class);
    assertEquals(Plain.class, services.getBean(IObserver.class, "byHand"));
  }
}
