/*
 * Decides once whether home-as-up applies. The answer is true unless the preference is "none" and
 * the activity has no declared parent. Later calls return the cached answer and ignore their
 * arguments.
 */
package fr.eldedex.corancomplet;

import android.app.Activity;
import android.support.v4.app.NavUtils;

public final class HomeUpChecker {
	private boolean homeAsUpEnabled;
	private boolean homeAsUpChecked;
	
	public final boolean shouldUseHomeAsUp(Activity activity, final String preference) {
    	if(!homeAsUpChecked) {
    		final String tag = "shouldUseHomeAsUp called from " + activity;

    		homeAsUpEnabled = !"none".equals(preference) || NavUtils.getParentActivityName(activity) != null;
    		
    		homeAsUpChecked = true;
    	}
    	
    	return homeAsUpEnabled;
    }
}
