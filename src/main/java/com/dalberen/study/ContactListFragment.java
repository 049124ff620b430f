/*
 * Shows a hard-coded set of contacts, sorted by the first letter of each name's pinyin, with a
 * letter header on the first row of each letter group and a side bar of letters. onCreateView
 * fills contact_list, gives each contact a code through Hanyu, sorts by that code, collects the
 * distinct letters into sections and hands them to the SideBar. Rows 0 and 1 show fixed labels and
 * open the add-friend and new-friends screens; every other row opens a user home page.
 */
package com.dalberen.study;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dalberen.study.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class ContactListFragment extends Fragment {

    public Context context;
    public LayoutInflater inflater;
    public View view;
    public ListView contact_list_view;
    public int mode;
    SideBar mIndexBar;
    /**
     * Source for both the adapter and the letter index. It is filled, coded and sorted in
     * onCreateView, then read by position.
     */
    List<Contact> contact_list=new ArrayList<Contact>();
    /**
     * Distinct first letters in sorted order, one per letter group.
     */
    List<String> sections=new ArrayList<String>();
    ItemAdapter itemAdapter;
    public List mData=new ArrayList();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        this.inflater=inflater;
        view=inflater.inflate(R.layout.fragment_contact_list,container,false);
        // Clearing first stops the lists from growing when the view is re-created, since these
        // fields outlive the view.
        contact_list.clear();
        sections.clear();
        contact_list.add(new Contact("啊"));
        contact_list.add(new Contact("啊"));
        contact_list.add(new Contact("武器大师"));
        contact_list.add(new Contact("盖伦"));
        contact_list.add(new Contact("蛮王"));
        contact_list.add(new Contact("阿虎"));
        contact_list.add(new Contact("瑞文"));
        contact_list.add(new Contact("火女"));
        contact_list.add(new Contact("男枪"));
        contact_list.add(new Contact("船长"));
        contact_list.add(new Contact("草丛伦"));
        contact_list.add(new Contact("探险家"));
        contact_list.add(new Contact("男刀"));
        contact_list.add(new Contact("女刀"));
        contact_list.add(new Contact("发条"));

        mIndexBar=(SideBar)view.findViewById(R.id.sideBar);
        contact_list_view=(ListView)view.findViewById(R.id.contact_list);

        itemAdapter=new ItemAdapter();
        contact_list_view.setAdapter(itemAdapter);

        Hanyu hanyu=new Hanyu();
        for(int i=0;i<contact_list.size();i++){
            // The code is the upper-cased first character of the name's pinyin. A character with
            // no pinyin reading is kept as-is, so a name starting with a Latin letter uses that
            // letter. Each name must be non-empty for substring(0,1).
            contact_list.get(i).setCode((hanyu.getStringPinYin(contact_list.get(i).getName())).substring(0,1).toUpperCase());
        }


        // Collections.sort is stable, so contacts with the same code keep their insertion order.
        Collections.sort(contact_list, new Comparator<Contact>() {
            @Override
            public int compare(Contact o1, Contact o2) {
                return o1.getCode().compareTo(o2.getCode());
            }
        });


        // Because the list is already sorted, a new section starts wherever a code differs from
        // the one before it; codes A, A, B, C, C give sections A, B, C.
        for(int i=0;i<contact_list.size();i++){
           if(i>0){
               if(!contact_list.get(i).getCode().substring(0,1).equals(contact_list.get(i-1).getCode().substring(0,1)))
                   sections.add(contact_list.get(i).getCode().substring(0,1));

           }else
               sections.add(contact_list.get(i).getCode().substring(0,1));
        }


        setIndexBar();


        return view;
    }

    /**
     * Must run after sections is complete, because the side bar receives that list as its
     * keywords.
     */
    private void setIndexBar() {

        //设置右侧触摸监听
        mIndexBar.setListView(contact_list_view);
        mIndexBar.setKeywordList(sections);
        mIndexBar.invalidate();

        itemAdapter.notifyDataSetChanged();
    }


    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);



        // Positions 0 and 1 are action rows, matching the fixed labels getView gives them. Every
        // other row opens a user home page with type "3".
        contact_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                if (position==0){
                    startActivity(new Intent(getActivity(), AddFriendActivity.class));

                } else if (position==1) {
                    startActivity(new Intent(getActivity(),NewFriendsActivity.class));
                }else {

                    startActivity(new Intent(getActivity(),UserHomePagerActivity.class).putExtra("type","3"));
                }
            }
        });
    }

    /**
     * 汉字转拼音类
     *
     */
    class Hanyu {
        /**
         * WITHOUT_TONE leaves the tone digits out of each reading.
         */
        private HanyuPinyinOutputFormat format = null;
        /**
         * Holds the result of the last lookup and is reused between calls.
         */
        private String[] pinyin;

        public Hanyu() {
            format = new HanyuPinyinOutputFormat();
            format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            pinyin = null;
        }

        public String getCharacterPinYin(char c) {
            try {
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            // 如果c不是汉字，toHanyuPinyinStringArray会返回null
            if (pinyin == null)
                return null;
            // 只取一个发音，如果是多音字，仅取第一个发音
            return pinyin[0];
        }

        /**
         * Joins the per-character readings with no separator, so a two-character Chinese name
         * yields both readings run together.
         */
        public String getStringPinYin(String str) {
            StringBuilder sb = new StringBuilder();
            String tempPinyin = null;
            for (int i = 0; i < str.length(); ++i) {
                tempPinyin = getCharacterPinYin(str.charAt(i));
                if (tempPinyin == null) {
                    // 如果str.charAt(i)不是汉字，则保持原样
                    sb.append(str.charAt(i));
                } else {
                    sb.append(tempPinyin);
                }
            }
            return sb.toString();
        }
    }

    /**
     * Holds a display name and its index code. code stays null until setCode fills it after
     * construction.
     */
    class Contact{

        public Contact(String name){

            this.code=code;
            this.name=name;
        }
       String code;
       String name;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * getCount and getItem read contact_list directly, so any change to that list needs
     * notifyDataSetChanged.
     */
    public class ItemAdapter extends BaseAdapter implements SectionIndexer {
        @Override
        public int getCount() {
            return contact_list.size();
        }

        @Override
        public Object getItem(int position) {
            return contact_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {


            Contact mContact=contact_list.get(position);

            // Each call inflates a new row without a parent.
            view=inflater.inflate(R.layout.list_item_contact,null);
            TextView contact_name =(TextView)view.findViewById(R.id.contact_name);
            TextView  show_select=(TextView)view.findViewById(R.id.show_select);

            // Whichever contacts sort into the first two positions, these rows show fixed labels
            // instead of a name and hide the letter header.
            if(position==0){
                contact_name.setText("添加好友");

                show_select.setVisibility(View.GONE);
            }else if(position==1){

                contact_name.setText("新的朋友");

                show_select.setVisibility(View.GONE);
            }else {

                contact_name.setText(mContact.getName());

                show_select.setText(mContact.getCode().substring(0,1).toUpperCase());
            }

            // Hides the header when a row shares its code with the row above. Position 2 always
            // keeps its header, because it is the first row shown by name.
            if((position>2)&&(mContact.getCode().equals(contact_list.get(position-1).getCode()))){

                show_select.setVisibility(View.GONE);
            }

            return view;
        }

        @Override
        public Object[] getSections() {
            return new Object[0];
        }

        /**
         * Returns the first index whose code starts with the character whose value equals
         * sectionIndex; 65 matches code A, for example. With no match it returns 0.
         */
        @Override
        public int getPositionForSection(int sectionIndex) {

            for(int i=0;i<contact_list.size();i++){

                char firstChar=(contact_list.get(i).code).charAt(0);

                if(firstChar==sectionIndex){
                    return i;

                }

            }
            return 0;

        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }
    }
}
