/*
 * Stateless marker type; only its package-private constructor can be called, and that constructor
 * ignores its byte argument.
 */
package fr.eldedex.corancomplet;

public final class SentinelToken1 {
    private SentinelToken1() {
    }

    SentinelToken1(byte marker) {
        this();
    }
}
