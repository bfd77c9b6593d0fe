// Stand-in for Firebase's com.google.firebase.storage.StorageTask: a real Task whose methods go to
// an inner TaskCompletionSource's task; listeners run on the main looper.
package com.google.firebase.storage;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public abstract class StorageTask<T> extends Task<T> {

    private final TaskCompletionSource<T> source = new TaskCompletionSource<>();
    private final Task<T> task = source.getTask();
    private final List<T> progress = new ArrayList<>();

    void progress(T snapshot) {
        progress.add(snapshot);
    }

    void finish(T result, Exception e) {
        if (e == null) source.trySetResult(result);
        else source.trySetException(e);
    }

    public StorageTask<T> addOnProgressListener(final OnProgressListener<? super T> listener) {
        // Replays only the snapshots recorded before this call, and later progress calls never
        // reach the listener, unlike Firebase, which keeps notifying progress listeners while the
        // task runs.
        for (final T s : progress)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(s);
                }
            });
        return this;
    }

    public boolean isInProgress() {
        return !task.isComplete();
    }

    public boolean cancel() {
        // Fails the task with a plain Exception, so isCanceled stays false, unlike Firebase, where
        // a canceled task reports isCanceled true and fails with a StorageException.
        return source.trySetException(new Exception("The operation was canceled."));
    }

    @Override
    public boolean isComplete() {
        return task.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task.isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        return task.isCanceled();
    }

    @Override
    public T getResult() {
        return task.getResult();
    }

    @Override
    public <X extends Throwable> T getResult(Class<X> type) throws X {
        return task.getResult(type);
    }

    @Override
    public Exception getException() {
        return task.getException();
    }

    @Override
    public StorageTask<T> addOnSuccessListener(OnSuccessListener<? super T> l) {
        task.addOnSuccessListener(l);
        return this;
    }

    @Override
    public StorageTask<T> addOnSuccessListener(Executor e, OnSuccessListener<? super T> l) {
        task.addOnSuccessListener(e, l);
        return this;
    }

    @Override
    public StorageTask<T> addOnSuccessListener(Activity a, OnSuccessListener<? super T> l) {
        task.addOnSuccessListener(a, l);
        return this;
    }

    @Override
    public StorageTask<T> addOnFailureListener(OnFailureListener l) {
        task.addOnFailureListener(l);
        return this;
    }

    @Override
    public StorageTask<T> addOnFailureListener(Executor e, OnFailureListener l) {
        task.addOnFailureListener(e, l);
        return this;
    }

    @Override
    public StorageTask<T> addOnFailureListener(Activity a, OnFailureListener l) {
        task.addOnFailureListener(a, l);
        return this;
    }
}
