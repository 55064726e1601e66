/*
 * Shows the drawable named splash in a full-screen, untitled dialog that the back key cannot
 * dismiss, so other code has to dismiss it.
 */
package demo;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;

/**
 * 全屏启动图
 */
public class SplashDialog extends Dialog {
	public SplashDialog(Context context) {
		super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
	}

	public void showSplash() {
		ImageView image = new ImageView(getContext());
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Looked up by name at run time; if there is no splash drawable, getIdentifier gives 0 and
		// the view stays empty.
		image.setImageResource(getContext().getResources().getIdentifier("splash", "drawable", getContext().getPackageName()));
		setContentView(image);
		setCancelable(false);
		show();
	}
}
