/*
 * Holds the custom permission name string for receiving JPush messages.
 */
package com.elvevia.elvevia;

public final class Manifest {
  public static final class permission {
    /**
     * 接收 JPush 消息 的权限
     */
    public static final String JPUSH_MESSAGE = "com.elvevia.elvevia.permission.JPUSH_MESSAGE";
  }
}
