// A stand-in for Firebase's FirebaseInstanceId, which no registry here serves. With no FCM server to
// ask, it issues one random token per process and hands it back through a real play-services Task.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final Executor executor = Executors.newSingleThreadExecutor();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.call(executor, new Callable<InstanceIdResult>() {
            @Override
            public InstanceIdResult call() {
                synchronized (FirebaseInstanceId.this) {
                    if (token == null) {
                        token = UUID.randomUUID().toString().replace("-", "");
                    }
                }
                final String result = token;
                return new InstanceIdResult() {
                    @Override
                    public String getToken() {
                        return result;
                    }
                };
            }
        });
    }
}
