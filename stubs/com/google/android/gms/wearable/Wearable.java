/*
 * Stand-in for Google Play services wearable (not served as a jar), with no paired watch.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public class Wearable {

    public static final Api API = new Api("Wearable.API");

    public static final DataApi DataApi = new DataApi();
}
