/*
 * Keeps, per history file name, one shared ranking of the activities that can handle an intent,
 * plus a bounded history of choices among them, and notifies DataSetObservable observers on
 * change. getInstance returns the cached instance and queues a background history load. setIntent
 * resolves activities through PackageManager. chooseActivity and updateWeight append weighted
 * records, which trims the history, queues a save and hands both lists to the PairListsCallback.
 * All loads and saves run on one shared single-thread executor, so they run in submission order.
 */
package fr.eldedex.corancomplet;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class RankingManager
extends DataSetObservable {
    static final String TAG = RankingManager.class.getSimpleName();
    private static final Object sLock = new Object();
    /**
     * Instances keyed by the raw name passed to getInstance, before the .xml suffix is added;
     * guarded by sLock.
     */
    private static final Map sInstances = new HashMap();
    /**
     * One worker thread is shared by every instance, so loads and saves never overlap.
     */
    private static final Executor sExecutor = Executors.newSingleThreadExecutor();
    private Intent mIntent;
    private ChooseListener mChooseListener;
    /**
     * Guards the activity list, the history and the load/save flags; getInstance takes it while
     * already holding sLock.
     */
    final Object mLock = new Object();
    private final List mActivities = new ArrayList();
    final List mHistory = new ArrayList();
    /**
     * Receives both lists on each updateHistory; it starts as a PackageRankSorter bound to this
     * instance.
     */
    private PairListsCallback mPersistence = new PackageRankSorter(this, (byte)0);
    /**
     * Maximum history length; trimHistory drops the oldest records beyond 50.
     */
    private int mHistorySize = 50;
    final Context mContext;
    /**
     * mCanRead and mHistoryChanged gate loads: getInstance queues one only when both are true, and
     * queuing a save sets mCanRead back to true.
     */
    private boolean mCanRead = true;
    private boolean mReadComplete = false;
    boolean mHistoryChanged = true;
    final String mHistoryFileName;
    final Handler mHandler = new Handler();

    private RankingManager(Context context, String fileName) {
        this.mContext = context.getApplicationContext();
        // Appends .xml unless already present, so history becomes history.xml; a null or empty
        // name is kept as is and turns loading and saving off.
        if (!TextUtils.isEmpty(fileName) && !fileName.endsWith(".xml")) {
            this.mHistoryFileName = fileName + ".xml";
        } else {
            this.mHistoryFileName = fileName;
        }
    }

    public static RankingManager getInstance(Context context, String fileName) {
        RankingManager rankingManager;
        Object lock = sLock;
        synchronized (lock) {
            rankingManager = (RankingManager)sInstances.get(fileName);
            if (rankingManager == null) {
                rankingManager = new RankingManager(context, fileName);
                sInstances.put(fileName, rankingManager);
            }
            synchronized (rankingManager.mLock) {
                // With the initial flags the first getInstance queues a load; a save leaves
                // mHistoryChanged false, so later calls do not reload.
                if (rankingManager.mCanRead && rankingManager.mHistoryChanged) {
                    rankingManager.mCanRead = false;
                    rankingManager.mReadComplete = true;
                    if (!TextUtils.isEmpty(rankingManager.mHistoryFileName)) {
                        sExecutor.execute(new LoadHistoryTask(rankingManager, (byte)0));
                    }
                }
            }
        }
        return rankingManager;
    }

    private boolean addHistoricalRecord(ActivityWeight activityWeight) {
        boolean added;
        synchronized (this.mLock) {
            // ArrayList.add always returns true, so every call records, trims, saves and reports.
            added = this.mHistory.add(activityWeight);
            if (added) {
                this.mHistoryChanged = true;
                // Trimming comes before the save, so the saved list holds at most mHistorySize
                // records.
                this.trimHistory();
                synchronized (this.mLock) {
                    // Re-entering mLock works because Java monitors are reentrant; the exception
                    // is thrown only if no load was ever requested for this instance.
                    if (!this.mReadComplete) throw new IllegalStateException("No preceding call to #readHistoricalData");
                    if (this.mHistoryChanged) {
                        this.mHistoryChanged = false;
                        this.mCanRead = true;
                        if (!TextUtils.isEmpty(this.mHistoryFileName)) {
                            // Clearing mHistoryChanged and setting mCanRead before queuing the
                            // save means the next getInstance won't queue a reload of the history
                            // just written.
                            sExecutor.execute(new PersistHistoryTask(this, (byte)0));
                        }
                    }
                }
                this.updateHistory();
            }
        }
        return added;
    }

    final void updateHistory() {
        synchronized (this.mLock) {
            // Nothing is reported while there is no callback or no resolved activity, so observers
            // aren't notified for an empty list.
            if (this.mPersistence == null) return;
            if (this.mActivities.isEmpty()) return;
            PairListsCallback callback = this.mPersistence;
            Intent intent = this.mIntent;
            // The callback gets the mutable activity list and a read-only view of the history.
            callback.onListsReady(this.mActivities, Collections.unmodifiableList(this.mHistory));
            this.notifyChanged();
        }
    }

    /**
     * Removes from the front, where the oldest records sit because add appends. Example: 53
     * records with a size of 50 give excess 3, so the first three go. Callers hold mLock.
     */
    final void trimHistory() {
        List<ActivityWeight> list = this.mHistory;
        int excess = list.size() - this.mHistorySize;
        if (excess > 0) {
            this.mHistoryChanged = true;
            int index = 0;
            while (index < excess) {
                list.remove(0);
                ++index;
            }
        }
    }

    public final int getActivityCount() {
        int count;
        Object lock = this.mLock;
        synchronized (lock) {
            count = this.mActivities.size();
        }
        return count;
    }

    /**
     * Matches by reference, not equals, so only ResolveInfo objects handed out from this list are
     * found; otherwise it returns -1. Reads the list without taking mLock.
     */
    public final int getActivityIndex(ResolveInfo resolveInfo) {
        List list = this.mActivities;
        int count = list.size();
        int index = 0;
        while (index < count) {
            if (((ResolveInfoWrapper)list.get(index)).resolveInfo == resolveInfo) {
                return index;
            }
            ++index;
        }
        index = -1;
        return index;
    }

    public final ResolveInfo getActivity(int index) {
        ResolveInfo result;
        Object lock = this.mLock;
        synchronized (lock) {
            result = ((ResolveInfoWrapper)this.mActivities.get(index)).resolveInfo;
        }
        return result;
    }

    public final void setIntent(Intent intent) {
        Object lock = this.mLock;
        synchronized (lock) {
            // The same intent object causes no requery and no notification.
            if (this.mIntent == intent) return;
            this.mIntent = intent;
            // Old activities are dropped before requerying; a null intent leaves the list empty
            // and notifies directly, since updateHistory returns early on an empty list.
            this.mActivities.clear();
            if (this.mIntent != null) {
                PackageManager packageManager = this.mContext.getPackageManager();
                List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
                int count = list.size();
                int index = 0;
                while (index < count) {
                    ResolveInfo resolveInfo = list.get(index);
                    this.mActivities.add(new ResolveInfoWrapper(this, resolveInfo));
                    ++index;
                }
                this.updateHistory();
                return;
            }
            this.notifyChanged();
            return;
        }
    }

    public final void setOnChooseListener(ChooseListener chooseListener) {
        this.mChooseListener = chooseListener;
    }

    /**
     * Builds an explicit intent for the chosen activity by copying the current intent and setting
     * its component. If the listener intercepts, null is returned and no history is recorded;
     * otherwise a record with weight 1.0 and the current time is added.
     */
    public final Intent chooseActivity(int index) {
        ResolveInfoWrapper resolveInfoWrapper = (ResolveInfoWrapper)this.mActivities.get(index);
        ComponentName componentName = new ComponentName(resolveInfoWrapper.resolveInfo.activityInfo.packageName, resolveInfoWrapper.resolveInfo.activityInfo.name);
        Intent intent = new Intent(this.mIntent);
        intent.setComponent(componentName);
        if (this.mChooseListener != null) {
            Intent intentCopy = new Intent(intent);
            if (this.mChooseListener.isIntercepted()) {
                return null;
            }
        }
        this.addHistoricalRecord(new ActivityWeight(componentName, System.currentTimeMillis(), 1.0f));
        return intent;
    }

    public final ResolveInfo getDefaultActivity() {
        ResolveInfo result;
        Object lock = this.mLock;
        synchronized (lock) {
            if (!this.mActivities.isEmpty()) {
                // Position 0 is the default, so the default follows the list's current order.
                result = ((ResolveInfoWrapper)this.mActivities.get(0)).resolveInfo;
                return result;
            }
            result = null;
        }
        return result;
    }

    /**
     * Records a weight that lifts the chosen activity above the first one. Example: a first weight
     * of 3.0 and a chosen weight of 1.0 give 3.0 - 1.0 + 5.0 = 7.0. The 1.0 fallback applies only
     * if position 0 holds null; an empty list throws from get first.
     */
    public final void updateWeight(int index) {
        ResolveInfoWrapper resolveInfoWrapper = (ResolveInfoWrapper)this.mActivities.get(index);
        ResolveInfoWrapper firstWrapper = (ResolveInfoWrapper)this.mActivities.get(0);
        float weight = firstWrapper != null ? firstWrapper.weight - resolveInfoWrapper.weight + 5.0f : 1.0f;
        ComponentName componentName = new ComponentName(resolveInfoWrapper.resolveInfo.activityInfo.packageName, resolveInfoWrapper.resolveInfo.activityInfo.name);
        this.addHistoricalRecord(new ActivityWeight(componentName, System.currentTimeMillis(), weight));
    }
}
