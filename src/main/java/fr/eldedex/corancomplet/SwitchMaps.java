package fr.eldedex.corancomplet;

/**
 * Maps enum ordinals to fixed case numbers for switch statements, so the cases do not depend on
 * the enum declaration order.
 */
final class SwitchMaps {

   static final int[] $SwitchMap$NavigationMode = new int[NavigationMode.values().length];
   static final int[] $SwitchMap$OperationError;
   static final int[] $SwitchMap$PlaybackState;
   static final int[] $SwitchMap$RepeatMode;

   static {
      // Each entry is guarded against NoSuchFieldError so a constant missing from the enum leaves
      // its slot at 0 instead of failing class initialisation.
      try {
         $SwitchMap$NavigationMode[NavigationMode.SEQUENTIAL.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$NavigationMode[NavigationMode.SHUFFLE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$OperationError = new int[OperationError.values().length];
      try {
         $SwitchMap$OperationError[OperationError.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$OperationError[OperationError.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$OperationError[OperationError.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$PlaybackState = new int[PlaybackState.values().length];
      try {
         $SwitchMap$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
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
