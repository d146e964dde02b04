/*
 * Holds four lookup tables that turn an enum constant's ordinal into a small case number, one
 * table each for PlaylistMode, PlaylistStatus, PlayerState and RepeatMode. A table is read as
 * table[constant.ordinal()]. Listed constants map to 1, 2, 3 and so on in the order written, and
 * any other slot stays 0; for example, PlayerState.Paused maps to 4 and RepeatMode.ONE_TRACK to 2.
 */
package fr.eldedex.corancomplet;

final class SwitchMapHolder {

	/**
	 * Sized from values().length, so every ordinal is a valid index.
	 */
	static final int[] $SwitchMap$fr$eldedex$corancomplet$PlaylistMode = new int[PlaylistMode.values().length];
	static final int[] $SwitchMap$fr$eldedex$corancomplet$PlaylistStatus;
	static final int[] $SwitchMap$fr$eldedex$corancomplet$PlayerState;
	static final int[] $SwitchMap$fr$eldedex$corancomplet$RepeatMode;

	static {
		// Each store has its own try block, so a NoSuchFieldError for one constant leaves only
		// that slot at 0 and the others are still filled.
		try {
			$SwitchMap$fr$eldedex$corancomplet$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$fr$eldedex$corancomplet$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		// Each of the other three tables is allocated in this block just before its entries are
		// written.
		$SwitchMap$fr$eldedex$corancomplet$PlaylistStatus = new int[PlaylistStatus.values().length];
		try {
			$SwitchMap$fr$eldedex$corancomplet$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$fr$eldedex$corancomplet$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$fr$eldedex$corancomplet$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$fr$eldedex$corancomplet$PlayerState = new int[PlayerState.values().length];
		try {
			$SwitchMap$fr$eldedex$corancomplet$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$fr$eldedex$corancomplet$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$fr$eldedex$corancomplet$PlayerState[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$fr$eldedex$corancomplet$PlayerState[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$fr$eldedex$corancomplet$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$fr$eldedex$corancomplet$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$fr$eldedex$corancomplet$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$fr$eldedex$corancomplet$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}
}
