/*
 * SPI-marked key-value store with put, get, single-key removal and full clearing.
 */
package cool.taomu.framework.inter.cache;

import cool.taomu.framework.spi.annotation.ISpi;

/** 公共缓存接口 */
@ISpi
public interface ICache<K, V> {
  public void put(K key, V value);

  public V get(K key);

  public void remove(K key);

  public void clear();
}
