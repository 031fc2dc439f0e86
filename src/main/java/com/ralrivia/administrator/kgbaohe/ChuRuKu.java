/*
 * Records one stock movement. tijiao checks the product and amount fields and requires an exact
 * product name already in bhspin. It then inserts a row into bhlshui and shifts that product's
 * spkucun by the amount. The spinner's chosen text is stored as the row type and also picks the
 * sign of the stock change. onCreate must run first, because it binds every field that tijiao
 * reads and fills the date with dateString.
 */
package com.ralrivia.administrator.kgbaohe;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

// 出入库：记一条流水，并按类型增减该货品的库存
public class ChuRuKu extends Basic {
    private AutoCompleteTextView productInput, customerInput;
    private Spinner typeSpinner;
    private EditText amountInput, noteInput, dateInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.churuku);
        productInput = findViewById(R.id.crk_huopin);
        typeSpinner = findViewById(R.id.crk_leixing);
        amountInput = findViewById(R.id.crk_shuliang);
        customerInput = findViewById(R.id.crk_kehu);
        noteInput = findViewById(R.id.crk_beizhu);
        dateInput = findViewById(R.id.crk_riqi);

        productInput.setAdapter(new ProductSearchAdapter(this, null, 0));                   //货品名称自动提示
        customerInput.setAdapter(new CustomerSearchAdapter(this, null, 0));                 //客户名称自动提示
        dateInput.setText(dateString);                                                      //默认是今天
    }

    /**
     * Checks run in order, product first and then amount, so with both empty only the product
     * message shows and focus goes to the product field. Both values are trimmed, so a name typed
     * with a trailing space still matches.
     */
    public void tijiao(View view) {
        String spName = productInput.getText().toString().trim();
        String amount = amountInput.getText().toString().trim();
        if ("".equals(spName)) {
            showToast("货品不可为空");
            productInput.requestFocus();
        } else if ("".equals(amount)) {
            showToast("数量不可为空");
            amountInput.requestFocus();
        } else {
            // The lookup is an exact match on spname, so a partial name such as a product's first
            // character finds no row and nothing is written.
            Cursor cursor = database.rawQuery("SELECT _id FROM bhspin WHERE spname = ?", new String[]{spName});
            if (cursor.getCount() == 0) {
                showToast("没有货品【" + spName + "】，请先在【货品】中新增");
            } else {
                String type = typeSpinner.getSelectedItem().toString();
                ContentValues ls = new ContentValues();
                ls.put("spname", spName);
                ls.put("lslxing", type);
                ls.put("shuliang", amount);
                ls.put("lsjyfang", customerInput.getText().toString().trim());
                ls.put("lsbeizhu", noteInput.getText().toString().trim());
                ls.put("lsdate", dateInput.getText().toString().trim());
                // The ledger row is inserted before the stock update. With stock 10, an 入库 of 5
                // and then an 出库 of 3 leave spkucun at 12. Any type text other than 入库 subtracts.
                database.insert("bhlshui", null, ls);
                // 入库加库存，出库减库存
                database.execSQL("UPDATE bhspin SET spkucun = spkucun " + ("入库".equals(type) ? "+" : "-") + " ? WHERE spname = ?",
                        new Object[]{amount, spName});
                showToast(type + "成功");
                // Only the amount is cleared, so the product, customer, note and date stay filled
                // for the next entry.
                amountInput.setText("");
            }
            // The cursor is used only for its row count and is closed on both the found and the
            // not-found path.
            cursor.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes database before finishing this screen.
                database.close();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
