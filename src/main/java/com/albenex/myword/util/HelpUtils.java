/*
 * Helpers for the result screen: keyboard, clipboard, sharing, joining the engine's lines, and two
 * record updates. Both updates take App's shared DbUtils, find the newest HistoryWord whose time
 * equals the given string, change fields and save it back in place; they return false rather than
 * throw when no record matches or the database fails.
 */
package com.albenex.myword.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.albenex.myword.base.App;
import com.albenex.myword.bean.HistoryWord;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

public class HelpUtils {
    public static void showKeyboard(View view, Context context) {
        // showSoftInput acts on the focused view, so focus is requested first.
        view.requestFocus();
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** The text lines one per row; the whole text when the engine gave no lines. */
    public static String GetTextLineByArray(String text, String[] textLines) {
        // Example: text "AB" with lines {"A", "B"} gives "A\nB"; with null or no lines it gives
        // "AB" as it stands.
        if (textLines == null || textLines.length == 0) {
            return text;
        }
        return TextUtils.join("\n", textLines);
    }

    public static void Copy(Context context, String text) {
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static void ShareToFriend(Context context, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // createChooser puts title into EXTRA_TITLE and wraps the send intent in EXTRA_INTENT,
        // which is what the share test reads back.
        context.startActivity(Intent.createChooser(intent, title));
    }

    /** Sets the collection flag of the record saved at time; false when there is none. */
    public static boolean collectionWords(Context context, String time, int collection) {
        try {
            DbUtils db = App.getDataBase(context);
            // findLatest returns null for a null time, so a screen that has no time yet gets false
            // here.
            HistoryWord word = db.findLatest(HistoryWord.class, "time", time);
            if (word == null) {
                return false;
            }
            word.setCollection(collection);
            // The found record keeps its nonzero id, so saveOrUpdate replaces its row instead of
            // adding a new one.
            db.saveOrUpdate(word);
            return true;
        } catch (DbException e) {
            // Database errors are logged and reported as false, the same answer as a missing
            // record.
            e.printStackTrace();
            return false;
        }
    }

    /** Writes title, result and remark into the record saved at time; false when there is none. */
    public static boolean updateWords(Context context, String name, String word, String time, String remark) {
        try {
            DbUtils db = App.getDataBase(context);
            // Looked up the same way as in collectionWords; only name, word and remark are
            // replaced, and collection and the image paths keep their stored values.
            HistoryWord history = db.findLatest(HistoryWord.class, "time", time);
            if (history == null) {
                return false;
            }
            history.setName(name);
            history.setWord(word);
            history.setRemark(remark);
            db.saveOrUpdate(history);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }
}
