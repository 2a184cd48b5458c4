/*
 * VKontakte variant of the social sharing screen. The message text embeds the defect URL, and
 * sending calls VKontakteInterface.sendToWall. The result comes back as a broadcast that the
 * receiver maps to onMessageSend or onMessageNotSend. The receiver is registered in onCreate and
 * unregistered in onDestroy. The activity also acts as a click listener in which the done button
 * starts sending.
 */
package ru.velmevik.android.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import ru.velmevik.android.R;
import ru.velmevik.android.api.vkontakte.VKontakteInterface;

public class SocialVKActivity extends AbstractSocialActivity implements View.OnClickListener {
    private BroadcastReceiver messageStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ru.velmevik.android.broadcast.VK_TO_WALL_SENT"))
                onMessageSend();
            else if (intent.getAction().equals("ru.velmevik.android.broadcast.VK_TO_WALL_DIDNT_SENT"))
                onMessageNotSend();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration order does not matter; each filter matches one action, and
        // unregisterReceiver in onDestroy drops both.
        registerReceiver(messageStatusReceiver, new IntentFilter("ru.velmevik.android.broadcast.VK_TO_WALL_DIDNT_SENT"));
        registerReceiver(messageStatusReceiver, new IntentFilter("ru.velmevik.android.broadcast.VK_TO_WALL_SENT"));
    }

    @Override
    protected void setMessageTxt() {
        getMessageEditText().setText(getString(R.string.vk_message, createDefectUrl()));
    }

    @Override
    protected void setTitle() {
        setTitle(getString(R.string.vk_title));
    }

    @Override
    public void onClick(View view) {
        // Only the done button is handled; clicks from any other view are ignored.
        switch (view.getId()) {
            case R.id.done_btn:
                sendMessage();
                break;
        }
    }

    @Override
    public void sendMessage() {
        // The outcome is not returned here but reported through the broadcasts registered in
        // onCreate.
        VKontakteInterface.sendToWall(getMessage(), getContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(messageStatusReceiver);
    }
}
