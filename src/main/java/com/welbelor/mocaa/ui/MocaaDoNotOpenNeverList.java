/*
 * Keeps one shared list of URLs that are never opened again, stored under its own preference name.
 */
package com.welbelor.mocaa.ui;

import android.app.Activity;

/**
 * URLs the player chose never to open again. Entries do not expire.
 */
class MocaaDoNotOpenNeverList extends MocaaDoNotOpenList
{
    private static final String kNAME_OF_PREFERENCE = "com.welbelor.mocaa.MocaaDoNotOpenNeverList";

    private static MocaaDoNotOpenNeverList sInstance;

    public static MocaaDoNotOpenNeverList getInstance(Activity activity)
    {
        // The instance is made lazily on first call; later calls return it and ignore their
        // activity argument.
        if (sInstance == null)
        {
            sInstance = new MocaaDoNotOpenNeverList(activity);
        }

        return sInstance;
    }

    private MocaaDoNotOpenNeverList(Activity activity)
    {
        super(activity, kNAME_OF_PREFERENCE);
    }
}
