/*
 * Shows one intro page. The fragment inflates its layout, binds the image view and sets the image
 * from a drawable resource id passed in the arguments under "drawable_int".
 */
package com.obsalio.chineselisteningpodcast.activity.fragment.other;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.obsalio.chineselisteningpodcast.R;

public class FragmentIntro extends Fragment {


    @InjectView(R.id.img_intro)
    ImageView imgIntro;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intro_sub, null);
        ButterKnife.inject(this, view);
        // The arguments must carry that key; with no arguments at all, getArguments() returns null
        // and this line throws.
        imgIntro.setImageResource(getArguments().getInt("drawable_int"));
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
