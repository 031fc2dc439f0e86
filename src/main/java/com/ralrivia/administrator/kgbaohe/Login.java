/*
 * Gates entry to the app on one locally stored account. On start it reads the bhuser table and
 * either shows the sign-up panel zc_lay or fills in the stored username and locks that field.
 * denglu then checks the typed password against that row before opening DaoHang. Sign-up (zhuce)
 * and the old-user dialog (yyuser) post URL-encoded form strings through sendPostRequest, each
 * passing its own message code. The shared handler parses the JSON reply by that code and writes
 * the result back into bhuser and the views. All paths share the inherited database and soundPool,
 * which the login success path releases before finishing.
 */
package com.ralrivia.administrator.kgbaohe;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.MimoSdk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Basic {
    /**
     * The zhuce fields belong to the sign-up panel and the login fields to the main form. All are
     * bound in onCreate and read again later by handler and denglu.
     */
    private EditText loginUsername, loginPassword, zhuceUsername, zhucePassword, zhuceShouji;
    private Button   loginButton;
    private TextView yyuserText;
    // what: 1 = registration reply, 2 = old-user login reply, 3 = payment status reply
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    try {
                        JSONObject zcBack = new JSONObject(String.valueOf(message.obj));
                        // A success code of 1 stores the account with ableday 2 and the server's
                        // nowdate, copies the username into the login box, locks that box and
                        // hides the sign-up panel. Codes 2 and 3 report a duplicate phone or
                        // account, and any other value is treated as a failure.
                        switch (zcBack.getInt("success")) {
                            case 1:
                                // The row is built from the sign-up fields as they are when the
                                // reply arrives, not from the reply itself. Text edited between
                                // sending and replying is therefore what gets stored.
                                ContentValues cv = new ContentValues();
                                cv.put("username",zhuceUsername.getText().toString().trim());
                                cv.put("password",zhucePassword.getText().toString().trim());
                                cv.put("shouji",zhuceShouji.getText().toString().trim());
                                cv.put("ableday",2);
                                cv.put("nowdate", zcBack.getString("nowdate"));
                                database.insert("bhuser",null,cv);
                                loginUsername.setText(zhuceUsername.getText().toString().trim());
                                loginUsername.setEnabled(false);
                                findViewById(R.id.zc_lay).setVisibility(View.GONE);
                                showToast("注册成功！请登录");
                                soundPool.play(1,1,1,0,0,1);
                                break;
                            case 2:
                                showToast("手机已被注册！请修改");
                                break;
                            case 3:
                                showToast("账号已被注册！请修改");
                                break;
                            default:
                                showToast("注册失败！请联网重试");
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("注册失败！请联网重试");
                    }
                    break;
                case 2:
                    try {
                        JSONObject yydlBack = new JSONObject(String.valueOf(message.obj));
                        // yydl code 1 accepts the old account. Every stored column, including
                        // password and ableday, is taken from the reply. Code 0 means an unknown
                        // account, 2 means the account must first be locked on the old phone, and
                        // 3 means a wrong password.
                        switch (yydlBack.getInt("yydl")) {
                            case 0:
                                showToast("账号错误，请重试");
                                break;
                            case 1:
                                ContentValues cv = new ContentValues();
                                cv.put("username",yydlBack.getString("username"));
                                cv.put("password",yydlBack.getString("password"));
                                cv.put("shouji",yydlBack.getString("shouji"));
                                cv.put("ableday",yydlBack.getString("ableday"));
                                cv.put("nowdate", yydlBack.getString("nowdate"));
                                database.insert("bhuser",null,cv);

                                loginUsername.setText(yydlBack.getString("username"));
                                loginUsername.setEnabled(false);
                                // The password box is cleared so the restored password must be
                                // typed. The button is re-enabled because denglu may have disabled
                                // it on a locked row.
                                loginPassword.setText("");
                                loginButton.setEnabled(true);
                                yyuserText.setVisibility(View.INVISIBLE);
                                showToast("账户核验成功！请登录");
                                break;
                            case 2:
                                showToast("请在原手机把账号设置为锁定状态");
                                break;
                            case 3:
                                showToast("密码错误，请重试");
                                break;
                            default:
                                showToast("操作失败！请联网重试");
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("操作失败！请联网重试");
                    }
                    break;
                case 3:
                    try {
                        JSONObject xfBack = new JSONObject(String.valueOf(message.obj));
                        // Only ableday changes, on the row whose username equals the login box.
                        // The success toast needs exactly one changed row, so an empty box or an
                        // unstored name reports failure.
                        ContentValues cv = new ContentValues();
                        cv.put("ableday",xfBack.getString("ableday"));
                        if (database.update("bhuser",cv,"username = ?",new String[]{loginUsername.getText().toString()}) == 1){
                            showToast("缴费状态更新成功，请登录");
                        }else{
                            showToast("缴费状态更新失败，请重试");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    public void denglu(View view) {
        // Only the first bhuser row is checked, and the column indexes follow the SELECT order: 0
        // password, 1 ableday, 2 username.
        Cursor cursor = database.rawQuery("SELECT password,ableday,username FROM bhuser", null);
        if (!cursor.moveToFirst()) {
            showToast("请先注册");
        } else if (cursor.getString(2).equals("已锁定")) {
            showToast("本手机已锁定，请在新手机登录");
            loginButton.setEnabled(false);
        } else {
            // Only the typed password is trimmed. On a match, the sound pool and database are
            // released before DaoHang opens, which is why this activity must finish right after.
            if ((cursor.getString(0)).equals(loginPassword.getText().toString().trim())) {
                soundPool.release();
                database.close();
                openActivity(DaoHang.class);
                finish();
            } else {
                showToast("密码错误");
            }
        }
        cursor.close();

    }


    public void findpwd(View view) {
        final EditText phoneInput = new EditText(this);
        new AlertDialog.Builder(this).setTitle("找回密码").setMessage("请输入注册手机号").setView(phoneInput)
                .setPositiveButton("提交", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The trimmed phone is matched against shouji. Exactly one hit copies its
                        // password into the password box, while zero or several hits give the
                        // not-found toast.
                        Cursor findCursor = database.rawQuery("SELECT password FROM bhuser WHERE shouji = ?", new String[]{phoneInput.getText().toString().trim()});
                        if (findCursor.getCount() == 1) {
                            findCursor.moveToFirst();
                            loginPassword.setText(findCursor.getString(0));
                            showToast("密码已填充至密码框，请牢记");
                        } else {
                            showToast("未找到该手机号的注册信息");
                        }
                        findCursor.close();
                    }
                }).setNegativeButton("取消", null).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The runtime request only happens on API 23 and later. Nothing waits for the answer, and
        // the layout loads whether or not it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 0);
        }
        setContentView(R.layout.login);
        MimoSdk.init(this, "YOUR_MIMO_APP_ID", "fake_app_key", "fake_app_token");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        soundPool.load(this, R.raw.zc, 1);
        loginUsername = findViewById(R.id.username);
        loginPassword = findViewById(R.id.password);
        zhuceUsername = findViewById(R.id.zc_username);
        zhucePassword = findViewById(R.id.zc_password);
        zhuceShouji = findViewById(R.id.zc_shouji);
        loginButton = findViewById(R.id.denglu);
        yyuserText = findViewById(R.id.yyuser);
        // The row count decides the screen. With no rows the sign-up panel is shown. Otherwise the
        // first stored username is shown read-only, so only one local account is ever used for
        // login.
        Cursor cursor = database.rawQuery("SELECT username FROM bhuser", null);
        switch (cursor.getCount()) {
            case 0:
                findViewById(R.id.zc_lay).setVisibility(View.VISIBLE);
                break;
            default:
                cursor.moveToFirst();
                loginUsername.setText(cursor.getString(0));
                loginUsername.setEnabled(false);
                break;
        }
        cursor.close();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true, so this screen cannot be left with back.
        // Every other key gets the default handling.
        if ((keyCode != KeyEvent.KEYCODE_BACK)) {
            return super.onKeyDown(keyCode, event);
        }else{
            return true;
        }
    }

    public void yyuser(View view) {
        View yyView = getLayoutInflater().inflate(R.layout.yyuser_dl, null);
        final EditText yyUsername = yyView.findViewById(R.id.yy_username);
        final EditText yyPassword = yyView.findViewById(R.id.yy_password);
        new AlertDialog.Builder(this).setTitle("请输入您原有的账号和密码：").setMessage("此窗口为老用户在更换手机时登录专用！用原手机的账号密码登录后：请先绑定电脑并下载电脑端数据，在此之前不要有任何其他操作。").setView(yyView).setNegativeButton("取消", null)
                .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String yyString = null;
                        try {
                            // The body starts with '&' and both fields are trimmed and UTF-8
                            // encoded. The code 2 passed below matches the yydl branch in handler.
                            yyString = "&username=" + URLEncoder.encode(yyUsername.getText().toString().trim(), "utf-8") + "&password=" + URLEncoder.encode(yyPassword.getText().toString().trim(), "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        sendPostRequest("http://www.app-server.example/kg/kgbh/kgb_yydl.php", yyString, 2, handler);
                    }
                }).show();
    }

    public void zhuce(View view) {
        // The three fields are checked in order after trimming, and the first blank one is
        // reported. For example, a blank password and a blank phone only produce the password
        // message.
        if ("".equals(zhuceUsername.getText().toString().trim())) {
            showToast("账号不可为空");
        } else if ("".equals(zhucePassword.getText().toString().trim())) {
            showToast("密码不可为空");
        } else if ("".equals(zhuceShouji.getText().toString().trim())) {
            showToast("手机不可为空");
        } else {
            String zcdata = null;
            try {
                // The encoded username, password and phone are joined with a fixed qudao value.
                // The code 1 passed below routes the reply to the success branch in handler.
                zcdata = "&username=" + URLEncoder.encode(zhuceUsername.getText().toString().trim(), "utf-8") + "&password=" + URLEncoder.encode(zhucePassword.getText().toString().trim(), "utf-8") + "&shouji=" + URLEncoder.encode(zhuceShouji.getText().toString().trim(), "utf-8") + "&qudao=xiaomi";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            sendPostRequest("http://www.app-server.example/kg/kgbh/kgbzhce.php", zcdata, 1, handler);
        }
    }

}
