/*
 * Base activity for the app's screens. Its onCreate shows the up arrow, opens a writable database
 * through ShopDbHelper, creates a single-stream SoundPool and stores today's date, so subclasses
 * must call super.onCreate before using database, soundPool or dateString. Helper methods start
 * activities, open links, show toasts and a help dialog. sendPostRequest posts form data on a
 * worker thread and reports back through a Handler. The inner cursor adapters run LIKE queries on
 * the shared database to fill autocomplete lists, and each shows one column through
 * ColumnCursorAdapter.
 */
package com.ralrivia.administrator.kgbaohe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("all")

//各界面的基类：显示ActionBar上的返回箭头，并打开数据库、初始化音效和当天日期。
public class Basic extends AppCompatActivity
{
	/**
	 * Shared by subclasses and the inner adapters; it stays null until onCreate has run.
	 */
	protected SQLiteDatabase database;
	protected SoundPool soundPool;
	/**
	 * Set once in onCreate as a zero-padded year-month-day string, and not recomputed later.
	 */
	protected String dateString;
	/**
	* 在Activity之间跳转。
	* @param activity 要跳转到的Activity
	*/
	public void openActivity(Class<?> activity)
	{
		Intent newActivityIntent=new Intent(Basic.this,activity);
		startActivity(newActivityIntent);
	}
 	//打开网页
	public void openUrl(String url)
	{
		// If no installed app can handle ACTION_VIEW for this Uri, startActivity throws
		// ActivityNotFoundException.
		Uri uri=Uri.parse(url);
		Intent intent=new Intent(Intent.ACTION_VIEW,uri);
		startActivity(intent);
	}

	/**
	 * 发送POST型的http请求。
	 * @param urlPath 发送到的网址
	 * @param requestParameters 请求的参数
	 * @param what 返回的类型
	 * @param handler 把返回的信息送到这个线程
	 */
	public void sendPostRequest(final String urlPath, final String requestParameters,
								final int what, final Handler handler)
	{
		//访问网络需要开一个线程
		new Thread()
		{
			// This runs off the main thread, so the result reaches the UI only through the
			// handler, on whatever thread owns its looper.
			@Override
			public void run()
			{
				try
				{
					URL url = new URL(urlPath);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod("POST");
					connection.setDoInput(true);
					connection.setDoOutput(true);
					connection.setUseCaches(false);
					connection.setInstanceFollowRedirects(true);
					connection.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
					// requestParameters must already be an encoded form body such as a=1&b=2. A
					// null value throws NullPointerException, which the IOException catch does not
					// handle, so no message is sent.
					DataOutputStream out = new DataOutputStream(connection.getOutputStream());
					// 表单按 UTF-8 原样发送，前面不加长度
					out.write(requestParameters.getBytes("UTF-8"));
					out.flush();
					out.close();
					// A 200 response reaches the handler with its first line. Any other code, or an
					// IOException, sends the same what with a null obj, so callers can show a failure.
					if(connection.getResponseCode() == HttpURLConnection.HTTP_OK)
					{
						//由 服务端 返回 响应结果
						InputStreamReader ir = new InputStreamReader(connection.getInputStream());
						BufferedReader bufferedReader = new BufferedReader(ir);
						// Only the first line of the body is read. An empty body makes readLine
						// return null, so obj is null just as in the failure cases.
						Message message = handler.obtainMessage();
						message.what = what;
						message.obj = bufferedReader.readLine();
						handler.sendMessage(message);
						ir.close();
					}
					else
					{
						handler.sendEmptyMessage(what);
					}
					// Reached only when no IOException was thrown.
					connection.disconnect();
				}
				catch(IOException e)
				{
					e.printStackTrace();
					handler.sendEmptyMessage(what);
				}
			}
		}.start();
	}

	/**
	 * 弹出Toast提示。
	 * @param str_say 要显示的字符串内容
	 */
	public void showToast(String str_say)
	{
		// Toast needs a looper thread, so call this from the UI thread rather than from the
		// request thread.
		Toast.makeText(this,str_say,Toast.LENGTH_LONG).show();
	}

