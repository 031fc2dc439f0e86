/*
 * Searches the product table bhspin by name or item number, optionally limited by a stock
 * threshold, and lets the user correct one product's stock. The spinner's exact text chooses one
 * of three queries, both for the search button (chakc) and for a pick from the autocomplete
 * dropdown. Each result goes into the shared cursor field and is handed to the one list adapter. A
 * confirmed correction writes spkucun by row id and then reruns chakc so the list shows the new
 * value. The home and report menu items close the cursor and the inherited database before
 * finishing.
 */
package com.ralrivia.administrator.kgbaohe;

import android.content.ContentValues;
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

public class KuCun extends Basic {

    /**
     * Latest query result, written by chakc and by the autocomplete pick; the menu handlers close
     * it when the screen is left.
     */
    private Cursor cursor;
    private TextView tipText;
    private EditText thresholdInput;
    private Spinner conditionSpinner;
    private AutoCompleteTextView searchInput;
    private SimpleCursorAdapter listAdapter;

    //查询库存
    public void chakc(View source) {
        String searchMode = conditionSpinner.getSelectedItem().toString();
        // Wrapping the trimmed text in % lets LIKE match it anywhere in the name or item number;
        // an empty box gives %%, which matches every non-null value.
        String fullKeyword = "%" + searchInput.getText().toString().trim() + "%";

        if ("库存不限".equals(searchMode))
            cursor = database.rawQuery("SELECT * FROM bhspin WHERE spname LIKE ? OR sphuohao LIKE ?",
                                        new String[] {fullKeyword, fullKeyword});

        // Both bounds are inclusive: with 库存大于 and threshold 5, a product holding exactly 5 is
        // listed.
        if ("库存大于".equals(searchMode))
            cursor = database.rawQuery("SELECT * FROM bhspin WHERE (spname LIKE ? OR sphuohao LIKE ?) AND spkucun >= ?",
                                        new String[] {fullKeyword, fullKeyword, thresholdInput.getText().toString()});

        if ("库存小于".equals(searchMode))
            cursor = database.rawQuery("SELECT * FROM bhspin WHERE (spname LIKE ? OR sphuohao LIKE ?) AND spkucun <= ?",
                                        new String[] {fullKeyword, fullKeyword, thresholdInput.getText().toString()});

        int count = cursor.getCount();
        if (count == 0) {
            // When nothing matches, the list is emptied by handing the adapter null instead of the
            // empty cursor, which is closed, and the tip is centred.
            listAdapter.changeCursor(null);
            cursor.close();
            tipText.setGravity(Gravity.CENTER);
            tipText.setText("无符合条件的货品");
        } else {
            // changeCursor closes the adapter's previous cursor, so earlier results need no
            // separate close here.
            listAdapter.changeCursor(cursor);
            tipText.setGravity(Gravity.START);
            tipText.setText(count + "个符合条件的货品：");
        }
        listAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kucun);

        // 声明全局变量
        ListView showList = findViewById(R.id.kclist);
        tipText = findViewById(R.id.tishi);
        searchInput = findViewById(R.id.kc_hpin);
        thresholdInput = findViewById(R.id.yj_number);
        conditionSpinner = findViewById(R.id.kcnumber);

