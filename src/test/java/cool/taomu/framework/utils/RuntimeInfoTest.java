/*
 * Takes one RuntimeInfo snapshot and checks that each reading is present and in range.
 */
package cool.taomu.framework.utils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RuntimeInfoTest {
  @Test
  public void snapshotCountsThreadsOfWholeJvm() {
    RuntimeInfo info = new RuntimeInfo();
    assertNotNull(info.getVmInfo());
    // The pattern follows the "%.2f unit" text, with a minus sign allowed for an unlimited heap,
    // e.g. "-1.00 B".
    assertTrue(info.getHeapMemMax(), info.getHeapMemMax().matches("-?\\d+\\.\\d\\d [KMGTPE]?B"));
    assertTrue(info.getLoadedClassCount() > 0);
    // The system group's threads (Reference Handler, Finalizer, ...) lie outside the caller's group.
    assertTrue(info.getThreadTotalNum() > Thread.currentThread().getThreadGroup().activeCount());
  }
}
