/*
 * Search screen: a text field drives a single ListView whose adapter switches between two layouts.
 * With an empty field (mode 0) the list shows a header, the hot-search tags from the server packed
 * three per row, a second header, the stored search history and a clear-history row. Typing
 * switches to mode 1, which lists relatedData entries instead. Every way of picking a keyword
 * (editor action, hot tag, history row, related row) ends in goToSearchResult, which moves the
 * keyword to the front of the comma-separated history in the "setting" preferences and opens
 * CategoryResultActivity. The list fields are shared by the activity and its inner adapter, and
 * changes to them are followed by notifyDataSetChanged.
 */
package com.dalberen.study;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {
    EditText editText;
    ItemAdapter mAdapter;
    /**
     * Search history in display order, most recent first, parsed from the stored comma-separated
     * string.
     */
    List<String> recordData = new ArrayList<>();
    /**
     * Hot-search keywords from the server, laid out three to a list row.
     */
    List<String> hotData = new ArrayList<>();
    List<RelatedSearch> relatedData = new ArrayList<RelatedSearch>();

    /**
     * Rounds hotData.size()/3 up: 7 tags give (7+2)/3 = 3 rows, and 0 tags give 0 rows. getCount,
     * getItemViewType and getView all use it to locate the rows that follow the hot tags.
     */
    protected int hotTagRows() {
        return (hotData.size() + 2) / 3;
    }

    protected String activityName() {
        return "搜索";
    }

    /**
     * Switches the adapter mode as the field goes between empty and non-empty, and shows the
     * cancel button only while there is text.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any non-empty text selects mode 1 and requests related data for the full current
            // text, on each change.
            if (s.length() != 0) {
                mAdapter.setMode(1);
                findViewById(R.id.edit_text_cancel_btn).setVisibility(View.VISIBLE);
                requestRelatedData(s.toString());
            } else if (s.length() == 0){
                mAdapter.setMode(0);
                findViewById(R.id.edit_text_cancel_btn).setVisibility(View.INVISIBLE);
            }
            // Needed because getCount and getItemViewType depend on the mode just set.
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Keeps the history free of duplicates and newest-first. With history "css,java,html" and
     * keyword "java", rest becomes ",css,html" and the stored value becomes "java,css,html". An
     * empty stored string splits to one empty piece, which the length check skips, so the first
     * search stores just the keyword.
     */
    protected void goToSearchResult(String keyword) {
        SharedPreferences sp = getSharedPreferences("setting", Context.MODE_PRIVATE);
        String historyString =  sp.getString("searchHistory", "");
        // remove same record
        String rest = "";
        for (String s : historyString.split(","))
            if (s.length() > 0 && !s.equals(keyword)) rest += "," + s;
        historyString = keyword + rest;

        SharedPreferences.Editor editor = sp.edit();
        editor.putString("searchHistory", historyString);
        // commit writes synchronously, so the new history is stored before this activity finishes.
        editor.commit();

        Intent intent = new Intent(this, CategoryResultActivity.class);
        intent.putExtra("isFromCategoryListActivity", false);
        intent.putExtra("keyword", keyword);
        startActivity(intent);
        // Finishing removes the search screen from the back stack, so going back from the results
        // skips it.
        SearchActivity.this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.this.finish();
            }
        });

        editText = (EditText)findViewById(R.id.search_edit_text);
        editText.addTextChangedListener(textWatcher);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done, Go, or a hardware Enter key-down each start the search with the field's
                // current text. Returning true consumes the action; other actions fall through to
                // default handling.
                boolean handled = false;
                if (
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_GO ||
                        (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        ) {
                    goToSearchResult(v.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });

        // Starts hidden because the field starts empty; textWatcher toggles it afterwards.
        findViewById(R.id.edit_text_cancel_btn).setVisibility(View.INVISIBLE);
        findViewById(R.id.edit_text_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires textWatcher with length 0, which returns the list to
                // mode 0 and hides this button again.
                editText.setText("");
            }
        });

        ListView listView = (ListView) findViewById(R.id.list);
        mAdapter = new ItemAdapter(this);
        listView.setAdapter(mAdapter);
        requestData();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id_) {
            }
        });
    }

    /**
     * Hot tags arrive asynchronously through request, while history is read synchronously below,
     * so the list can first show history and gain the hot rows later.
     */
    protected void requestData() { // hot search category
        request(Request.Method.GET, "/course/queryHotSearch", null, new NetworkListener() {
            public void onSuccess(JSONObject jsonObject) {
                // Cleared first so that a response replaces the tags rather than appending to
                // them.
                hotData.clear();
                JSONArray array = jsonObject.optJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    hotData.add(array.optString(i));
                    mAdapter.notifyDataSetChanged();
                }
            }

            public void onFailure(int status, String errorMessage) {
            }
        });

        // History is appended to recordData without clearing it first. Empty pieces from a leading
        // comma or an empty stored value are skipped.
        SharedPreferences sp = getSharedPreferences("setting", Context.MODE_PRIVATE);
        String historyString =  sp.getString("searchHistory", "");
        Log.d("YiQiXue", historyString);
        for (String s : historyString.split(","))
            if (s.length() > 0) recordData.add(s);
        Log.d("YiQiXue", "" + recordData.size());
        mAdapter.notifyDataSetChanged();
    }

    protected void requestRelatedData(String text) {
    }

    /**
     * View types of the list rows. Their ordinals are what getItemViewType returns, and they must
     * stay below getViewTypeCount, which returns size.
     */
    protected enum ItemType {
        TITLE_SECTION,
        HOT_SECTION,
        RECORDS_SECTION,
        CLEAN_SECTION,

        RELEATED_SECTION,;

        static private int size = values().length;

        /**
         * Maps an ordinal back to its constant; any value outside 0–4 falls back to TITLE_SECTION.
         */
        static private ItemType valueOf(int value) {
            switch (value) {
                case 0:  return TITLE_SECTION;
                case 1:  return HOT_SECTION;
                case 2:  return RECORDS_SECTION;
                case 3:  return CLEAN_SECTION;
                case 4:  return RELEATED_SECTION;
                default: return TITLE_SECTION;
            }
        }
    }

    private class RelatedSearch {
        String keyword;
        int count;
        public RelatedSearch(String _keyword, int _count) {
            keyword = _keyword;
            count = _count;
        }
    }

    /**
     * Builds rows from the activity's hotData, recordData and relatedData according to mode,
     * deriving each row's type purely from its position.
     */
    private class ItemAdapter extends BaseAdapter {

        Context mContext;
        int mode = 0; // 0: hot searches and history, 1: related searches

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public ItemAdapter(Context context) {
            mContext = context;
        }

        /**
         * In mode 0 the list is empty when there are neither hot rows nor records. Otherwise it
         * holds the hot rows, one header, the records, and two more rows (the second header and
         * the clean row). For example, 7 tags and 2 records give 3 + 1 + 2 + 2 = 8 rows. In mode 1
         * there is one row per related entry.
         */
        public int getCount() {
            return getMode() == 0 ?
                    hotTagRows() == 0 && recordData.size() == 0 ?
                            0 : hotTagRows() + 1 + recordData.size() + 2 : relatedData.size();
        }

        public int getViewTypeCount() { return ItemType.size; }

        /**
         * With 3 hot rows and 2 records: position 0 is a header, 1–3 are hot rows, 4 is a header,
         * 5–6 are records and 7 is the clean row.
         */
        public int getItemViewType(int position) {
            if (getMode() == 0) {
                if (position == 0)
                    return ItemType.TITLE_SECTION.ordinal();
                else if (position < hotTagRows() + 1)
                    return ItemType.HOT_SECTION.ordinal();
                else if (position == hotTagRows() + 1)
                    return ItemType.TITLE_SECTION.ordinal();
                else {
                    int recordIndex = position - (hotTagRows() + 2);
                    if (recordIndex < recordData.size())
                        return ItemType.RECORDS_SECTION.ordinal();
                    else if (recordIndex == recordData.size())
                        return ItemType.CLEAN_SECTION.ordinal();
                }
            } else {
                return ItemType.RELEATED_SECTION.ordinal();
            }
            // Reached in mode 0 only for positions past the clean row, which getCount never
            // produces.
            return 0;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * The ListView recycles convertView only from rows of the same view type, so a new layout
         * is inflated only when none is handed back. The rest of the method rebinds text,
         * visibility and click listeners, since a recycled view still carries those of its
         * previous row.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ItemType type = ItemType.valueOf(getItemViewType(position));

            if (view == null) {
                switch (type) {
                    case TITLE_SECTION:
                        view = LayoutInflater.from(mContext).inflate(R.layout.list_item_hot_section_header, parent, false);
                        break;
                    case HOT_SECTION:
                        view = LayoutInflater.from(mContext).inflate(R.layout.list_item_hot, parent, false);
                        break;
                    case RECORDS_SECTION:
                        view = LayoutInflater.from(mContext).inflate(R.layout.list_item_search_keyword, parent, false);
                        break;
                    case CLEAN_SECTION:
                        view = LayoutInflater.from(mContext).inflate(R.layout.list_item_clean_records, parent, false);
                        break;
                    case RELEATED_SECTION:
                        view = LayoutInflater.from(mContext).inflate(R.layout.list_item_search_keyword, parent, false);
                        break;
                }
            }

            if (type == ItemType.TITLE_SECTION) {
                TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
                View separator = view.findViewById(R.id.separator);
                // The two headers are told apart by position: 0 is the hot-search header, and
                // hotTagRows()+1 is the history header.
                if (position == 0) {
                    separator.setVisibility(View.GONE);
                    subtitle.setText("热门搜索");
                } else if (position == hotTagRows() + 1) {
                    separator.setVisibility(View.GONE);
                    subtitle.setText("历史记录");
                }
            } else if (type == ItemType.HOT_SECTION) {
                // Hot row 0 sits at list position 1, so row r shows hotData indices 3r to 3r+2.
                int row = position - 1;
                TextView title0 = (TextView) view.findViewById(R.id.title0);
                TextView title1 = (TextView) view.findViewById(R.id.title1);
                TextView title2 = (TextView) view.findViewById(R.id.title2);

                // Cells past the end of hotData are made INVISIBLE rather than GONE, so they keep
                // their space and the tags stay in columns. With 7 tags, index 6 stands alone in
                // row 2 beside two blank cells.
                if (row * 3 < hotData.size()) {
                    final String t0 = hotData.get(row * 3);
                    title0.setVisibility(View.VISIBLE);
                    title0.setText(t0);
                    title0.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            goToSearchResult(t0);
                        }
                    });
                } else {
                    title0.setVisibility(View.INVISIBLE);
                }
                if (row * 3 + 1< hotData.size()) {
                    final String t1 = hotData.get(row * 3 + 1);
                    title1.setVisibility(View.VISIBLE);
                    title1.setText(t1);
                    title1.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            goToSearchResult(t1);
                        }
                    });
                } else {
                    title1.setVisibility(View.INVISIBLE);
                }
                if (row * 3 + 2 < hotData.size()) {
                    final String t2 = hotData.get(row * 3 + 2);
                    title2.setVisibility(View.VISIBLE);
                    title2.setText(t2);
                    title2.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            goToSearchResult(t2);
                        }
                    });
                } else {
                    title2.setVisibility(View.INVISIBLE);
                }
            } else if (type == ItemType.RECORDS_SECTION) {
                // Same offset as in getItemViewType: the first record follows the first header,
                // the hot rows and the second header.
                final int recordIndex = position - (hotTagRows() + 2);
                TextView keyword = (TextView) view.findViewById(R.id.keyword);
                keyword.setText(recordData.get(recordIndex));

                ImageView searchIcon = (ImageView) view.findViewById(R.id.search_icon);
                // This layout is shared with related rows, so the icon and result count are hidden
                // here and shown again in the related branch.
                searchIcon.setVisibility(View.GONE);

                TextView textView = (TextView) view.findViewById(R.id.search_result_number);
                textView.setVisibility(View.GONE);

                findViewById(R.id.topmargin).setBackgroundColor(getResources().getColor(R.color.main_background));

                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // recordIndex is captured as final, so a tap reads recordData at that
                        // index when the click happens.
                        goToSearchResult(recordData.get(recordIndex));
                    }
                });
            } else if (type == ItemType.CLEAN_SECTION) {
                // Clears both the stored history and the in-memory list. Afterwards the headers
                // and clean row remain while hot rows exist, and the whole list empties when there
                // are none.
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        SharedPreferences sp = getSharedPreferences("setting", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("searchHistory", "");
                        editor.commit();
                        recordData.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                });
            } else if (type == ItemType.RELEATED_SECTION) {
                // In mode 1 there are no header rows, so the position indexes relatedData
                // directly.
                final RelatedSearch rs = relatedData.get(position);
                ImageView searchIcon = (ImageView) view.findViewById(R.id.search_icon);
                searchIcon.setVisibility(View.VISIBLE);

                TextView keyword = (TextView) view.findViewById(R.id.keyword);
                keyword.setText(rs.keyword);

                TextView textView = (TextView) view.findViewById(R.id.search_result_number);
                // Shows the entry's result count followed by a fixed suffix text.
                textView.setText(rs.count + "个结果");
                textView.setVisibility(View.VISIBLE);

                findViewById(R.id.topmargin).setBackgroundColor(getResources().getColor(R.color.white));

                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        goToSearchResult(rs.keyword);
                    }
                });
            }

            return view;
        }
    }
}
