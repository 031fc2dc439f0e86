/*
 * Lists the products that appear in transaction records whose date contains the text typed in the
 * date box, so they can be checked for that day. onCreate binds an adapter with no cursor and
 * fills the box from dateString. rhchaxun then runs the query and swaps each new result cursor
 * into the adapter. The home button closes the cursor and the shared database before finishing.
 */
package com.ralrivia.administrator.kgbaohe;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

// 流水（日核）核对
public class RiHe extends Basic {

	private TextView tipView;
	private EditText dateInput;
	private Cursor resultCursor;
	private SimpleCursorAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rihe);
		tipView = findViewById(R.id.tishi);
		dateInput = findViewById(R.id.riqi);
		ListView listView = findViewById(R.id.listRH);
		// Rows stay empty until rhchaxun supplies a cursor. SimpleCursorAdapter needs an _id
		// column, which SELECT * on bhspin provides.
		listAdapter = new SimpleCursorAdapter(RiHe.this, R.layout.rh_list, null,
				new String[] { "spname", "sphuowei", "sphuohao", "spkucun" },
				new int[] { R.id.tvname, R.id.tvhuowei, R.id.tvhuohao, R.id.tvkucun },
				SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		listView.setAdapter(listAdapter);

		dateInput.setText(dateString);

		// 把光标定位到文字末尾
		dateInput.setSelection(dateInput.getText().length());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				if (resultCursor != null) {
					resultCursor.close();
				}
				// Closing the database here means this activity cannot run another query after
				// returning home.
				database.close();
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	public void rhchaxun(View sender) {
		/*
		查询在匹配此日期的流水中出现过的商品
		先取得查询框的内容，去掉头尾空白
		*/
		String riqi = dateInput.getText().toString().trim();

		// The LIKE pattern wraps the input in %, so any lsdate containing it matches. For example,
		// "05" matches every date with 05 anywhere in it, and an empty box matches every non-null
		// date.
		resultCursor = database.rawQuery("SELECT * FROM bhspin WHERE spname IN (SELECT spname FROM bhlshui WHERE lsdate LIKE ?) ORDER BY sphuowei,spname",
				new String[] { "%" + riqi + "%" });
		/*
			如果此日期无流水
			直接清空列表并提示无需核对
		 */
		int totalCount = resultCursor.getCount();
		if (totalCount == 0) {
			// An empty result is not shown but closed. The list is cleared instead.
			listAdapter.changeCursor(null);
			// Closing is safe because changeCursor(null) has already detached the adapter from
			// this cursor.
			resultCursor.close();
			tipView.setGravity(Gravity.CENTER);
			tipView.setText(riqi + "：无流水，故该日期内无需核对。");
		} else {
			// changeCursor also closes the cursor that was bound before.
			listAdapter.changeCursor(resultCursor);
			tipView.setGravity(Gravity.START);
			tipView.setText(riqi + "：总计 " + totalCount + " 条需核对的货品：");
		}
		listAdapter.notifyDataSetChanged();
	}
}
