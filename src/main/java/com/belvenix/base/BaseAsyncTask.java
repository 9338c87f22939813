/*
 * Runs a POST request as an AsyncTask and reports the outcome on the UI thread. It optionally
 * shows a loading dialog first, then posts in the background and passes the reply text to
 * WAPIUtil.convertSingleObject along with the caller's response object. Afterwards it dismisses
 * the dialog and reads status and message from that same object, either calling the subclass's
 * success or showing a toast. Call setShowDailog before execute, because onPreExecute reads the
 * flag.
 */
package com.belvenix.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.util.Log;

import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.WAPIUtil;

public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private BaseResponse baseResponse;
    protected Dialog dialog;
    protected Activity mActivity;
    /**
     * Defaults to true, so every task shows the dialog unless setShowDailog(false) runs before
     * execute.
     */
    private boolean isShowDailog = true;

    public BaseAsyncTask(Activity mActivity, BaseResponse baseResponse) {
        this.mActivity = mActivity;
        this.baseResponse = baseResponse;
    }

    @Override
    protected void onPreExecute() {
        if (isShowDailog) {
            dialog = LoadingDialog.createLoadingDialog(mActivity);
            dialog.show();
        }

        super.onPreExecute();
    }

    @Override
    protected Result doInBackground(Params... params) {
        // params[0] 为请求参数，params[1] 为接口地址
        String resultJson = WAPIUtil.postParam((String) params[1], (String) params[0]);
        // The reply is applied to the shared baseResponse field instead of being returned, which
        // is how onPostExecute sees it.
        WAPIUtil.convertSingleObject(baseResponse, resultJson);
        // Result is always null; callers get data only through success(baseResponse).
        return null;
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the field means a second onPostExecute on the same task will not dismiss
            // again.
            dialog = null;
        }
        Log.v("xingyun", "是否为空" + baseResponse);
        // Status "ok" goes to success, any other non-null status toasts the server message, and a
        // null response or null status toasts a network error.
        if (baseResponse != null && baseResponse.status != null) {
            if (baseResponse.status.equals("ok")) {
                success(baseResponse);
            } else {
                CommonUtil.makeToast(mActivity, baseResponse.message);
            }
        } else {
            CommonUtil.makeToast(mActivity, "网络错误");
        }
    }

    /**
     * 是否显示对话框（默认显示）
     * 
     * @param isshowdailog
     */
    public void setShowDailog(boolean isshowdailog) {
        this.isShowDailog = isshowdailog;
    }

    public abstract void success(BaseResponse baseResaponse);
}
