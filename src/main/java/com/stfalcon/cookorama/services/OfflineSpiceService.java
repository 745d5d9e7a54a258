package com.stfalcon.cookorama.services;

import android.content.Context;

import com.octo.android.robospice.UncachedSpiceService;
import com.octo.android.robospice.networkstate.DefaultNetworkStateChecker;
import com.octo.android.robospice.networkstate.NetworkStateChecker;

/**
 * The RoboSpice service of the app's screens. Its requests run with or without a connection:
 * SpiceDataService reads the disk cache itself when CookoramaAPP.isInternetEnabled() is false, so
 * RoboSpice's own check, which fails every request while the network is down, is turned off.
 */
public class OfflineSpiceService extends UncachedSpiceService {

    @Override
    protected NetworkStateChecker getNetworkStateChecker() {
        return new DefaultNetworkStateChecker() {
            @Override
            public boolean isNetworkAvailable(Context context) {
                return true;
            }
        };
    }
}
