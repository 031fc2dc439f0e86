/*
 * Builds a stock-count comparison for every bhspin row as an HTML table, shows it in a WebView,
 * and can copy counted amounts over stored stock. onCreate starts a worker thread that fills
 * reportBuilder through buildReportHtml. That thread posts the finished string to handler as code
 * 1, which hides the hint view and loads the page. The home item returns to Pdlr. The save item
 * asks for confirmation, then writes each row's pdshu into spkucun.
 */
package com.ralrivia.administrator.kgbaohe;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

public class Pdbiao extends Basic {
    private WebView webView;
    private TextView hintView;
    /**
     * This buffer is reused for each report, since buildReportHtml empties it before appending. It
     * holds one report at a time and is read only after the build finishes.
     */
    private StringBuilder reportBuilder;
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The hint is hidden and the history, form data and cache are cleared. The
                    // page then comes solely from the HTML string in msg.obj, loaded with no base
                    // URL.
                    hintView.setVisibility(View.GONE);
                    webView.clearHistory();
                    webView.clearFormData();
                    webView.clearCache(true);
                    webView.loadDataWithBaseURL(null, String.valueOf(msg.obj), "text/html", "UTF-8", null);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    public void buildReportHtml() {
        reportBuilder.delete(0, reportBuilder.length());
        reportBuilder.append("<table width='100%' border='0' cellpadding='5' cellspacing='1' bgcolor='#add3ef'><tr bgcolor='#eff3ff'>" +
                "<td><b>序 号</b></td>" +
                "<td><b>货 号</b></td>" +
                "<td><b>货 名</b></td>" +
                "<td><b>库 存</b></td>" +
                "<td><b>实 盘</b></td>" +
                "<td><b>差 异</b></td></tr>");
        // pdshu is read by column name and the other values by position (1, 2 and 4). The
        // difference is counted minus stock, so stock 10 with a count of 7 gives -3.
        Cursor cursor = database.rawQuery("SELECT * FROM bhspin", null);
        int xuHao = 0;
        // The totals are longs, so summing many int rows cannot overflow them. With no rows the
        // table holds only the header and a total row of zeros.
        long pdshu = 0, kcshu = 0;
        while (cursor.moveToNext()) {
            xuHao++;
            int kucun = cursor.getInt(4);
            int shipan = cursor.getInt(cursor.getColumnIndex("pdshu"));     //升级来的库里 pdshu 在最后一列
            pdshu = pdshu + shipan;
            kcshu = kcshu + kucun;
            // The row template receives, in order, the running index, column 2, column 1, stock,
            // counted amount and difference.
            reportBuilder.append(getString(R.string.pdhp_str, xuHao, cursor.getString(2), cursor.getString(1), kucun, shipan, shipan - kucun));
        }
        reportBuilder.append(getString(R.string.pdzj_str, kcshu, pdshu, pdshu - kcshu));
        cursor.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdbiao);
        hintView = findViewById(R.id.tishi);
        reportBuilder = new StringBuilder();
        webView = findViewById(R.id.pdbview);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The query and string building run off the main thread. Only the handler, which runs on
        // the main thread, touches the WebView.
        new Thread() {
            @Override
            public void run() {
                buildReportHtml();
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.obj = reportBuilder.toString();
                handler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_biao, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rb;
        switch (item.getItemId()) {
            case android.R.id.home:
                openActivity(Pdlr.class);
                database.close();
                finish();
                rb = true;
                break;
            case R.id.sv_biao:
            {
                AlertDialog.Builder savePd = new AlertDialog.Builder(Pdbiao.this);
                savePd.setMessage("【库存替换】意味着：\n系统【库存】数据将被替换为【实存】数据；\n\n确定执行此操作吗？")
                        .setNegativeButton("返回", null)
                        .setPositiveButton("是的", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Each update by _id returns the number of rows changed, 0 or 1.
                                // Success needs the sum to equal the row count, so 40 rows all
                                // updated gives 40. On success the report is reopened, and every
                                // difference then shows as zero.
                                int check = 0;
                                Cursor cursor = database.rawQuery("SELECT _id,pdshu FROM bhspin", null);
                                while (cursor.moveToNext()){
                                    String id = cursor.getString(0);
                                    int pdshu = cursor.getInt(1);
                                    ContentValues cv = new ContentValues();
                                    cv.put("spkucun", pdshu);
                                    check = check + database.update("bhspin", cv, "_id = ?", new String[]{id});
                                }
                                if (check == cursor.getCount()) {
                                    showToast("保存成功，库存已更新");
                                    openActivity(Pdbiao.class);
                                    cursor.close();
                                    database.close();
                                    finish();
                                } else {
                                    showToast("保存失败，请重试");
                                }
                            }
                        })
                        .show();
            }
            rb = true;
            break;
            default:
                rb = super.onOptionsItemSelected(item);
                break;
        }
        return rb;
    }
}
