/*
 * Stand-in for Google Fit's sessions client (the client is not served, its service can't be had):
 * keeps each inserted session with its data sets, for a run to read, and answers with a completed task.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class SessionsClient {

    private static final List<SessionInsertRequest> inserted = new ArrayList<>();

    public Task<Void> insertSession(SessionInsertRequest request) {
        synchronized (inserted) {
            inserted.add(request);
        }
        return Tasks.forResult(null);
    }

    /** What was inserted, oldest first. */
    public static List<SessionInsertRequest> getInserted() {
        synchronized (inserted) {
            return new ArrayList<>(inserted);
        }
    }
}
