/*
 * Shows the comment passed in by the caller in an edit field. When the button is pressed, it
 * returns the edited text under the same extra with RESULT_OK and closes.
 */
package ru.velmevik.android.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import ru.velmevik.android.R;

/**
 * Edits the defect's comment passed in "extra_comment" and returns it under the same key.
 */
public class AddCommentActivity extends BaseTitledActivity implements View.OnClickListener {

    private EditText commentEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_comment);
        setTitle(R.string.comment_title);

        commentEdit = (EditText) findViewById(R.id.add_comment_edit_text);
        commentEdit.setText(getIntent().getStringExtra(EXTRA_COMMENT_TEXT));
        findViewById(R.id.add_comment_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only this button sets a result. Leaving the screen any other way returns RESULT_CANCELED
        // with no data, and the text is discarded.
        Intent result = new Intent();
        result.putExtra(EXTRA_COMMENT_TEXT, commentEdit.getText().toString());
        setResult(RESULT_OK, result);
        finish();
    }
}
