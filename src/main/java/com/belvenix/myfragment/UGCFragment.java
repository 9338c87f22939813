/*
 * Lets the user compose a report made of optional text, up to six audio recordings and several
 * pictures, keeps it as a per-channel draft, and uploads it as one multipart HTTP POST. Pictures
 * from the camera or gallery are copied into a channel directory as a compressed full image plus a
 * thumbnail, both named by the same millisecond timestamp, and recordings are listed by their
 * path. Each row view carries that timestamp or path as its tag, and upload, deletion and preview
 * all read it back from there. Text and phone go to ProfileUtil on every pause, and on first
 * resume the user is asked whether to restore or discard an existing draft. SendTask reads the
 * views, posts them, and on an "ok" reply clears the draft and returns to the home page.
 */
package com.belvenix.myfragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.des.DES;
import com.belvenix.response.UploadUGCResponse;
import com.belvenix.shakeshake.MyUGCListActivity;
import com.belvenix.shakeshake.RecordActivity;
import com.belvenix.shakeshake.ShopDetailPicActivity;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.CustomMultipartEntity;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.io.File;
import java.nio.charset.Charset;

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

public class UGCFragment extends Fragment implements OnClickListener
{
	private static final String tag = "UGCFragment";

	String phone = null;
	String content = null;
	Button buttonleft;
	Button buttonright;
	TextView textViewtitle;

	RelativeLayout rl_phone;
	EditText editTextPhone;
	EditText editTextContent;
	LinearLayout ll_record;
	LinearLayout ll_picture;

	ImageView imageViewRecord;
	ImageView imageViewAddPic;
	Button buttonSend;
	LayoutInflater inflater;

	/**
	 * Dialog choices by index: 0 starts the camera, 1 opens a content picker, and 2 matches no
	 * branch, so it only closes the dialog.
	 */
	CharSequence[] items =
	{ "手机拍照", "手机相册", "取消" };
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int PHOTO_GRAPH = 1;
	private static final int PHOTO_RESULT = 2;
	private static final int AUDIO_RESULT = 3;
	/**
	 * Draft directory for the current channel flag; it holds <time>.jpg full images, s_<time>.jpg
	 * thumbnails and recording files, and hasDraft, initDraft and delDraft all scan it.
	 */
	String baseChannelPath;
	/**
	 * Limits the draft prompt to the first onResume of this fragment instance.
	 */
	boolean bFirstTimeEnter = true;
	/**
	 * Set after a successful upload so that the following onPause does not save the cleared form
	 * back as a new draft.
	 */
	boolean bHasSend = false;

	String draftPhone = null;
	String draftContent = null;
	Dialog mTipsDialog = null;
	String cflag = null;

