package courseware.util;

/**
 * Helpers for giving memory and time back: cleanup asks the JVM to collect garbage, nap pauses
 * the calling thread briefly so other threads (painting, loading) can run.
 */
public class MemCleaner {

    /** length of a nap, in milliseconds */
    private static final long NAP_MILLIS = 20;

    public static void cleanup() {
        System.gc();
    }

    public static void nap() {
        try {
            Thread.sleep(NAP_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
