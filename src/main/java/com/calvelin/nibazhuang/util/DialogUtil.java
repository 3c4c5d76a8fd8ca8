/*
 * Builds small UI helpers. The dialog methods return dialogs that are created but not shown, so
 * callers must call show(). The popup only wraps a spinner, and callers position it themselves.
 */
package com.calvelin.nibazhuang.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.calvelin.nibazhuang.R;

/**
 * 加载框、电话框与尺寸换算
 */
public class DialogUtil {

    /**
     * 带圆形进度条的等待Dialog，已create未show
     */
    public static AlertDialog getProDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A ProgressBar built in code uses the default indeterminate circular style.
        builder.setView(new ProgressBar(context));
        return builder.create();
    }

    /**
     * 居中显示用的加载PopupWindow
     */
    public static PopupWindow getCircleProWindow(Context context) {
        return new PopupWindow(new ProgressBar(context),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 5 dp at density 1.5 is 7.5,
        // plus 0.5 is 8.0, which gives 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 拨打电话的Dialog，已create未show
     *
     * @param number 电话号码
     */
    public static AlertDialog getPhoneDialog(final Context context, final String number) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("客服电话").setIcon(R.drawable.phone).setMessage(number);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_CALL dials at once and needs the CALL_PHONE permission granted at run
                // time, otherwise startActivity throws SecurityException.
                Intent intent = new Intent(Intent.ACTION_CALL);
                // The number is appended after "tel:" unchanged.
                intent.setData(Uri.parse("tel:" + number));
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
        return builder.create();
    }
}
