/*
 * Stateless marker type; only its package-private constructor can be called, and that constructor
 * ignores its byte argument.
 */
package fr.eldedex.corancomplet;

public final class SentinelToken2 {
    private SentinelToken2() {
    }

    SentinelToken2(byte marker) {
        this();
    }
}
