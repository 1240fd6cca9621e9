/*
 * Holds one custom permission name as a string constant.
 */
package com.as.app;

public final class Manifest {

    public static final class permission {
        public static final String RECEIVE_MSG = "com.netease.nim.demo.permission.RECEIVE_MSG";
    }
}
