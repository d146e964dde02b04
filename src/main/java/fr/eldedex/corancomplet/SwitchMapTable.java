package fr.eldedex.corancomplet;

final class SwitchMapTable {
  /**
   * Each array is indexed by the enum ordinal and maps to a case number starting at 1; 0 means the
   * constant is not mapped.
   */
  static final int[] $SwitchMap$fr$eldedex$corancomplet$ShuffleMode = new int[PlaylistMode.values().length];
  static final int[] $SwitchMap$fr$eldedex$corancomplet$CacheStatus;
  static final int[] $SwitchMap$fr$eldedex$corancomplet$State;
  static final int[] $SwitchMap$fr$eldedex$corancomplet$Repeat;

  static {
    // NoSuchFieldError is ignored so that a missing enum constant leaves its slot at 0 instead of
    // failing class initialisation.
    try {
      $SwitchMap$fr$eldedex$corancomplet$ShuffleMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      $SwitchMap$fr$eldedex$corancomplet$ShuffleMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {
    }
    $SwitchMap$fr$eldedex$corancomplet$CacheStatus = new int[PlaylistStatus.values().length];
    try {
      $SwitchMap$fr$eldedex$corancomplet$CacheStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      $SwitchMap$fr$eldedex$corancomplet$CacheStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      $SwitchMap$fr$eldedex$corancomplet$CacheStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    } catch (NoSuchFieldError ignored) {
    }
    $SwitchMap$fr$eldedex$corancomplet$State = new int[PlayerState.values().length];
    try {
      $SwitchMap$fr$eldedex$corancomplet$State[PlayerState.Preparing.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      $SwitchMap$fr$eldedex$corancomplet$State[PlayerState.Stopped.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      $SwitchMap$fr$eldedex$corancomplet$State[PlayerState.Playing.ordinal()] = 3;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      $SwitchMap$fr$eldedex$corancomplet$State[PlayerState.Paused.ordinal()] = 4;
    } catch (NoSuchFieldError ignored) {
    }
    $SwitchMap$fr$eldedex$corancomplet$Repeat = new int[RepeatMode.values().length];
    try {
      $SwitchMap$fr$eldedex$corancomplet$Repeat[RepeatMode.OFF.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      $SwitchMap$fr$eldedex$corancomplet$Repeat[RepeatMode.ONE_TRACK.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      $SwitchMap$fr$eldedex$corancomplet$Repeat[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    } catch (NoSuchFieldError ignored) {
    }
  }
}
