/*
 * Gives every screen a Retrofit client for ApiService, one loading dialog built on first use, and
 * a back action that only finishes the activity. Subclasses show progressDialog with their own
 * context and close it through dismissDialog, because LoadingDialog.dismiss is package-private.
 */
package com.sylarel.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.sylarel.R;
import com.sylarel.common.net.ApiService;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

/**
 * 所有界面的基类：服务器接口、加载对话框和返回
 */
public class BaseActivity extends Activity {

    /**
     * Built anew for each activity instance. When the api.base.url system property is set it
     * replaces ApiService.BASE_URL, and Gson turns each reply body into the declared type.
     */
    protected ApiService apiService = new Retrofit.Builder()
            .baseUrl(System.getProperty("api.base.url", ApiService.BASE_URL))
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(ApiService.class);

    protected LoadingDialog progressDialog = new LoadingDialog();

    /**
     * Does nothing once the given activity is finishing.
     */
    protected void dismissDialog(Activity activity) {
        if (!activity.isFinishing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 离开界面，之前设定的结果交给调用者
     */
    protected void onBackClicked() {
        finish();
    }

    public static class LoadingDialog {
        private Dialog dialog;

        public void show(Context context) {
            // The Dialog is created on the first show with that call's context and reused
            // afterwards, so the contexts of later calls are ignored.
            if (dialog == null) {
                dialog = new Dialog(context, R.style.ProgressDialog);
                dialog.setContentView(R.layout.progress_dialog_layout);
            }
            dialog.show();
        }

        void dismiss() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
