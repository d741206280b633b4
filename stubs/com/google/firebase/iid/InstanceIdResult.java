// A stand-in for Firebase's InstanceIdResult, which no registry here serves.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
