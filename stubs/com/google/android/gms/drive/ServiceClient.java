// Stand-in for the client side of play-services-drive and play-services-plus (not served here).
// It is a real GmsClient of play-services-base: connecting asks Google Play services for the
// named service, and where they are absent, as on this machine, the connection fails.
package com.google.android.gms.drive;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public class ServiceClient extends GmsClient<IInterface> {
    private final String startServiceAction;
    private final String serviceDescriptor;

    private ServiceClient(Context context, Looper looper, int serviceId, ClientSettings settings,
                          GoogleApiClient.ConnectionCallbacks callbacks,
                          GoogleApiClient.OnConnectionFailedListener failedListener,
                          String startServiceAction, String serviceDescriptor) {
        super(context, looper, serviceId, settings, callbacks, failedListener);
        this.startServiceAction = startServiceAction;
        this.serviceDescriptor = serviceDescriptor;
    }

    @Override
    protected String getStartServiceAction() {
        return startServiceAction;
    }

    @Override
    protected String getServiceDescriptor() {
        return serviceDescriptor;
    }

    @Override
    protected IInterface createServiceInterface(IBinder binder) {
        return null;
    }

    /** The Api of one Google Play service, whose clients are ServiceClients. */
    public static Api<Api.ApiOptions.NoOptions> api(String name, final int serviceId,
                                                   final String startServiceAction,
                                                   final String serviceDescriptor) {
        return new Api<>(name, new Api.AbstractClientBuilder<ServiceClient, Api.ApiOptions.NoOptions>() {
            @Override
            public ServiceClient buildClient(Context context, Looper looper, ClientSettings settings,
                                             Api.ApiOptions.NoOptions options,
                                             GoogleApiClient.ConnectionCallbacks callbacks,
                                             GoogleApiClient.OnConnectionFailedListener failedListener) {
                return new ServiceClient(context, looper, serviceId, settings, callbacks, failedListener,
                        startServiceAction, serviceDescriptor);
            }
        }, new Api.ClientKey<ServiceClient>());
    }
}
