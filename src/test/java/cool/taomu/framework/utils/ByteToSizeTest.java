/*
 * Traces sizeDescription: 2L << 30 is 2147483648, which divides by 1024 three times to 2.00 GB; -1
 * is below 1024, so it stays in bytes.
 */
package cool.taomu.framework.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteToSizeTest {
  @Test
  public void sizeStepsBy1024AndKeepsUnlimitedHeap() {
    assertEquals("1.50 KB", ByteToSize.sizeDescription("1536"));
    assertEquals("2.00 GB", ByteToSize.sizeDescription(String.valueOf(2L << 30)));
    assertEquals("-1.00 B", ByteToSize.sizeDescription("-1"));
  }
}
