// Stand-in for the popup-button library's PopupAdapter: lists strings in the given item layout
// (TextView "tv") and marks the pressed position.
package pw.h57.popupbuttonlibrary.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class PopupAdapter extends ArrayAdapter<String> {

    private static final int PRESSED_TEXT_COLOR = Color.rgb(0xFF, 0x66, 0x00);

    private final int mItemLayout;
    private final int mNormalBg;
    private final int mPressBg;
    private final int mTextViewId;
    private int mPressPosition = 0;
    private ColorStateList mNormalTextColors;

    /**
     * A background of -1 means none.
     */
    public PopupAdapter(Context context, int itemLayout, List<String> objects, int normalBg, int pressBg) {
        super(context, itemLayout, objects);
        mItemLayout = itemLayout;
        mNormalBg = normalBg;
        mPressBg = pressBg;
        mTextViewId = context.getResources().getIdentifier("tv", "id", context.getPackageName());
    }

    public void setPressPostion(int position) {
        mPressPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(mItemLayout, parent, false);
        }
        TextView tv = (TextView) view.findViewById(mTextViewId);
        if (mNormalTextColors == null) {
            mNormalTextColors = tv.getTextColors();
        }
        tv.setText(getItem(position));

        boolean pressed = position == mPressPosition;
        view.setSelected(pressed);
        if (pressed) {
            tv.setTextColor(PRESSED_TEXT_COLOR);
        } else {
            tv.setTextColor(mNormalTextColors);
        }
        int background = pressed ? mPressBg : mNormalBg;
        if (background != -1) {
            view.setBackgroundResource(background);
        }
        return view;
    }
}
