package unnamed;

import android.app.Activity;

import com.welbelor.mocaa.MocaaDevice;

/**
 * The device of the activity the controller was made with: its id is read once here.
 */
class DeviceHelper {
    final String uuid;

    DeviceHelper(Activity activity) {
        uuid = MocaaDevice.getUUID(activity);
    }
}
