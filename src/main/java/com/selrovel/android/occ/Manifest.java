/*
 * Groups permission name strings as constants in a nested class so code can refer to them by
 * field.
 */
package com.selrovel.android.occ;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "de.torralix.occ.permission.C2D_MESSAGE";
        public static final String RECEIVE_NOTIFICATION = "de.torralix.occ.permission.RECEIVE_NOTIFICATION";
    }
}
