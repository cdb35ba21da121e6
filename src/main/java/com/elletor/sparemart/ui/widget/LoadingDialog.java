package com.elletor.sparemart.ui.widget;

import android.app.Dialog;
import android.content.Context;

import com.elletor.sparemart.R;

/**
 * A small "loading" dialog shown while a request runs.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.loading_dialog);
		setContentView(R.layout.dialog_loading);
		setCancelable(false);
	}
}