	UploadUGCResponse uploadUGCResponse;
	Activity activity = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.activity_ugc, container,
		        false);
		initView(rootView);
		return rootView;
	}

	public void initView(View rView)
	{
		// activity, cflag and baseChannelPath must be set here before any draft, picture or upload
		// method runs, because all of them build paths from these fields.
		activity = this.getActivity();
		cflag = ProfileUtil.get_Flag(activity);
		baseChannelPath = CommonUtil.basepath + "/ugc/" + cflag + "/";
		// Which of three root folders gets the channel subdirectory depends on two CommonUtil
		// flags, checked in order.
		if (CommonUtil.bYaoYiYao)
			CommonUtil.createSDCardDir("/shakeshake/" + CommonUtil.ugcDir + "/"
			        + cflag);
		else if (CommonUtil.bHNJSYaoYaoKan)
			CommonUtil.createSDCardDir("/shakewatchhnjs/" + CommonUtil.ugcDir
			        + "/" + cflag);
		else
			CommonUtil.createSDCardDir("/shakewatch/" + CommonUtil.ugcDir + "/"
			        + cflag);
		inflater = LayoutInflater.from(activity);

		buttonleft = (Button) rView.findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.INVISIBLE);
		buttonleft.setOnClickListener(this);
		buttonright = (Button) rView.findViewById(R.id.buttonright);
		buttonright.setBackgroundResource(R.drawable.myugc_btn);
		buttonright.setOnClickListener(this);
		textViewtitle = (TextView) rView.findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_ugc);

		rl_phone = (RelativeLayout) rView.findViewById(R.id.rl_phone);
		editTextPhone = (EditText) rView.findViewById(R.id.editTextPhone);
		// A login state of 0 or more means logged in: the phone field is hidden and the right
		// button (the user's report list) is shown, and otherwise the reverse.
		if (ProfileUtil.get_LoginState(activity) >= 0)
		{
			rl_phone.setVisibility(View.GONE);
			editTextPhone.setVisibility(View.GONE);
			buttonright.setVisibility(View.VISIBLE);
		}
		else
		{
			rl_phone.setVisibility(View.VISIBLE);
			editTextPhone.setVisibility(View.VISIBLE);
			buttonright.setVisibility(View.GONE);
		}

		editTextContent = (EditText) rView.findViewById(R.id.editTextContent);
		ll_record = (LinearLayout) rView.findViewById(R.id.ll_record);
		ll_picture = (LinearLayout) rView.findViewById(R.id.ll_picture);

		imageViewRecord = (ImageView) rView.findViewById(R.id.imageViewRecord);
		imageViewRecord.setOnClickListener(this);
		imageViewAddPic = (ImageView) rView.findViewById(R.id.imageViewAddPic);
		imageViewAddPic.setOnClickListener(this);

		buttonSend = (Button) rView.findViewById(R.id.buttonSend);
		buttonSend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.buttonleft)
		{

		}
		else if (id == R.id.buttonright)
		{
			Intent intent = new Intent(activity, MyUGCListActivity.class);
			startActivity(intent);
		}
		else if (id == R.id.imageViewRecord)
		{
			// Recording rows are the only children of ll_record, so the child count is the
			// recording count.
			if (ll_record.getChildCount() >= 6)
			{
				CommonUtil.makeToast(activity, "报料语音最多上传6段！");
			}
			else
			{
				Intent audio = new Intent(activity, RecordActivity.class);
				startActivityForResult(audio, AUDIO_RESULT);
			}
		}
		else if (id == R.id.imageViewAddPic)
		{
			// This count includes the trailing add button, so the picture rows are one fewer than
			// the number compared here.
			if (ll_picture.getChildCount() > 9)
			{
				CommonUtil.makeToast(activity, "报料图片最多上传9张！");
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("图片来源").setItems(items,
				        new DialogInterface.OnClickListener()
				        {
					        @Override
					        public void onClick(DialogInterface dialog, int which)
					        {
						        if (which == 0)
						        {
							        Intent intent = new Intent(
									        MediaStore.ACTION_IMAGE_CAPTURE);
							        // The camera writes to one fixed temporary path, which
							        // onActivityResult copies into the draft folder and then
							        // deletes.
							        intent.putExtra(MediaStore.EXTRA_OUTPUT,
									        Uri.fromFile(new File(
											        CommonUtil.takephotopath)));
							        startActivityForResult(intent,
									        PHOTO_GRAPH);
						        }
						        else if (which == 1)
						        {
							        Intent intent = new Intent(
									        Intent.ACTION_GET_CONTENT);
							        intent.addCategory(Intent.CATEGORY_OPENABLE);
							        intent.setType("image/*");
							        intent.putExtra("return-data", true);
							        startActivityForResult(intent,
									        PHOTO_RESULT);
						        }
					        }
				        }).show();
			}
		}
		else if (id == R.id.buttonSend)
		{
			// The phone number is checked only when the field is shown, that is, when the user is
			// not logged in.
			if (editTextPhone.getVisibility() == View.VISIBLE)
			{
				phone = editTextPhone.getText().toString().trim();
				if ("".equals(phone) || phone == null
				        || !CommonUtil.isMobileNO(phone))
				{
					CommonUtil.makeToast(activity, R.string.entertakemobile);
					Animation shake = AnimationUtils.loadAnimation(activity,
					        R.anim.shake);
					buttonSend.startAnimation(shake);
					return;
				}
			}
			content = editTextContent.getText().toString().trim();
			int recordCount = ll_record.getChildCount();
			// the last child of ll_picture is the add button
			int picCount = ll_picture.getChildCount() - 1;

			// At least one of text, a recording or a picture is needed; for example, empty text
			// with one recording passes.
			if (("".equals(content) || content == null) && recordCount == 0
			        && picCount == 0)
			{
				CommonUtil.makeToast(activity, R.string.enterugccontent);
				Animation shake = AnimationUtils.loadAnimation(activity,
				        R.anim.shake);
				buttonSend.startAnimation(shake);
				return;
			}
			int len = 0;
			if (content != null)
				len = content.length();
			// SendTask reads the views again itself, so the values checked here are not passed to
			// it.
			new SendTask().execute();
		}

	}

	/**
	 * Asks the content resolver for the file path in the media DATA column. It returns null when
	 * there is no cursor, no such column or no row, and the caller then falls back to
	 * CommonUtil.getPath.
	 */
	private String uri2filePath(Uri uri)
	{
		String[] proj = new String[]
		{ MediaStore.Images.Media.DATA };
		Cursor cursor = activity.managedQuery(uri, proj, null, null, null);
		if (cursor == null)
			return null;
		int column_index = cursor
		        .getColumnIndex(MediaStore.Images.Media.DATA);
		if (column_index < 0 || !cursor.moveToFirst())
			return null;
		String path = cursor.getString(column_index);
		return path;
	}

	private void savePic(String filePah)
	{
		// Null, empty or missing paths are ignored, so a cancelled or failed pick adds no row.
		if (filePah == null || "".equals(filePah))
			return;
		File file = new File(filePah);
		if (file.exists() == false)
			return;
		String timestr = System.currentTimeMillis() + "";
		String photopath = baseChannelPath + timestr + ".jpg";

		// Scale value from the size in 500 KB steps: a 1,600,000-byte file gives 1600000/512000 =
		// 3, minus 1 = 2, and any file under 512,000 bytes gives -1.
		int be = (int) (file.length() / (500 * 1024) - 1);
		Bitmap compressBitmap = CommonUtil.compressPic(filePah, be);

		CommonUtil.saveBitmap(compressBitmap, baseChannelPath, timestr + ".jpg");
		compressBitmap.recycle();

		// The same thumbnail bitmap is saved as s_<time>.jpg and shown in the row, so it is not
		// recycled here.
		Bitmap thumb = CommonUtil.getImageThumbnail(filePah, 100, 75, true);
		CommonUtil.saveBitmap(thumb, baseChannelPath, "s_" + timestr + ".jpg");

		// Inserting at the add button's index pushes that button along, so it stays the last
		// child, which the picture counts elsewhere rely on.
		int index = ll_picture.getChildCount() - 1;
		FrameLayout frameLayout = (FrameLayout) inflater.inflate(
		        R.layout.ugc_pic, null);
		// The frame tag is the bare timestamp, from which upload and deletion rebuild both file
		// names. The image tag is the full-size path used for preview.
		frameLayout.setTag(timestr);
		ImageView imageView = (ImageView) frameLayout
		        .findViewById(R.id.imageViewPic);
		imageView.setImageBitmap(thumb);
		imageView.setTag(photopath);
		imageView.setOnClickListener(onClickPicListener);
		Button button = (Button) frameLayout.findViewById(R.id.buttonDel);
		button.setTag(frameLayout);
		button.setOnClickListener(onClickPicDelListener);
		ll_picture.addView(frameLayout, index);
	}

	/**
	 * Appends a recording row whose frame and image tags are both the file path, read back by
	 * upload, playback and deletion.
	 */
	public void AddRecord(String filePah)
	{
		if (filePah == null || "".equals(filePah))
			return;
		File file = new File(filePah);
		if (file.exists() == false)
			return;

		int index = ll_record.getChildCount();
		FrameLayout frameLayout = (FrameLayout) inflater.inflate(
		        R.layout.ugc_record, null);
		frameLayout.setTag(filePah);
		ImageView imageView = (ImageView) frameLayout
		        .findViewById(R.id.imageViewPic);
		imageView.setTag(filePah);
		imageView.setOnClickListener(onClickRecordListener);
		Button button = (Button) frameLayout.findViewById(R.id.buttonDel);
		button.setTag(frameLayout);
		button.setOnClickListener(onClickRecordDelListener);
		ll_record.addView(frameLayout, index);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 0 is RESULT_CANCELED, so any other result code is handled.
		if (resultCode != 0)
		{
			if (requestCode == PHOTO_GRAPH)
			{
				try
				{
					savePic(CommonUtil.takephotopath);
					// Deletes the temporary camera file only after savePic has written its own
					// copies; if savePic throws, the delete is skipped.
					CommonUtil.deleteFile(CommonUtil.takephotopath);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			if (requestCode == PHOTO_RESULT)
			{
				Uri originalUri = data.getData();
				String picPath = uri2filePath(originalUri);
				if (picPath == null)
				{
					// Fallback for URIs the media query cannot resolve to a path.
					picPath = CommonUtil.getPath(activity, originalUri);
				}
				try
				{
					savePic(picPath);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			if (requestCode == AUDIO_RESULT)
			{
				// RecordActivity returns the saved recording's path in the "audioname" extra.
				String audioname = data.getExtras().getString("audioname");
				AddRecord(audioname);
			}
		}
	}

	/**
	 * Returns true when a saved phone is non-empty, or else when saved content is non-empty, or
	 * else when the draft directory exists and has any entry. It also overwrites the phone and
	 * content fields with the stored values.
	 */
	public boolean hasDraft()
	{
		boolean ret = true;
		phone = ProfileUtil.get_UGCPhone(activity, cflag);
		if (phone == null || "".equals(phone))
		{
			content = ProfileUtil.get_UGCContent(activity, cflag);
			if (content == null || "".equals(content))
			{
				File file = new File(baseChannelPath);
				if (file.exists() == false)
				{
					ret = false;
				}
				else
				{
					File[] files = file.listFiles();
					if (files.length <= 0)
					{
						ret = false;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Only text is stored here, because pictures and recordings already live as files in the draft
	 * directory. The phone is stored only while its field is visible.
	 */
	public void saveDraft()
	{
		if (editTextPhone.getVisibility() == View.VISIBLE)
		{
			phone = editTextPhone.getText().toString().trim();
			if (phone != null)
			{
				ProfileUtil.save_UGCPhone(activity, phone, cflag);
			}
		}
		content = editTextContent.getText().toString().trim();
		if (content != null)
		{
			ProfileUtil.save_UGCContent(activity, content, cflag);
		}
	}

	/**
	 * Empties both stored strings and deletes the plain files in the draft directory, which
	 * removes every picture, thumbnail and recording of the draft.
	 */
	public void delDraft()
	{
		ProfileUtil.save_UGCPhone(activity, "", cflag);
		ProfileUtil.save_UGCContent(activity, "", cflag);
		File file = new File(baseChannelPath);
		if (file.exists() == false)
		{

		}
		else
		{
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++)
			{
				if (files[i].isFile())
					files[i].delete();
			}
		}
	}

	/**
	 * Rebuilds the form from the stored strings and the directory listing, splitting each name at
	 * dots into a base name and an extension.
	 */
	public void initDraft()
	{
		phone = ProfileUtil.get_UGCPhone(activity, cflag);
		editTextPhone.setText(phone);
		content = ProfileUtil.get_UGCContent(activity, cflag);
		editTextContent.setText(content);
		File file = new File(baseChannelPath);
		if (file.exists() == false)
		{

		}
		else
		{
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++)
			{
				if (files[i].isFile())
				{
					String fileName = files[i].getName();
					String token[] = fileName.split("\\.");
					// For example, s_12345.jpg gives the name s_12345 and the extension jpg, and
					// the timestamp passed on is 12345.
					String name = token[0];
					String prefix = token[1];
					if ("amr".equals(prefix))
					{
						AddRecord(baseChannelPath + fileName);
					}
					else if ("jpg".equals(prefix))
					{
						// only thumbnails ("s_" + time) are listed; the full picture shares the time
						if (name.indexOf("s_") == 0)
						{
							AddPic(
							        baseChannelPath + fileName,
							        name.substring(2, name.length()));
						}
					}
				}
			}
		}
	}

	/**
	 * Used when restoring a draft: it decodes the existing thumbnail file rather than making a new
	 * one, and points the preview tag at the matching full-size image.
	 */
	public void AddPic(String filePath, String timestr)
	{
		Bitmap thumb = BitmapFactory.decodeFile(filePath, null);

		int index = ll_picture.getChildCount() - 1;
		FrameLayout frameLayout = (FrameLayout) inflater.inflate(
		        R.layout.ugc_pic, null);
		frameLayout.setTag(timestr);
		ImageView imageView = (ImageView) frameLayout
		        .findViewById(R.id.imageViewPic);
		imageView.setImageBitmap(thumb);
		imageView.setTag(baseChannelPath + timestr + ".jpg");
		imageView.setOnClickListener(onClickPicListener);
		Button button = (Button) frameLayout.findViewById(R.id.buttonDel);
		button.setTag(frameLayout);
		button.setOnClickListener(onClickPicDelListener);
		ll_picture.addView(frameLayout, index);

	}

	/**
	 * Yes restores the draft into the form and No deletes it. Making the dialog non-cancelable
	 * forces one of the two choices.
	 */
	public void showDraftDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("温馨提示");
		builder.setMessage("是否继续上次报料？");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				initDraft();
			}
		});

		builder.setNegativeButton("否", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				delDraft();
			}
		});
		mTipsDialog = builder.create();
		mTipsDialog.show();
		mTipsDialog.setCancelable(false);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		StatService.onResume(this);

		// Later resumes, for example after returning from the camera or recorder, must not ask
		// again or restore rows twice.
		if (bFirstTimeEnter == true)
		{
			if (hasDraft())
				showDraftDialog();
		}
		bFirstTimeEnter = false;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		StatService.onPause(this);
		// Runs on every pause, including when another activity is opened for a picture or
		// recording, so the text survives those trips.
		if (bHasSend == false)
		{
			saveDraft();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		CommonUtil.freeToast();
	}

	/**
	 * Uploads the current form with a horizontal progress dialog and stores the parsed reply in
	 * the fragment's uploadUGCResponse, which onPostExecute then checks.
	 */
	private class SendTask extends AsyncTask<String, Integer, String>
	{
		private ProgressDialog pd;
		private long totalSize;
		private HttpPost httpPost;

		protected void onPreExecute()
		{
			pd = new ProgressDialog(activity);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage("报料上传中...");
			pd.setCancelable(false);
			pd.setButton("取消", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// cancel(true) alone would not stop a request already in progress, so the POST
					// is aborted as well.
					SendTask.this.cancel(true);
					if (httpPost != null)
						httpPost.abort();
					pd.dismiss();
				}
			});
			pd.show();
			// A fresh response object for each send, so a status from an earlier attempt cannot be
			// read as this one's.
			uploadUGCResponse = new UploadUGCResponse();
		}

		@Override
		protected String doInBackground(String... arg0)
		{
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams parms = httpClient.getParams();
			// Both the connect and socket timeouts are 180000 ms, which is three minutes.
			parms.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 180000);
			parms.setParameter(CoreConnectionPNames.SO_TIMEOUT, 180000);
			httpPost = new HttpPost(
			        "http://upload.example/plugin.php?id=cutv_shake:api_get_baoliao_post");

			String json = null;
			try
			{
				CustomMultipartEntity multipartContent = new CustomMultipartEntity(
				        new CustomMultipartEntity.ProgressListener()
				        {
					        @Override
					        public void transferred(long num)
					        {
						        // Percentage for the dialog: 250000 of 1000000 bytes gives 0.25 ×
						        // 100 = 25.
						        publishProgress((int) ((num / (float) totalSize) * 100));
					        }
				        });

				phone = editTextPhone.getText().toString().trim();
				content = editTextContent.getText().toString().trim();
				int recordCount = ll_record.getChildCount();
				int picCount = ll_picture.getChildCount() - 1;


				// Identifying fields are built as one query string and sent encrypted with DES in
				// the "q" part. A logged-in user adds username, and otherwise tel is added when a
				// phone was entered.
				String strTemp = "source=yaoyiyao&cflag="
				        + ProfileUtil.get_Flag(activity) + "&time_str="
				        + Long.toString(System.currentTimeMillis());
				if (ProfileUtil.get_LoginState(activity) >= 0)
					strTemp = strTemp + "&username="
					        + ProfileUtil.get_UserName(activity);
				else if (phone != null && !"".equals(phone))
					strTemp = strTemp + "&tel=" + phone;
				DES crypt = new DES("DES_KEY_PLACEHOLDER");
				String encryptQParam = crypt.encrypt(strTemp);
				multipartContent.addPart("q", new StringBody(encryptQParam,
				        Charset.forName("UTF-8")));

				// The content part is left out when the text is empty.
				if (content != null && !"".equals(content))
					multipartContent.addPart("content", new StringBody(content,
					        Charset.forName("UTF-8")));

				// Parts are named record0, record1 and so on, and pic0, pic1 and so on, in view
				// order. Picture paths come from the frame's timestamp tag and point to the
				// full-size image, not the thumbnail.
				int i = 0;
				if (recordCount > 0)
				{
					for (i = 0; i < recordCount; i++)
					{
						FrameLayout frameLayout = (FrameLayout) ll_record
						        .getChildAt(i);
						String filePath = (String) frameLayout.getTag();
						multipartContent.addPart("record" + i, new FileBody(
						        new File(filePath)));
					}
				}
				if (picCount > 0)
				{
					for (i = 0; i < picCount; i++)
					{
						FrameLayout frameLayout = (FrameLayout) ll_picture
						        .getChildAt(i);
						String timestr = (String) frameLayout.getTag();
						String filePath = baseChannelPath + timestr + ".jpg";
						multipartContent.addPart("pic" + i, new FileBody(
						        new File(filePath)));
					}
				}

				// totalSize is set before execute starts sending, so the progress listener divides
				// by the real body length.
				totalSize = multipartContent.getContentLength();
				httpPost.setEntity(multipartContent);

				HttpResponse hr = httpClient.execute(httpPost);
				// Only a 200 reply is parsed into the response. Any other status or an exception
				// leaves json null and the response with no status.
				if (hr.getStatusLine().getStatusCode() == 200)
				{
					HttpEntity entity = hr.getEntity();
					json = EntityUtils.toString(entity, "utf-8");

					WAPIUtil.convertSingleObject(uploadUGCResponse, json);

					Log.i(tag, "postParam回复--scontent == " + json);
				}
				else
				{
					Log.i(tag,
					        "服务器返回错误码："
					                + hr.getStatusLine().getStatusCode());
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onProgressUpdate(Integer... progress)
		{
			pd.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String result)
		{
			pd.dismiss();
			// Success requires status "ok". The form is then marked as sent, the draft is removed,
			// and the host is cast to FrameActivity to return home, so this fragment must be
			// hosted there.
			if (uploadUGCResponse != null
			        && "ok".equals(uploadUGCResponse.status))
			{
				CommonUtil.makeToast(activity, uploadUGCResponse.message);
				bHasSend = true;
				delDraft();
				FrameActivity fa = (FrameActivity) activity;
				fa.backHomePage();
			}
			else
			{
				// On failure the server's message is shown if there is one, and otherwise a
				// generic retry message.
				if (uploadUGCResponse != null
				        && uploadUGCResponse.message != null)
					CommonUtil.makeToast(activity, uploadUGCResponse.message);
				else
					CommonUtil.makeToast(activity, "报料上传失败，请稍后重试！");
			}
		}
	}

	OnClickListener onClickRecordListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			String filePath = (String) v.getTag();
			Intent i = new Intent(Intent.ACTION_VIEW);
			Log.i(tag, "url = file://" + filePath);
			Uri uri = Uri.parse("file://" + filePath);
			i.setDataAndType(uri, "audio/*");
			startActivity(i);
		}
	};
	OnClickListener onClickRecordDelListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// The delete button's tag is its row, so removing the row and reading its path needs
			// no search.
			FrameLayout frameLayout = (FrameLayout) v.getTag();
			ll_record.removeView(frameLayout);
			String filePath = (String) frameLayout.getTag();
			CommonUtil.deleteFile(filePath);
		}
	};
	OnClickListener onClickPicDelListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			FrameLayout frameLayout = (FrameLayout) v.getTag();
			ll_picture.removeView(frameLayout);
			String timestr = (String) frameLayout.getTag();
			// Both the full image and its thumbnail are rebuilt from the row's timestamp tag and
			// deleted.
			String photopath = baseChannelPath + timestr + ".jpg";
			String thumbpath = baseChannelPath + "s_" + timestr + ".jpg";
			CommonUtil.deleteFile(photopath);
			CommonUtil.deleteFile(thumbpath);
		}
	};
	OnClickListener onClickPicListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(activity, ShopDetailPicActivity.class);
			intent.putExtra("type", "ugc");
			// The image tag is the full-size path, shown by ShopDetailPicActivity with type "ugc".
			intent.putExtra("pic", (String) v.getTag());
			startActivity(intent);
		}
	};

}
