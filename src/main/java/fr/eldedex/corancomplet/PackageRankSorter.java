package fr.eldedex.corancomplet;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Scores each package by summing its activity weights with a falling multiplier, then sorts the
 * wrappers by that score.
 */
final class PackageRankSorter implements PairListsCallback
{

 /**
  * Constructor.
  */
 private PackageRankSorter(RankingManager owner)
 {
  this.owner = owner;
 	  // set aside room for the package rankings
 	  this.ranks = new HashMap();
 } //end constructor

 /**
  * The byte argument is ignored and only tells this constructor apart from the private one.
  */
 PackageRankSorter(RankingManager owner, byte unused)
 {
  this(owner);
 } //end constructor

 
	/** Reference to the parent RankingManager. */
 	final RankingManager owner;
 	/**
 	 * Maps package names to their respective weight wrapper instances.
 	 */
 	private final Map ranks;
 	  

	public final void onListsReady(List leftList, List rightList)
	{
		// arrange the package rankings by package names
		Map ranks = this.ranks;

		// ensure that the map starts empty
		ranks.clear();
		// Every wrapper's weight is reset to 0 and indexed by package name; when two wrappers
		// share a package, only the last one is kept.
		int weightCount = leftList.size();
		for (int i=0; i < weightCount; i++)
		{
			ResolveInfoWrapper wrapper =
				(ResolveInfoWrapper)leftList.get(i);
			wrapper.weight = 0;
			ranks.put(wrapper.resolveInfo.activityInfo.packageName, wrapper);
		} // end for // i

		// add up each package's weights across all activities
		float dampingFactor = 1.0f; 
		int componentCount = rightList.size();
		// walk the components from last to first
		for (int i=componentCount-1; i >= 0; i--)
		{
			ActivityWeight aw = (ActivityWeight)rightList.get(i);
			String packageName = aw.activity.getPackageName();
			ResolveInfoWrapper wrapper =
				(ResolveInfoWrapper)ranks.get(packageName);
			// Entries whose package is not in the left list are skipped and do not reduce the
			// multiplier.
			if (wrapper != null)
			{
				// The multiplier drops by 5% per matched entry: 1.0, 0.95, 0.9025, ... so the
				// third match counts at about 90%.
				wrapper.weight += aw.weight * dampingFactor;
				// decrease each weight as it goes
				dampingFactor *= 0.95f;
			} // end if // wrapper
		} // end for // i

		// sort according to the resulting weight of each package
		Collections.sort(leftList); 
	} // end onListsReady()


  // -----------------------------------------------------------------------
} // end class
// -----------------------------------------------------------------------
