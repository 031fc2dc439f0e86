/*
 * Manages the bhspin product table on one screen: searching by item number or name, adding,
 * editing and deleting records through the inherited database, and showing matches in a list bound
 * by a SimpleCursorAdapter. hpchaxun runs the search and rebinds the list, and the edit and delete
 * dialogs call it again after they write so the list reflects the change. The cursor field holds
 * whatever was last bound and is closed on leaving through the home button. A successful add
 * refreshes the list only when that field is already set. Adds and edits refuse a blank item
 * number or name, or a name another record already uses.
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
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class HuoPin extends Basic {
    /**
     * Last cursor queried for the list, null until the first search or dropdown pick; the add
     * handler uses that null to decide whether to refresh.
     */
    private Cursor cursor;
    private SimpleCursorAdapter listAdapter;
    private TextView hintText;
    /**
     * Initial stock text for the record being added, set just before the insert.
     */
    private String stockValue;
    private AutoCompleteTextView searchInput;

    /**
     * The View argument is ignored, which lets this serve as a click handler and lets callers pass
     * whatever view they hold; the list is rebound to every product whose item number or name
     * contains the trimmed search text.
     */
    public void hpchaxun(View v) {                                                           //查询及刷新货品列表
        String sphp = searchInput.getText().toString().trim();
        // Wrapping in % gives a substring match: typing ab searches %ab%, which matches xaby; an
        // empty box gives %%, which lists every row whose number or name is non-null.
        sphp = "%" + sphp + "%";
        // SELECT * keeps the _id column that a CursorAdapter requires and that the list click
        // handlers receive as id; names come in descending order.
        cursor = database.rawQuery(                                                         //使用SQL语句查询
                "SELECT * FROM bhspin WHERE sphuohao LIKE ? OR spname LIKE ? ORDER BY spname DESC",
                new String[]{sphp, sphp});
        int num = cursor.getCount();                                                        //获取查询条件符合的记录数
        if (num == 0) {                                                                     //根据记录数设置提示
            // With no matches the adapter gets null, so the list empties while the field still
            // holds the empty cursor, closed. changeCursor closes the cursor it replaces.
            listAdapter.changeCursor(null);
            cursor.close();
            hintText.setGravity(Gravity.CENTER);
            hintText.setText("无符合条件的货品");
        } else {
            listAdapter.changeCursor(cursor);
            hintText.setGravity(Gravity.START);
            hintText.setText("找到" + num + "条符合条件的货品，如下所示：");
        }

        listAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huopin);
        soundPool.load(this, R.raw.hpxz, 1);                                                //为新增货品加载添加成功的声音

        searchInput = findViewById(R.id.huopin);
        hintText = findViewById(R.id.tishi);
        ListView spList = findViewById(R.id.listSP);


        // Starts with no cursor, so the list stays empty until a search; the four column names map
        // in order onto the four TextViews of the hp_list row.
        listAdapter = new SimpleCursorAdapter(this, R.layout.hp_list,
                null, new String[]{"spname", "sphuowei", "sphuohao", "spkucun"},
                new int[]{R.id.tvname, R.id.tvhuowei, R.id.tvhuohao, R.id.tvkucun}, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        spList.setAdapter(listAdapter);

        ProductSearchAdapter proAdapter = new ProductSearchAdapter(this, null, 0);
        searchInput.setAdapter(proAdapter);                                                 //在输入时自动提示查询的功能
        // Picking a suggestion lists only products whose name equals the picked text exactly, not
        // the substring search hpchaxun runs; the dropdown row is cast to TextView, so any other
        // row view would throw ClassCastException.
        searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView spName = (TextView) view;
                // Replacing the field means the home button closes this cursor; changeCursor
                // closes the one the adapter held before.
                cursor = database.rawQuery(
                        "SELECT * FROM bhspin WHERE spname = ?",
                        new String[]{spName.getText().toString()});
                listAdapter.changeCursor(cursor);
                hintText.setGravity(Gravity.START);
                hintText.setText("找到" + cursor.getCount() + "条符合条件的货品，如下所示：");
                listAdapter.notifyDataSetChanged();
            }
        });

        spList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {       //货品列表长按后删除选中的货品
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, View view, int position, long id) {
                // With a CursorAdapter the id argument is the row's _id value, not its list
                // position, so it keys the delete directly.
                final String spId = String.valueOf(id);                                     //获取货品对应的ID
                TextView spName = view.findViewById(R.id.tvname);
                new AlertDialog.Builder(HuoPin.this)
                        .setTitle("亲，确定要删除【" + spName.getText().toString() + "】吗")
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {               //设置删除按钮，要显示删除是否成功
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // _id is unique, so 1 means the row was removed and 0 means no row
                                // matched that id.
                                int ok = database.delete("bhspin", "_id = ?", new String[]{spId});         //删除对应ID的货品记录
                                if (ok == 1) {
                                    showToast("货品删除成功");
                                } else {
                                    showToast("货品删除失败,请重试");
                                }
                                // Reruns the current search text so the deleted row leaves the
                                // list; parent is passed only because hpchaxun takes a View.
                                hpchaxun(parent);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                return true;
            }
        });

        spList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {      //货品列表点击后修改货品信息的设置
                final String spId = String.valueOf(id);                                   //获取货品对应的ID
                TextView spName = view.findViewById(R.id.tvname);
                TextView spNo = view.findViewById(R.id.tvhuohao);
                TextView spSeat = view.findViewById(R.id.tvhuowei);
                // The edit form is filled from the tapped row's text views, not reread from the
                // database, so it starts with exactly what the list showed.
                View xg = getLayoutInflater().inflate(R.layout.hp_xg, null);
                final EditText hpNo = xg.findViewById(R.id.sphuohao);
                final EditText hpName = xg.findViewById(R.id.spname);
                final EditText hpSeat = xg.findViewById(R.id.sphuowei);
                hpNo.setText(spNo.getText().toString());
                hpName.setText(spName.getText().toString());
                hpSeat.setText(spSeat.getText().toString());
                // Focus goes to the location field with the caret after its last character.
                hpSeat.requestFocus();
                hpSeat.setSelection(hpSeat.getText().length());
                new AlertDialog.Builder(HuoPin.this)
                        .setTitle("货品修改")
                        .setView(xg)
                        .setNegativeButton("取消", null)
                        .setPositiveButton("提交", new DialogInterface.OnClickListener() {                  //修改后的点击提交设置
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // As on add, an empty item number or name is not saved.
                                if ("".equals(hpNo.getText().toString().trim()) || "".equals(hpName.getText().toString().trim())) {
                                    showToast("货号和货名不可为空");
                                    return;
                                }
                                // The _id != ? clause leaves the edited record out of the check:
                                // editing record 5 while keeping its name A finds only row 5,
                                // which is excluded, so the count is 0 and the update runs;
                                // renaming it to a name row 8 holds gives 1 and blocks it.
                                Cursor cursor = database.rawQuery(                                         //检查是否有重名的货品
                                        "SELECT _id FROM bhspin WHERE spname = ? AND _id != ?",
                                        new String[]{hpName.getText().toString().trim(), spId});
                                if (cursor.getCount() >= 1) {
                                    cursor.close();
                                    showToast("货名【" + hpName.getText().toString().trim() + "】已被占用，请修改");
                                } else {
                                    cursor.close();
                                    ContentValues editSp = new ContentValues();
                                    editSp.put("sphuohao", hpNo.getText().toString().trim());
                                    editSp.put("spname", hpName.getText().toString().trim());
                                    editSp.put("sphuowei", hpSeat.getText().toString().trim());
                                    // Item number, name and location are rewritten; editing leaves
                                    // stock untouched.
                                    int ok = database.update("bhspin", editSp, "_id = ?", new String[]{spId});
                                    if (ok == 1) {
                                        showToast("货品修改成功");
                                    } else {
                                        showToast("货品修改失败,请重试");
                                    }
                                    // The refresh uses the search box text, so an edited row drops
                                    // out of the list if its new name and number no longer match
                                    // it.
                                    hpchaxun(parent);
                                }
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {                                         //加载新增按钮菜单
        getMenuInflater().inflate(R.menu.xz_btn, menu);
        return true;
    }

    /**
     * The add item opens a form dialog; the home item releases this screen's resources and
     * finishes.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.xinzeng:
                final View xz = getLayoutInflater().inflate(R.layout.hp_xz, null);
                final EditText hpNo = xz.findViewById(R.id.sphuohao);
                final EditText hpName = xz.findViewById(R.id.spname);
                final EditText hpSeat = xz.findViewById(R.id.sphuowei);
                final EditText hpStk = xz.findViewById(R.id.chukc);
                new AlertDialog.Builder(this)
                        .setTitle("新增货品")
                        .setView(xz)
                        .setNegativeButton("取消", null)
                        .setPositiveButton("提交", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String spNo = hpNo.getText().toString().trim();
                                String spName = hpName.getText().toString().trim();
                                // A blank number is checked before a blank name, and either one
                                // stops the add with focus moved to that field and no record
                                // written.
                                if ("".equals(spNo)) {
                                    hpNo.requestFocus();
                                } else if ("".equals(spName)) {
                                    hpName.requestFocus();
                                } else {
                                    // Only the name is checked for duplicates; item numbers are
                                    // not compared here.
                                    Cursor cursor = database.rawQuery(                      //检查是否有重名的货品
                                            "SELECT _id FROM bhspin WHERE spname = ?",
                                            new String[]{spName});
                                    if (cursor.getCount() != 0) {
                                        showToast("货名【" + spName + "】已被占用，请修改");
                                    } else {
                                        if ("".equals(hpStk.getText().toString())) {    //新增货品时如果初始库存留空，则相当于输入0
                                            stockValue = "0";
                                        } else {
                                            stockValue = hpStk.getText().toString();
                                        }
                                        ContentValues newItem = new ContentValues();
                                        newItem.put("sphuohao", spNo);
                                        newItem.put("spname", spName);
                                        newItem.put("sphuowei", hpSeat.getText().toString().trim());
                                        newItem.put("spkucun", stockValue);
                                        // insert returns -1 on failure and the new row id
                                        // otherwise.
                                        if (-1 != database.insert("bhspin", null, newItem)) {
                                            showToast("货品新增成功");
                                            // Arguments are sound ID 1, full left and right
                                            // volume, priority 0, no loop and normal rate.
                                            soundPool.play(1, 1, 1, 0, 0, 1);          //新增货品成功则播放上面加载的声音
                                            // Refreshing only once a search has bound a cursor
                                            // keeps a list the user never searched empty; hpchaxun
                                            // ignores its argument, so getActionView's value does
                                            // not matter.
                                            if (HuoPin.this.cursor != null) {
                                                hpchaxun(item.getActionView());
                                            }
                                        } else {
                                            showToast("新增失败，请重试");
                                        }
                                    }
                                    // This local cursor shadows the field and is closed here on
                                    // both branches.
                                    cursor.close();
                                }
                            }
                        }).show();
                return true;
            case android.R.id.home:
                // Null when no search or suggestion pick has run yet.
                if (cursor != null) {
                    cursor.close();                                                             //增加了Cursor类型，退出时要关闭
                }
                soundPool.release();                                                            //释放soundPool占用的系统资源
                // Any later query from this activity would throw, because a closed SQLiteDatabase
                // rejects further use.
                database.close();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
