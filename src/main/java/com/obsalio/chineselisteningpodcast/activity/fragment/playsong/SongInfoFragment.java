/*
 * Shows one song's transcript as HTML in a WebView. onActivityReady parses the song from
 * ARG_SONG_JSON, sets up the WebView and passes the song to updateSong. That call clears
 * transcriptLoaded, then ensureTranscriptLoaded loads the first topic's content. The
 * transcriptLoaded flag is shared by updateSong, setSongData and onResume, so a resume reloads
 * only after setSongData has marked the content stale. When a page finishes, injected JavaScript
 * turns the body text white and applies the font size preference.
 */
package com.obsalio.chineselisteningpodcast.activity.fragment.playsong;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.InjectView;

import com.obsalio.chineselisteningpodcast.R;
import com.obsalio.chineselisteningpodcast.activity.fragment.BaseFragment;
import com.obsalio.chineselisteningpodcast.model.Song;
import com.obsalio.chineselisteningpodcast.utils.Logger;

/**
 * A simple {@link Fragment} subclass.
 */
public class SongInfoFragment extends BaseFragment {
    @InjectView(R.id.web_transcript)
    WebView webTranscript;
    /**
     * Set after each load and cleared by setSongData.
     */
    private boolean transcriptLoaded = false;
    private String tag = "SongInfoFragment";
    private Song song;
    private SongInfoListener listener;
    private boolean darkTheme = true;

    public SongInfoFragment(){
    }

    public static SongInfoFragment newInstance(String jsonSong) {
        SongInfoFragment fragment = new SongInfoFragment();
        Bundle args = new Bundle();
        args.putString("ARG_SONG_JSON", jsonSong);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void bindViews(View view) {

    }

    @Override
    protected void onActivityReady() {
        super.onActivityReady();
        if (getArguments() != null) {
            song = Song.getSongFromJson(getArguments().getString("ARG_SONG_JSON"));

            Logger.logVerbose(tag,"show song info =" + song.getTitle());
        }
        // Assigned from the touch-translate preference.
        darkTheme = preferences.isTouchTranslate();
        setupWebView();
        updateSong(song);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_song_info;
    }

    private void setupWebView() {
        int webViewBackground = Color.TRANSPARENT;
        webTranscript.setBackgroundColor(webViewBackground);
        webTranscript.getSettings().setJavaScriptEnabled(true);
        webTranscript.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    }

    public void updateSong(Song song) {
        setSongData(song);
        ensureTranscriptLoaded();
    }

    /**
     * Only swaps the song and marks it unloaded; the WebView changes on the next
     * ensureTranscriptLoaded.
     */
    public void setSongData(Song song) {

        this.song = song;
        transcriptLoaded = false;
        Logger.logVerbose(tag,"updateSongData");

    }

    public void ensureTranscriptLoaded() {
        if (!transcriptLoaded) {
            // Needs song to be set and to have at least one topic, because the first topic's
            // content is read without a check.
            loadTranscript(song.getTopics().get(0).getContent());
            transcriptLoaded = true;
        }
    }

    public void onFontSizeChange(int fontSize) {

    }

    public void loadTranscript(String transcriptData) {
        webTranscript.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        webTranscript.loadDataWithBaseURL("file:///android_asset/data",
                transcriptData,
                "text/html",
                "utf-8",
                "");
        // Installs the client after each load starts, replacing the one set by any previous load.
        webTranscript.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads the tapped link in this same WebView rather than handing it off.
                view.loadUrl(url);
                return false;
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                int webViewBackground = Color.TRANSPARENT;
                webTranscript.setBackgroundColor(webViewBackground);
                String justText = "javascript:(function() {document.body.style.color = '#ffffff';})()";
                webTranscript.loadUrl(justText);
                // Preference 1 maps to 14pt and 2 maps to 18pt. Any other value keeps the page's
                // own size.
                switch (preferences.getFontSize()) {
                    case 1:
                        webTranscript.loadUrl("javascript:(function() {document.body.style.fontSize = '14pt';})()");
                        break;
                    case 2:
                        webTranscript.loadUrl("javascript:(function() {document.body.style.fontSize = '18pt';})()");
                        break;
                    default:
                        break;
                }

                webTranscript.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        });


    }

    /**
     * Reloads only if setSongData has cleared the flag since the last load.
     */
    @Override
    public void onResume() {
        super.onResume();
        ensureTranscriptLoaded();
    }

    public interface SongInfoListener {
    }

    public void setListener(SongInfoListener listener) {
        this.listener = listener;
    }

    
}
