package fr.eldedex.corancomplet;

/** Formats a play position for the time views. */
final class TimeFormatter {
    private TimeFormatter() { }

    /** Milliseconds as "m:ss", or "h:mm:ss" from one hour on; 0 gives "0:00". */
    static String format(int ms) {
        // Negative input, such as a -1 position, reads as 0; 3725000 gives "1:02:05" and 65000
        // gives "1:05".
        int seconds = Math.max(ms, 0) / 1000;
        int hours = seconds / 3600, minutes = (seconds / 60) % 60;
        seconds %= 60;
        // Locale.US keeps ASCII digits whatever the device locale.
        if (hours > 0) return String.format(java.util.Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        return String.format(java.util.Locale.US, "%d:%02d", minutes, seconds);
    }
}
