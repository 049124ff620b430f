/*
 * Shows a list of ten placeholder rows, each opening a user's home page, plus a clear-all overlay
 * that the empty button opens. onCreate wires the overlay, the toolbar back button and the list;
 * ItemAdapter renders every row from the same layout without reading the list items.
 */
package com.dalberen.study;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NewFriendsActivity extends ActionBarActivity {
    private LinearLayout dialog;
    private ListView new_friend_list_view;
    private List<Object> list = new ArrayList<>();
    private ItemAdapter itemAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friends);

        // dialog is assigned below; this listener reads it only when tapped, after onCreate has
        // finished.
        findViewById(R.id.empty_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.setVisibility(View.VISIBLE);
            }
        });

        ((TextView) findViewById(R.id.dialog_empty_title)).setText("确定清除所有消息吗？");

        dialog = (LinearLayout) findViewById(R.id.dialog);
        dialog.getBackground().setAlpha(150);
        // Tapping the half-transparent backdrop closes the overlay.
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.setVisibility(View.GONE);
            }
        });
        TextView confirm_btn = (TextView) findViewById(R.id.confirm_btn);
        // Confirming hides the overlay the same way the backdrop tap does; the list is left as it
        // is.
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.setVisibility(View.GONE);
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Ten plain objects give the adapter ten rows; their contents are never read.
        for (int i = 0; i < 10; i++) {
            list.add(new Object());
        }
        new_friend_list_view = (ListView) findViewById(R.id.new_friend_list_view);
        new_friend_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Every row starts the same screen with type "4", whichever position was tapped.
                startActivity(new Intent(NewFriendsActivity.this, UserHomePagerActivity.class).putExtra("type", "4"));
            }
        });
        itemAdapter = new ItemAdapter();
        new_friend_list_view.setAdapter(itemAdapter);
    }

    public class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View v = LayoutInflater.from(NewFriendsActivity.this).inflate(R.layout.list_item_new_friend, null);
            ViewGroup vg = (ViewGroup) v;
            // Blocking descendant focus keeps child views from taking focus, so taps on the row
            // reach the list's item-click listener.
            vg.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            return v;
        }
    }

}
