/*
 * Holds one custom permission name as a string constant for code to use.
 */
package com.cytalia.cytalia;

public final class Manifest {
    public static final class permission {
        public static final String FUIOU_PAY="com.fuiou.permission.FUIOU_PAY";
    }
}
