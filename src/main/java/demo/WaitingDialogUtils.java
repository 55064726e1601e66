/*
 * Builds and immediately shows a non-cancelable loading dialog from the dialog_loading layout,
 * with the message in its tv_loading view. closeDialog dismisses one of these dialogs later.
 */
package demo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

/**
 * 加载中对话框
 */
public class WaitingDialogUtils {
	public static Dialog createLoadingDialog(Context context, String msg) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(context.getResources().getIdentifier("dialog_loading", "layout", context.getPackageName()));
		// If the layout has no tv_loading view, this is null and setText throws.
		TextView tvLoading = dialog.findViewById(context.getResources().getIdentifier("tv_loading", "id", context.getPackageName()));
		tvLoading.setText(msg);
		// The transparent window background leaves only what the layout itself draws.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	public static void closeDialog(Dialog dialog) {
		// Accepts null and already hidden dialogs, so callers can close without checking first.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
