/*
 * Records URLs as keys in a private SharedPreferences file named by the subclass, each with the
 * time it was added in milliseconds; this base containsURL checks presence only and ignores the
 * time.
 */
package com.welbelor.mocaa.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class MocaaDoNotOpenList {
    protected SharedPreferences mPreferences;
    
    MocaaDoNotOpenList(Activity activity,String nameOfPreference) {
        this.mPreferences = activity.getSharedPreferences(nameOfPreference, Context.MODE_PRIVATE);
    }
    
    public boolean containsURL(String url)
    {
        return this.mPreferences.contains(url);
    }
    
    public void addURL(String url)
    {
        SharedPreferences.Editor editor = this.mPreferences.edit();
        // Adding a URL again overwrites its time.
        editor.putLong(url, System.currentTimeMillis());
        editor.commit();
        
        removeOldUrls();
    }
    
    protected void removeOldUrls() {
        
    }
}
