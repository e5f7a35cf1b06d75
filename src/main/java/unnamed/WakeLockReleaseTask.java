package unnamed;

import com.welbelor.mocaa.GcmIntentService;

import java.util.TimerTask;

/**
 * Releases the service's push wake lock when the wake-up time is over.
 */
public class WakeLockReleaseTask extends TimerTask {
    private final GcmIntentService service;

    public WakeLockReleaseTask(GcmIntentService service) {
        this.service = service;
    }

    @Override
    public void run() {
        GcmIntentService.releaseWakeLockFor(service);
    }
}
