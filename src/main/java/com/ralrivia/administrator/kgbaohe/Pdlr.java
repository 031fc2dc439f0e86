/*
 * Searches bhspin by name or item code, lists the matches and records a counted amount, pdshu, for
 * each row. The search box offers suggestions through ProductSearchAdapter. pdchaxun runs the LIKE
 * query and swaps the result into listAdapter. Tapping a row opens a dialog prefilled from that
 * row's views, writes the typed value by _id, and reruns pdchaxun to refresh the list. Leaving
 * through home or the report item closes the current cursor and the database before finishing.
 */
package com.ralrivia.administrator.kgbaohe;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class Pdlr extends Basic {
    private AutoCompleteTextView searchInput;
    /**
     * This holds the latest search result. Once swapped into listAdapter, it is replaced through
     * changeCursor, which closes the previous one, and it is closed again when leaving.
     */
    private Cursor currentCursor;
    private SimpleCursorAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdlr);
        ListView pdListView = findViewById(R.id.list_pdhp);
        searchInput = findViewById(R.id.pd_huopin);
        ProductSearchAdapter searchAdapter = new ProductSearchAdapter(this, null, 0);
        searchInput.setAdapter(searchAdapter);

        // The four columns map in order to the row's name, code, stock and count views. The list
        // stays empty, with a null cursor, until the first search.
        listAdapter = new SimpleCursorAdapter(this, R.layout.pd_list, null, new String[]{"spname", "sphuohao", "spkucun", "pdshu"}, new int[]{R.id.xt_name, R.id.xt_huohao, R.id.xt_kucun, R.id.xt_lingshu}, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        pdListView.setAdapter(listAdapter);
        pdListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, View v, int i, long l) {
                // l is the row id that the cursor adapter takes from the _id column, and it is
                // used as the update key.
                final String spId = String.valueOf(l);
                View updateView = getLayoutInflater().inflate(R.layout.pd_xg, null);
                TextView xg_huohao = updateView.findViewById(R.id.pdxg_huohao);
                TextView xg_name = updateView.findViewById(R.id.pdxg_name);
                TextView xg_kucun = updateView.findViewById(R.id.pdxg_kucun);
                final EditText xg_lingshu = updateView.findViewById(R.id.pdxg_lingshu);
                // The dialog copies text from the tapped row's views rather than rereading the
                // database, so it shows exactly what the list displays.
                xg_huohao.setText(((TextView) v.findViewById(R.id.xt_huohao)).getText().toString());
                xg_name.setText(((TextView) v.findViewById(R.id.xt_name)).getText().toString());
                xg_lingshu.setText(((TextView) v.findViewById(R.id.xt_lingshu)).getText().toString());
                xg_kucun.setText(((TextView) v.findViewById(R.id.xt_kucun)).getText().toString());
                xg_lingshu.requestFocus();
                xg_lingshu.setSelection(xg_lingshu.getText().length());
                new AlertDialog.Builder(Pdlr.this).setTitle("请录入实存数量").setView(updateView)
                        .setNegativeButton("取消", null)
                        .setPositiveButton("提交", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ContentValues pdCv = new ContentValues();
                                // The value is stored as the typed text. After a single-row
                                // update, the same search is rerun so the row shows its new count,
                                // and adapterView only fills the View parameter.
                                pdCv.put("pdshu", xg_lingshu.getText().toString());
                                int check = database.update("bhspin", pdCv, "_id = ?", new String[]{spId});
                                if (check == 1) {
                                    showToast("录入成功");
                                    pdchaxun(adapterView);
                                } else {
                                    showToast("录入失败,请重试");
                                }

                            }
                        })
                        .show();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pdb_btn, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rb;
        switch (item.getItemId()) {
            case android.R.id.home:
                if (currentCursor != null) {
                    currentCursor.close();
                }
                database.close();
                finish();
                rb = true;
                break;
            case R.id.pdbiao:
                openActivity(Pdbiao.class);
                if (currentCursor != null) {
                    currentCursor.close();
                }
                database.close();
                finish();
                rb = true;
                break;
            default:
                rb = super.onOptionsItemSelected(item);
        }
        return rb;
    }

    public void pdchaxun(View view) {
        // The trimmed input is wrapped in % so it matches anywhere in spname or sphuohao. Empty
        // input gives "%%", which matches every row.
        String sousuo = "%" + searchInput.getText().toString().trim() + "%";
        currentCursor = database.rawQuery("SELECT * FROM bhspin WHERE spname LIKE ? OR sphuohao LIKE ? ORDER BY spname DESC", new String[]{sousuo, sousuo});
        // With no matches the list is cleared and the cursor closed at once. Otherwise the adapter
        // takes the cursor over.
        if (currentCursor.getCount() == 0) {
            listAdapter.changeCursor(null);
            currentCursor.close();
        } else {
            listAdapter.changeCursor(currentCursor);
        }
        listAdapter.notifyDataSetChanged();
    }

}
