/*
 * Shows the main menu. On creation it reads endtime from bhuser and may first open show_ad, then
 * lists the rows of bhdhang and maps each row's _id to a screen. The list cursor is kept in a
 * field because the adapter reads from it while the screen is shown. It is closed together with
 * database when the up arrow is pressed.
 */
package com.ralrivia.administrator.kgbaohe;

import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

// 导航页：列出 bhdhang 中的各项功能，点击进入对应的界面
public class DaoHang extends Basic {
    // 两次插屏广告之间至少相隔的时间（毫秒）
    private static final long AD_INTERVAL = 24 * 60 * 60 * 1000L;
    private Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daohang);

        // endtime 是上次广告展示的时间；为空或已超过间隔，则先展示广告
        Cursor userCursor = database.rawQuery("SELECT endtime FROM bhuser", null);
        // If bhuser has no row, no ad check happens at all, and only the first row's endtime is
        // read.
        if (userCursor.moveToFirst()) {
            String endtime = userCursor.getString(0);
            if (endtime == null || "".equals(endtime)
                    || System.currentTimeMillis() - Long.parseLong(endtime) > AD_INTERVAL) {
                // The ad is started, and the list below is still set up in the same onCreate.
                openActivity(show_ad.class);
            }
        }
        userCursor.close();

        ListView dhList = findViewById(R.id.dhlist);
        cursor = database.rawQuery("SELECT _id,towhat FROM bhdhang ORDER BY _id", null);
        dhList.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor,
                new String[]{"towhat"}, new int[]{android.R.id.text1}, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER));
        dhList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // id 即 bhdhang 的 _id，第8项“数据备份至电脑”在本机没有对应的界面
                switch ((int) id) {
                    case 1: openActivity(ChuRuKu.class); break;
                    case 2: openActivity(RiHe.class); break;
                    case 3: openActivity(Pdtj.class); break;
                    case 4: openActivity(KuCun.class); break;
                    case 5: openActivity(KeHu.class); break;
                    case 6: openActivity(HuoPin.class); break;
                    case 7: openActivity(LiuShui.class); break;
                    // Any other id, including 8, starts nothing.
                    default: break;
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                cursor.close();
                database.close();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
