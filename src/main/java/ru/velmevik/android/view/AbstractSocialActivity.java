/*
 * Base screen for sending a text message about a defect. onCreate reads the defect id from the
 * intent, wires the send button to sendMessage, and calls the subclass hooks that fill the message
 * text and the title. Subclasses call onMessageSend or onMessageNotSend to report the outcome.
 */
package ru.velmevik.android.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import ru.velmevik.android.R;
import ru.velmevik.android.api.RJHostsFactory;
import ru.velmevik.android.view.utils.AppUiUtils;

public abstract class AbstractSocialActivity extends BaseTitledActivity implements View.OnClickListener {

    private EditText messageEditText;
    private Button sendBtn;
    private String defectId;

    public abstract void sendMessage();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social);
        // Null if the intent has no EXTRA_DEFECT_ID, and createDefectUrl would then contain
        // "null".
        defectId = getIntent().getStringExtra(EXTRA_DEFECT_ID);
        messageEditText = (EditText) findViewById(R.id.social_message_edit);
        sendBtn = (Button) findViewById(R.id.done_btn);
        sendBtn.setOnClickListener(this);
        setMessageTxt();
        setTitle();
    }

    protected abstract void setMessageTxt();

    protected abstract void setTitle();

    /**
     * Builds the defect's web page link; for defect id "42" the result is the web server base
     * followed by "/42/".
     */
    protected String createDefectUrl() {
        return RJHostsFactory.getWebServer() + "/" + defectId + "/";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.done_btn:
                sendMessage();
                break;
        }
    }

    protected String getMessage() {
        return messageEditText.getText().toString();
    }

    public EditText getMessageEditText() {
        return messageEditText;
    }

    protected void onMessageNotSend() {
        AppUiUtils.showNotification(getContext(), R.string.message_not_send);
    }

    /**
     * A successful send shows the notice and closes the screen; a failed send leaves it open so
     * the message can be retried.
     */
    protected void onMessageSend() {
        AppUiUtils.showNotification(getContext(), R.string.message_send);
        finish();
    }
}
