/*
 * Stand-in for Google Play services app indexing (com.google.android.gms.appindexing.AppIndex), which no
 * registry here serves. AppIndex.API is a real Api value for the served play-services-base 8.4.0, so
 * GoogleApiClient.Builder.addApi(AppIndex.API).build() works; its client has no indexing service to
 * reach, so a connect attempt reports API_UNAVAILABLE and it never becomes connected.
 */
package com.google.android.gms.appindexing;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.zzf;
import com.google.android.gms.common.internal.zzp;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

public final class AppIndex {

    private static final Api.zzc<IndexClient> CLIENT_KEY = new Api.zzc<>();

    private static final Api.zza<IndexClient, Api.ApiOptions.NoOptions> CLIENT_BUILDER =
            new Api.zza<IndexClient, Api.ApiOptions.NoOptions>() {
                @Override
                public IndexClient zza(Context context, Looper looper, zzf settings, Api.ApiOptions.NoOptions options,
                                       GoogleApiClient.ConnectionCallbacks callbacks,
                                       GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new IndexClient();
                }
            };

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("AppIndex.API", CLIENT_BUILDER, CLIENT_KEY);

    private AppIndex() {
    }

    /** The client of the absent indexing service. */
    private static final class IndexClient implements Api.zzb {

        /** Connect: no service answers, so the attempt fails at once. */
        @Override
        public void zza(GoogleApiClient.zza connectionProgress) {
            connectionProgress.zza(new ConnectionResult(ConnectionResult.API_UNAVAILABLE));
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean isConnected() {
            return false;
        }

        @Override
        public void zza(zzp accountAccessor, Set<Scope> scopes) {
        }

        @Override
        public boolean zzmE() {
            return false;
        }

        @Override
        public boolean zznb() {
            return false;
        }

        @Override
        public Intent zznc() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
            writer.println(prefix + "AppIndex: no indexing service");
        }

        @Override
        public IBinder zzoT() {
            return null;
        }
    }
}
