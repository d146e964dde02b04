/*
 * Builds four static tables, filled once when the class initializes, that turn an enum constant's
 * ordinal into a small case number starting at 1. A lookup reads `table[constant.ordinal()]`, and
 * any constant not assigned below yields 0, the int array default.
 */
package fr.eldedex.corancomplet;

/**
 * Ordinal lookup tables for switches over the playback enums.
 */
final class EnumSwitchMaps5
{
  	/**
  	 * Sized from values().length, so every ordinal of the enum has a slot.
  	 */
  	static final int[] playlistModeLookup = new int[PlaylistMode.values().length];
  	static final int[] playlistStatusLookup;
  	static final int[] playerStateLookup;
  	static final int[] repeatModeLookup;

  	static 
  	{
  		// Each assignment has its own try, so a NoSuchFieldError for one constant leaves only that
  		// slot at 0 and the later assignments still run.
  		try
  		{
  			playlistModeLookup[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
  		}
  		catch(NoSuchFieldError e)
  		{
  		}
  		try
  		{
  			playlistModeLookup[PlaylistMode.SHUFFLE.ordinal()] = 2;
  		}
  		catch(NoSuchFieldError e)
  		{
  		}
  		playlistStatusLookup = new int[PlaylistStatus.values().length];
  		try
  		{
  			playlistStatusLookup[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
  		}
  		catch(NoSuchFieldError e)
  		{
  		}
  		try
  		{
  			playlistStatusLookup[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
  		}
  		catch(NoSuchFieldError e)
  		{
  		}
  		try
  		{
  			playlistStatusLookup[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
  		}
  		catch(NoSuchFieldError e)
  		{
  		}
  		// Example: Paused maps to 4, while any PlayerState constant other than the four listed
  		// reads 0.
  		playerStateLookup = new int[PlayerState.values().length];
  		try
  		{
  			playerStateLookup[PlayerState.Preparing.ordinal()] = 1;
  		}
  		catch(NoSuchFieldError e)
  		{
  		}
  		try
  		{
  			playerStateLookup[PlayerState.Stopped.ordinal()] = 2;
  		}
  		catch(NoSuchFieldError e)
  		{
  		}
  		try
  		{
  			playerStateLookup[PlayerState.Playing.ordinal()] = 3;
  		}
  		catch(NoSuchFieldError e)
  		{
  		}
  		try
  		{
  			playerStateLookup[PlayerState.Paused.ordinal()] = 4;
  		}
  		catch(NoSuchFieldError e)
  		{
  		}
  		repeatModeLookup = new int[RepeatMode.values().length];
  		try
  		{
  			repeatModeLookup[RepeatMode.OFF.ordinal()] = 1;
  		}
  		catch(NoSuchFieldError e)
  		{
  		}
  		try
  		{
  			repeatModeLookup[RepeatMode.ONE_TRACK.ordinal()] = 2;
  		}
  		catch(NoSuchFieldError e)
  		{
  		}
  		try
  		{
  			repeatModeLookup[RepeatMode.ALL_TRACKS.ordinal()] = 3;
  		}
  		catch(NoSuchFieldError e)
  		{
  		}
  	} // end static

} // end class
// -----------------------------------------------------------------------
