package com.talnevel.dzgplus;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest  {
  public static final class permission {
    /**
     * The prefix is the application ID com.talnevel.klehb, not this class's package.
     */
    public static final String JPUSH_MESSAGE="com.talnevel.klehb.permission.JPUSH_MESSAGE";
  }
}
