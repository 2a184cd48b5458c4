/*
 * Twitter variant of the social sharing screen. The message text embeds the defect URL, and
 * sending calls the static TwitterInterface.sendTweet. The send outcome is not returned. It comes
 * back as a sent or not-sent broadcast, which the receiver maps to onMessageSend or
 * onMessageNotSend while the activity is between onCreate and onDestroy.
 */
package ru.velmevik.android.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import ru.velmevik.android.R;
import ru.velmevik.android.api.twitter.TwitterInterface;

public class SocialTwitterActivity extends AbstractSocialActivity {

    private BroadcastReceiver messageStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions other than the two tweet results fall through both branches and do nothing.
            if (intent.getAction().equals("ru.velmevik.android.broadcast.TWEET_SENT"))
                onMessageSend();
            else if (intent.getAction().equals("ru.velmevik.android.broadcast.TWEET_DIDNT_SENT"))
                onMessageNotSend();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Two registrations of one receiver, one per action; both end with the single
        // unregisterReceiver in onDestroy.
        registerReceiver(messageStatusReceiver, new IntentFilter("ru.velmevik.android.broadcast.TWEET_SENT"));
        registerReceiver(messageStatusReceiver, new IntentFilter("ru.velmevik.android.broadcast.TWEET_DIDNT_SENT"));
    }

    @Override
    protected void setMessageTxt() {
        getMessageEditText().setText(getString(R.string.twitter_message, createDefectUrl()));
    }

    @Override
    protected void setTitle() {
        setTitle(getString(R.string.twitter_title));
    }

    @Override
    public void sendMessage() {
        // Returns at once. Success or failure is learned only through the broadcasts registered in
        // onCreate.
        TwitterInterface.sendTweet(getMessage(), getContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(messageStatusReceiver);
    }
}
