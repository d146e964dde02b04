package fr.eldedex.corancomplet;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes files off the main thread and hands the outcome to its request on the main thread:
 * true when none of the files is left.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    private final FileDeleteRequest request;

    public FileDeleteTask(FileDeleteRequest request) { this.request = request; }

    @Override
    protected Boolean doInBackground(String... paths) {
        boolean deleted = true;
        for (String path : paths) {
            File file = new File(path);
            // A file that is already gone counts as deleted. Because of &=, every path is still
            // tried after a failure. No paths at all gives true.
            deleted &= file.delete() || !file.exists();
        }
        return deleted;
    }

    @Override
    protected void onPostExecute(Boolean deleted) { request.onDeleted(deleted); }
}
