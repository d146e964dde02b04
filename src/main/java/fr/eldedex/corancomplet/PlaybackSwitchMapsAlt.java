/*
 * Empty holder class with no members; nothing in it runs or holds state.
 */
package fr.eldedex.corancomplet;

final class PlaybackSwitchMapsAlt {
}
