package fr.eldedex.corancomplet;

/**
 * A running track-info task, kept by a screen so that onDestroy and the progress dialog's cancel
 * listener can stop it. AsyncTask's own cancel(boolean) implements it.
 */
interface TrackLoadTask {
    /**
     * Returns false when the task could not be cancelled, as when it has already finished.
     */
    boolean cancel(boolean mayInterruptIfRunning);
}
