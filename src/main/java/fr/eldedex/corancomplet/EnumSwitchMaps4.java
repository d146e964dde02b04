/*
 * Holds lookup tables that turn constants of four enums into small case numbers for switch
 * statements. Each array is sized to its enum's constant count and indexed by ordinal. The listed
 * constants get 1, 2, 3 or 4 in the order written, and every other slot stays 0.
 */
package fr.eldedex.corancomplet;

final class EnumSwitchMaps4 {

	/**
	 * This array is sized where it is declared. The other three are created in the static block
	 * just before their slots are filled.
	 */
	static final int $SwitchMap$fr$eldedex$corancomplet$PlaylistMode[] = new int[PlaylistMode.values().length];
	static final int $SwitchMap$fr$eldedex$corancomplet$PlaylistStatus[];
	static final int $SwitchMap$fr$eldedex$corancomplet$PlayerState[];
	static final int $SwitchMap$fr$eldedex$corancomplet$RepeatMode[];

	static
	{
		// Each assignment sits in its own try. If a constant is missing at run time, the
		// NoSuchFieldError leaves only that slot at 0, and class initialization goes on.
		try {
			$SwitchMap$fr$eldedex$corancomplet$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		}catch(NoSuchFieldError ex) { }
		
		try {
			$SwitchMap$fr$eldedex$corancomplet$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
		}catch(NoSuchFieldError ex) { }
		
		$SwitchMap$fr$eldedex$corancomplet$PlaylistStatus = new int[PlaylistStatus.values().length];
		try {
			$SwitchMap$fr$eldedex$corancomplet$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}catch(NoSuchFieldError ex) { }
		try {
			$SwitchMap$fr$eldedex$corancomplet$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}catch(NoSuchFieldError ex) { }
		try {
			$SwitchMap$fr$eldedex$corancomplet$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}catch(NoSuchFieldError ex) { }
		
		$SwitchMap$fr$eldedex$corancomplet$PlayerState = new int[PlayerState.values().length];
		try {
			$SwitchMap$fr$eldedex$corancomplet$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		}catch(NoSuchFieldError ex) { }
		try {
			$SwitchMap$fr$eldedex$corancomplet$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		}catch(NoSuchFieldError ex) { }
		try {
			$SwitchMap$fr$eldedex$corancomplet$PlayerState[PlayerState.Playing.ordinal()] = 3;
		}catch(NoSuchFieldError ex) { }
		try {
			$SwitchMap$fr$eldedex$corancomplet$PlayerState[PlayerState.Paused.ordinal()] = 4;
		}catch(NoSuchFieldError ex) { }
		
		$SwitchMap$fr$eldedex$corancomplet$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$fr$eldedex$corancomplet$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}catch(NoSuchFieldError ex) { }
		try {
			$SwitchMap$fr$eldedex$corancomplet$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}catch(NoSuchFieldError ex) { }
		try {
			$SwitchMap$fr$eldedex$corancomplet$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}catch(NoSuchFieldError ex) { }
	}
}
