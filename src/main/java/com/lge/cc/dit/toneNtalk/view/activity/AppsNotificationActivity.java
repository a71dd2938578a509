/*
 * Shows the device's launcher apps with a checkbox each so the user can choose which are stored as
 * notification apps, with the saved selection read and written according to the
 * is_read_service_settings flag. onCreate builds the views and starts SetAppDataTask, which reads
 * the saved list, rebuilds it from the installed launcher apps and fills mEntireAppList off the UI
 * thread. onPostExecute then copies that list into mShowAppList, filtered by the spinner. Taps
 * flip entries in both mNotificationAppList and the shown items, linked by each item's apps index,
 * and OK writes mNotificationAppList back to preferences before finishing.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.ActivityStarter;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.utils.preference.AppsBean;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.Dialog.CancelNotificationAppSelectedDialog;
import com.lge.cc.dit.toneNtalk.view.adapter.AppsNotificationListAdapter;
import com.lge.cc.dit.toneNtalk.view.adapter.AppsNotificationListItem;
import com.lge.cc.dit.toneNtalk.view.adapter.SpinnerAdapter;
import com.lge.cc.dit.toneNtalk.view.baseComponent.BaseActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lets the user choose the apps whose notifications are handled
 */
public class AppsNotificationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the cancel-confirmation dialog opened from onBackPressed; onActivityResult
     * finishes the screen when that dialog returns RESULT_OK.
     */
    private static final int CANAEL_RESULT = 0;

    /**
     * Filter modes compared with the spinner position stored in mShowStatus, so their values must
     * follow the order of the app_noti_select array.
     */
    private static final int SHOW_ALL = 0;
    private static final int SHOW_CHECKED = 1;
    private static final int SHOW_UNCHECKED = 2;
    /**
     * Package left out of the list, along with this app and the contacts app.
     */
    private static final String PACKAGE_NAME_MELON = "com.iloen.melon";

    private PackageManager mPackageManager;
    private PreferenceHelper mPreferenceHelper;

    private Spinner mSpinnerSelectStatus;
    private SpinnerAdapter mSpinnerArrayAdapter;
    private ListView mListView;
    private TextView mTvLoading;
    private AppsNotificationListAdapter mAppsNotificationAdapter;
    /**
     * Every loaded app in launcher-query order; items are shared by reference with mShowAppList,
     * so flipping a shown item also flips it here.
     */
    private ArrayList<AppsNotificationListItem> mEntireAppList;
    /**
     * The list the adapter draws; it is cleared and refilled in place and only created once,
     * because the adapter keeps this instance.
     */
    private ArrayList<AppsNotificationListItem> mShowAppList;

    private int mShowStatus = SHOW_ALL;
    /**
     * Chooses which saved app list PreferenceHelper reads and writes; initData replaces it with
     * the intent extra, which defaults to false there.
     */
    private boolean mIsReadService = true;

    /**
     * Saved check states as AppsBean entries; after loading, entry k belongs to the app whose item
     * has apps index k, and OK saves this list.
     */
    private ArrayList<AppsBean> mNotificationAppList = new ArrayList<>();

    private SetAppDataTask mInitViewTask = null;
    /**
     * True while the loader fills mEntireAppList on a worker thread; setDataAppList skips copying
     * until it is cleared.
     */
    private boolean mIsLoadingApps = false;

    private Button mBtnOK = null;
    private Button mBtnCancel = null;
    private CheckBox mCheckboxSelectAll = null;
    private TextView mTvSelectedAppCount = null;

    /**
     * Loads the app list in the background and then shows it; it holds the activity, and onDestroy
     * cancels it while running, after which AsyncTask calls onCancelled instead of onPostExecute.
     */
    private static class SetAppDataTask extends AsyncTask<Void, Void, Integer> {

        private static final int RESULT_SUCCESS = 1;

        private AppsNotificationActivity mActivity;

        public SetAppDataTask(AppsNotificationActivity activity){
            mActivity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Runs on a worker thread and touches only mEntireAppList, mNotificationAppList and
            // preferences, not the adapter's list.
            mActivity.setAppsNotificationData();
            return RESULT_SUCCESS;
        }

        @Override
        protected void onPostExecute(Integer result) { // UI Thread
            // The adapter holds mShowAppList, which is only filled from mEntireAppList by
            // refreshAppList, so the shown list is rebuilt from the loaded apps here.
            mActivity.mIsLoadingApps = false;
            // The loading flag is cleared just before this so that setDataAppList does not return
            // without copying.
            mActivity.refreshAppList();
            // Shows the list and enables select-all but leaves OK disabled until the user changes
            // something.
            mActivity.showLoadingView(false);
        }
    }

    /**
     * Builds a row from a launcher entry; index is its position in the saved bean list, which row
     * taps later use to find the bean.
     */
    private void addListItem(ResolveInfo resolveInfo, int index, boolean isCheck) {
        AppsNotificationListItem appsNotificationListItem = new AppsNotificationListItem();
        appsNotificationListItem.setAppsName(resolveInfo.loadLabel(mPackageManager));
        appsNotificationListItem.setAppsIconId(resolveInfo.activityInfo.loadIcon(mPackageManager));
        appsNotificationListItem.setAppsIndex(index);
        appsNotificationListItem.setIsCheck(isCheck);

        mEntireAppList.add(appsNotificationListItem);
    }

    /**
     * True only when every shown row is checked and at least one row is shown, so an empty filter
     * leaves select-all unchecked.
     */
    private boolean checkSelectedAll() {
        for (AppsNotificationListItem item : mShowAppList) {
            if (item.getIsCheck() == false) {
                return false;
            }
        }
        return !mShowAppList.isEmpty();
    }

    /**
     * Counts checked rows in the current filter only, so the unchecked filter always gives 0.
     */
    private int getSelectedAppsCount() {

        int selectCount = 0;
        if (mShowAppList == null || mShowAppList.size() == 0) {
            return selectCount;
        }

        for (AppsNotificationListItem item : mShowAppList) {
            if (item.getIsCheck() == true) {
                selectCount++;
            }
        }
        return selectCount;
    }

    /**
     * mToolbar and mActionBar belong to BaseActivity. OK, cancel and select-all all go to onClick,
     * and setView then sets the count text and checkbox for the still-empty list.
     */
    private void initActionBar() {
        mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }

        mBtnOK = (Button) findViewById(R.id.btn_ok);
        mBtnOK.setText(getString(R.string.done));
        mBtnOK.setOnClickListener(this);
        mBtnCancel = (Button)findViewById(R.id.btn_cancel);
        mBtnCancel.setOnClickListener(this);

        mCheckboxSelectAll = (CheckBox)findViewById(R.id.cb_select_all);
        mCheckboxSelectAll.setOnClickListener(this);

        setView();
    }

    private void initData() {
        Intent intent = getIntent();
        mIsReadService = intent.getBooleanExtra("is_read_service_settings", false);

        mPreferenceHelper = PreferenceHelper.instance(getApplicationContext());
        mPackageManager = getApplicationContext().getPackageManager();

        // Runs before initView, so the adapter is built on the list created here; with nothing
        // loaded yet this also starts the loader.
        initListDataArray();
    }

    /**
     * Empties the shown list in place so the adapter keeps its reference, and starts the loader
     * whenever no apps are loaded, which repeats on each refresh if the query found none.
     */
    private void initListDataArray() {
        if (mShowAppList != null) {
            mShowAppList.clear();
        } else {
            mShowAppList = new ArrayList<AppsNotificationListItem>();
        }
        if (mEntireAppList == null || (mEntireAppList != null && mEntireAppList.isEmpty())) {
            runTask();
        }
    }

    private void initSpinner() {
        mSpinnerSelectStatus = (Spinner)findViewById(R.id.sp_select_app_status);
        mSpinnerArrayAdapter =
                new SpinnerAdapter(AppsNotificationActivity.this,
                        R.layout.spinner_textview_align, getResources().getStringArray(R.array.app_noti_select));
        mSpinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_textview_align);
        mSpinnerSelectStatus.setAdapter(mSpinnerArrayAdapter);
        // The spinner position doubles as the filter mode; each selection rebuilds the shown list
        // from the full list.
        mSpinnerSelectStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mShowStatus = position;
                mSpinnerArrayAdapter.setItemSelected(position);
                refreshAppList();
                Logging.d("position : " + position + parent.getItemAtPosition(position));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initView() {
        mTvLoading = (TextView)findViewById(R.id.tv_loading);
        mListView = (ListView)findViewById(R.id.lv_noti_app);
        // The adapter wraps mShowAppList itself, so later changes reach the screen through
        // notifyDataSetChanged.
        mAppsNotificationAdapter = new AppsNotificationListAdapter(this, mShowAppList);
        // Tapping a row and tapping its checkbox both flip that row.
        mAppsNotificationAdapter.setOnClickAppsListener(new AppsNotificationListAdapter.OnClickAppsNotifiaction() {
            @Override
            public void onClickAppsNotificationItem(int position) {
                setCheckAppList(position);
            }

            @Override
            public void onClickCheck(int position) {
                setCheckAppList(position);
            }
        });
        mListView.setAdapter(mAppsNotificationAdapter);
        initSpinner();
        initActionBar();
    }

    private void onInit() {
        initData();
        initView();
        showLoadingView(true);
    }

    /**
     * Copies the full list into the shown list, then removes rows that do not match the filter.
     * Example: A checked, B unchecked, C checked under SHOW_UNCHECKED leave only B; SHOW_ALL
     * removes nothing. Select-all is disabled when no row is left.
     */
    private void refreshAppList() {
        setDataAppList();

        Iterator<AppsNotificationListItem> iterator = mShowAppList.iterator();
        while (iterator.hasNext()) {
            AppsNotificationListItem item = iterator.next();

            switch (mShowStatus) {
                case SHOW_CHECKED:
                    if (!item.getIsCheck()) {
                        iterator.remove();
                    }
                    break;
                case SHOW_UNCHECKED:
                    if (item.getIsCheck()) {
                        iterator.remove();
                    }
                    break;
            }
        }
        setView();
        mCheckboxSelectAll.setEnabled(!mShowAppList.isEmpty());
        mAppsNotificationAdapter.notifyDataSetChanged();
    }

    /**
     * Starts a new loader unless one is running, so the calls from initListDataArray and onCreate
     * start only one load; mIsLoadingApps is set before execute so refreshes in between skip
     * copying.
     */
    private void runTask() {
        if (mInitViewTask == null || mInitViewTask.getStatus() != AsyncTask.Status.RUNNING) {
            mInitViewTask = null;
            mInitViewTask = new SetAppDataTask(this);
            mIsLoadingApps = true;
            mInitViewTask.execute();
        }
    }

    /**
     * Rebuilds the saved list from the current launcher apps: an app keeps its saved state if its
     * package is found, otherwise it is unchecked, and apps no longer installed drop out. Beans
     * and items are added in the same order with one counter, which ties item index k to bean k.
     */
    private void setAppsNotificationData() {
        // set whitelist to sharedPreferences
        this.mNotificationAppList = mPreferenceHelper.getNotificationApps(mIsReadService);
        final ArrayList<AppsBean> arrangeAppsList = new ArrayList<AppsBean>();
        int listSize = mNotificationAppList.size();

        if (mEntireAppList != null) {
            mEntireAppList.clear();
        } else {
            mEntireAppList = new ArrayList<AppsNotificationListItem>();
        }
        boolean defaultValue = false;

        // With no saved list the lookup is skipped and isCheckSaved stays false, so every app
        // starts unchecked.
        if (listSize == 0) {
            defaultValue = true;
        }
        int index = 0;

        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Launcher activities are listed, so a package with several launcher entries gets several
        // rows and beans.
        List<ResolveInfo> ril = mPackageManager.queryIntentActivities(mainIntent, 0);

        for (final ResolveInfo resolveInfo : ril) {
            if ((!getPackageName().equals(resolveInfo.activityInfo.applicationInfo.packageName))
                    && !(resolveInfo.activityInfo.applicationInfo.packageName.equals(PACKAGE_NAME_MELON)) // black list melon
                    && !("com.android.contacts".equals(resolveInfo.activityInfo.applicationInfo.packageName))) { // black list contacts

                boolean isCheckSaved = false;
                if (!defaultValue) {
                    String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
                    // The first saved bean for the package decides its state.
                    for (int i = 0; i < listSize; i++) {
                        if (mNotificationAppList.get(i).getPackageName().equals(packageName)) {
                            isCheckSaved = Boolean.parseBoolean(mNotificationAppList.get(i).getIsCheck());
                            break;
                        }
                    }
                }
                String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
                arrangeAppsList.add(new AppsBean(String.valueOf(isCheckSaved), packageName));
                addListItem(resolveInfo, index, isCheckSaved);
                index++;
            }
        }
        // Stored at once, so the rebuilt list is saved even if the user leaves without pressing
        // OK.
        mPreferenceHelper.putNotificationApps(mIsReadService, arrangeAppsList);
        mNotificationAppList = arrangeAppsList;
    }

    /**
     * Flips the tapped row's state, read from its bean, for every bean with the same package and
     * every shown row pointing at those beans. Example: a package at beans 3 and 7, unchecked;
     * tapping row 3 sets both true and redraws because count is 2. The row stays shown under a
     * filter it no longer matches until the next refresh.
     */
    private void setCheckAppList(int position) { // when clicked app name or checkbox, selected state of check box will be changed
        // reload the saved list when nothing is held
        if (mNotificationAppList == null || mNotificationAppList.isEmpty()) {
            this.mNotificationAppList = mPreferenceHelper.getNotificationApps(mIsReadService);
        }

        // The position is in the filtered list; the apps index maps it back to the bean list.
        int index = mShowAppList.get(position).getAppsIndex();
        boolean isCheck = Boolean.parseBoolean(mNotificationAppList.get(index).getIsCheck());
        String packageName = mNotificationAppList.get(index).getPackageName();

        try {
            int count = 0;
            for (int i = 0; i < mNotificationAppList.size(); i++) {
                if (packageName.equals(mNotificationAppList.get(i).getPackageName())) {
                    mNotificationAppList.remove(i);
                    AppsBean appsItem = new AppsBean(String.valueOf(!isCheck), packageName);
                    mNotificationAppList.add(i, appsItem);

                    for (int j = 0; j < mShowAppList.size(); j++) {
                        if (mShowAppList.get(j).getAppsIndex() == i) {
                            mShowAppList.get(j).setIsCheck(!isCheck);
                        }
                    }
                    count++;
                }
            }
            if (count > 1) {
                mAppsNotificationAdapter.notifyDataSetChanged();
            }
            // Any change enables OK, which also makes Back ask before leaving.
            mBtnOK.setEnabled(true);
        } catch (Exception e) {
            // Falls back to flipping only the tapped bean and row.
            e.printStackTrace();
            mNotificationAppList.remove(index);
            AppsBean appsItem = new AppsBean(String.valueOf(!isCheck), packageName);
            mNotificationAppList.add(index, appsItem);

            mShowAppList.get(position).setIsCheck(!isCheck);
            mBtnOK.setEnabled(true);
        }
        setView();
    }

    /**
     * Sets every currently shown row and its bean to isChecked; rows hidden by the filter keep
     * their state.
     */
    private void setCheckAppList(boolean isChecked) {
        // reload the saved list when nothing is held
        if (mNotificationAppList == null || mNotificationAppList.isEmpty()) {
            this.mNotificationAppList = mPreferenceHelper.getNotificationApps(mIsReadService);
        }

        for (int i = 0; i < mShowAppList.size(); i++) {
            int index = mShowAppList.get(i).getAppsIndex();
            String packageName = mNotificationAppList.get(index).getPackageName();

            mNotificationAppList.remove(index);
            AppsBean appsItem = new AppsBean(String.valueOf(isChecked), packageName);
            mNotificationAppList.add(index, appsItem);

            mShowAppList.get(i).setIsCheck(isChecked);
        }
        mAppsNotificationAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing until the loader has created and finished filling the full list.
     */
    private void setDataAppList() {
        if (mEntireAppList == null || mIsLoadingApps) {
            return;
        }
        initListDataArray();
        for (AppsNotificationListItem appsListItem : mEntireAppList) {
            mShowAppList.add(appsListItem);
        }
        mAppsNotificationAdapter.notifyDataSetChanged();
    }

    /**
     * Updates the count text with the number of checked shown rows and the select-all check from
     * the shown rows.
     */
    private void setView() {

        if (mTvSelectedAppCount == null) {
            mTvSelectedAppCount = (TextView)findViewById(R.id.tv_selected_count);
        }

        mTvSelectedAppCount.setText(String.format(
                getString(R.string.tone_n_talk_ios_selected_apps_2), getSelectedAppsCount()));

        mCheckboxSelectAll.setChecked(checkSelectedAll());
    }

    /**
     * OK is only disabled here and never enabled, so after loading it stays off until a change.
     */
    private void showLoadingView(boolean show) {
        if(show){
            mListView.setVisibility(View.GONE);
            mSpinnerSelectStatus.setVisibility(View.GONE);
            mTvLoading.setVisibility(View.VISIBLE);
            mBtnOK.setEnabled(false);
            mCheckboxSelectAll.setEnabled(false);
        }else{
            mListView.setVisibility(View.VISIBLE);
            mSpinnerSelectStatus.setVisibility(View.VISIBLE);
            mTvLoading.setVisibility(View.GONE);
            mCheckboxSelectAll.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CANAEL_RESULT && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // An enabled OK marks unsaved changes, so Back opens the confirmation dialog instead of
        // leaving.
        if (mBtnOK.isEnabled()) {
            new ActivityStarter(this, CancelNotificationAppSelectedDialog.class,
                    CANAEL_RESULT).setSummary(getString(R.string.tone_n_talk_ios_cancel_app_selected)).start();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // OK saves and then falls through to finish, cancel finishes without saving, and
        // select-all returns early so the screen stays open.
        if (v.getId() == R.id.btn_ok) {
            mPreferenceHelper.putNotificationApps(mIsReadService, mNotificationAppList);
        } else if (v.getId() == R.id.cb_select_all) {

            // Select-all is ignored while the loader runs, since the shown list is not filled yet.
            if (mInitViewTask.getStatus() == AsyncTask.Status.RUNNING) {
                return;
            }
            setCheckAppList(mCheckboxSelectAll.isChecked());
            setView();
            mBtnOK.setEnabled(true);
            return;
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_apps);
        onInit();
        showLoadingView(true);
        // initData has already started the loader, so this call does nothing while that load runs.
        runTask();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mInitViewTask != null && mInitViewTask.getStatus() == AsyncTask.Status.RUNNING) {
            mInitViewTask.cancel(true);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    protected void recordingStatusChanged(boolean isRecording) {
        // Leaves the screen as soon as recording starts, dropping unsaved changes.
        if (isRecording) {
            finish();
        }
    }
    @Override
    protected void headsetConnectionChanged() {
        // do nothing
    }
}
