/*
 * Keeps the "do not open today" list as one shared instance over its own preferences file, where
 * an entry counts for one day after addURL stored it. containsURL deletes an expired entry when it
 * meets one; e.g. added at T, a check at T+86,400,000 ms still returns true, while one a
 * millisecond later removes the key and returns false.
 */
package com.welbelor.mocaa.ui;

import android.app.Activity;
import android.content.SharedPreferences;

class MocaaDoNotOpenTodayList extends MocaaDoNotOpenList 
{
    //
    // Constants
    //
    private static final String kNAME_OF_PREFERENCE = "com.welbelor.mocaa.MocaaDoNotOpenTodayList";
    
    private static long kDURATION_MILLISECONDS = 1 * 24 * 60 * 60 * 1000;
    
    //
    // Singleton Instance
    //
    private static MocaaDoNotOpenTodayList sInstance;
    
    /**
     * The Activity passed on the first call supplies the preferences; arguments on later calls are
     * ignored.
     */
    public static MocaaDoNotOpenTodayList getInstance(Activity activity)
    {
        if (sInstance == null)
        {
            sInstance = new MocaaDoNotOpenTodayList(activity);
        }
        
        return sInstance;
    }
    
    //
    // Constructor
    //
    private MocaaDoNotOpenTodayList(Activity activity)
    {
        super(activity, kNAME_OF_PREFERENCE);
    }
    
    @Override
    public boolean containsURL(String url)
    {
        boolean contained = false;
        
        if( this.mPreferences.contains(url) )
        {
            long savedTime = this.mPreferences.getLong(url, 0);
            
            if( System.currentTimeMillis() > ( savedTime + kDURATION_MILLISECONDS ) )
            {
                SharedPreferences.Editor editor = this.mPreferences.edit();
                editor.remove(url);
                editor.commit();
            }
            else
            {
                contained = true;
            }
        }
        return contained;
    }
}
