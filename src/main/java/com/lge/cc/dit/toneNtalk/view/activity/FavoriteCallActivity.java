/*
 * Keeps a list of at most five favorite contacts that is saved as one JSON string in preferences.
 * Contacts are added through the system phone picker (request 1) and removed through a
 * multi-select mode confirmed by a dialog (request 2). Rows can be reordered by dragging. Every
 * add, reorder or delete rewrites the whole list through saveSetting. The adapter's choiceMode
 * drives the UI: toggleDeleteMode swaps the normal toolbar for the selection toolbar, and
 * initOptionsMenu shows or hides the add and trash icons to match.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnSelectItemListener;
import com.lge.cc.dit.toneNtalk.utils.CenterImageSpan;
import com.lge.cc.dit.toneNtalk.utils.ContactBeanUtil;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.Dialog.FavoriteCallDeleteDialog;
import com.lge.cc.dit.toneNtalk.view.adapter.FavoriteCallAdapter;
import com.lge.cc.dit.toneNtalk.view.baseComponent.BaseActivity;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import org.json.JSONArray;

public class FavoriteCallActivity extends BaseActivity {

    /**
     * initOptionsMenu hides the add icon once the adapter holds this many entries.
     */
    private static final int FAVORITE_MAX_NUM = 5;

    private Button mBtnCancel = null;
    private Button mBtnOK = null;
    private Toolbar mToolbarSelect = null;
    private ImageView mIvAdd = null;
    private ImageView mIvTrash = null;
    private TextView mTvNoContentsTitle = null;
    private TextView mTvNoContentsSummary = null;
    private ViewGroup mLayoutEmpty;
    private DragSortListView mListview;
    private FavoriteCallAdapter mAdapter;
    private CheckBox mCheckSelectAll;
    private TextView mTextSelectedCount;

    /**
     * Moves the item inside the adapter, saves the new order, then moves the check state so a
     * checked row keeps its mark after the move. When from equals to, nothing happens and
     * preferences are not rewritten.
     */
    private DragSortListView.DropListener mOnDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                ContactBeanUtil item = (ContactBeanUtil) mAdapter.getItem(from);
                mAdapter.remove(item);
                mAdapter.insert(item, to);
                saveSetting();
                mListview.moveCheckState(from, to);
            }
        }
    };

    /**
     * One listener serves the empty view, the add, trash, OK and cancel controls, and dispatches
     * on the view id.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.layout_empty || v.getId() == R.id.iv_actionbar_add) {
                launchSinglePhonePicker();
            } else if (v.getId() == R.id.btn_ok) {
                // Only opens the confirmation dialog; the actual removal happens in
                // onActivityResult when request 2 returns RESULT_OK.
                deleteSelectedContact();
                refreshCheckAllCheckBox();
            } else if (v.getId() == R.id.btn_cancel) {
                toggleDeleteMode();
                refreshCheckAllCheckBox();
            } else if (v.getId() == R.id.iv_actionbar_trash) {
                // Clears the select-all box before entering multi-select so it doesn't show a
                // stale state.
                mCheckSelectAll.setChecked(false);
                toggleDeleteMode();
            }
        }
    };

    /**
     * The dialog extras are keyed by string resources. Each branch below puts the summary under
     * the same key, so the first summary put is always replaced. Example: selecting two of four
     * rows uses the "selected" text, while one row uses the single-contact text. Request code 2
     * ties the answer to onActivityResult.
     */
    private void deleteSelectedContact() {
        Intent intent = new Intent(this, FavoriteCallDeleteDialog.class);
        intent.putExtra(getResources().getString(R.string.dialog_title),
                getString(R.string.remove));

        intent.putExtra(getResources().getString(R.string.dialog_summary),
                getString(R.string.tone_n_talk_ios_query_remove_saved_number));

        if (mAdapter.isSelectAll()) {
            intent.putExtra(getResources().getString(R.string.dialog_summary),
                    getString(R.string.more_remove_all_contact));
        } else if (mAdapter.selectedCount() > 1) {
            intent.putExtra(getResources().getString(R.string.dialog_summary),
                    getString(R.string.more_remove_selected_contact));
        } else {
            intent.putExtra(getResources().getString(R.string.dialog_summary),
                    getString(R.string.more_remove_contact));
        }


        startActivityForResult(intent, 2);
    }

    private void initListView() {
        mListview = (DragSortListView) findViewById(android.R.id.list);
        mListview.setEmptyView(mLayoutEmpty);
        // Called by the adapter when the selection changes, so the select-all box follows the
        // adapter's isSelectAll.
        mAdapter = new FavoriteCallAdapter(getApplicationContext(), new OnSelectItemListener() {
            @Override
            public void onSelect() {
                Logging.d("select all? " + mAdapter.isSelectAll());
                mCheckSelectAll.setChecked(mAdapter.isSelectAll() ? true : false);
            }
        });
        mAdapter.setOnClickFavoriteCallListener(new FavoriteCallAdapter.OnClickFavoriteCallList() {
            @Override
            public void onFavoriteCallListItem(int position) {
                // Row taps change the selection only in multi-select mode; in single mode this
                // callback does nothing.
                if (mAdapter.choiceMode == ListView.CHOICE_MODE_MULTIPLE) {
                    mAdapter.select(position);
                    // mTextSelectedCount stays null until delete mode has been entered once, when
                    // toggleDeleteMode looks it up.
                    if (mTextSelectedCount != null) {
                        mTextSelectedCount.setText(String.format(getString(R.string.tone_n_talk_ios_n_selected), mAdapter.selectedCount()));
                        ((Button) findViewById(R.id.btn_ok)).setEnabled(mAdapter.selectedCount() > 0);
                    }
                }
            }
        });
        mListview.setAdapter(mAdapter);
        setListDragAndDropMode();
    }

    private void initView() {
        mToolbarSelect = (Toolbar) findViewById(R.id.tool_bar_select);

        mLayoutEmpty = (ViewGroup) findViewById(R.id.layout_empty);
        mLayoutEmpty.setOnClickListener(mClickListener);

        mIvAdd = (ImageView) findViewById(R.id.iv_actionbar_add);
        mIvAdd.setOnClickListener(mClickListener);

        mIvTrash = (ImageView) findViewById(R.id.iv_actionbar_trash);
        mIvTrash.setOnClickListener(mClickListener);

        mTvNoContentsTitle = (TextView) findViewById(R.id.tv_no_files_title);
        mTvNoContentsTitle.setText(getString(R.string.no_favorite_contacts));
        mTvNoContentsSummary = (TextView) findViewById(R.id.tv_no_files_summary);
        setNoFavoriteTextView();

        // Looked up here so the adapter callback and refreshCheckAllCheckBox have a box before
        // delete mode is first opened.
        mCheckSelectAll = (CheckBox) mToolbarSelect.findViewById(R.id.cb_select_all);

        initListView();
        // Reads mAdapter, so it has to run after initListView.
        initOptionsMenu();
    }

    /**
     * Request code 1 is handled in onActivityResult, which queries the returned phone data row.
     */
    private void launchSinglePhonePicker() {
        final Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, 1);
    }

    private void refreshCheckAllCheckBox() {
        mCheckSelectAll.setChecked(mAdapter.isSelectAll());
    }

    /**
     * The array follows the adapter's current order, so the saved order always matches the list on
     * screen.
     */
    private void saveSetting() {
        JSONArray arrays = new JSONArray();
        for (ContactBeanUtil contactBeanUtil : mAdapter.contacts()) {
            arrays.put(contactBeanUtil.toJsonObject());
        }
        PreferenceHelper.instance(getApplicationContext()).putSpeedDialSelectedContacts(arrays.toString());
    }

    /**
     * The list starts in single choice; MyDSController serves both as float view manager and touch
     * listener so drags start from the handle.
     */
    private void setListDragAndDropMode() {
        mListview.setDropListener(mOnDrop);
        mListview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        MyDSController myDSController = new MyDSController();
        mListview.setFloatViewManager(myDSController);
        mListview.setOnTouchListener(myDSController);
        mListview.setDragEnabled(true); // drag enable
    }

    /**
     * Replaces the "+" in the notice text with the add icon, drawn as a square tip_icon_width
     * wide. Example: in "Tap + to add", "+" is at index 4, so the span covers [4,5). A "+" at
     * index 0 fails plus > 0 and stays as text. The content description spells the "+" out as the
     * add-contact button words for screen readers.
     */
    private void setNoFavoriteTextView() {
        String before = getResources().getString(R.string.tone_n_talk_ios_notice_add_contacts);
        int plus = before.indexOf("+");
        Drawable plusDrawable = getResources().getDrawable(R.drawable.ic_add);
        int width = getResources().getDimensionPixelSize(R.dimen.tip_icon_width);
        plusDrawable.setBounds(0, 0, width, width);
        SpannableStringBuilder sp = new SpannableStringBuilder(before);
        if (plus > 0) {
            CenterImageSpan margin = new CenterImageSpan(plusDrawable);
            sp.setSpan(margin, plus, plus + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        mTvNoContentsSummary.setText(sp, TextView.BufferType.SPANNABLE);
        mTvNoContentsSummary.setMovementMethod(LinkMovementMethod.getInstance());
        String contentDescription = before.replace("+", getResources().getString(R.string.add_contact) + " " +
                getResources().getString(R.string.button));
        mTvNoContentsSummary.setContentDescription(contentDescription);
        if (mLayoutEmpty != null) {
            mLayoutEmpty.setContentDescription(getResources().getString(R.string.no_favorite_contacts) +
                    " " + contentDescription);
        }
    }

    @SuppressLint("InflateParams")
    private void toggleDeleteMode() {
        // The adapter's mode flips first, so the branch below reads the new mode.
        mAdapter.toggleChoiceMode();
        ActionBar bar = getSupportActionBar();
        if (bar == null) {
            return;
        }
        if (mAdapter.choiceMode == ListView.CHOICE_MODE_MULTIPLE) {
            if (mToolbarSelect == null) {
                return;
            }
            setSupportActionBar(mToolbarSelect);
            mToolbarSelect.setVisibility(View.VISIBLE);
            mToolbar.setVisibility(View.GONE);
            // Buttons are looked up and their listeners attached each time delete mode opens; OK
            // is enabled only while something is selected.
            mBtnOK = (Button) mToolbarSelect.findViewById(R.id.btn_ok);
            mBtnCancel = (Button) mToolbarSelect.findViewById(R.id.btn_cancel);
            mBtnOK.setOnClickListener(mClickListener);
            mBtnOK.setEnabled(mAdapter.selectedCount() > 0);
            mBtnCancel.setOnClickListener(mClickListener);

            mTextSelectedCount = (TextView) mToolbarSelect.findViewById(R.id.tv_selected_count);
            mTextSelectedCount.setText(String.format(getString(R.string.tone_n_talk_ios_n_selected), 0));

            mCheckSelectAll = (CheckBox) mToolbarSelect.findViewById(R.id.cb_select_all);
            // Selects or clears every row to match the box, then refreshes the count label and the
            // OK button.
            mCheckSelectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logging.d("isChecked=" + mCheckSelectAll.isChecked());
                    if (mCheckSelectAll.isChecked()) {
                        mAdapter.selectAll();
                    } else {
                        mAdapter.deselectAll();
                    }
                    mTextSelectedCount.setText(String.format(getString(R.string.tone_n_talk_ios_n_selected),
                            mAdapter.selectedCount()));
                    ((Button) mToolbarSelect.findViewById(R.id.btn_ok)).setEnabled(mAdapter.selectedCount() > 0);
                }
            });

            bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        } else {
            mToolbarSelect.setVisibility(View.GONE);
            mToolbar.setVisibility(View.VISIBLE);
            setSupportActionBar(mToolbar);
        }
        // Icons are re-evaluated for the new mode.
        initOptionsMenu();
    }

    @Override
    protected void headsetConnectionChanged() {
    }

    public void initOptionsMenu() {
        // In multi-select mode both icons are hidden. Otherwise trash appears only for a non-empty
        // list and add only below the cap. Example: 0 entries shows add only, 3 shows both, 5
        // shows trash only.
        if (mAdapter.choiceMode == ListView.CHOICE_MODE_MULTIPLE) {
            mIvAdd.setVisibility(View.GONE);
            mIvTrash.setVisibility(View.GONE);
        } else {
            final boolean isEmptyList = mAdapter.getCount() == 0;
            mIvTrash.setVisibility(isEmptyList ? View.GONE : View.VISIBLE);
            mIvAdd.setVisibility(mAdapter.getCount() < FAVORITE_MAX_NUM ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (null != data && Activity.RESULT_OK == resultCode) {
                // The projection order sets the column indexes 0, 1 and 2 read below.
                final String[] projection = new String[]{
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER};
                final Cursor cursor = getContentResolver().query(data.getData(), projection, null, null, null);
                if (cursor == null) {
                    return;
                }
                // Only the first row of the returned data is used.
                cursor.moveToFirst();
                ContactBeanUtil bean = new ContactBeanUtil(this, cursor.getString(0), cursor.getString(1), cursor.getString(2));

                // Duplicates are matched by contact id, so picking another number of an already
                // saved contact is also rejected. The cursor is closed before the early return.
                for (ContactBeanUtil result : mAdapter.contacts()) {
                    if (bean.getContactId().equals(result.getContactId())) {
                        cursor.close();
                        Toast.makeText(getApplicationContext(), getString(R.string.tone_n_talk_ios_notice_already_saved_number), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // After adding, the icons are refreshed because the add icon may now hit the cap,
                // and the list is saved.
                mAdapter.add(bean);
                initOptionsMenu();
                saveSetting();
                cursor.close();
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                // Confirmed removal: delete the selected rows, leave multi-select, save, and clear
                // the select-all box.
                mAdapter.deleteSelectedContact();
                toggleDeleteMode();
                saveSetting();
                mCheckSelectAll.setChecked(false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_speed_dial_favorite_call);
        setDefaultToolbar(getString(R.string.tone_n_talk_ios_favorite_contacts));
        initView();
    }

    @Override
    protected void recordingStatusChanged(boolean isRecording) {
        if (isRecording) {
            finish();
        }
    }

    /**
     * Drags start only on a row's drag_handle and only in the left third of the list. Example:
     * with width 900, a touch at x=250 returns the handle's row position, while x=400 returns -1
     * and no drag starts.
     */
    private class MyDSController extends DragSortController {
        public MyDSController() {
            super(mListview);
            setDragHandleId(R.id.drag_handle);
        }

        @Override
        public View onCreateFloatView(int position) {
            // The floating copy is built from the adapter's own row view, with a pressed
            // background at drawable level 10000.
            View v = mAdapter.getView(position, null, mListview);
            v.setBackgroundResource(R.drawable.btn_bg_pressed);
            v.getBackground().setLevel(10000);
            return v;
        }

        @Override
        public void onDestroyFloatView(View floatView) {
        }

        @Override
        public int startDragPosition(MotionEvent ev) {
            // dragHandleHitPosition gives the row position when the touch lands on a drag handle.
            int res = super.dragHandleHitPosition(ev);
            int width = mListview.getWidth();
            if ((int) ev.getX() < (width / 3)) {
                return res;
            } else {
                return -1;
            }
        }
    }
}
