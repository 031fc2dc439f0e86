/*
 * Shows the number of bhspin rows and their total spkucun, and a button that opens Pdlr for
 * counting.
 */
package com.ralrivia.administrator.kgbaohe;

import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Pdtj extends Basic {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdtj);

        TextView  hpzj     = findViewById(R.id.hpzj);
        TextView  kczj     = findViewById(R.id.kczj);
        Button    pdhpbtn  = findViewById(R.id.pdbtn);
        Cursor    hpcount  = database.rawQuery("SELECT _id FROM bhspin", null);
        int       hpNumber = hpcount.getCount();
        hpcount.close();

        // With no rows both totals show 0 and the count button is disabled. SQLite's SUM over an
        // empty table returns NULL, so it is only queried when rows exist.
        if (hpNumber == 0) {
            pdhpbtn.setEnabled(false);
            hpzj.setText("0");
            kczj.setText("0");
        } else {
            Cursor kcCursor = database.rawQuery("SELECT SUM(spkucun) FROM bhspin", null);
            kcCursor.moveToFirst();
            hpzj.setText(String.valueOf(hpNumber));
            kczj.setText(kcCursor.getString(0));
            kcCursor.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rb;
        switch (item.getItemId()) {
            case android.R.id.home:
                database.close();
                finish();
                rb = true;
                break;
            default:
                rb = super.onOptionsItemSelected(item);
                break;
        }
        return rb;
    }

    /**
     * Pdlr is opened first, then the shared database is closed and this screen finishes.
     */
    public void to_pdian(View view) {
        openActivity(Pdlr.class);
        database.close();
        finish();
    }

}
