/*
 * Holds one shared SentinelToken2, created once when the class initializes.
 */
package fr.eldedex.corancomplet;

final class SentinelHolder2 {

    public static final SentinelToken2 TOKEN = new SentinelToken2((byte) 0);
}
