// 替代：引擎厂商更新模块（拿不到）的确认对话框，文字为空的按钮不显示。
package layaair.autoupdateversion;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogHelper {
	public static void Confirm(Context context, String title, String message, String okText, DialogInterface.OnClickListener okListener, String cancelText, DialogInterface.OnClickListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title).setMessage(message).setCancelable(false);
		builder.setPositiveButton(okText, okListener);
		if (cancelText != null && !cancelText.isEmpty()) {
			builder.setNegativeButton(cancelText, cancelListener);
		}
		builder.create().show();
	}
}
