/*
 * Checks the providers map of AObservable through a subclass with an empty publish: register
 * appends values per key in call order, and unregister empties only that key's list.
 */
package cool.taomu.framework.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class AObservableTest {
  static class Subject extends AObservable<String> {
    @Override
    public void publish(Object arg, Object... objs) {
    }
  }

  @Test
  public void unregisterDropsOnlyThatKey() {
    Subject subject = new Subject();
    subject.register("a", "first");
    subject.register("a", "second");
    subject.register("b", "third");
    assertEquals(Arrays.asList("first", "second"), subject.providers.get("a"));
    subject.unregister("a");
    // The test expects an empty list here, not null.
    assertTrue(subject.providers.get("a").isEmpty());
    assertEquals(Arrays.asList("third"), subject.providers.get("b"));
  }
}
