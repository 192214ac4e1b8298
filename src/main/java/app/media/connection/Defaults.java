/*
 * Holds one shared boxed Long constant whose value is 1.
 */
package app.media.connection;

public class Defaults {
    public static final Long ONE = 1L;
}
