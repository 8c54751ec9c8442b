/*
 * Stops media-button broadcasts: when one arrives as an ordered broadcast it is aborted, so
 * receivers after this one never get it. Every other intent is ignored.
 */
package com.briterel.wtsbxw.ui.widget.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The media-button receiver that AudioPlayer claims while a voice plays: the headset's buttons
 * come here, so no other player starts over it.
 */
public class KeyActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // abortBroadcast works only on ordered broadcasts, hence the isOrderedBroadcast check.
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()) && isOrderedBroadcast()) {
            abortBroadcast();
        }
    }
}
