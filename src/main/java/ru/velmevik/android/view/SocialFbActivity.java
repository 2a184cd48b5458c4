/*
 * Facebook variant of the social sharing screen. The message is built from a string resource that
 * embeds the defect URL, and sending goes through FacebookInterface.postOnWall. The outcome
 * returns as one of two broadcasts, which the receiver turns into onMessageSend or
 * onMessageNotSend. The receiver lives from onCreate to onDestroy. Activity results carrying the
 * authorization request code go to the Facebook helper; all other codes go to the base class.
 */
package ru.velmevik.android.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import ru.velmevik.android.R;
import ru.velmevik.android.api.facebook.FacebookInterface;

public class SocialFbActivity extends AbstractSocialActivity {
    /**
     * Request code given to FacebookInterface. onActivityResult uses it to send only this helper's
     * results back to it.
     */
    private static final int FACEBOOK_AUTHORIZATION_CODE = 22222;
    private FacebookInterface facebook;

    private BroadcastReceiver messageStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only these two actions are acted on; a broadcast with any other action is ignored.
            if (intent.getAction().equals("ru.velmevik.android.broadcast.FB_TO_WALL_SENT"))
                onMessageSend();
            else if (intent.getAction().equals("ru.velmevik.android.broadcast.FB_TO_WALL_DIDNT_SENT"))
                onMessageNotSend();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same receiver is registered once per action. The single unregisterReceiver call in
        // onDestroy removes both registrations.
        registerReceiver(messageStatusReceiver, new IntentFilter("ru.velmevik.android.broadcast.FB_TO_WALL_SENT"));
        registerReceiver(messageStatusReceiver, new IntentFilter("ru.velmevik.android.broadcast.FB_TO_WALL_DIDNT_SENT"));
        facebook = new FacebookInterface(this, FACEBOOK_AUTHORIZATION_CODE);
    }

    @Override
    protected void setMessageTxt() {
        getMessageEditText().setText(getString(R.string.facebook_message, createDefectUrl()));
    }

    @Override
    protected void setTitle() {
        setTitle(R.string.fb_title);
    }

    @Override
    public void sendMessage() {
        facebook.postOnWall(getMessage());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case FACEBOOK_AUTHORIZATION_CODE:
                // facebook is null until onCreate assigns it, so a result that arrives earlier is
                // dropped rather than dereferenced.
                if (facebook != null)
                    facebook.onActivityResult(requestCode, resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(messageStatusReceiver);
    }
}
