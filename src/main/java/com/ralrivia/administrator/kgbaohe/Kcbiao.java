/*
 * Renders the whole bhspin product table as an HTML stock list, with a grand total, in a WebView.
 * A background thread builds the markup into the shared htmlBuilder and then sends a message. The
 * message's handler, bound to the thread that created the activity, loads that markup into the
 * WebView. The send comes after the build returns, so the handler reads finished text.
 */
package com.ralrivia.administrator.kgbaohe;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class Kcbiao extends Basic {
    private WebView webView;
    private StringBuilder htmlBuilder;


    /**
     * A Handler built without a Looper binds to the creating thread's looper, so this callback
     * runs on the UI thread, where WebView calls are allowed; returning false lets
     * Handler.handleMessage run as well, which does nothing by default.
     */
    private Handler refreshHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            webView.clearHistory();                                                             //清除历史记录
            webView.clearFormData();                                                            //清除表单数据
            webView.clearCache(true);                                                           //清除缓存

            webView.loadDataWithBaseURL(null, htmlBuilder.toString(), "text/html", "UTF-8", null); //加载当前拼接的HTML，并指定编码

            return false;
        }
    });


    /**
     * Each call rebuilds the table: a header row, one row per product formatted by kchp_str from
     * its running number, item number, name and stock, then the kczj_str total row. With stocks 3
     * and 5 the rows are numbered 1 and 2 and the total is 8; an empty table gives only the header
     * and a total of 0.
     */
    public void buildInventoryHtml() {                                                      //动态拼接货品库存HTML表格
        htmlBuilder.delete(0, htmlBuilder.length());                                        //先清空原有的内容，便于重新构建
        htmlBuilder.append("<table width='100%' border='0' cellpadding='5' cellspacing='1' bgcolor='#add3ef'>" +
                "<tr bgcolor='#eff3ff'><td><b>序 号</b></td><td><b>货 号</b></td>" +
                "<td><b>货 名</b></td><td><b>库 存</b></td></tr>");

        Cursor cursor = database.rawQuery("SELECT spname,sphuohao,spkucun FROM bhspin", null);

        // A long holds sums of int stocks that would overflow an int.
        long totalStock = 0;
        int i = 0;

        while (cursor.moveToNext()) {
            i++;                                                                            //序号即为查询结果中行号
            String ho = cursor.getString(1);                                            //第二列是货号
            String mc = cursor.getString(0);                                            //第一列是货名
            int ks = cursor.getInt(2);                                                  //第三列是库存
            htmlBuilder.append(getString(R.string.kchp_str, i, ho, mc, ks));            //根据样式规则生成一行库存表格内容
            totalStock += ks;
        }

        htmlBuilder.append(getString(R.string.kczj_str, totalStock));                       //生成表格底部的库存合计

        cursor.close();


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kcbiao);

        htmlBuilder = new StringBuilder();
        webView = findViewById(R.id.kcbview);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);                      //不使用缓存


        new Thread() {

            @Override
            public void run() {
                // The query and string building stay off the UI thread; only the load into the
                // WebView runs on it.
                buildInventoryHtml();
                Message msg = refreshHandler.obtainMessage();                               //从消息池中取得Message，而不是直接new一个出来，节省了内存空间,提高了效率
                refreshHandler.sendMessage(msg);
            }

        }.start();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                openActivity(KuCun.class);
                database.close();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
