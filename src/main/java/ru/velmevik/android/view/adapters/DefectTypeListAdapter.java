/*
 * Single-choice list of five fixed defect types, each row showing a type icon and a checkable
 * name. firstSelectedType holds the chosen type, and currentChecked holds the row view showing the
 * check. A row click unchecks the previous view and checks the tapped one. It also stores the type
 * in the view's tag and in firstSelectedType, then passes the checked view to the optional
 * CheckedChangeListener.
 */
package ru.velmevik.android.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.List;

import ru.velmevik.android.R;
import ru.velmevik.android.api.RJDefectType;
import ru.velmevik.android.api.RJType;
import ru.velmevik.android.view.utils.AppUiUtils;

public class DefectTypeListAdapter extends BaseAdapter {
    private List<RJType> rjTypes;
    private Context ctx;
    private CheckedTextView currentChecked;
    private CheckedChangeListener checkedChangeListener;
    private RJType firstSelectedType;

    public DefectTypeListAdapter(Context ctx, RJType firstSelectedType) {
        this.ctx = ctx;
        this.firstSelectedType = firstSelectedType;
        rjTypes = new LinkedList<RJType>();
        // Insertion order fixes row positions; getItem and getItemId index into this list.
        rjTypes.add(new RJType(RJDefectType.BADROAD, ctx.getString(R.string.badroad)));
        rjTypes.add(new RJType(RJDefectType.HOLEONROAD, ctx.getString(R.string.holeonroad)));
        rjTypes.add(new RJType(RJDefectType.HATCH, ctx.getString(R.string.hatch)));
        rjTypes.add(new RJType(RJDefectType.RAILS, ctx.getString(R.string.rails)));
        rjTypes.add(new RJType(RJDefectType.HOLEINYARD, ctx.getString(R.string.holeinyard)));
    }

    @Override
    public int getCount() {
        return rjTypes.size();
    }

    @Override
    public Object getItem(int i) {
        return rjTypes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final RJType type = (RJType) getItem(i);
        ViewHolder vh;

        // Every inflated view gets a holder tag, so the cast on recycled views holds.
        if (view == null) {
            view = LayoutInflater.from(ctx).inflate(R.layout.list_defect_type_item, null);
            vh = new ViewHolder(view);
            view.setTag(vh);
        } else
            vh = (ViewHolder) view.getTag();

        vh.build(type);

        // firstSelectedType must not be null; a click makes it the tapped type. The matching row
        // is checked and becomes currentChecked each time it is bound, and every other row is
        // unchecked, so the current choice shows without a click.
        vh.defectTypeView.setChecked(firstSelectedType.equals(type));
        if (firstSelectedType.equals(type)) {
            currentChecked = vh.defectTypeView;
            currentChecked.setTag(type);
        }

        // A new listener is attached on each bind and captures this row's type, so a recycled view
        // always reports the type it currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unchecks the previously checked view so only one row shows as checked.
                if (currentChecked != null)
                    currentChecked.setChecked(false);
                // The listener sits on the row root, so the checkable text is looked up inside the
                // clicked row.
                currentChecked = (CheckedTextView) view.findViewById(R.id.defect_type_checked_text);
                currentChecked.setChecked(true);
                currentChecked.setTag(type);
                firstSelectedType = type;
                if (checkedChangeListener != null)
                    checkedChangeListener.onCheckChanged(currentChecked);
            }
        });

        return view;
    }

    public void setCheckedChangeListener(CheckedChangeListener l) {
        checkedChangeListener = l;
    }

    public interface CheckedChangeListener {
        public void onCheckChanged(CheckedTextView checkedTextView);
    }

    private class ViewHolder {
        private ImageView defectImageView;
        private CheckedTextView defectTypeView;


        private ViewHolder(View view) {
            defectImageView = (ImageView) view.findViewById(R.id.defect_type_img);
            defectTypeView = (CheckedTextView) view.findViewById(R.id.defect_type_checked_text);
        }

        /**
         * Sets the row's name and icon; the checked state is set separately in getView.
         */
        private void build(RJType type) {
            defectTypeView.setText(type.getName());
            defectImageView.setImageResource(AppUiUtils.getTypeImg(type.getCode()));
        }
    }
}
