/*
 * An empty Serializable type with no fields or methods of its own.
 */
package cn.zendavia.fanxian.entity;

import java.io.Serializable;

public class Shop implements Serializable {

}
