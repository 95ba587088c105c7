// Stand-in for play-services-plus (not served here): the Google+ API's entry points. Its client
// asks Google Play services for the Plus service, which this machine lacks.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.ServiceClient;

public class Plus {
    public static final Api<Api.ApiOptions.NoOptions> API = ServiceClient.api("Plus.API", 2,
            "com.google.android.gms.plus.service.START", "com.google.android.gms.plus.internal.IPlusService");
    public static final AccountApi AccountApi = new AccountApi();

    public static class AccountApi {
        /** The account name, known only through a connected client; null without one. */
        public String getAccountName(GoogleApiClient client) {
            return null;
        }
    }
}
