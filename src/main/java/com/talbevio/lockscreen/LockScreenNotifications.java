package com.talbevio.lockscreen;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.util.Log;

/**
 * Counts of missed calls and unread SMS for the lock screen's plate.
 */
public class LockScreenNotifications {

    private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");
    private static LockScreenNotifications instance;

    private final Context mContext;

    private LockScreenNotifications(Context context) {
        mContext = context.getApplicationContext();
    }

    public static void init(Context context) {
        instance = new LockScreenNotifications(context);
    }

    public static LockScreenNotifications getInstance() {
        return instance;
    }

    /**
     * Missed calls not yet seen in the call log.
     */
    public int getCountMissedCalls() {
        return count(CallLog.Calls.CONTENT_URI,
                CallLog.Calls.TYPE + "=? AND " + CallLog.Calls.NEW + "=?",
                new String[]{String.valueOf(CallLog.Calls.MISSED_TYPE), "1"});
    }

    /**
     * Unread messages in the SMS inbox.
     */
    public int getCountMissedSms() {
        return count(SMS_INBOX, "read=?", new String[]{"0"});
    }

    /**
     * 0 when the source can't be read (no provider, no permission).
     */
    private int count(Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(uri, null, selection, args, null);
            return cursor == null ? 0 : cursor.getCount();
        } catch (Exception e) {
            Log.w(LockScreenManager.TAG, "can't read " + uri + ": " + e);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