        // The adapter starts with no cursor, so the list is blank until the first query. Column
        // names map by position onto the view ids.
        listAdapter = new SimpleCursorAdapter(this, R.layout.kc_list, null,
                new String[] {"spname", "sphuohao", "spkucun", "sphuowei"}, new int[]{R.id.tvname, R.id.tvhuohao, R.id.tvkucun, R.id.tvhuowei}, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        showList.setAdapter(listAdapter);
        //货品简称自动补全
        ProductSearchAdapter autoAdapter = new ProductSearchAdapter(this, null, 0);
        searchInput.setAdapter(autoAdapter);
        searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View line, int position, long id) {
                // The dropdown row is cast to a TextView and its text taken as the product name,
                // so these queries match spname exactly instead of using LIKE.
                TextView clicked = (TextView) line;
                String modeText = conditionSpinner.getSelectedItem().toString();

                if ("库存不限".equals(modeText))
                    cursor = database.rawQuery("SELECT * FROM bhspin WHERE spname = ?", new String[] {clicked.getText().toString()});
                if ("库存大于".equals(modeText))
                    cursor = database.rawQuery("SELECT * FROM bhspin WHERE spname = ? AND spkucun >= ?",
                                            new String[] {clicked.getText().toString(), thresholdInput.getText().toString()});
                if ("库存小于".equals(modeText))
                    cursor = database.rawQuery("SELECT * FROM bhspin WHERE spname = ? AND spkucun <= ?",
                                            new String[] {clicked.getText().toString(), thresholdInput.getText().toString()});

                // Unlike chakc, an empty result is still handed to the adapter, so the list
                // empties and the tip reads 0.
                listAdapter.changeCursor(cursor);
                tipText.setGravity(Gravity.START);
                tipText.setText(cursor.getCount() + "个符合条件的货品：");
                listAdapter.notifyDataSetChanged();
            }
        });

        //修改库存
        showList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapter, View item, int position, final long id) {
                View tzView = getLayoutInflater().inflate(R.layout.kc_tz, null);
                // SimpleCursorAdapter reports a row's _id as the item id, so this string keys both
                // the lookup below and the later update.
                final String idString = String.valueOf(id);
                Cursor info = database.rawQuery("SELECT spname,sphuohao,spkucun FROM bhspin WHERE _id = ? LIMIT 1", new String[] {idString});
                info.moveToFirst();
                // Index 2 is spkucun in the SELECT's column order; 0 is spname and 1 is sphuohao.
                final String numberText = info.getString(2);

                //声明变量
                TextView hpNumber = tzView.findViewById(R.id.tvhuohao);
                TextView hpName = tzView.findViewById(R.id.tvname);
                final EditText amount = tzView.findViewById(R.id.tvkucun);

                hpNumber.setText(info.getString(1));
                hpName.setText(info.getString(0));
                amount.setText(numberText);
                // The caret is placed after the current stock so typing continues from it.
                amount.setSelection(numberText.length());
                // Closed before the dialog opens; the values it needs are already copied into the
                // views and numberText.
                info.close();

                AlertDialog.Builder builder = new AlertDialog.Builder(KuCun.this);
                builder.setTitle("库存修正：")
                        .setView(tzView)
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dl, int w) {
                                // A blank or non-numeric entry is refused before any update is
                                // attempted.
                                int newCount;
                                try {
                                    newCount = Integer.parseInt(amount.getText().toString());
                                } catch (NumberFormatException e) {
                                    showToast("库存修改失败");
                                    return;
                                }
                                ContentValues values = new ContentValues();
                                values.put("spkucun", newCount);

                                // update returns the number of rows changed, so 0 means no row had
                                // this id.
                                if (database.update("bhspin", values,"_id = ?", new String[] {idString}) == 0)
                                    showToast("库存修改失败");
                                else {
                                    showToast("库存修改成功");
                                    // chakc ignores its View argument; it reruns the search with
                                    // the current inputs so the corrected row shows.
                                    chakc(adapter);
                                }
                            }})
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.kcbiao, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        boolean result = true;

        switch (mi.getItemId()) {
            case android.R.id.home:
                // Cursor first, then database, then finish; the screen does not reopen its
                // database after this.
                if (cursor != null) cursor.close();
                database.close();
                finish();
                break;
            case R.id.kcbiao:
                // After asking for the Kcbiao screen, this one closes its resources and finishes,
                // leaving the back stack.
                openActivity(Kcbiao.class);
                if (cursor != null) cursor.close();
                database.close();
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(mi);
        }
        return result;
    }
}
