/*
 * Stand-in for Google Play services wearable (not served as a jar), with no paired watch: a data
 * item is accepted and its path and map are logged under the tag "DataApi".
 */
package com.google.android.gms.wearable;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class DataApi {

    public void putDataItem(GoogleApiClient client, PutDataRequest request) {
        Log.i("DataApi", "putDataItem " + request.path + " " + request.dataMap);
    }
}
