// Replacement for AndroidAutoSize's start-up hook (me.jessyan.autosize), written for this project;
// a stand-in, not the library. Declared in the manifest, it adapts each Activity that implements
// CustomAdapt when it is created (CancelAdapt and other activities keep the system density).
package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import me.jessyan.autosize.internal.CancelAdapt;
import me.jessyan.autosize.internal.CustomAdapt;

public class InitProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        Application application = (Application) getContext().getApplicationContext();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity instanceof CustomAdapt && !(activity instanceof CancelAdapt)) {
                    CustomAdapt adapt = (CustomAdapt) activity;
                    if (adapt.isBaseOnWidth()) {
                        AutoSizeCompat.autoConvertDensityBaseOnWidth(activity.getResources(), adapt.getSizeInDp());
                    } else {
                        AutoSizeCompat.autoConvertDensityBaseOnHeight(activity.getResources(), adapt.getSizeInDp());
                    }
                }
            }

            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
        return true;
    }

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) { return null; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
}
