/*
 * Manages the bhkehu customer table: it lists customers whose name contains the search text and
 * adds, edits or deletes records through dialogs, writing to the inherited database. chakh runs
 * the search and rebinds the SimpleCursorAdapter list. The edit and delete handlers call it after
 * they write, and the add handler calls it only once a search has set the cursor field. Names are
 * trimmed and must be non-empty and unique, while phone numbers are stored as typed. The home item
 * closes the last cursor, releases the sound pool and closes the database before finishing.
 */
package com.ralrivia.administrator.kgbaohe;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class KeHu extends Basic {
    /**
     * Last cursor bound to the list, null before any search; the home item closes it.
     */
    private Cursor cursor;
    private SimpleCursorAdapter listAdapter;
    private TextView hintText;
    private AutoCompleteTextView searchInput;

    /**
     * The View argument is ignored so this can serve as a click handler. It matches names
     * containing the trimmed text, so zh searches %zh%, and an empty box matches every non-null
     * name; rows come highest _id first.
     */
    public void chakh(View v) {
        cursor = database.rawQuery(
                "SELECT * FROM bhkehu WHERE jyfname LIKE ? ORDER BY _id DESC",
                new String[]{"%" + searchInput.getText().toString().trim() + "%"});
        int num = cursor.getCount();
        if (num == 0) {
            // With no match the list is emptied, but the field keeps the empty cursor, closed.
            listAdapter.changeCursor(null);
            cursor.close();
            hintText.setGravity(Gravity.CENTER);
            hintText.setText("无符合条件的客户");
        } else {
            listAdapter.changeCursor(cursor);
            hintText.setGravity(Gravity.START);
            hintText.setText(num + "条符合条件的客户，如下所示：");
        }
        listAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kehu);

        ListView khList = findViewById(R.id.khlist);
        hintText = findViewById(R.id.tishi);
        searchInput = findViewById(R.id.khname);
        soundPool.load(this, R.raw.khxz, 1);


        // No cursor at first, so the list stays empty until a search; jyfname and jyftel fill the
        // row's two TextViews in that order.
        listAdapter = new SimpleCursorAdapter(this, R.layout.kh_list,
                null,
                new String[]{"jyfname", "jyftel"},
                new int[]{R.id.jyfname, R.id.jyftel},
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        khList.setAdapter(listAdapter);

        // A tap opens an edit dialog filled from the row's name and phone views; id is the row's
        // _id, supplied by the cursor adapter.
        khList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                final String khId = String.valueOf(id);
                TextView khname = view.findViewById(R.id.jyfname);
                TextView khtel = view.findViewById(R.id.jyftel);
                View xgView = getLayoutInflater().inflate(R.layout.kh_xg, null);
                final EditText jyfName = xgView.findViewById(R.id.jyfname);
                final EditText jyfTel = xgView.findViewById(R.id.jyftel);
                jyfName.setText(khname.getText().toString().trim());
                jyfTel.setText(khtel.getText().toString());
                // Focus starts in the phone field with the caret after its last character.
                jyfTel.requestFocus();
                jyfTel.setSelection(jyfTel.getText().length());
                new AlertDialog.Builder(KeHu.this)
                        .setTitle("客户信息修改")
                        .setView(xgView)
                        .setNegativeButton("取消",null)
                        .setPositiveButton("提交", new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                if ("".equals(jyfName.getText().toString().trim())) {
                                    showToast("客户名不可为空");
                                    return;
                                }
                                // Excluding the record's own _id lets a save that keeps the same
                                // name pass: editing customer 4 still named A finds only row 4,
                                // which is excluded, so the count is 0 and the update runs.
                                Cursor cursor = database.rawQuery(
                                        "SELECT _id FROM bhkehu WHERE jyfname = ? AND _id != ?",
                                        new String[]{jyfName.getText().toString().trim(), khId});
                                if (cursor.getCount() >= 1) {
                                    cursor.close();
                                    showToast("客户名重复：\n" + jyfName.getText().toString().trim());
                                } else {
                                    cursor.close();
                                    ContentValues content = new ContentValues();
                                    content.put("jyfname", jyfName.getText().toString().trim());
                                    // The phone is stored untrimmed, unlike the name.
                                    content.put("jyftel", jyfTel.getText().toString());
                                    int ok = database.update("bhkehu", content, "_id = ?", new String[]{khId});
                                    if (ok == 1) {
                                        showToast("客户修改成功");
                                    } else {
                                        showToast("修改失败,请重试");
                                    }
                                    // Reruns the search text, so a customer whose new name no
                                    // longer contains it disappears from the list.
                                    chakh(parent);
                                }

                            }
                        })
                        .show();
            }
        });

        khList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override public boolean onItemLongClick(final AdapterView<?> parent, View view, int position, long id) {
                final String khId=String.valueOf(id);
                TextView khname = view.findViewById(R.id.jyfname);
                new AlertDialog.Builder(KeHu.this)
                        .setTitle("亲，要删除【" + khname.getText().toString() + "】吗")
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                // Unlike the product screen, no success or failure toast follows;
                                // chakh reruns the search so the row leaves the list.
                                database.delete("bhkehu", "_id=?", new String[]{khId});
                                chakh(parent);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                return true;
            }
        });

        // Picking a suggestion lists only customers whose name equals the picked text exactly; the
        // picked row view is cast to TextView.
        final CustomerSearchAdapter customerNameAdapter = new CustomerSearchAdapter(this, null, 0);
        searchInput.setAdapter(customerNameAdapter);
        searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView cusName = (TextView) view;
                // The field now holds this cursor so the home button can close it; changeCursor
                // closes the one the adapter held before.
                cursor = database.rawQuery(
                        "SELECT * FROM bhkehu WHERE jyfname = ?",
                        new String[]{cusName.getText().toString()});
                listAdapter.changeCursor(cursor);
                hintText.setGravity(Gravity.START);
                hintText.setText(cursor.getCount() + "条符合条件的客户，如下所示：");
                listAdapter.notifyDataSetChanged();
            }
        });


    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.xz_btn, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.xinzeng:
                LayoutInflater factory = getLayoutInflater();
                final View xzView = factory.inflate(R.layout.kh_xz, null);
                new AlertDialog.Builder(this)
                        .setTitle("新增客户")
                        .setView(xzView)
                        .setPositiveButton("提交", new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int whichButton) {
                                // The fields are read inside the click handler, so they carry what
                                // the user typed before pressing submit.
                                EditText cusNameET = xzView.findViewById(R.id.jyfname),
                                        cusTelET = xzView.findViewById(R.id.jyftel);
                                String cusName = cusNameET.getText().toString().trim();
                                String cusTel = cusTelET.getText().toString();
                                // A blank name stops the add with a toast; the phone may be empty.
                                if ("".equals(cusName)) {
                                    showToast("客户名不可为空");
                                    cusNameET.requestFocus();
                                } else {
                                    // An exact match on the trimmed name blocks the insert.
                                    Cursor cursor = database.rawQuery(
                                            "SELECT _id FROM bhkehu WHERE jyfname = ?",
                                            new String[]{cusName});
                                    if (cursor.getCount() >= 1) {
                                        showToast("新增失败！已存在客户：\n" + cusName);
                                        cursor.close();
                                    } else {
                                        cursor.close();
                                        ContentValues content = new ContentValues();
                                        content.put("jyfname", cusName);
                                        content.put("jyftel", cusTel);
                                        long ok = database.insert("bhkehu", null, content);
                                        // insert returns -1 on failure, so any value of 0 or more
                                        // counts as success.
                                        if (ok >= 0) {
                                            // Arguments are sound ID 1, full volume on both sides,
                                            // priority 0, no loop and normal rate.
                                            soundPool.play(1, 1, 1, 0, 0, 1.0f);
                                            showToast("客户新增成功");
                                        } else {
                                            showToast("新增失败，请重试");
                                        }
                                        // Unlike adding a product, this refresh also runs after a
                                        // failed insert, but only once a search has set the cursor
                                        // field; chakh ignores the getActionView argument.
                                        if (KeHu.this.cursor != null) {
                                            chakh(item.getActionView());
                                        }
                                    }
                                }
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
            case android.R.id.home:
                if (cursor != null) {cursor.close();}                                               //增加了Cursor类型，退出时要关闭
                soundPool.release();                                                                //释放soundPool占用的系统资源
                // Any later query from this activity would throw, because a closed SQLiteDatabase
                // rejects further use.
                database.close();
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Both handled items break to here and report the event consumed.
        return true;
    }
}
