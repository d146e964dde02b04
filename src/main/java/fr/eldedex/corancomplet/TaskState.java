package fr.eldedex.corancomplet;

/** Progress of a playlist load, save or expansion. CANCELLED may be set from another thread. */
public enum TaskState {
    PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
