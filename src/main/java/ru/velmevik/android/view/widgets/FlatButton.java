/*
 * Builds a compound button from an inflated layout that holds an optional left image and two lines
 * of text, with initial text, image and colours read from XML attributes. initUI must run before
 * anything uses the three child fields, because it inflates the layout and looks them up. Each
 * text and typeface setter then calls update, which hides the second line and vertically centres
 * the first when the second line is empty.
 */
package ru.velmevik.android.view.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ru.velmevik.android.R;

public class FlatButton extends FrameLayout {

    private TextView firstLineText;
    private TextView secondLineText;
    private ImageView leftImageView;


    /**
     * Reads no attributes and does not call update, so the second line keeps the layout's own
     * visibility until a setter runs.
     */
    public FlatButton(Context context) {
        super(context);
        initUI();
    }

    public FlatButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlatButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initUI();

        // The indices read below are only valid while this TypedArray is held, which is why
        // recycle comes last.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlatButton, defStyle, 0);

        firstLineText.setText(a.getString(R.styleable.FlatButton_firstLineText));
        secondLineText.setText(a.getString(R.styleable.FlatButton_secondLineText));

        Drawable leftDrawable = a.getDrawable(R.styleable.FlatButton_leftImgSrc);

        // With no image attribute the image view is collapsed to GONE so it takes no space;
        // setLeftImage makes it visible again.
        if (leftDrawable != null) {
            leftImageView.setImageDrawable(leftDrawable);
        } else {
            leftImageView.setVisibility(GONE);
        }

        // When the attribute is absent, the second line falls back to black and the first line to
        // the flat_btn_first_line_color resource.
        secondLineText.setTextColor(a.getColor(R.styleable.FlatButton_secondLineTextColor, getResources().getColor(android.R.color.black)));
        firstLineText.setTextColor(a.getColor(R.styleable.FlatButton_firstLineTextColor, getResources().getColor(R.color.flat_btn_first_line_color)));
        a.recycle();

        // Must come after both texts are set, since the second line's visibility and the first
        // line's gravity depend on the second text.
        update();

    }

    private void update() {
        // TextUtils.isEmpty treats null and zero-length text alike, so either one collapses the
        // second line.
        if (TextUtils.isEmpty(secondLineText.getText())) {
            secondLineText.setVisibility(GONE);
            firstLineText.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            secondLineText.setVisibility(VISIBLE);
            // Gravity value 0 clears the centring applied when the second line was hidden.
            firstLineText.setGravity(0);
        }
    }

    private void initUI() {
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.widget_flat_btn, this, true);

        firstLineText = (TextView) findViewById(R.id.flat_btn_first_line_txt);
        secondLineText = (TextView) findViewById(R.id.flat_btn_second_line_txt);
        leftImageView = (ImageView) findViewById(R.id.flat_btn_left_img);
    }

    public void setLeftImage(int resId) {
        leftImageView.setImageResource(resId);
        leftImageView.setVisibility(VISIBLE);
    }

    public void setFirstLineText(int resId) {
        firstLineText.setText(resId);
        update();
    }

    public void setSecondLineText(int resId) {
        secondLineText.setText(resId);
        update();
    }

    public void setFirstLineText(String text) {
        firstLineText.setText(text);
        update();
    }

    public void setSecondLineText(String text) {
        secondLineText.setText(text);
        update();
    }

    /**
     * Behaves the same as setSecondLineText(String): it replaces the text rather than appending to
     * it.
     */
    public void addSecondLineText(String text) {
        secondLineText.setText(text);
        update();
    }

    public void setSecondLineTextTypeFace(Typeface typeFace) {
        secondLineText.setTypeface(typeFace);
        update();
    }

    public void setFirstLineTextTypeFace(Typeface typeFace) {
        firstLineText.setTypeface(typeFace);
        update();
    }
}
