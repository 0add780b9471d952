package standin.scale;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Stand-in for a USB weighing scale on a serial (CDC) link in continuous mode: while the app
 * reads, it sends one weight line a period, "ST,GS,+001.250kg" and CR LF (stable, gross, sign,
 * the load in kg with three decimals), the lines the till's serial path reads
 * (PexesoActivity.receive). Plain Java, no Android classes: whatever carries the bytes (a USB
 * connection in a test) passes on what {@link #toHost} gives.
 */
public final class Scale {

    private final long mPeriodMs;
    private BigDecimal mLoad = BigDecimal.ZERO;
    private long mNext;

    /** A scale sending a line every periodMs milliseconds. */
    public Scale(long periodMs) {
        mPeriodMs = periodMs;
    }

    /** Goods of that weight (kg) lie on the platform from now on; zero empties it. */
    public synchronized void load(BigDecimal kg) {
        mLoad = kg;
    }

    /** The next line for the app when its period comes within the timeout, else null. */
    public byte[] toHost(long timeoutMs) throws InterruptedException {
        long wait;
        synchronized (this) {
            wait = mNext - System.currentTimeMillis();
        }
        if (wait > timeoutMs) {
            Thread.sleep(timeoutMs);
            return null;
        }
        if (wait > 0) {
            Thread.sleep(wait);
        }
        synchronized (this) {
            mNext = System.currentTimeMillis() + mPeriodMs;
            return line(mLoad).getBytes(StandardCharsets.US_ASCII);
        }
    }

    private static String line(BigDecimal kg) {
        BigDecimal weight = kg.setScale(3, RoundingMode.HALF_UP);
        return String.format(Locale.ROOT, "ST,GS,%s%07.3fkg\r\n", weight.signum() < 0 ? "-" : "+", weight.abs());
    }
}
