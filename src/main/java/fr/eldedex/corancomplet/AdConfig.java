package fr.eldedex.corancomplet;

/**
 * The settings handed to a network's setUp; the program creates none.
 */
public final class AdConfig {
}
