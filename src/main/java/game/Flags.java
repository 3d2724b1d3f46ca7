/*
 * Holds one global boolean switch that starts out true.
 */
package game;

public class Flags {
    public static boolean enabled = true;
}
