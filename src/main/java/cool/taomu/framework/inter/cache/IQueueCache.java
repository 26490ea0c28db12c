/*
 * SPI-marked per-key queue cache; qpop returns a Serializable rather than the V pushed.
 */
package cool.taomu.framework.inter.cache;

import cool.taomu.framework.spi.annotation.ISpi;

import java.io.Serializable;

@ISpi
public interface IQueueCache<K, V> {
  /**
   * 取出缓存中的值，并删除原有的位置
   */
  public Serializable qpop(K key);

  /**
   * 推送数据缓存
   */
  public void qpush(K key, V value);
}
