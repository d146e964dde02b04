/*
 * Callback that receives two lists together once both are ready.
 */
package fr.eldedex.corancomplet;

import java.util.List;

public interface PairListsCallback {

    public abstract void onListsReady(List list, List list1);
}
