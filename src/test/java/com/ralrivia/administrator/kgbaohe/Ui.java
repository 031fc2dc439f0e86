/*
 * Static helpers that let the tests act on screens through Robolectric. Every action that can post
 * work (press, menu, click, longClick, ok, pick) idles the main looper afterwards, so handlers and
 * dialog callbacks have run before the test asserts. The dialog helpers always act on the most
 * recently shown dialog, and waitFor covers results that arrive from worker threads. db() opens
 * the app's own database through ShopDbHelper, so the helper's create or upgrade steps run the
 * first time it is called.
 */
package com.ralrivia.administrator.kgbaohe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** What the tests do as a user: open screens, type, click rows, menus and dialog buttons. */
final class Ui {
    private Ui() {}

    static <T extends Activity> T open(Class<T> screen) {
        // setup() takes the activity through create, start and resume, so its layout and listeners
        // are ready.
        return Robolectric.buildActivity(screen).setup().get();
    }

    static SQLiteDatabase db() {
        // Opening the database through the app's helper, and not directly, is what applies
        // onCreate or onUpgrade to a database installed by a test.
        return new ShopDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static void press(View control) {
        control.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The control that shows this text, such as a button bound with android:onClick. */
    static View control(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches every view whose text contains the given text, ignoring case; the first match in
        // tree order is used, and it throws when none is found.
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    static void menu(Activity screen, int id) {
        shadowOf(screen).clickMenuItem(id);
        ShadowLooper.idleMainLooper();
    }

    static View row(ListView list, int position) {
        // Makes the list create its row views from the adapter; the position is then a child
        // index, which equals the adapter position while the list shows its first row.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    static void click(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
    }

    static void longClick(ListView list, int position) {
        // Calls the long-click listener directly, so it throws when the list has none set.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position,
                list.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Presses the positive button of the dialog on top, support or framework. */
    static void ok() {
        Dialog d = dialog();
        // Any dialog that is neither kind of AlertDialog fails with a ClassCastException.
        if (d instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Types into a field of the dialog on top. */
    static void fill(int id, String text) {
        ((TextView) dialog().findViewById(id)).setText(text);
    }

    /** Picks suggestion `position` for `typed`, as the box does when a dropdown row is tapped. */
    static void pick(AutoCompleteTextView box, String typed, int position) {
        CursorAdapter suggestions = (CursorAdapter) box.getAdapter();
        // Runs the adapter's filter query for the typed text on this thread and swaps in the new
        // cursor, as the dropdown would after filtering.
        suggestions.changeCursor(suggestions.runQueryOnBackgroundThread(typed));
        View row = suggestions.getView(position, null, new FrameLayout(box.getContext()));
        box.setText(suggestions.convertToString((Cursor) suggestions.getItem(position)));
        // The parent passed is null, so the listener must not depend on the AdapterView argument.
        box.getOnItemClickListener().onItemClick(null, row, position, suggestions.getItemId(position));
        ShadowLooper.idleMainLooper();
    }

    static String toast() {
        // Gives null when no toast has been shown since the last ShadowToast.reset().
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lets worker threads hand their results to the main looper, for up to five seconds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 10 ms make the five seconds; on timeout it returns without failing, and
        // the caller's asserts report the problem.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
