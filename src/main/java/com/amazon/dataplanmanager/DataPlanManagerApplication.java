package com.amazon.dataplanmanager;

import android.app.Application;
import android.net.Uri;

import com.amazon.dataplanmanager.metrics.DataPlanManagerMetrics;
import com.amazon.dataplanmanager.utils.cms.ItemCallback;
import com.amazon.dcp.settings.SettingsCache;
import com.amazon.identity.auth.device.api.MAPInit;
import com.amazon.kindle.cms.api.CMSApi;

/**
 * Used to initialize global application components, such as the MAP SDK
 */
public class DataPlanManagerApplication extends Application {
    @Override
    public void onCreate() {
        // This runs once per process before any activity, service or receiver is created, so the
        // registrations below are in place for every component.
        super.onCreate();
     // Set the context in SettingsCache
        SettingsCache.setContext(this);
        
        DataPlanManagerMetrics.startAppStartupTimer(this);

        // Initialize MAP SDK
        MAPInit.getInstance(this).initialize();
        CMSApi cms = CMSApi.instance(getApplicationContext());
        // The callback is registered under a Uri parsed from the bare package name, not under a
        // content Uri.
        cms.registerCallback(Uri.parse(this.getPackageName()),
                new ItemCallback());
    }
}
