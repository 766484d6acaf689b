/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package fr.gardalia.enferdelaligue_1;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "fr.gardalia.enferdelaligue_1.permission.C2D_MESSAGE";
    }
}
