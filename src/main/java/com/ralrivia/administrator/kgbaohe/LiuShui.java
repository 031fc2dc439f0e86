/*
 * Shows the stock-movement ledger bhlshui with higher _id first, searched by product name (chals)
 * or by a dialog of extra filters (jiatj). It keeps product stock in bhspin in step when a ledger
 * row's quantity is edited or a row is deleted. Both edits and deletes read the old values from
 * the tapped row's views, apply SQL that adds to or subtracts from spkucun, and then rerun chals.
 * A menu action deletes every row whose lsdate starts with a chosen year and month, leaving stock
 * as it is. The home item closes both cursors, releases the sound pool and closes the database.
 */
package com.ralrivia.administrator.kgbaohe;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LiuShui extends Basic {

    /**
     * cursor holds chals' result and filteredCursor holds jiatj's; whichever ran last feeds the
     * adapter, and home closes both.
     */
    private Cursor cursor, filteredCursor;
    private EditText searchInput;
    private SimpleCursorAdapter listAdapter;
    private TextView tipText;

    // 查询流水
    public void chals(View source) {
        String fullKeywords = "%" + searchInput.getText().toString().trim() + "%";
        // ORDER BY _id DESC puts rows with the highest id at the top of the list.
        cursor = database.rawQuery("SELECT * FROM bhlshui WHERE spname LIKE ? ORDER BY _id DESC", new String[] {fullKeywords});

        int count = cursor.getCount();
        if (count == 0) {
            listAdapter.changeCursor(null);      //清空流水列表
            cursor.close();
            tipText.setGravity(Gravity.CENTER);
            tipText.setText("无符合条件的流水");
        } else {
            listAdapter.changeCursor(cursor);
            tipText.setGravity(Gravity.START);
            tipText.setText("找到" + count + "条符合条件的流水，如下所示：");
        }
        listAdapter.notifyDataSetChanged();
    }

    // 条件查询流水
    public void jiatj(View btn) {
        View tjView = getLayoutInflater().inflate(R.layout.ls_tjjia, null);
        final Spinner typeSpinner = tjView.findViewById(R.id.leixing);
        final AutoCompleteTextView party = tjView.findViewById(R.id.kehu);
        final EditText note = tjView.findViewById(R.id.beizhu);
        final EditText date = tjView.findViewById(R.id.riqi);

        // The party field gets customer suggestions from CustomerSearchAdapter, starting with no
        // cursor.
        party.setAdapter(new CustomerSearchAdapter(this, null, 0));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(tjView)
                .setNegativeButton("取消", null)
                .setPositiveButton("提交", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // The filter dialog also applies the main search box text as its product
                        // condition.
                        String pdt = "%" + searchInput.getText().toString().trim() + "%";
                        String mode = typeSpinner.getSelectedItem().toString();

                        // 不限 drops the type condition; any other spinner text must equal lslxing
                        // exactly.
                        if (mode.equals("不限")) {
                            // An empty field becomes %%, which matches any non-null value, so that
                            // condition adds no limit; the date text is wrapped without trimming.
                            filteredCursor = database.rawQuery("SELECT * FROM bhlshui WHERE spname LIKE ? AND lsjyfang LIKE ? AND lsbeizhu LIKE ? AND lsdate LIKE ? ORDER BY _id DESC",
                                    new String[] {pdt, "%" + party.getText().toString().trim() + "%", "%" + note.getText().toString().trim() + "%",
                                            "%" + date.getText().toString() + "%"});
                        } else
                            filteredCursor = database.rawQuery("SELECT * FROM bhlshui WHERE spname LIKE ? AND lsjyfang LIKE ? AND lslxing = ? AND lsbeizhu LIKE ? AND lsdate LIKE ? ORDER BY _id DESC",
                                    new String[] {pdt, "%" + party.getText().toString().trim() + "%", mode, "%" + note.getText().toString().trim() + "%",
                                            "%" + date.getText().toString() + "%"});

                        int count = filteredCursor.getCount();
                        if (count == 0) {
                            listAdapter.changeCursor(null);
                            filteredCursor.close();
                            tipText.setGravity(Gravity.CENTER);
                            tipText.setText("无符合条件的流水");
                        } else {
                            listAdapter.changeCursor(filteredCursor);
                            tipText.setGravity(Gravity.START);
                            tipText.setText("找到" + count + "条符合条件的流水，如下所示：");
                        }
                        listAdapter.notifyDataSetChanged();
                    }})
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.liushui);

        // 加载删除流水时的提示音
        soundPool.load(this, R.raw.lsdlt, 1);

        // 声明实例
        searchInput = findViewById(R.id.huopin);
        tipText = findViewById(R.id.tishi);
        ListView showList = findViewById(R.id.ls_list);

        listAdapter = new SimpleCursorAdapter(this, R.layout.ls_list, null,
                new String[] {"lslxing", "spname", "shuliang", "lsdate", "lsjyfang", "lsbeizhu"},
                new int[] {R.id.tvlxing, R.id.tvname, R.id.tvshuliang, R.id.tvriqi, R.id.tvkehu, R.id.tvbeizhu}, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        showList.setAdapter(listAdapter);

        // 流水修改
        showList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapter, View item, int position, final long id) {
                final String key = String.valueOf(id);
                final View xgView = getLayoutInflater().inflate(R.layout.ls_xg, null);
                final EditText modeInput = xgView.findViewById(R.id.tvlxing);
                final TextView nameText = xgView.findViewById(R.id.tvname);
                final EditText amountInput = xgView.findViewById(R.id.tvshuliang);
                final EditText partyInput = xgView.findViewById(R.id.tvkehu);
                final EditText noteInput = xgView.findViewById(R.id.tvbeizhu);

                // The old quantity, name and type are read from the tapped row's displayed text
                // rather than reread from the table; the captured quantity and type drive the
                // stock correction.
                final String oldAmount = ((TextView) item.findViewById(R.id.tvshuliang)).getText().toString();
                final String pdtName = ((TextView) item.findViewById(R.id.tvname)).getText().toString();
                final String oldMode = ((TextView) item.findViewById(R.id.tvlxing)).getText().toString();
                modeInput.setText(oldMode);
                nameText.setText(pdtName);
                amountInput.setText(oldAmount);
                partyInput.setText(((TextView) item.findViewById(R.id.tvkehu)).getText().toString());
                noteInput.setText(((TextView) item.findViewById(R.id.tvbeizhu)).getText().toString());

                AlertDialog.Builder builder = new AlertDialog.Builder(LiuShui.this);
                builder.setTitle("流水修改").setView(xgView).setNegativeButton("取消", null)
                        .setPositiveButton("提交修改", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // Only shuliang is written back, for the tapped row's id; the
                                // other fields in the dialog are shown for context.
                                database.execSQL("UPDATE bhlshui SET shuliang = ? WHERE _id = " + key,
                                        new Object[] {amountInput.getText().toString()});

                                // Stock is corrected by the difference between old and new
                                // quantity. For 入库, stock is reduced by old and increased by new:
                                // old 10, new 15 gives stock +5. Any other type is the reverse, so
                                // the same edit gives −5. The type is the row's own, as the ledger
                                // keeps it, and every product row with this spname is adjusted.
                                if ("入库".equals(oldMode))
                                    database.execSQL("UPDATE bhspin SET spkucun = spkucun - ? + ? WHERE spname = ?",
                                                    new Object[] {oldAmount, amountInput.getText().toString(), pdtName});
                                else
                                    database.execSQL("UPDATE bhspin SET spkucun = spkucun + ? - ? WHERE spname = ?",
                                                    new Object[] {oldAmount, amountInput.getText().toString(), pdtName});

                                // chals reruns the plain search with the current box text, and its
                                // changeCursor closes the previous result.
                                showToast("流水修改成功");
                                chals(adapter);
                            }})
                        .show();
            }
        });

        // 流水删除事件
        showList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> adapter, final View item, int position, final long id) {
                final String key = String.valueOf(id);
                AlertDialog.Builder builder = new AlertDialog.Builder(LiuShui.this);
                builder.setTitle("亲，要删除该条流水吗？").setMessage("流水删除后，该条流水曾经带来的库存影响会自动消除;所以您无需再去调整库存。")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("是的", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // delete returns the rows removed, so stock is reversed only when
                                // exactly this one row went.
                                if (database.delete("bhlshui", "_id=?", new String[] {key}) == 1) {
                                    // The quantity is bound as text, so SQLite reads it as the edit
                                    // did: an empty or non-numeric one counts as 0.
                                    String number = ((TextView) item.findViewById(R.id.tvshuliang)).getText().toString();
                                    String pdt = ((TextView) item.findViewById(R.id.tvname)).getText().toString();
                                    // Only the first product row with this name is adjusted here,
                                    // while an edit updates every row that has the name.
                                    Cursor cursor = database.rawQuery("SELECT _id FROM bhspin WHERE spname = ? LIMIT 1", new String[] {pdt});
                                    // Plays sound id 1 at full volume on both channels, priority
                                    // 0, no loop, normal rate.
                                    soundPool.play(1, 1, 1, 0, 0, 1.0f); // 播放提示音
                                    showToast("流水删除成功");

                                    if (cursor.getCount() == 1) {
                                        cursor.moveToFirst();
                                        // Deleting a 出库 row adds its quantity back to stock; any
                                        // other type subtracts it. Deleting a 入库 of 8 lowers stock
                                        // by 8.
                                        if (((TextView) item.findViewById(R.id.tvlxing)).getText().toString().equals("出库"))
                                            database.execSQL("UPDATE bhspin SET spkucun = spkucun + ? WHERE _id = " + cursor.getInt(0), new Object[] {number});
                                        else
                                            database.execSQL("UPDATE bhspin SET spkucun = spkucun - ? WHERE _id = " + cursor.getInt(0), new Object[] {number});
                                    }
                                    cursor.close();
                                } else
                                    showToast("流水删除失败,请重试");

                                // The list is refreshed whether or not the delete succeeded.
                                chals(adapter);
                            }})
                        .show();
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.lsqc_btn, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem mi) {
        boolean result = true;

        switch (mi.getItemId()) {
            case android.R.id.home:
                if (cursor != null) cursor.close();
                if (filteredCursor != null) filteredCursor.close();
                // The pool is released here, so playing it again after this point is not possible.
                soundPool.release();
                database.close();
                finish();
                break;
            case R.id.lsqcbtn:
                View qcView = getLayoutInflater().inflate(R.layout.ls_qc, null);
                // The current year in the default locale is prefilled, and focus goes to the month
                // so the user enters only that.
                String nowYear = new SimpleDateFormat("yyyy", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
                final EditText year = qcView.findViewById(R.id.qc_year);
                final EditText month = qcView.findViewById(R.id.qc_month);
                year.setText(nowYear);
                month.requestFocus();

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("清除流水").setMessage("清除流水，只是为了减少无用信息所占用的手机内存空间，不会给库存数量带来变化。请输入要清除的月份：")
                        .setView(qcView).setNegativeButton("取消", null)
                        .setPositiveButton("清除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                String month0 = month.getText().toString().trim();

                                if (month0.equals(""))
                                    showToast("月份不可为空");
                                else {
                                    // A one-digit month is padded: 3 becomes 03, giving the
                                    // pattern <year>-03%, which matches lsdate values starting
                                    // with that year and month.
                                    if (month0.length() == 1)
                                        month0 = "0" + month0;
                                    String date = year.getText().toString() + "-" + month0 + "%";
                                    // Counting first separates "nothing to clear" from a delete
                                    // that removed nothing.
                                    Cursor cursorLS = database.rawQuery("SELECT * FROM bhlshui WHERE lsdate LIKE ?", new String[] {date});

                                    if (cursorLS.getCount() > 0) {
                                        if (database.delete("bhlshui", "lsdate LIKE ?", new String[] {date}) > 0)
                                            showToast("清除成功");
                                        else
                                            showToast("清除失败,请重试");
                                    } else
                                        showToast("没有符合条件的流水");

                                    cursorLS.close();
                                    // Refreshes only if chals has run before; chals ignores its
                                    // View argument, so the action view is passed only to fill it.
                                    if (cursor != null) chals(mi.getActionView());
                                }
                            }})
                        .show();
                break;
            default:
                result = super.onOptionsItemSelected(mi);
        }
        return result;
    }
}
