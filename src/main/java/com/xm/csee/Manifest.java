/*
 * Groups custom permission name strings as constants in a nested class, so code can refer to these
 * permissions by field instead of literals.
 */
package com.xm.csee;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.mobile.tontonsee.permission.C2D_MESSAGE";
        public static final String MESSAGE = "com.mobile.tontonsee.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.mobile.tontonsee.permission.MIPUSH_RECEIVE";
    }
}
