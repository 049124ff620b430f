/*
 * Holds one constant: the full name of the app's custom JPush message permission.
 */
package com.dalberen.study;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.dalberen.study.permission.JPUSH_MESSAGE";
    }
}
