/*
 * Lets the user pick a city, stores it in the static Util.city and finishes. In normal mode the
 * list shows a GPS row, a hot-city header, hotTagRows rows of up to three hot cities, then
 * allCitylist sorted by nameEn with letter headers. Typing in the search box switches to search
 * mode, which lists only the matching searchCitylist. requestData fills both lists and builds the
 * SideBar labels, while locate starts an AMap location request whose callback fills GPSCity. Back
 * and toolbar navigation close the screen only once Util.city is set.
 */
package com.dalberen.study;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.android.volley.Request;
import com.dalberen.study.model.City;
import com.dalberen.study.util.Util;
import com.dalberen.study.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityListActivity extends BaseActivity implements AMapLocationListener{

    ListView listView;
    ItemAdapter mAdapter;
    
    SideBar mIndexBar;
    
    private AutoCompleteTextView editText;

    /**
     * Rows of hot cities, three per row, rounded up: 7 hot cities give (7+2)/3 = 3 rows. Plus the
     * two fixed top rows, this is the offset from a list position to an allCitylist index.
     */
    int hotTagRows = 0;
    /**
     * True while the search box holds text. It switches the adapter's count, row types and click
     * handling over to searchCitylist.
     */
    Boolean searchMode = false;

    /**
     * SideBar labels: the hot-city label first, then each distinct first letter of nameEn in
     * sorted order.
     */
    List<String> sections = new ArrayList<String>();

    public List<City> allCitylist = new ArrayList<City>();
    public List<City> hotCitylist = new ArrayList<City>();

    public List<City> searchCitylist = new ArrayList<City>();

    LocationManagerProxy mLocationManagerProxy;

    /**
     * Located city name with any trailing 市 removed. It stays empty until a fix arrives, and row 0
     * shows placeholder text meanwhile.
     */
    String GPSCity = "";
	@Override
	protected String activityName() {
		return "城市选择列表";
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_city_list);
        
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
        	
            @Override
            public void onClick(View v) {
                // Util.city is static, so any city already set, even from an earlier visit, lets
                // the screen close.
                if (Util.city != null) {
                    finish();
                } else {
                    Toast.makeText(CityListActivity.this, "请选择一个城市", Toast.LENGTH_SHORT).show();
                }
            }
        });
        listView = (ListView) findViewById(R.id.list);
        mAdapter = new ItemAdapter(CityListActivity.this);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(searchMode)
				{
		       		City city = searchCitylist.get(position);
		       		Util.city = city;
		            finish();
				}
				else
				{
					// Row 0 is the GPS row. It selects the allCitylist entry whose name equals
					// GPSCity exactly, and does nothing without a fix or a match.
					if(position == 0)
					{
					   if(GPSCity.length() > 0)
					   {
						   for(City city:allCitylist)
						   {
							   if(city.name.equals(GPSCity))
							   {
			                    Util.city = city;
			                    finish();
								   return;
							   }
						   }
					   }
					}
					else if(position >= hotTagRows+2)
					{
			       		City city = allCitylist.get(position-2-hotTagRows);
			       		Util.city = city;
			            finish();
					}
				}
				
			}
        });

        editText = (AutoCompleteTextView) findViewById(R.id.search_city);
        editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String searchText = editText.getText()+"";
				searchMode = (searchText.length()>0);
				// Rebuilt on every change by a case-sensitive substring match on name. Only
				// allCitylist is searched, so a hot city missing from it is not found.
				searchCitylist.clear();
				if(searchMode)
				{
					for(City city:allCitylist)
					   {
						   if(city.name.contains(searchText))
						   {
							   searchCitylist.add(city);
						   }
					   }
				}
			       mAdapter.notifyDataSetChanged();
			}

		});
        // The data request and the location request run independently; each one refreshes the list
        // when it completes.
        requestData();
        locate();
    }
   
    public void  requestData(){
    	String path = "/businessdistrict/citylist";
    	request(Request.Method.GET, path, null, new NetworkListener() {
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				JSONArray hotArray = jsonObject.optJSONObject("data").optJSONArray("hotCity");
		    	JSONArray cityArray = jsonObject.optJSONObject("data").optJSONArray("city");
		    	// Non-object entries in either array are skipped.
		    	for(int i = 0;i < cityArray.length() ;i++)
		    	{
		    		JSONObject object = cityArray.optJSONObject(i);
		    		if(object != null)
		    		{
		    			City city = new City(object);
		    			allCitylist.add(city);
		    		}
		    	}
		    	for(int i = 0;i < hotArray.length() ;i++)
		    	{
		    		JSONObject object = hotArray.optJSONObject(i);
		    		if(object != null)
		    		{
		    			City hot_city = new City(object);
		    			hotCitylist.add(hot_city);
		    		}
		    	}

		    	// three hot cities per row
		    	hotTagRows = (hotCitylist.size()+2)/3;
		    	// Sorting must come before setIndexBar and the section headers. Both compare
		    	// neighbouring first letters, so each letter has to form one contiguous run.
		    	// compareTo is ordinal and case-sensitive.
		    	Collections.sort(allCitylist, new Comparator<City>() {
					@Override
					public int compare(City lhs, City rhs) {
						return lhs.nameEn.compareTo(rhs.nameEn);
					}
				});
		    	setIndexBar();
		    	mAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFailure(int status, String errorMessage) {
				Toast.makeText(CityListActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
				
			}
		});
    }   

    /**
     * A letter is added only when it differs from the last label added, which yields distinct
     * letters because allCitylist is sorted. For nameEn values starting A, A, B, the labels become
     * the hot label, A, B. Each nameEn must be non-empty for charAt(0).
     */
    private void setIndexBar() {
    	mIndexBar = (SideBar) findViewById(R.id.sideBar);
		mIndexBar.setListView(listView);
		 sections.clear();
		 sections.add("热门");
		 for(int i = 0 ; i < allCitylist.size(); i ++)
		 {  
			 String headchar = allCitylist.get(i).nameEn.charAt(0)+""; 
			 if (!headchar.equals(sections.get(sections.size()-1)) ) {
				 sections.add(headchar);
	              
             }
		 }
		 mIndexBar.setKeywordList(sections);
		 mIndexBar.invalidate();

    }
    
    private class ItemAdapter extends BaseAdapter implements SectionIndexer {

        Context mContext;
        public ItemAdapter(Context context) {
            mContext = context;
        }

		@Override
		public int getCount() {
			
			// In normal mode, 7 hot cities and 100 cities give 2 + 3 + 100 = 105 rows.
			return searchMode ? searchCitylist.size():2+hotTagRows+allCitylist.size();
		}

		@Override
		public int getViewTypeCount() {
			// Four layouts; each position reports its type so the list only hands back a
			// convertView of the matching layout.
			return 4;
		}
		@Override
		public int getItemViewType(int position) {
			if(searchMode == false){
				if (position==0) {
					return 0;
				}
				if (position==1) {
					return 1;
				}
				if (position<hotTagRows+2) {
					return 2;
				}
				return 3;
			}
			else{
				return 3;
			}
		}
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
        
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			int type = getItemViewType(position);
			if (view == null) {
				switch (type) {
				case 0:
		            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_city_gps_locater, parent, false);
					break;
				case 1:
		            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_hot_section_header, parent, false);
					break;
			     case 2:
			        view = LayoutInflater.from(mContext).inflate(R.layout.list_item_hot, parent, false);
			    	break;
			     case 3:
			        view = LayoutInflater.from(mContext).inflate(R.layout.list_item_city, parent, false);
				    break;
				default:
					break;
				}
			}
			if(type ==0)
			{
				TextView citylist_my_city = (TextView) view.findViewById(R.id.citylist_my_city);
				if(GPSCity.length() == 0)
				{
					citylist_my_city.setText("正在定位...");
				}
				else
				{
					citylist_my_city.setText(GPSCity);
				}
			}
			else if(type ==1)
			{
				TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
				View separator = view.findViewById(R.id.separator);
				separator.setVisibility(View.GONE);
				subtitle.setText("热门城市");
			}
			else if(type ==2)
			{
				TextView title0 = (TextView) view.findViewById(R.id.title0);
				TextView title1 = (TextView) view.findViewById(R.id.title1);
				TextView title2 = (TextView) view.findViewById(R.id.title2);

				// Hot row at position p shows hotCitylist indices (p-2)*3 to (p-2)*3+2, so
				// position 2 shows 0 to 2. Slots past the end are INVISIBLE rather than GONE, so
				// the row keeps its three-column spacing.
				int firstHotIndex = (position-2)*3;
				if(firstHotIndex < hotCitylist.size())
				{
					final City city = hotCitylist.get(firstHotIndex);
					title0.setVisibility(View.VISIBLE);
					title0.setText(city.name);
					title0.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Util.city = city;
							CityListActivity.this.finish();
						}
					});;
				}
				else
				{
					title0.setVisibility(View.INVISIBLE);
				}

				if(firstHotIndex+1 < hotCitylist.size())
				{
					final City city = hotCitylist.get(firstHotIndex+1);
					title1.setVisibility(View.VISIBLE);
					title1.setText(city.name);
					title1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Util.city = city;
							CityListActivity.this.finish();
						}
					});;
				}
				else
				{
					title1.setVisibility(View.INVISIBLE);
				}

				if(firstHotIndex+2 < hotCitylist.size())
				{
					final City city = hotCitylist.get(firstHotIndex+2);
					title2.setVisibility(View.VISIBLE);
					title2.setText(city.name);
					title2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Util.city = city;
							CityListActivity.this.finish();
						}
					});;
				}
				else
				{
					title2.setVisibility(View.INVISIBLE);
				}

			}
			else if(type ==3)
			{
				// In search mode the position indexes searchCitylist directly, with no offset and
				// no letter header.
				if(searchMode)
				{
				   TextView title = (TextView) view.findViewById(R.id.title);
				   title.setText(searchCitylist.get(position).name);
					View section_header = view.findViewById(R.id.section_header);
					section_header.setVisibility(View.GONE);

				}
				else
				{
					// Removes the GPS row, the hot header and the hot rows to get the allCitylist
					// index.
					position = position-(hotTagRows+2);
		            TextView title = (TextView) view.findViewById(R.id.title);
		            title.setText(allCitylist.get(position).name);
					View section_header = view.findViewById(R.id.section_header);
					String currentStr = allCitylist.get(position).nameEn;
					boolean showSectionHeader;
                    // A header shows when the first letter differs from the previous city's, and
                    // always for the first city. Visibility is set both ways so recycled rows
                    // don't keep stale headers.
                    if (position > 0) {
                        String previousStr = allCitylist.get(position - 1).nameEn;
                        showSectionHeader = currentStr.charAt(0) != previousStr.charAt(0);
                    } else {
                        showSectionHeader = true;
                    }

					if(showSectionHeader)
					{
						section_header.setVisibility(View.VISIBLE);
						TextView section_title = (TextView) view.findViewById(R.id.section_title);
						section_title.setText(currentStr.charAt(0)+"");
					}
					else
					{
						section_header.setVisibility(View.GONE);
					}
				}
			}
			return view;
		}

		@Override
		public Object[] getSections() {
			// Returns no sections; the SideBar receives its labels from setIndexBar instead.
			return new Object[0];
		}

		@Override
		public int getPositionForSection(int section) {
			// 28909 is the first character of the hot-city section label
			if(section == 28909)
			{
				return 1;
			}
			// Any other section is treated as a character and maps to the first city whose nameEn
			// starts with it, offset by 2+hotTagRows. With hotTagRows 3 and the first B city at
			// index 12, B gives position 17. With no match, it returns 0, the GPS row.
			for(int i = 0 ; i < allCitylist.size(); i ++)
			{
				 String headchar = allCitylist.get(i).nameEn.charAt(0)+""; 
				 if(headchar.equals((char)section+""))
				 {
					 return 2+hotTagRows+i;
				 }
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Always reports section 0.
			return 0;
		}
    }
    
    
	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// A fix is accepted only when the AMap error code is 0, and each accepted fix overwrites
		// GPSCity. The trailing 市 is removed before the row 0 comparison against allCitylist
		// names.
		if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
			GPSCity = aMapLocation.getCity();
			if(GPSCity.endsWith("市"))
			{
				GPSCity = GPSCity.substring(0, GPSCity.length()-1);
			}
			mAdapter.notifyDataSetChanged();
		}
	}
    
    
		/**
		 * These four platform location callbacks are left empty; only the AMapLocation callback
		 * above does anything.
		 */
		@Override
		public void onLocationChanged(Location location) {
			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		@Override
		public void onProviderDisabled(String provider) {
			
		}

		
        /**
         * Registers this activity as the location listener; onDestroy unregisters it and destroys
         * the proxy.
         */
        protected void locate() {   	
        	mLocationManagerProxy = LocationManagerProxy.getInstance(CityListActivity.this);
        	mLocationManagerProxy.requestLocationData(
        			"lbs", -1, 15, this);
        }	

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Updates are removed before the proxy is destroyed, and the field is then cleared.
			if (mLocationManagerProxy != null) {
				mLocationManagerProxy.removeUpdates(CityListActivity.this);
				mLocationManagerProxy.destroy();
			}
			mLocationManagerProxy = null;
		}
		
		
		   @Override
		    public void onBackPressed() {
			    // Same rule as the toolbar navigation: back does nothing but show a toast until a
			    // city is set.
			    if (Util.city != null) {
			        finish();
			    } else {
			        Toast.makeText(CityListActivity.this, "请选择一个城市", Toast.LENGTH_SHORT).show();
			    }
		    }
}
