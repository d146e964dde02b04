/*
 * Maps the ordinals of PlaylistMode, PlaylistStatus, PlayerState and RepeatMode to case numbers
 * starting at 1, so a switch can branch on a fixed int whatever order the constants are declared
 * in. Each array is sized to its enum's values().length, so any constant not listed keeps 0. Every
 * assignment is wrapped in a catch for NoSuchFieldError, so a constant missing at run time leaves
 * its slot at 0 instead of failing class initialization. Example: PlayerState.Paused stores 4 at
 * index Paused.ordinal().
 */
package fr.eldedex.corancomplet;

final class SwitchMapTable {
  static final int[] $SwitchMap$fr$eldedex$corancomplet$PlaylistMode = new int[PlaylistMode.values().length];
  static final int[] $SwitchMap$fr$eldedex$corancomplet$PlaylistStatus;
  static final int[] $SwitchMap$fr$eldedex$corancomplet$PlayerState;
  static final int[] $SwitchMap$fr$eldedex$corancomplet$RepeatMode;

  static {
    try {
      $SwitchMap$fr$eldedex$corancomplet$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      $SwitchMap$fr$eldedex$corancomplet$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {
    }
    // Each array is created before its entries are written; an enum whose constants all fail to
    // resolve still gets a zero-filled array.
    $SwitchMap$fr$eldedex$corancomplet$PlaylistStatus = new int[PlaylistStatus.values().length];
    try {
      $SwitchMap$fr$eldedex$corancomplet$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      $SwitchMap$fr$eldedex$corancomplet$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      $SwitchMap$fr$eldedex$corancomplet$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    } catch (NoSuchFieldError ignored) {
    }
    $SwitchMap$fr$eldedex$corancomplet$PlayerState = new int[PlayerState.values().length];
    try {
      $SwitchMap$fr$eldedex$corancomplet$PlayerState[PlayerState.Preparing.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      $SwitchMap$fr$eldedex$corancomplet$PlayerState[PlayerState.Stopped.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      $SwitchMap$fr$eldedex$corancomplet$PlayerState[PlayerState.Playing.ordinal()] = 3;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      $SwitchMap$fr$eldedex$corancomplet$PlayerState[PlayerState.Paused.ordinal()] = 4;
    } catch (NoSuchFieldError ignored) {
    }
    $SwitchMap$fr$eldedex$corancomplet$RepeatMode = new int[RepeatMode.values().length];
    try {
      $SwitchMap$fr$eldedex$corancomplet$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      $SwitchMap$fr$eldedex$corancomplet$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      $SwitchMap$fr$eldedex$corancomplet$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    } catch (NoSuchFieldError ignored) {
    }
  }
}
