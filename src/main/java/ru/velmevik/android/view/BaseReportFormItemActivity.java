package ru.velmevik.android.view;

import android.view.View;

import ru.velmevik.android.R;

/**
 * Base of the screens that edit one field of the report form; done_btn closes the screen, the
 * result having been set on every change.
 */
public abstract class BaseReportFormItemActivity extends BaseTitledActivity {

    protected void initDoneBtn() {
        findViewById(R.id.done_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
