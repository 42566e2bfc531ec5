/*
 * Holds the custom C2D_MESSAGE permission name, based on the app package.
 */
package alrarel.ett.freemobilerecharge;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "alrarel.ett.freemobilerecharge.permission.C2D_MESSAGE";
    }
}
