// Stand-in for the native half of android.app.NativeActivity (the Unity engine's library), as a Robolectric shadow.
package host;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Stands in for the native half of android.app.NativeActivity, which Robolectric cannot load (its
 * onCreate casts the class loader to BaseDexClassLoader to find the Unity engine's library): the
 * activity runs Activity's own onCreate and onDestroy, and the native engine is left out.
 */
@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
        reflector(ActivityReflector.class, realActivity).onCreate(savedInstanceState);
    }

    @Implementation
    protected void onDestroy() {
        reflector(ActivityReflector.class, realActivity).onDestroy();
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onCreate(Bundle savedInstanceState);

        @Direct
        void onDestroy();
    }
}
