/*
 * Holds one shared SentinelToken1, created once when the class initializes.
 */
package fr.eldedex.corancomplet;

final class SentinelHolder1 {

    public static final SentinelToken1 TOKEN = new SentinelToken1((byte) 0);
}
