/*
 * Spaces callers evenly: acquire() sleeps until the booked slot, then books the next one
 * intervalNanos later, so 4 per second gives slots 250 ms apart.
 */
package viewer;

/**
 * Lets at most perSecond callers through acquire() per second, spaced evenly.
 */
public class RateLimiter {
    private final long intervalNanos;
    private long next = System.nanoTime();

    public RateLimiter(int perSecond) {
        intervalNanos = 1_000_000_000L / perSecond;
    }

    public synchronized void acquire() {
        final long now = System.nanoTime();
        if (next > now) {
            try {
                Thread.sleep((next - now) / 1_000_000, (int) ((next - now) % 1_000_000));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Counting from now after an idle spell stops unused slots from piling up into a burst.
        next = Math.max(next, now) + intervalNanos;
    }
}
