package com.obsalio.chineselisteningpodcast.activity.fragment.playsong;

import com.obsalio.chineselisteningpodcast.activity.fragment.BaseFragment;

/**
 * A simple {@link Fragment} subclass.
 */
public abstract class PlaySongFragment2 extends BaseFragment {


    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public PlaySongFragment2() {
        // Required empty public constructor
    }

}
