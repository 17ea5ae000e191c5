// Stand-in for Firebase Instance ID's InstanceIdResult (firebase-iid is served only AndroidX-based; the push
// service cannot be reached here): the result of FirebaseInstanceId.getInstanceId().
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
