/*
 * Holds lookup tables that turn the ordinal of a PlaylistMode, PlaylistStatus, PlayerState or
 * RepeatMode constant into a case number starting at 1, for switch statements over those enums.
 * Each table is as long as its enum's values(). Constants not listed keep 0, so they match none of
 * the numbered cases.
 */
package fr.eldedex.corancomplet;

final class EnumSwitchMaps2 {
	/**
	 * Indexed by ordinal, so SEQUENTIAL maps to 1 and SHUFFLE to 2 whatever their positions in the
	 * enum. Example: if SHUFFLE has ordinal 0, entry 0 holds 2.
	 */
	static final int[] $SwitchMap$fr$eldedex$corancomplet$PlaylistMode = new int[PlaylistMode.values().length];
	static final int[] $SwitchMap$fr$eldedex$corancomplet$PlaylistStatus;
	static final int[] $SwitchMap$fr$eldedex$corancomplet$PlayerState;
	static final int[] $SwitchMap$fr$eldedex$corancomplet$RepeatMode;
	static {
		// Each store has its own try, so a constant missing from the enum at run time only leaves
		// its entry at 0 and the other entries are still filled.
		try {
			$SwitchMap$fr$eldedex$corancomplet$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$fr$eldedex$corancomplet$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}
		// The three error statuses get 1 to 3; every other PlaylistStatus ordinal reads 0.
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
		// Preparing, Stopped, Playing and Paused map to 1 through 4, in that order.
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
		// OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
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
