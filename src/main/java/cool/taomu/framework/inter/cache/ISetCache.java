/*
 * SPI-marked cache mapping each key to a set of values, with add, fetch and per-element removal.
 */
package cool.taomu.framework.inter.cache;

import cool.taomu.framework.spi.annotation.ISpi;

import java.util.Set;

@ISpi
public interface ISetCache<K, V> {

  /**
   * 向指定K获得Set中追加元素V
   */
  public void sadd(K key, V value);

  /**
   * 获得K对应的Set集合
   */
  public Set<V> sget(K key);

  /**
   * 在K指定的集合中删除指定的元素V
   */
  public void sremove(K key, V value);
}
