/*
 * A single guide page that shows one of four cover images, chosen by the page index passed to
 * `create`. The index travels in the fragment arguments, so it is still there when the system
 * recreates the fragment. It is read in `onCreate` and applied once the view exists.
 */
package com.dalberen.study;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class TutorialFragment extends Fragment {
    public static final String ARG_PAGE = "page_num";

    private int currentPagerIndex;

    /**
     * Use this instead of the constructor. `onCreate` reads the index from the arguments and would
     * fail if none were set.
     */
    public static TutorialFragment create(int pagerIndex) {
        TutorialFragment tutorialFragment = new TutorialFragment();

        Bundle arg = new Bundle();
        arg.putInt(ARG_PAGE, pagerIndex);
        tutorialFragment.setArguments(arg);

        return tutorialFragment;
    }

    public TutorialFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments survive recreation, so the index is read from them here instead of being kept
        // only as a field set by the factory.
        currentPagerIndex = getArguments().getInt(ARG_PAGE);
    }

    public void onDestroy(){
        super.onDestroy();
        Log.e("FRAGMENT","DESTOROY");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tutorial, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Pages 0 to 3 each get a guide image. Any other index keeps whatever the layout gives the
        // view.
        ImageView imageView = (ImageView)getView().findViewById(R.id.tutorial_cover);
        switch(currentPagerIndex) {
            case 0:
                imageView.setImageResource(R.mipmap.guide01);
                break;
            case 1:
                imageView.setImageResource(R.mipmap.guide02);
                break;
            case 2:
                imageView.setImageResource(R.mipmap.guide03);
                break;
            case 3:
                try {
                    imageView.setImageResource(R.mipmap.guide04);
                }catch(Exception e) {
                    imageView.setImageResource(R.mipmap.guide03);
                }
                imageView.setImageResource(R.mipmap.guide04);

        }

    }
}