	/* ---------------------------------------以下代码将显示“阅读必知”信息--------------------------------------- */
	public void bidu(View view)
	{
		// Shows fixed help text, and the null listener just dismisses the dialog. The View
		// parameter gives the method the signature an XML onClick handler needs.
		new AlertDialog.Builder(this)
				.setTitle("使用必读：")
				.setMessage(
						"一、【关于收费】：\n  您当前使用的是单机版库管宝盒（免费版），永不收费！只是在一定时间间隔内，会有插屏广告；不过，广告所造成的干扰并不大。\n\n" +
								"二、【慎重卸载】：\n  您当前使用的是单机版库管宝盒（免费版），数据是存在手机里的，卸载会引起数据的全部丢失！版本升级时也无需卸载，下载新版本后直接安装即可。\n\n" +
								"三、【操作指导】：\n  1.就像【去商场购物的前提，是商场要有商品】一样；进行所有操作的前提，须从【货品】模块，新增货品资料；" +
								"有了货品，才能对它进行出库、入库等操作。\n  2.大部分功能模块，都是通过查询、对查询结果的点击或长按、以及页面右上角的功能键，来完成相关操作。详细操作步骤，您可通过点击导航页右上角的【3个小圆点】查看演示视频。\n\n" +
								"四、【注意事项】：\n  1.【出入库】操作，一旦提示成功，库存即已自动完成增减，无需人为调整库存；出入库记录，可以在【流水】中查询、修改或删除。\n" +
								"  2.【流水】清除，只是清除了流水信息所占用的手机内存，不会引起库存变化。\n" +
								"  3.【流水】删除，不仅删除了流水信息，而且“该流水曾经带来的库存影响”也会被删除；【流水】删除，会引起库存变化；【流水】删除，一旦提示成功，库存即已自动完成增减，无需人为调整库存。" +
								"\n  4.【流水】修改，库存会相应自动调整，无需人为调整库存。\n\n" +
								"五、【咨询反馈】：\n  微信搜索公众号：demo_account ，或者点击导航页右上角的3个小圆点【使用反馈】扫码，关注后即可进行咨询反馈。\n\n" +
								"六、【二次修改】：\n  如您对软件基本满意，但个别细节不太合适的话，同样可以在微信公众号就【修改开发事宜】进行咨询。\n\n"
				)
				.setPositiveButton("知道了", null).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getSupportActionBar returns null when the theme has no action bar, so the check avoids a
		// crash on such screens.
		ActionBar actionBar=getSupportActionBar();
		if(actionBar!=null)	{	actionBar.setDisplayHomeAsUpEnabled(true);	}

		ShopDbHelper dbHelper= new ShopDbHelper(this);
		// getWritableDatabase creates or upgrades the schema through the helper the first time it
		// is needed.
		database = dbHelper.getWritableDatabase();	//打开了数据库

		// With maxStreams set to 1, starting a new sound stops the one already playing.
		soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);

		//今天的日期
		final SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		final Date always_today = new Date(System.currentTimeMillis());	//获取系统当前日期
		dateString=formatter.format(always_today);	//格式化输出

	}	//protected void onCreate 结束

	/* ---------------------------------------以下查询货品时，需要的工具类 货品名称自动完成提示的适配器类--------------------------------------- */
	class ProductSearchAdapter extends ColumnCursorAdapter
	{
		ProductSearchAdapter(Context context, Cursor cursor, int columnIndex) {
			super(context, cursor, columnIndex);
		}

		@Override
		public  Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			// A null constraint returns a null cursor, which the adapter shows as an empty list.
			Cursor cursor = null;
			if(constraint != null)
			{
				//定义查询条件
				String sql = "spname like ? OR sphuohao like ?";
				// Typing "ab" gives "%ab%", which matches a name or code containing ab anywhere.
				// Any % or _ the user types also acts as a wildcard. The pattern is bound as an
				// argument, so quotes cannot break the SQL.
				String pattern = "%" + constraint.toString() + "%";

				//开始查询
				cursor = Basic.this.database.query("bhspin",

						//你想都要哪些数据列
						new String[]{"spname","_id"},

						//查询条件
						sql,

						new String[]{pattern, pattern},
						null,
						null,

						//怎么排序
						"spname");
			}
			return cursor;
		}
	}

	/* ---------------------------------------以下查询客户时，需要的工具类 客户名称自动完成提示的适配器类--------------------------------------- */
	class CustomerSearchAdapter extends ColumnCursorAdapter
	{
		CustomerSearchAdapter(Context context, Cursor cursor, int columnIndex) {
			super(context, cursor, columnIndex);
		}

		@Override
		public  Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			Cursor cursor = null;
			if(constraint != null)
			{
				//定义查询条件
				String sql = "jyfname like ?";

				//开始查询
				cursor = Basic.this.database.query("bhkehu",

						//你想都要哪些数据列
						new String[]{"jyfname","_id"},

						//查询条件
						sql,

						new String[]{"%" + constraint.toString() + "%"},
						null,
						null,

						//怎么排序
						"jyfname");
			}
			return cursor;
		}
	}

	//通用的单列游标适配器，显示指定一栏的文字
	class ColumnCursorAdapter extends CursorAdapter
	{
		/**
		 * The position within the query's projection. For both subclasses, 0 is the name column
		 * and 1 is _id.
		 */
		private int columnIndex;		//哪一栏

		ColumnCursorAdapter(Context context, Cursor cursor, int columnIndex)
		{
			super(context, cursor);
			this.columnIndex = columnIndex;
		}

		public String getColumnText(Cursor cursor)		//哪一栏中
		{
			return cursor.getString(columnIndex);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor)
		{
			TextView text = (TextView)view;
			text.setText(cursor.getString(columnIndex));
		}

		//游标转字符串
		@Override
		public CharSequence convertToString(Cursor cursor)
		{
			// The string returned here replaces the text in the input field when the user picks a
			// suggestion.
			return getColumnText(cursor);
		}

		//下拉提示项使用的布局
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// newView builds each row and bindView fills it. The cast in bindView depends on this
			// layout's root being a TextView.
			return LayoutInflater.from(context).inflate(
					android.R.layout.simple_dropdown_item_1line, parent, false);
		}
	}

}	//最后一个大括号，整个类结束
