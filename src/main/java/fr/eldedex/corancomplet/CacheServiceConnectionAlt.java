package fr.eldedex.corancomplet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service for Audio63242 and asks it to load this activity's cache file.
 */
final class CacheServiceConnectionAlt implements ServiceConnection
{

 /**
  * Constructor.
  */
 CacheServiceConnectionAlt(Audio63242 audio)
 {
  this.audio = audio;
 } //end constructor

 
	/** Reference to the parent Audio activity. */
 	final Audio63242 audio;
 	

   public final void onServiceConnected(ComponentName className,
     IBinder service)
   {
     // get a reference to the running cache service instance
     audio.audioCacheService =
       (AudioCacheService)((ServiceBinder)service).getService();
     // The cache service's bound flag is stored in cacheBound.
     audio.cacheBound = true;

     // have the service load up the cache state
     final String CACHE_KEY = "Audio63242_cache.dat";
     // The file name is fixed for this activity, so cache state saved here is loaded back on the
     // next bind.
     audio.audioCacheService.requestLoad(CACHE_KEY);
   } // end onServiceConnected()


   public final void onServiceDisconnected(ComponentName className)
   {
     // The flag and cache state are cleared; the service reference is not.
     audio.cacheBound = false;

     // clear out the cache state while it's not connected
     audio.cacheStore = null;
   } // end onServiceDisconnected()

   
} // end class
// -----------------------------------------------------------------------
