// Stand-in for Firebase Instance ID, whose token service (Google's servers, reached through a
// FirebaseApp that Robolectric never initialises) can't be had here: it hands out one token made on
// this device for the life of the process, through a completed play-services Task.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseInstanceId {

    private static FirebaseInstanceId sInstance;

    private final String mId = UUID.randomUUID().toString();
    private final String mToken = mId.replace("-", "") + ":" + UUID.randomUUID().toString().replace("-", "");

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return mToken;
            }
        });
    }
}
