/*
 * Lets the user pick one contact's phone number as the designated contact, see it and remove it,
 * keeping it in preferences as a JSON string made by ContactBeanUtil. onCreate wires the toolbar
 * add and trash icons and reads the saved string, and showDirectDialContact switches between the
 * empty layout and the contact layout, saving whenever a contact is shown. Picking goes through
 * the system phone picker and the contacts provider, deleting through a confirmation dialog, and
 * both come back through onActivityResult.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.CenterImageSpan;
import com.lge.cc.dit.toneNtalk.utils.ContactBeanUtil;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.Dialog.FavoriteCallDeleteDialog;
import com.lge.cc.dit.toneNtalk.view.baseComponent.BaseActivity;

public class DirectCallActivity extends BaseActivity {

    /**
     * Request codes that let onActivityResult tell the picker result from the delete dialog
     * result.
     */
    private static final int REQUEST_PICK_SPEED_DIAL_CONTACT = 1;
    private static final int DIALOG_REQUEST_DELETE_CONTACT = 2;
    /**
     * Character in the empty-state text that is drawn as the add icon and made tappable.
     */
    private static final String ADD_CONTENTS_DIVIDER_FOR_FAVORITE_CONTACT = "+";

    private ViewGroup mLayoutEmpty;
    private ViewGroup mLayoutContact;
    private TextView mTextName;
    private TextView mTextNumber;
    /**
     * Stored contact as a JSON string; null or empty means none, which picks the layout and the
     * toolbar icon.
     */
    private String mDirectDialStr;
    private ImageView mIvAdd = null;
    private ImageView mIvTrash = null;

    private TextView mTvNoContentsTitle = null;
    private TextView mTvNoContentsSummary = null;

    /**
     * Opens the confirmation dialog with title and summary under keys taken from string resources;
     * its RESULT_OK clears the contact.
     */
    private void deleteContact() {
        Intent intent = new Intent(DirectCallActivity.this, FavoriteCallDeleteDialog.class);
        intent.putExtra(getResources().getString(R.string.dialog_title), getString(R.string.removed));
        intent.putExtra(getResources().getString(R.string.dialog_summary), getString(R.string.tone_n_talk_ios_query_remove_saved_number));
        startActivityForResult(intent, DIALOG_REQUEST_DELETE_CONTACT);
    }

    /**
     * Needs mDirectDialStr already read by onInit, since it ends by showing that contact.
     */
    private void initView() {

        mLayoutEmpty = (ViewGroup)findViewById(R.id.layout_empty);
        mLayoutContact = (ViewGroup)findViewById(R.id.layout_contact);
        mTextName = (TextView)findViewById(R.id.text_name);
        mTextNumber = (TextView)findViewById(R.id.text_number);

        mLayoutEmpty.setOnClickListener(mClickListener);

        mTvNoContentsTitle = (TextView)findViewById(R.id.tv_no_files_title);
        mTvNoContentsTitle.setText(getString(R.string.tone_n_talk_ios_no_contents));

        mTvNoContentsSummary = (TextView)findViewById(R.id.tv_no_files_summary);
        setNoContentsTextView();
        showDirectDialContact(mDirectDialStr);
    }

    /**
     * Asks for a picker limited to phone entries, so the returned URI points to one phone row.
     */
    private void launchSinglePhonePicker() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(Phone.CONTENT_URI);
        intent.setType(Phone.CONTENT_TYPE);
        startActivityForResult(intent, REQUEST_PICK_SPEED_DIAL_CONTACT);
    }

    /**
     * Runs after onCreate has found the toolbar icons, since showDirectDialContact calls
     * initOptionsMenu, which uses them.
     */
    private void onInit() {
        PreferenceHelper preferenceHelper = PreferenceHelper.instance(getApplicationContext());
        mDirectDialStr = preferenceHelper.speedDialSelectedContact();
        initView();
    }

    /**
     * Called after each shown contact and also after a delete, when mDirectDialStr is null.
     */
    private void saveSetting() {
        PreferenceHelper preferenceHelper = PreferenceHelper.instance(getApplicationContext());
        preferenceHelper.putSpeedDialSelectedContact(new ContactBeanUtil(mDirectDialStr).toJsonString());
    }

    /**
     * Turns the first '+' in the empty-state text into an icon that opens the picker when tapped.
     * Example: with '+' at index 6, characters 6 to 7 get both the image span and the click span.
     * The content description reads the text with '+' replaced by a word.
     */
    private void setNoContentsTextView() {
        String contents = getResources().getString(R.string.tab_to_add_voice_memos);
        int startIndex = contents.indexOf(ADD_CONTENTS_DIVIDER_FOR_FAVORITE_CONTACT);

        Drawable plusDrawable = getResources().getDrawable(R.drawable.ic_add);
        int w = getResources().getDimensionPixelSize(R.dimen.tip_icon_width);
        plusDrawable.setBounds(0, 0, w, w);

        SpannableStringBuilder sb = new SpannableStringBuilder(contents);

        // A missing '+' gives -1 and is skipped, as is a '+' at index 0.
        if (startIndex > 0) {
            CenterImageSpan span = new CenterImageSpan(plusDrawable);
            sb.setSpan(span, startIndex, startIndex + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ClickableSpan clickableSpan = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    mTvNoContentsSummary.playSoundEffect(SoundEffectConstants.CLICK);
                    launchSinglePhonePicker();
                }
            };
            sb.setSpan(clickableSpan, startIndex, startIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mTvNoContentsSummary.setText(sb, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod is what lets the click span receive taps.
        mTvNoContentsSummary.setMovementMethod(LinkMovementMethod.getInstance());

        String cd = contents.replace(ADD_CONTENTS_DIVIDER_FOR_FAVORITE_CONTACT, getResources().getString(R.string.new_voice_memo));
        mTvNoContentsSummary.setContentDescription(cd);
        if (mLayoutEmpty != null) {
            mLayoutEmpty.setContentDescription(getResources().getString(R.string.no_favorite_contacts) + " " + cd);
        }
    }

    /**
     * Shows one of the two layouts, updates the toolbar icons, and for a non-empty string fills
     * name and number and saves it, so a pick is stored at once.
     */
    private void showDirectDialContact(String contactInfo) {
        boolean empty = TextUtils.isEmpty(contactInfo);
        mLayoutContact.setVisibility(empty ? View.GONE : View.VISIBLE);
        mLayoutEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
        initOptionsMenu();

        if (empty) {
            return;
        }
        // contactInfo is JsonString
        mDirectDialStr = contactInfo;
        ContactBeanUtil contactBeanUtil = new ContactBeanUtil(contactInfo);
        mTextName.setText(contactBeanUtil.getName());
        mTextNumber.setText(contactBeanUtil.getPhoneNumber());

        saveSetting();
    }

    /**
     * Shared by the empty layout and both toolbar icons: the empty layout and add icon open the
     * picker, and trash asks before deleting.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == mLayoutEmpty.getId() || v.getId() == R.id.iv_actionbar_add) {
                launchSinglePhonePicker();
            } else if (v.getId() == R.id.iv_actionbar_trash) {
                deleteContact();
            }
        }
    };

    @Override
    protected void headsetConnectionChanged() {
        // do nothing
    }

    @Override
    protected void recordingStatusChanged(boolean isRecording) {
        if(isRecording){
            finish();
        }
    }
    /**
     * Shows add when no contact is stored and trash otherwise; the icons must be found in onCreate
     * first.
     */
    public void initOptionsMenu(){
        boolean hasNotValue = TextUtils.isEmpty(mDirectDialStr);
        mIvAdd.setVisibility(hasNotValue ? View.VISIBLE : View.GONE);
        mIvTrash.setVisibility(hasNotValue ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_PICK_SPEED_DIAL_CONTACT) {
            if (data != null && RESULT_OK == resultCode) {
                // On picked contacts
                ContentResolver res = getContentResolver();
                // Reads contact id, display name and number of the picked row in that order,
                // matching column indexes 0 to 2 below.
                Cursor c = res.query(data.getData(), new String[] {
                        Phone.CONTACT_ID, Phone.DISPLAY_NAME,
                        Phone.NUMBER }, null, null, null);

                if (c == null) return;

                c.moveToFirst();
                String contact = new ContactBeanUtil(
                        DirectCallActivity.this, c.getString(0),
                        c.getString(1), c.getString(2)).toJsonString();
                showDirectDialContact(contact);
                c.close();
            }
        } else if (requestCode == DIALOG_REQUEST_DELETE_CONTACT) {
            // request code for delete
            if (resultCode == RESULT_OK ) {
                // Clears and saves first, then redraws the empty state.
                mDirectDialStr = null;
                saveSetting();
                showDirectDialContact(mDirectDialStr);
                Toast.makeText(getApplicationContext(), R.string.removed, Toast.LENGTH_LONG).show();
            }
        }
        // Runs again after the result is applied, since showDirectDialContact updates the icons
        // before it stores a new pick.
        initOptionsMenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_dial_direct_call);

        setDefaultToolbar(getString(R.string.tone_n_talk_ios_designated_contact));
        mIvAdd = (ImageView) findViewById(R.id.iv_actionbar_add);
        mIvAdd.setOnClickListener(mClickListener);
        mIvTrash = (ImageView) findViewById(R.id.iv_actionbar_trash);
        mIvTrash.setOnClickListener(mClickListener);

        // Called before onInit reads the saved contact, so the icons start as if none is stored
        // until showDirectDialContact runs.
        initOptionsMenu();
        onInit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu items do the same as the toolbar icons.
        if (item.getItemId() == R.id.menu_add_contact) {
            launchSinglePhonePicker();
        } else if (item.getItemId() == R.id.menu_delete_contact) {
            deleteContact();
        }
        return super.onOptionsItemSelected(item);
    }

}
