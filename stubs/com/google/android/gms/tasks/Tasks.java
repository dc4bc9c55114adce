// Stand-in for Play services Tasks (com.google.android.gms.tasks.Tasks): makes the finished Tasks the
// other stand-ins hand back (see Task.java for why the served library is not used).
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Task<>(null, e);
    }
}
