/*
 * Declares the fully qualified name of a custom permission as a constant so code can refer to it.
 */
package com.caldatia.orca.leisuregame;

public final class Manifest {

    public static final class permission {
        public static final String KW_SDK_BROADCAST =
                "com.caldatia.orca.leisuregame.permission.KW_SDK_BROADCAST";
    }
}
