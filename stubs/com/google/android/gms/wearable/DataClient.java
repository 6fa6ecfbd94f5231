/*
 * Stand-in for the wearable data layer (no watch here): a local version that keeps what the app
 * puts, so a run can read the reply.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * putDataItem returns a Task that is already complete, and its item has no getters; the library's
 * Task completes only after the item is stored.
 */
public class DataClient {

    public interface OnDataChangedListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    /**
     * Every request put so far, oldest first.
     */
    public final List<PutDataRequest> requests = new ArrayList<>();

    /**
     * No watch sends data here, so listeners are not kept.
     */
    public void addListener(OnDataChangedListener listener) {
    }

    public void removeListener(OnDataChangedListener listener) {
    }

    public Task<DataItem> putDataItem(final PutDataRequest request) {
        requests.add(request);
        return Tasks.forResult(new DataItem() {
            @Override
            public String toString() {
                return "DataItem " + request.getUri();
            }
        });
    }
}
