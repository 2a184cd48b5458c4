/*
 * Routes both setTitle overloads into the title_bar_text view of the current layout instead of the
 * window title, so setContentView must run before either is called.
 */
package ru.velmevik.android.view;

import android.os.Bundle;
import android.widget.TextView;

import ru.velmevik.android.R;

public abstract class BaseTitledActivity extends AbstractRJActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setTitle(int titleId) {
        TextView title = (TextView) findViewById(R.id.title_bar_text);
        title.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView titleBar = (TextView) findViewById(R.id.title_bar_text);
        titleBar.setText(title);
    }

}
