// Stand-in for play-services-drive (not served here): the Drive Android API's entry points.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public class Drive {
    public static final Api<Api.ApiOptions.NoOptions> API = ServiceClient.api("Drive.API", 11,
            "com.google.android.gms.drive.ApiService.START", "com.google.android.gms.drive.internal.IDriveService");
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");
    public static final DriveApi DriveApi = new UnavailableDrive();
}
