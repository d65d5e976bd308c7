/*
 * Keeps one process-wide set of UUID strings, and contains both checks and consumes. After
 * add("a"), contains("a") returns true and removes the entry, so a second contains("a") returns
 * false.
 */
package com.talnevel.baselib.net.retrofit;

import java.util.HashSet;
import java.util.Set;

/**
 * Description:UUID 的帮助类，检查后即移除
 */

public class UUIDHelper {

    private Set<String> uuidSet;

    private UUIDHelper() {
        uuidSet = new HashSet<>();
    }

    private static final UUIDHelper ourInstance = new UUIDHelper();

    public static UUIDHelper getInstance() {
        return ourInstance;
    }

    /**
     * Every method locks the single shared instance, so calls from several threads do not
     * interleave.
     */
    public synchronized void add(String uuid) {
        uuidSet.add(uuid);
    }

    public synchronized boolean contains(String uuid) {
        if (uuidSet.contains(uuid)) {
            uuidSet.remove(uuid);
            return true;
        } else {
            return false;
        }
    }

    public synchronized void clear() {
        uuidSet.clear();
    }
}
