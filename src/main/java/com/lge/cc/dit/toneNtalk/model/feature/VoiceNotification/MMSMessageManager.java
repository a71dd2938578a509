/*
 * Builds a spoken notification for the newest MMS by reading the MMS content provider. parseMMS
 * finds the highest _id, then passes it to parseNumber for the sender and to parseMessage for the
 * text. parseMessage reads inline text or defers to parseMessageWithPartId when the part keeps its
 * text in a data file. makeMMSTTSMsg then fills the sender and body into a string resource. Every
 * method is static and closes each cursor it opens before returning.
 */
package com.lge.cc.dit.toneNtalk.model.feature.VoiceNotification;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.AddressUtil;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.utils.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;

public class MMSMessageManager {

    /**
     * Cuts the body to the length limit in resources; if the limit were 100, a 150-character body
     * keeps only its first 100. Name choice order: contact display name, then the raw address,
     * then the nameless template when the address is empty. $name is substituted before $msg.
     */
    private static String makeMMSTTSMsg(Context context, String address, String msg) {

        int mmsMsgMaxLength = context.getResources().getInteger(R.integer.mms_text_max_length);

        if (msg.length() > mmsMsgMaxLength) {
            msg = msg.substring(0, mmsMsgMaxLength);
        }

        String name = null;

        if (!TextUtils.isEmpty(address)) {
            name = AddressUtil.displayName(context, address);
        }

        String ttsMsg = !TextUtils.isEmpty(name) ?
                context.getString(R.string.msg_read_sms_with_name).replace("$name", name) :
                        !TextUtils.isEmpty(address) ? context.getString(R.string.msg_read_sms_with_name).replace("$name", address) :
                                context.getString(R.string.msg_read_sms);

        return ttsMsg.replace("$msg", msg);
    }

    /**
     * Returns an empty string when no MMS row exists or the parsed text fails
     * StringUtil.checkString, so callers must handle "".
     */
    public static String parseMMS(Context context) {

        ContentResolver contentResolver = context.getContentResolver();
        // Sorting by _id descending with limit 1 picks the most recently inserted MMS.
        Cursor cursor = contentResolver.query(Uri.parse("content://mms"), new String[] {"_id"},
                null, null, "_id desc limit 1");
        String ttsMessage= "";

        if (cursor != null && cursor.getCount() != 0) {

            String number;
            String msg;
            cursor.moveToFirst();

            String idStr = cursor.getString(cursor.getColumnIndex("_id"));
            // The cursor is closed as soon as the id is copied out, before the other two queries
            // open their own cursors.
            cursor.close();

            number = parseNumber(context, idStr);
            msg = parseMessage(context, idStr);

            if (StringUtil.checkString(msg)) {
                ttsMessage= makeMMSTTSMsg(context, number, msg);
            }
            // Logged whenever a row was found, even if no speech text was built.
            Logging.i("MMS comming!");
        } else {

            if (cursor != null) {
                cursor.close();
            }
        }

        return ttsMessage;
    }

    /**
     * Queries every part in the provider with no selection and keeps only rows whose mid equals
     * the given id. Because msg is overwritten on each match, the last text/plain part wins.
     * Returns null for a null or empty cursor, or when no text/plain part matches.
     */
    private static String parseMessage(Context context, String id) {
        Cursor cursor = context.getContentResolver()
                .query(Uri.parse("content://mms/part"), new String[] {
                                "mid", "_id", "ct", "_data", "text"},
                        null, null, null);
        if (cursor == null) {
            return null;
        }

        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        String msg = null;

        try {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                if (id.equals(cursor.getString(cursor.getColumnIndex("mid")))) {
                    String partId = cursor.getString(cursor.getColumnIndex("_id"));
                    String type = cursor
                            .getString(cursor.getColumnIndex("ct"));

                    if ("text/plain".equals(type)) {
                        String data = cursor
                                .getString(cursor.getColumnIndex("_data"));

                        // An empty _data column means the text is stored inline in the text
                        // column; otherwise the body must be streamed from the part URI.
                        if (TextUtils.isEmpty(data)) {
                            msg = cursor.getString(cursor
                                    .getColumnIndex("text"));
                        } else {
                            msg = parseMessageWithPartId(context, partId);
                        }
                    }
                }
                cursor.moveToNext();
            }
            cursor.close();

        } catch (Exception e){
            if (!cursor.isClosed()){
                cursor.close();
            }
        }

        return msg;
    }

    /**
     * Joins the lines of the part with line breaks. Reading continues to the end of the stream, so
     * blank lines between paragraphs are kept.
     */
    private static String parseMessageWithPartId(Context context, String id) {
        // Returns an empty string when the stream cannot be opened or is null; an IOException
        // mid-read keeps the lines already read.
        String msg;
        Uri partURI = Uri.parse("content://mms/part/" + id);
        InputStream is = null;
        StringBuilder sb = new StringBuilder();
        try {
            is = context.getContentResolver().openInputStream(partURI);
            if (is != null) {
                InputStreamReader isr = new InputStreamReader(is, "UTF-8");
                BufferedReader reader = new BufferedReader(isr);
                String temp = reader.readLine();
                while (temp != null) {
                    sb.append(temp);
                    temp = reader.readLine();
                    // The newline is added only before a following line, so the trailing line
                    // break is dropped: "a\nb\n" yields "a\nb".
                    if (temp != null) {
                        sb.append('\n');
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        msg = sb.toString();
        return msg;
    }

    /**
     * Returns null when no address row matches.
     */
    private static String parseNumber(Context context, String id) {

        Uri uri = Uri.parse(MessageFormat.format("content://mms/{0}/addr", id));
        String projection[] = new String[] {"address"};

        Cursor cursor;

        // Restricts rows to this message and to those whose type column equals 137; ascending _id
        // with limit 1 keeps the first such row.
        String cond = "msg_id = ? and type = 137";
        String number;
        String[] args = new String[] {id};

        cursor = context.getContentResolver().query(uri,
                projection, cond, args, "_id asc limit 1");

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            number = cursor.getString(cursor.getColumnIndex("address"));
            cursor.close();
        } else {
            number = null;

            if (cursor != null) {
                cursor.close();
            }
        }

        return number;
    }
}
