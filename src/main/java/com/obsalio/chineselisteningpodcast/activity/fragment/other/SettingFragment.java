/*
 * Settings screen that shows the stored preferences and writes each change straight back.
 * onActivityReady sets up the toolbar and fills the check boxes, font size, dictionary name and
 * download folder from preferences; onClick then dispatches on the view id. Font size is stored as
 * an index into the list_font_size string array. On API 23 and above the download folder comes
 * from the system tree picker, whose result arrives in onActivityResult; older releases use an
 * in-app folder chooser.
 */
package com.obsalio.chineselisteningpodcast.activity.fragment.other;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.obsalio.chineselisteningpodcast.R;
import com.obsalio.chineselisteningpodcast.activity.MainActivity;
import com.obsalio.chineselisteningpodcast.activity.fragment.BaseFragment;
import com.obsalio.chineselisteningpodcast.utils.FileChooserDialog;
import com.obsalio.chineselisteningpodcast.utils.Logger;
import com.obsalio.chineselisteningpodcast.utils.StorageUtils;

public class SettingFragment extends BaseFragment {

    public SettingFragment() {
    }

    public static SettingFragment newInstance() {
        SettingFragment settingFragment = new SettingFragment();
        return settingFragment;
    }

    @InjectView(R.id.cb_notify_setting)
    CheckBox cbNotify;

    @InjectView(R.id.cb_touch_translate)
    CheckBox cbTouchTranslate;

    @InjectView(R.id.cb_auto_head_phone)
    CheckBox cbHeadSetAuto;

    @InjectView(R.id.txt_font_size)
    TextView txtFontSize;

    @InjectView(R.id.txt_dict)
    TextView txtDict;

    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.txt_download)
    TextView txtDownload;

    /**
     * Loaded in onActivityReady. Preferences hold the font size as an index into this array, so
     * updateFontSizeText needs the array loaded and the stored index within its bounds.
     */
    private String fontSizes[];
    /**
     * Set only while choosing a folder on releases below API 23; it stays null on newer ones.
     */
    private FileChooserDialog pathPicker;

    @Override
    protected void bindViews(View view) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    protected void onActivityReady() {
        super.onActivityReady();
        setupToolbar();
        cbNotify.setChecked(preferences.isNotifyEnabled());
        cbTouchTranslate.setChecked(preferences.isTouchTranslate());
        cbHeadSetAuto.setChecked(preferences.isHeadSetAuto());
        // The array is loaded before updateFontSizeText, which indexes into it.
        fontSizes = getResources().getStringArray(R.array.list_font_size);
        updateFontSizeText();
        updateDictText();
        txtDownload.setText(preferences.getDownloadLocation());
    }

    private void setupToolbar() {
        toolbar.setTitle(R.string.fragment_setting_title);
        ((MainActivity) getActivity()).setupDrawerToggle(toolbar);

    }

    @OnClick({R.id.cb_notify_setting, R.id.layout_font_size, R.id.layout_download, R.id.cb_touch_translate, R.id.cb_auto_head_phone, R.id.layout_dict})
    public void onClick(View view) {
        // A check box has already toggled when its click arrives, so isChecked gives the new state
        // to store.
        switch (view.getId()) {
            case R.id.cb_notify_setting:
                preferences.setNotifyEnabled(cbNotify.isChecked());
                break;
            case R.id.layout_font_size:
                showFontSizeDialog();
                break;
            case R.id.layout_download:
                chooseDownloadPath();
                break;
            case R.id.cb_touch_translate:
                preferences.setTouchTranslate(cbTouchTranslate.isChecked());
                break;
            case R.id.cb_auto_head_phone:
                preferences.setHeadSetAuto(cbHeadSetAuto.isChecked());
                break;
        }

    }

    private void updateFontSizeText() {
        // Example: a stored size of 2 shows fontSizes[2], the third label; an index past the end
        // of the array throws.
        txtFontSize.setText(fontSizes[preferences.getFontSize()]);
    }

    private void updateDictText() {
        txtDict.setText(preferences.getDictionary().name);
    }

    private void chooseDownloadPath() {
        // Request code 45 is matched again in onActivityResult. The older-release chooser opens at
        // the saved location and may create new folders.
        if (Build.VERSION.SDK_INT >= 23) {
            Intent intent;
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            startActivityForResult(intent, 45);
        } else {
            pathPicker = new FileChooserDialog(getContext(), new FileChooserDialog.OnPathSelectedListener() {
                @Override
                public void onPathSelected(String path) {
                    Logger.logInfo("SettingFragment", path);
                    txtDownload.setText(path);
                    preferences.setDownloadLocation(path);
                }
            });
            pathPicker.setFolderCreationEnabled(true);
            pathPicker.show(preferences.getDownloadLocation());
        }
    }

    private void showFontSizeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The dialog lists the same labels as fontSizes, so the tapped position which is saved
        // directly as the index and the label is refreshed.
        builder.setItems(fontSizes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.i("Select position dialog", String.valueOf(which));
                preferences.setFontSize(which);
                updateFontSizeText();
            }
        });
        builder.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logInfo("SettingFragment result", requestCode + "");
        // Only request code 45 with RESULT_OK and non-null data is handled; cancelling leaves the
        // stored location unchanged.
        if (requestCode == 45) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri dir = data.getData();
                    Logger.logInfo("SettingFragment uri:", dir.toString());
                    // The grant is kept across restarts, so the saved tree stays writable.
                    getContext().getContentResolver().takePersistableUriPermission(dir,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // Two values are saved: the readable path, which is shown to the user, and the
                    // tree URI string, which is what the permission grant above covers.
                    String path = StorageUtils.resolveTreePath(dir, getContext());
                    txtDownload.setText(path);
                    preferences.setDownloadLocation(path);
                    preferences.setDownloadLocationUri(dir.toString());
                    Logger.logInfo("SettingFragment path select", path);
                }
            }
        }
    }
}
