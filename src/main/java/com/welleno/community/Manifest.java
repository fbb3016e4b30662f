/*
 * Holds one permission name string as a constant in a nested class.
 */
package com.welleno.community;

public final class Manifest {
    public static final class permission {
        public static final String community = "getui.permission.GetuiService.com.welleno.community";
    }
}
