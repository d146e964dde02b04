package fr.eldedex.corancomplet;

/**
 * Maps enum ordinals to fixed case numbers for switch statements, so the cases do not depend on
 * the enum declaration order.
 */
final class SwitchMaps {

   static final int[] $SwitchMap$NavigationMode = new int[PlaylistMode.values().length];
   static final int[] $SwitchMap$OperationError;
   static final int[] $SwitchMap$PlaybackState;
   static final int[] $SwitchMap$RepeatMode;

   static {
      // Each entry is guarded against NoSuchFieldError so a constant missing from the enum leaves
      // its slot at 0 instead of failing class initialisation.
      try {
         $SwitchMap$NavigationMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$NavigationMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$OperationError = new int[PlaylistStatus.values().length];
      try {
         $SwitchMap$OperationError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$OperationError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$OperationError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$PlaybackState = new int[PlayerState.values().length];
      try {
         $SwitchMap$PlaybackState[PlayerState.Preparing.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$PlaybackState[PlayerState.Stopped.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$PlaybackState[PlayerState.Playing.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$PlaybackState[PlayerState.Paused.ordinal()] = 4;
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
