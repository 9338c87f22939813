/*
 * Shows the logged-in user's profile in a form, lets them edit and save it, and lets them replace
 * their avatar. onCreate injects the views, shows the stored avatar and starts two background
 * tasks: MyDataTask with "get" fills the form, and LoadAddressTask loads the shipping address that
 * the address screen receives later. Saving copies the form into fields and runs MyDataTask again
 * with "update", which posts them, stores the nickname and closes the screen. The avatar path goes
 * from camera or gallery through the system crop screen to a saved JPEG, which upLoadUserHeadTask
 * posts as multipart data with a progress bar. Each task's response object is recreated in its
 * onPreExecute and read back in its onPostExecute.
 */
package com.belvenix.shakeshake;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvenix.des.DES;
import com.belvenix.mywidgets.CircleImageView;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.mywidgets.WheelSelectPopWindow;
import com.belvenix.response.AddressData;
import com.belvenix.response.AddressResponse;
import com.belvenix.response.MyDataResponse;
import com.belvenix.response.UserHeadResponse;
import com.belvenix.util.BitmapHelp;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.CustomMultipartEntity;
import com.belvenix.util.IntentUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.io.File;
import java.nio.charset.Charset;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 完善资料界面
 *
 */
public class EditMyDataActivity_V1 extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Created in initView; reused after an upload to load the avatar URL the server returns.
     */
    private BitmapUtils bitmapUtils;
    /**
     * Alias of this, set in onCreate before initView runs, used as the Context for tasks, dialogs
     * and toasts.
     */
    Activity activity;
    /**
     * Replaced by a new instance each time MyDataTask starts, filled on the worker thread, read on
     * the UI thread.
     */
    private MyDataResponse myDataResponse;
    /**
     * Form values written by updateData; MyDataTask reads them on its worker thread when it builds
     * the update request.
     */
    String birthday = "";
    String home;
    String oneword = "";
    String interest;
    String realname = "";
    String height = "";
    String blood_type = "";
    String weight = "";
    String age = "";
    String job = "";
    String mail = "";
    String school = "";
    String star = "";

    /**
     * Login state number as a decimal string, set in initView and sent inside the encrypted avatar
     * upload parameters.
     */
    private String uid;
    private String nickname;
    /**
     * 0 for an empty gender label, 1 for 男, 2 for 女; any other label text leaves the previous
     * value.
     */
    int gender;
    /**
     * Recreated per upload; the animator listener reads data.avatar from it after the task
     * finishes.
     */
    private UserHeadResponse userHeadResponse;

    private final static String tag="EditMyDataActivity_V1";
    /**
     * Request codes that onActivityResult dispatches on: camera capture, gallery pick, then crop.
     */
    private final static int PHOTO_GRAPH = 1;// 启动照相的标识
    private final static int PHOTO_RESULT = 2;// 从相册取图
    private final static int REQUESTCODE_UPLOADAVATAR_CROP = 3;// 启动照相裁剪
    private final static int REQUESTCODE_SETTING = 4;
    /**
     * Result code 0x6e (110) set only after a successful update with a non-empty nickname.
     */
    public final static int EDIT_SUCCESS=0x6e;

    /**
     * These fields are filled by ViewUtils.inject in onCreate, so they stay null until injection
     * has run.
     */
    @ViewInject(R.id.tv_gender)
    TextView tv_gender;
    @ViewInject(R.id.tv_age)
    TextView tv_age;
    @ViewInject(R.id.tv_star)
    TextView tv_star;
    @ViewInject(R.id.tv_home)
    TextView tv_home;
    @ViewInject(R.id.tv_title_right)
    TextView tv_title_right;//右上角保存
    @ViewInject(R.id.et_introduction)
    EditText et_introduction;
    @ViewInject(R.id.et_hobby)
    EditText et_hobby;
    @ViewInject(R.id.et_school)
    EditText et_school;
    @ViewInject(R.id.et_job)
    EditText et_job;
    @ViewInject(R.id.et_email)
    EditText et_email;
    @ViewInject(R.id.et_name)
    EditText et_name;
    @ViewInject(R.id.rl_address)
    RelativeLayout rl_address;//收货地址
    @ViewInject(R.id.rl_change_password)
    RelativeLayout rl_change_password;//修改密码
    @ViewInject(R.id.civ_avatar)
    CircleImageView civ_head;
    @ViewInject(R.id.buttonleft)
    Button btn_back;
    @ViewInject(R.id.buttonright)
    Button btn_finish;
    @ViewInject(R.id.textviewtitle)
    TextView tv_title;

    /**
     * Passed as a serializable extra to AddressActivity; if the address task has not finished,
     * this is the empty instance made in its onPreExecute, or null before that.
     */
    private AddressResponse addressResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editmydata_v1);
        // Injection must follow setContentView because it looks up ids in the inflated layout, and
        // initView and initListener both dereference injected fields.
        ViewUtils.inject(this);
        activity = this;
        initView();
        initListener();

        // The profile fetch shows a loading dialog while it runs; the address fetch runs without
        // one and only reports failure by toast.
        new MyDataTask().execute("get");
        new LoadAddressTask().execute();

    }

    /**
     * Every clickable view is routed to the single onClick switch below.
     */
    private void initListener() {
        btn_back.setOnClickListener(this);
        btn_finish.setOnClickListener(this);
        tv_gender.setOnClickListener(this);
        tv_age.setOnClickListener(this);
        tv_star.setOnClickListener(this);
        tv_home.setOnClickListener(this);
        rl_address.setOnClickListener(this);
        rl_change_password.setOnClickListener(this);
        civ_head.setOnClickListener(this);
    }

    public void initView() {
        btn_back.setVisibility(View.VISIBLE);//返回
        btn_finish.setVisibility(View.VISIBLE);//保存
        tv_title.setText(R.string.title_activity_editmydata);
        btn_finish.setText("保存");
        // Shows the cached avatar URL when one is stored, otherwise the bundled default head
        // image.
        String userHead = ProfileUtil.get_UserHead(activity);
        uid = Integer.toString(ProfileUtil.get_LoginState(EditMyDataActivity_V1.this));
        bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext());
        if (userHead != null && !"".equals(userHead)) {
            bitmapUtils.display(civ_head, userHead);
        } else
            civ_head.setImageResource(R.drawable.user_default_head);
    }

    //更新资料
    public void updateData() {
        nickname = et_name.getText().toString().trim();
        String textSexString = tv_gender.getText().toString();
        // Example: label 女 gives gender 2, and an empty label gives 0, which MyDataTask sends as
        // sex=0.
        if ("".equals(textSexString)) {
            gender = 0;
        } else if ("男".equals(textSexString)) {
            gender = 1;
        } else if ("女".equals(textSexString)) {
            gender = 2;
        }
        home = tv_home.getText().toString();
        birthday = "";
        oneword = et_introduction.getText().toString().trim();
        interest = et_hobby.getText().toString().trim();
        weight = tv_age.getText().toString().trim();
        // Age is taken from the wheel-selected label, not from an editable text box.
        age = tv_age.getText().toString().trim();
        job = et_job.getText().toString().trim();
        star = tv_star.getText().toString().trim();
        mail = et_email.getText().toString().trim();
        school = et_school.getText().toString().trim();
        new MyDataTask().execute("update");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 0 is Activity.RESULT_CANCELED, so a cancelled camera, gallery or crop screen
        // changes nothing.
        if (resultCode == 0)// 用户取消
        {
            return;
        } else {
            if (requestCode == PHOTO_GRAPH) {
                // The camera wrote its image to this path, because onClick passed it as
                // EXTRA_OUTPUT.
                startPhotoZoom(CommonUtil.takephotouserheadpath);
            }
            if (requestCode == PHOTO_RESULT) {
                Uri originalUri = data.getData();

                // Tries the media store path first; an empty result falls back to
                // CommonUtil.getPath for the same uri.
                String picPath=uri2filePath(originalUri);
                if (picPath==null || "".equals(picPath))
                {
                    picPath=CommonUtil.getPath(activity,originalUri);
                }

                // startPhotoZoom also ignores a path whose file does not exist, so no crop result
                // will arrive then.
                if (picPath != null)
                    startPhotoZoom(picPath);
            }

            if (requestCode == REQUESTCODE_UPLOADAVATAR_CROP) {
                // The crop screen can return without data; then nothing is saved or uploaded.
                if (null != data) {
                    saveCropPhoto(data);
                }
            }
        }
    }

    /**
     * Resolves a content uri to a file path through the DATA column. It gives "" when the cursor
     * has no row or no such column, and can give null when the column holds null. When the query
     * returns no cursor, it uses the uri's own path only if that path ends in lowercase .jpg, .png
     * or .gif, so ".JPG" yields "".
     */
    private String uri2filePath(Uri uri)
    {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = this.getContentResolver().query(uri, proj, null, null, null);
        if(cursor!=null) {
            String path;
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndex(proj[0]);
                path = column_index >= 0 ? cursor.getString(column_index) : "";
            } else path = "";
            // The cursor is closed on both branches before returning, so no query handle outlives
            // this call.
            cursor.close();
            return path;
        }
        else if (uri != null) { // 无法查询时直接使用uri路径
            String path = uri.getPath();
            if (path != null
                    && (path.endsWith(".jpg") || path.endsWith(".png") || path
                    .endsWith(".gif"))) {
                return path;
            }
        }
        return "";

    }


    /**
     * 裁剪图片方法实现
     */
    private void startPhotoZoom(String path) {

        // A missing file starts nothing, so the flow stops silently.
        File file = new File(path);
        if (file.exists()) {
            Uri uri = Uri.fromFile(file);
            // Crops to a 1:1 square scaled to 200 by 200 pixels. return-data asks for the bitmap
            // itself in the "data" extra, which saveCropPhoto reads.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            // 设置裁剪
            intent.putExtra("crop", "true");
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);

            // outputX,outputY 是剪裁图片的宽高
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);

            intent.putExtra("scale", true);
            intent.putExtra("noFaceDetection", true);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, REQUESTCODE_UPLOADAVATAR_CROP);// 裁剪照片

        }
    }

    /**
     * 保存裁剪之后的图片数据
     */
    private void saveCropPhoto(Intent picdata) {

        Bundle extras = picdata.getExtras();
        if (extras != null) {
            // Writes the bitmap as userhead.jpg under the user head directory, before the null
            // check. The upload task then reads CommonUtil.userheadpath.
            Bitmap photo = extras.getParcelable("data");
            CommonUtil.saveBitmap(photo, CommonUtil.basepath + "/"
                    + CommonUtil.userheadDir, "userhead.jpg");
            if (null != photo) {
                // The bitmap is recycled once saved, since the upload and the later display both
                // read the file. The upload starts only when a bitmap came back.
                photo.recycle();

                new upLoadUserHeadTask().execute();
            }
            // The camera temp file is removed whether the cropped image came from the camera or
            // the gallery.
            File fileTemp=new File(CommonUtil.takephotouserheadpath);
            if (fileTemp.exists())
            {
                CommonUtil.deleteFile(CommonUtil.takephotouserheadpath);
            }
        }
    }

    //显示selectPopWindow
    private void selectPopWindow(TextView v, int which) {
        //强行隐藏软键盘

        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard so it does not cover the wheel popup shown at the centre of the
        // form.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
        }
        // which selects the wheel kind: onClick passes 1 for gender, 2 for age, 3 for star sign, 4
        // for hometown, each with its own TextView.
        WheelSelectPopWindow wheelSelectPopWindow = new WheelSelectPopWindow(this, v, which);
        wheelSelectPopWindow.showAtLocation((View) this.findViewById(R.id.ll_edit_mydata),
                Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The avatar flow first ensures the user head directory exists and that external
            // storage is mounted, since both the camera output and the cropped file live there.
            case R.id.civ_avatar:
                //头像修改

                File dir = new File(CommonUtil.basepath + "/" + CommonUtil.userheadDir);
                // 目录不存在则创建之
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String state = Environment.getExternalStorageState();
                if (!state.equals(Environment.MEDIA_MOUNTED)) {
                    CommonUtil.makeToast(this, "请检查SD卡是否已插入！");
                } else {

                    new AlertDialog.Builder(activity)
                            .setTitle("修改头像")
                            .setItems(new String[]{"手机拍照",
                                    "手机相册", "取消"},
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // Item 0 captures a full-size photo into the temp
                                            // path, item 1 opens an image picker, and item 2 (取消)
                                            // only closes the dialog.
                                            if (which == 0) {
                                                Intent intent = new Intent(
                                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                                        Uri.fromFile(new File(CommonUtil.takephotouserheadpath)));
                                                startActivityForResult(intent,
                                                        PHOTO_GRAPH);// 采用Camera方式时
                                            }

                                            else if (which == 1) {
                                                Intent intent = new Intent(
                                                        Intent.ACTION_GET_CONTENT);
                                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                                intent.setType("image/*");
                                                intent.putExtra("return-data", true);
                                                startActivityForResult(
                                                        intent, PHOTO_RESULT);
                                            }

                                        }
                                    }).show();
                }

                break;


            case R.id.tv_gender:
                selectPopWindow(tv_gender, 1);
                break;
            case R.id.tv_age:
                selectPopWindow(tv_age, 2);
                break;
            case R.id.tv_star:
                selectPopWindow(tv_star, 3);
                break;
            case R.id.tv_home:
                selectPopWindow(tv_home, 4);
                break;
            case R.id.rl_address://收货地址管理
                // Hands the address loaded at startup to the address screen.
                Bundle b=new Bundle();
                b.putSerializable("addressResponse",addressResponse);
                IntentUtil.setIntent(this, AddressActivity.class,b);
                break;
            case R.id.rl_change_password:
                IntentUtil.setIntent(this, ChangePasswordActivity.class);
                break;
            case R.id.buttonleft:
                // Back closes the screen without saving.
                IntentUtil.finishWithAnnotation(this);
                break;
            case R.id.buttonright:
                //保存修改内容
                updateData();
                break;
        }
    }

    //获取或更新用户信息
    private class MyDataTask extends AsyncTask<Object, Void, Void> {
        Dialog progressDialog;
        String type;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown here on the UI thread and dismissed first thing in onPostExecute, whatever the
            // outcome.
            progressDialog = LoadingDialog.createLoadingDialog(activity);
            progressDialog.show();

            // A fresh object per run, so a status left from an earlier run cannot be read as this
            // one's result.
            myDataResponse = new MyDataResponse();

        }

        @Override
        protected Void doInBackground(Object... params) {
            // Kept in a field so onPostExecute knows which branch to take.
            type = (String) params[0];
            String input;
            if ("get".equals(type)) {
                // Example fetch body: "&source=yaoyiyao&cflag=<flag>&uid=<uid>&action=get". The
                // update body adds each form field as a plain concatenated pair.
                input = "&source=yaoyiyao&cflag=" + ProfileUtil.get_Flag(activity) + "&uid=" +
                        ProfileUtil.get_LoginState(activity) + "&action=" + type;
            } else {
                input = "&source=yaoyiyao&cflag=" + ProfileUtil.get_Flag(activity) + "&uid=" +
                        ProfileUtil.get_LoginState(activity) + "&action=" + type + "&nickname=" + nickname + "&sex=" + gender + "&place=" + home + "&oneword=" + oneword + "&interest=" + interest + "&job=" + job + "&age=" + age + "&star=" + star + "&mail=" + mail + "&school=" + school;
            }
            String json = WAPIUtil.postParam("http://shake.example/plugin.php?id=cutv_shake:api_get_userprofile", input);
            // Fills myDataResponse from the JSON reply; onPostExecute relies on its status field.
            WAPIUtil.convertSingleObject(myDataResponse, json);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            if (myDataResponse != null && "ok".equals(myDataResponse.status)) {
                if ("get".equals(type)) {
                    if (myDataResponse.data != null) {
                        // Inverse of the mapping in updateData: 1 shows 男, 2 shows 女, anything
                        // else clears the label.
                        if (myDataResponse.data.sex == 1) {
                            tv_gender.setText("男");
                        } else if (myDataResponse.data.sex == 2) {
                            tv_gender.setText("女");
                        } else {
                            tv_gender.setText("");
                        }
                        tv_home.setText(myDataResponse.data.place);

                        et_name.setText(myDataResponse.data.nickname);
                        et_hobby.setText(myDataResponse.data.interest);
                        et_introduction.setText(myDataResponse.data.oneword);

                        tv_age.setText(myDataResponse.data.age);
                        et_school.setText(myDataResponse.data.school);
                        et_job.setText(myDataResponse.data.job);
                        et_email.setText(myDataResponse.data.mail);
                        tv_star.setText(myDataResponse.data.star);
                    }
                } else {

                    Intent it = getIntent();
                    // The nickname is cached and EDIT_SUCCESS is set only when it is non-empty;
                    // otherwise the screen still finishes with its default result.
                    if (nickname != null && !"".equals(nickname)) {
                        ProfileUtil.save_NickName(activity, nickname);

                        setResult(EDIT_SUCCESS, it);
                    }
                    CommonUtil.makeToast(activity, myDataResponse.message);
                    finish();
                    // Applies the slide transition to the finish just requested.
                    EditMyDataActivity_V1.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                }

            } else if (myDataResponse != null && "no".equals(myDataResponse.status)) {
                CommonUtil.makeToast(activity, myDataResponse.message);
            }
        }
    }

    //获取收货地址
    private class LoadAddressTask extends AsyncTask<Object, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            addressResponse = new AddressResponse();

        }

        @Override
        protected Void doInBackground(Object... params) {
            // time_str carries the current time in milliseconds with each request.
            String input = "uid=" + Integer.toString(ProfileUtil.get_LoginState(activity)) +
                    "&source=yaoyiyao&op=get" + "&time_str=" + Long.toString(System.currentTimeMillis());
            String json = WAPIUtil.postParam("http://shake.example/plugin.php?id=cutv_shake:api_auction_mail_addr", input);
            WAPIUtil.convertSingleObject(addressResponse, json);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (addressResponse != null && "ok".equals(addressResponse.status)) {
                AddressData addressData;
                if (addressResponse.data != null && addressResponse.data.length > 0) {
                    addressData = addressResponse.data[0];

                }

            } else {
                // Any reply whose status is not "ok" gives the generic address error toast.
                CommonUtil.makeToast(activity, "获取地址信息异常！");
            }
        }
    }

    /**
     * Posts the cropped avatar as multipart data and reports byte progress to a horizontal
     * progress dialog.
     */
    private class upLoadUserHeadTask extends AsyncTask<String, Integer, String> {
        private long totalSize;
        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(activity);
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setMessage("头像上传中...");
            pd.setCancelable(false);
            // The cancel button only dismisses the dialog; the background upload keeps running and
            // onPostExecute still runs.
            pd.setButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    pd.dismiss();
                }
            });
            pd.show();
            userHeadResponse = new UserHeadResponse();

        }

        @Override
        protected String doInBackground(String... params) {

            HttpClient httpClient;
            HttpPost httpPost;
            String json = null;
            httpClient = new DefaultHttpClient();
            HttpParams parms = httpClient.getParams();
            // Both the connect and read timeouts are 180000 ms, three minutes.
            parms.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 180000);
            parms.setParameter(CoreConnectionPNames.SO_TIMEOUT, 180000);

            HttpResponse httpResponse;

            httpPost = new HttpPost("http://shake.example/plugin.php?id=cutv_shake:api_get_avatar_upload");

            try {
                CustomMultipartEntity multipartContent = new CustomMultipartEntity(
                        new CustomMultipartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                                // Percentage of bytes sent, computed in float so it does not
                                // truncate to 0. Example: 51200 of 204800 bytes gives 25.
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });
                //加密参数
                String strTemp = "&source=yaoyiyao&cflag=" + ProfileUtil.get_Flag(activity) + "&time_str=" + Long.toString(System.currentTimeMillis()) + "&uid=" + uid;
                DES crypt = new DES("DES_KEY_PLACEHOLDER");
                String encryptQParam = crypt.encrypt(strTemp);
                multipartContent.addPart("q", new StringBody(encryptQParam, Charset.forName("UTF-8")));
                multipartContent.addPart("pic", new FileBody(new File(CommonUtil.userheadpath)));
                // Set before execute, so every progress callback during the transfer divides by
                // the full body length.
                totalSize = multipartContent.getContentLength();
                httpPost.setEntity(multipartContent);
                httpResponse = httpClient.execute(httpPost);

                // Any status other than 200 leaves json null and userHeadResponse as created in
                // onPreExecute.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    HttpEntity httpEntity = httpResponse.getEntity();
                    json = EntityUtils.toString(httpEntity, "utf-8");

                    WAPIUtil.convertSingleObject(userHeadResponse, json);
                    Log.i(tag, "postParam回复--scontent == " + json);
                } else {
                    Log.i(tag, "服务器返回错误码：" + httpResponse.getStatusLine().getStatusCode());
                }

            } catch (Exception e) {
                e.printStackTrace();

            }

            // onPostExecute reads userHeadResponse, not this returned string.
            return json;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            pd.setProgress((int) (progress[0]));
        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();

            if (userHeadResponse != null && "ok".equals(userHeadResponse.status)) {

                CommonUtil.makeToast(activity, userHeadResponse.message);

                // Marks in the shared CommonUtil flag that the avatar changed.
                CommonUtil.bChangeHead = true;
                // Decoded from the local file before the animation, so the swap at mid-turn does
                // not wait on disk.
                final Bitmap tempbmp = BitmapFactory.decodeFile(CommonUtil.userheadpath);

                // One full Y-axis turn over 700 ms at constant speed, so the view is edge-on at
                // 180 degrees, 350 ms in.
                final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(civ_head, "rotationY", 0.0F, 360.0F);
                objectAnimator.setDuration(700);
                objectAnimator.setInterpolator(new LinearInterpolator());
                objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    boolean bol = false;
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float val = (Float) animation.getAnimatedValue();
                        // 转到一半时换上新头像
                        if (!bol && val >= 180) {
                            bol = true;
                            civ_head.setImageBitmap(tempbmp);
                            // The local bitmap shows at once, then the server's avatar URL is
                            // loaded over it.
                            bitmapUtils.display(civ_head,userHeadResponse.data.avatar);

                        }
                    }


                });

                objectAnimator.start()
                ;
                // Stored so that initView shows the new avatar the next time this screen opens.
                ProfileUtil.save_UserHead(activity, userHeadResponse.data.avatar);
            } else if (userHeadResponse != null && "no".equals(userHeadResponse.status)) {
                CommonUtil.makeToast(activity, userHeadResponse.message);
            } else {
                // Reached when the reply was missing, not 200, or could not be read into a status.
                CommonUtil.makeToast(activity, "头像上传失败！");
            }
        }
    }
}
