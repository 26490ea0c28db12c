/*
 * SPI-marked, closeable shared-memory contract: set a file name, then read or write byte ranges by
 * offset and size.
 */
package cool.taomu.framework.inter;

import cool.taomu.framework.spi.annotation.ISpi;

@ISpi
public interface IShareMemory extends AutoCloseable {
  public void setFilename(String filename);

  public int write(int offset, int sizeBytes, byte[] stream);

  public int read(int offset, int sizeBytes, byte[] stream);
}
