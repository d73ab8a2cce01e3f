package com.prilano.marketing.purchasing;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.utils.DpsActivity;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * An activity over which a store shows its purchase screen. The store's answer comes back to
 * {@link #onActivityResult} and is handed to the purchase that waits for it.
 */
public abstract class PurchasingActivity extends DpsActivity {

    private static final int PURCHASE_REQUEST_CODE = 1001;

    private final BlockingQueue<Intent> _purchaseResults = new LinkedBlockingQueue<Intent>();

    /**
     * Starts the store's purchase screen and waits for its answer, so it must not be called on the
     * UI thread.
     *
     * @return the store's answer; an empty intent if the screen could not start or was cancelled
     */
    Intent startPurchase(final PendingIntent buyIntent) throws InterruptedException {
        _purchaseResults.clear();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    startIntentSenderForResult(buyIntent.getIntentSender(), PURCHASE_REQUEST_CODE, new Intent(), 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    DpsLog.e(DpsLogCategory.PURCHASING, e, "Unable to start the purchase screen");
                    _purchaseResults.offer(new Intent());
                }
            }
        });
        return _purchaseResults.take();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PURCHASE_REQUEST_CODE) {
            _purchaseResults.offer(resultCode == RESULT_OK && data != null ? data : new Intent());
        }
    }
}
