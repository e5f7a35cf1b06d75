// Stand-in for the Presto app protection SDK (com.bishopsoft.Presto.SDK.Presto): records that it was started.
package com.bishopsoft.Presto.SDK;

import android.content.Context;
import android.util.Log;

public final class Presto {
    private static final Presto instance = new Presto();
    public Context initializedWith;

    public static Presto getInstance() {
        return instance;
    }

    public void Presto_Init(Context context) {
        Log.i("Presto", "Presto_Init " + context.getPackageName());
        initializedWith = context;
    }
}
