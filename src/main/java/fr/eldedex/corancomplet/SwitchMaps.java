/*
 * Lookup tables that map each listed constant of PlaylistMode, PlaylistStatus, PlayerState and
 * RepeatMode from its ordinal to a fixed case number starting at 1, independent of declaration
 * order. Each array is sized to its enum's values() and filled once in the static block.
 */
package fr.eldedex.corancomplet;

final class SwitchMaps {

   static final int[] $SwitchMap$PlaylistMode = new int[PlaylistMode.values().length];
   static final int[] $SwitchMap$PlaylistStatus;
   static final int[] $SwitchMap$PlayerState;
   static final int[] $SwitchMap$RepeatMode;

   static {
      // Each slot is set in its own try, so a NoSuchFieldError for one missing constant leaves
      // only that slot at 0 and the rest are still filled; ordinals never listed also stay 0.
      try {
         $SwitchMap$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$PlaylistStatus = new int[PlaylistStatus.values().length];
      try {
         $SwitchMap$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$PlayerState = new int[PlayerState.values().length];
      try {
         $SwitchMap$PlayerState[PlayerState.Preparing.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$PlayerState[PlayerState.Stopped.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$PlayerState[PlayerState.Playing.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$PlayerState[PlayerState.Paused.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$RepeatMode = new int[RepeatMode.values().length];
      try {
         $SwitchMap$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
   }
}
