// Stand-in for the popup-button library: a Button that shows a given view under itself in a
// PopupWindow when tapped.
package pw.h57.popupbuttonlibrary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

public class PopupButton extends Button {

    private View mPopupView;
    private PopupWindow mPopupWindow;

    public PopupButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    hidePopup();
                } else {
                    showPopup();
                }
            }
        });
    }

    /**
     * Replaces the content shown by a tap.
     */
    public void setPopupView(View view) {
        hidePopup();
        mPopupView = view;
        mPopupWindow = null;
    }

    private void showPopup() {
        if (mPopupView == null) {
            return;
        }
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(mPopupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // A background lets a touch outside the window close it.
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            mPopupWindow.setOutsideTouchable(true);
        }
        // The window spans the screen width, so it starts at the window's left edge.
        int[] location = new int[2];
        getLocationInWindow(location);
        mPopupWindow.showAsDropDown(this, -location[0], 0);
    }

    public void hidePopup() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
