/*
 * Shows a two-pane category browser: top-level categories in a list and the selected category's
 * children in a grid. requestCategory runs once from onCreate, fills mListData and points
 * mGridData at the first category's children. A list click makes mGridData point at another
 * category's children instead. Both adapters read the activity's shared lists directly, so a
 * message with what == 1 sent to mHandler refreshes them together. Tapping a grid cell opens
 * CategoryResultActivity with the parent and child IDs, and tapping the search bar opens
 * SearchActivity.
 */
package com.dalberen.study;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryActivity extends BaseActivity{


    /**
     * Index into mListData of the highlighted category. ListAdapter uses it to pick row
     * backgrounds, and the grid click uses it as the parent category. It starts at 0 to match the
     * first category's children shown after loading.
     */
    private int mCurrentSelectedIndex = 0;
    private List<Icon> mListData = new ArrayList<Icon>();
    /**
     * Assigned the childrenList of the selected Icon rather than a copy, so it aliases that list.
     * It starts empty, so the grid has no cells before data arrives.
     */
    private List<Icon> mGridData = new ArrayList<Icon>();
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and the adapter refreshes run there.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            // Only what == 1 refreshes anything; other messages are ignored.
            if(msg.what == 1)
            {
                mGridAdapter.notifyDataSetChanged();
                mListAdapter.notifyDataSetChanged();
            }
        };
    };

    ListAdapter mListAdapter;
    GridAdapter mGridAdapter;
    GridView gridView;
    ListView listView;

	@Override
	protected String activityName() {
		return "分类";
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
       
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
        	  @Override
        	public boolean onMenuItemClick(MenuItem menuItem) {
        	    // Handle the menu item
        		Log.d("Toolbar", "setOnMenuItemClickListener");
        	  // Returning false reports the menu click as not handled.
        	  return false;
        	   }
        	});

        listView = (ListView) findViewById(R.id.category_list);
        mListAdapter = new ListAdapter(this);
        listView.setAdapter(mListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	
 	     @Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The index is set before notifying so that ListAdapter moves the highlight to the
				// tapped row.
				mCurrentSelectedIndex = position;
				mListAdapter.notifyDataSetChanged();
				// Swapping the list only changes what GridAdapter reads; the grid redraws when the
				// message below is handled.
				mGridData = mListData.get(position).childrenList;
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}   	
        });
        
        gridView  = (GridView) findViewById(R.id.category_grid);  
        mGridAdapter = new GridAdapter(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The parent comes from mCurrentSelectedIndex, which stays in step with mGridData
				// because both are set together in the list click.
				Icon icon = mListData.get(mCurrentSelectedIndex);
				Icon subIcon = mGridData.get(position);
				Intent intent = new Intent(CategoryActivity.this,CategoryResultActivity.class);
				intent.putExtra("isFromCategoryListActivity", true);
				intent.putExtra("category", icon.getID());
				intent.putExtra("subcategory", subIcon.getID());
				CategoryActivity.this.startActivity(intent);
			}
        	
        });
        gridView.setAdapter(mGridAdapter);
        
        RelativeLayout search_bar = (RelativeLayout) findViewById(R.id.search_bar);
        search_bar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CategoryActivity.this.startActivity(new Intent(CategoryActivity.this,SearchActivity.class));
			}
		});
        // Started last, after both adapters are attached, so the success callback can refresh
        // them; until then both views are empty.
        requestCategory();
      }
   
    
    public void  requestCategory(){    	
    	String path = "/category/findMenuListAll";
    	request(Request.Method.GET, path, null, new NetworkListener() {
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
		    	// Each loaded category is appended to mListData, so calling this again would add
		    	// the categories a second time.
		    	JSONArray iconArray = jsonObject.optJSONArray("data");
		    	for(int i = 0;i < iconArray.length() ;i++)
		    	{
		    		JSONObject object = iconArray.optJSONObject(i);
		    		// Entries of the data array that are not JSON objects are skipped.
		    		if(object != null)
		    		{
		    			Icon icon = new Icon(object);
		    			mListData.add(icon);
		    		}
		    	}
		    	if(mListData.size() > 0)
		    	{
		    		// Selects the first category's children by default, matching
		    		// mCurrentSelectedIndex 0. The white grid background is set only when at least
		    		// one category loaded.
		    		mGridData = mListData.get(0).childrenList;
		    		gridView.setBackgroundColor(getResources().getColor(R.color.white));
		    	}
		    	
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(int status, String errorMessage) {
				// On failure the server message is shown and both lists stay as they were.
				Toast.makeText(CategoryActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
				
			}
		});
    }   
    /**
     * Caches a grid cell's two child views so findViewById runs only when the cell is first
     * inflated.
     */
    private static class ViewHolder {
        ImageView iv_icon;
        TextView category_name;
    }
   
    private class GridAdapter extends BaseAdapter {

        Context mContext;
        public GridAdapter(Context context) {
            mContext = context;
        }

		@Override
		public int getCount() {
			return mGridData.size();

		}

		@Override
		public Object getItem(int position) {
			// Returns null; the grid click handler reads mGridData directly instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
        
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
            Icon icon = mGridData.get(position);
			ViewHolder mHolder;
            if (view == null) {
                mHolder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.grid_item_category_course_cover, parent, false);
                mHolder.iv_icon = (ImageView) view.findViewById(R.id.category_icon);
                mHolder.category_name = (TextView) view.findViewById(R.id.category_name);
                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) view.getTag();
            }
            mHolder.category_name.setText(icon.mLabelText);

            // An empty URL, which is the default from Icon, skips Picasso, so a recycled cell
            // keeps whatever image it last showed.
            if (icon.getIconURL() != null && icon.getIconURL().length() > 0) {
                Picasso.with(mContext).load(icon.getIconURL())
                        .placeholder(R.mipmap.placeholder_campaign)
                        .fit().centerCrop().into(mHolder.iv_icon);
             }
            
			return view;
		}

    }



   
    /**
     * Unlike GridAdapter, this adapter ignores convertView and inflates a fresh row on every
     * getView call.
     */
    private class ListAdapter extends BaseAdapter {

        Context mContext;
        public ListAdapter(Context context) {
            mContext = context;
        }

		@Override
		public int getCount() {
			return mListData.size();
		}

		@Override
		public Object getItem(int position) {
			return mListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Icon icon = mListData.get(position);
			View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_category, parent, false);
			TextView category_name = (TextView) view.findViewById(R.id.category_name);
			category_name.setText(icon.mLabelText);
			ImageView banner = (ImageView) view.findViewById(R.id.category_icon);
            if (icon.getIconURL() != null && icon.getIconURL().length() > 0) {
                Picasso.with(mContext).load(icon.getIconURL())
                		.placeholder(R.mipmap.placeholder_campaign)
                        .into(banner);
            }
			// Highlights only the row at mCurrentSelectedIndex; every other row gets the normal
			// background.
			if(position == mCurrentSelectedIndex)
			{
				view.setBackgroundColor(getResources().getColor(R.color.category_list_bg_h));
			}
			else
			{
				view.setBackgroundColor(getResources().getColor(R.color.category_list_bg_n));
			}
			return view;
		}
        
    }
    
	/**
	 * One node of the category tree: an id, a label, an icon URL and child nodes built from the
	 * same JSON shape.
	 */
	private class Icon {

		String mID;
        String mLabelText;
        String mIconURL;
        List<Icon> childrenList;

		public Icon(JSONObject jsonObject){
	    	// optString with a default of "" makes missing fields empty strings rather than null.
	    	mID = jsonObject.optString("id", "");
			mLabelText = jsonObject.optString("name", "");
			mIconURL = jsonObject.optString("icon", "");
	    	List<Icon> list = new ArrayList<Icon>();
	    	// Children are parsed recursively with this constructor, so nesting depth follows the
	    	// JSON. childrenList is an empty list when there is no children array or it is empty,
	    	// so the grid shows no cells for such a category.
	    	JSONArray childrenArray = jsonObject.optJSONArray("children");
	    	if(childrenArray != null)
	    	{
		    	for(int j = 0;j < childrenArray.length() ;j++)
		    	{
		    		JSONObject  childrenobject = childrenArray.optJSONObject(j);
		    		Icon icon = new Icon(childrenobject);
		    		list.add(icon);
		    	}
	    	}	
	    	childrenList = list;
		}
		
		/**
		 * Leaves every field null, including childrenList.
		 */
		public Icon(){
		}

		public String getLabelText() {
			return mLabelText;
		}

		public String getIconURL() {
			return mIconURL;
		}
        public String getID() {
            return mID;
        }

    }
   
    
}
