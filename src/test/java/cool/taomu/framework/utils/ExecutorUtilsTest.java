/*
 * Checks ExecutorUtils' shared executor. Waiting on submit's future leaves the latch at 1. exec
 * returns nothing, so await catches the second count. After shutdown, later submits in this JVM
 * are rejected.
 */
package cool.taomu.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ExecutorUtilsTest {
  @Test
  public void runsTasksUntilShutdown() throws Exception {
    CountDownLatch ran = new CountDownLatch(2);
    ExecutorUtils.submit(ran::countDown).get(5, TimeUnit.SECONDS);
    assertEquals(1, ran.getCount());
    ExecutorUtils.exec(ran::countDown);
    assertTrue(ran.await(5, TimeUnit.SECONDS));
    ExecutorUtils.shutdown();
    assertThrows(RejectedExecutionException.class, () -> ExecutorUtils.submit(() -> { }));
  }
}
