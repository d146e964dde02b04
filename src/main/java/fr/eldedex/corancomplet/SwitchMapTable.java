package fr.eldedex.corancomplet;

final class SwitchMapTable {
  /**
   * Each array is indexed by the enum ordinal and maps to a case number starting at 1; 0 means the
   * constant is not mapped.
   */
  static final int[] $SwitchMap$fr$eldedex$corancomplet$ShuffleMode = new int[ShuffleMode.values().length];
  static final int[] $SwitchMap$fr$eldedex$corancomplet$CacheStatus;
  static final int[] $SwitchMap$fr$eldedex$corancomplet$State;
  static final int[] $SwitchMap$fr$eldedex$corancomplet$Repeat;

  static {
    // NoSuchFieldError is ignored so that a missing enum constant leaves its slot at 0 instead of
    // failing class initialisation.
    try {
      $SwitchMap$fr$eldedex$corancomplet$ShuffleMode[ShuffleMode.SEQUENTIAL.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      $SwitchMap$fr$eldedex$corancomplet$ShuffleMode[ShuffleMode.SHUFFLE.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {
    }
    $SwitchMap$fr$eldedex$corancomplet$CacheStatus = new int[CacheStatus.values().length];
    try {
      $SwitchMap$fr$eldedex$corancomplet$CacheStatus[CacheStatus.ERROR_SAVING.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      $SwitchMap$fr$eldedex$corancomplet$CacheStatus[CacheStatus.ERROR_LOADING.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      $SwitchMap$fr$eldedex$corancomplet$CacheStatus[CacheStatus.ERROR_EXPANDING.ordinal()] = 3;
    } catch (NoSuchFieldError ignored) {
    }
    $SwitchMap$fr$eldedex$corancomplet$State = new int[State.values().length];
    try {
      $SwitchMap$fr$eldedex$corancomplet$State[State.Preparing.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      $SwitchMap$fr$eldedex$corancomplet$State[State.Stopped.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      $SwitchMap$fr$eldedex$corancomplet$State[State.Playing.ordinal()] = 3;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      $SwitchMap$fr$eldedex$corancomplet$State[State.Paused.ordinal()] = 4;
    } catch (NoSuchFieldError ignored) {
    }
    $SwitchMap$fr$eldedex$corancomplet$Repeat = new int[Repeat.values().length];
    try {
      $SwitchMap$fr$eldedex$corancomplet$Repeat[Repeat.OFF.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      $SwitchMap$fr$eldedex$corancomplet$Repeat[Repeat.ONE_TRACK.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      $SwitchMap$fr$eldedex$corancomplet$Repeat[Repeat.ALL_TRACKS.ordinal()] = 3;
    } catch (NoSuchFieldError ignored) {
    }
  }
}
