/*
 * Builds a popup with username and password fields, closing it when a touch falls outside its
 * window. The Builder inflates the app's register_dialog layout into a dialog themed with the
 * SDK's Dialog style and keeps references to the fields, labels and button; create() attaches no
 * listeners, so behaviour must be added by its caller.
 */
package com.evveria.ereader.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tornemex.pax.sdk.R;
import com.evveria.activities.Main;

public class RegisterDialog extends Dialog {

	public RegisterDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public RegisterDialog(Context context) {
		super(context);
	}
	
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);
        if (!dialogBounds.contains((int) event.getX(), (int) event.getY())) {
            dismiss();
        }
        return super.dispatchTouchEvent(event);
    }

	@SuppressLint("ResourceAsColor")
	public static class Builder {
		/**
		 * Typed as Main, so only that activity can build this dialog.
		 */
		private Main mContext;

		private Button mLoginButton;
		private EditText mLoginEdit;
		private EditText mPasswordEdit;
		
		private TextView mLoginTitle;
		private TextView mLoginLabel;
		private TextView mPasswordLabel;
		
		public Builder(Main context) {
			this.mContext = context;
		}
		
		public RegisterDialog create() {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The style comes from the SDK's R while the layout and view ids below come from the
			// app's R.
			final RegisterDialog dialog = new RegisterDialog(mContext,R.style.Dialog);
			dialog.setCanceledOnTouchOutside(true);
			View layout = inflater.inflate(com.galterio.cagapp.R.layout.register_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			
			mLoginButton = (Button) layout.findViewById(com.galterio.cagapp.R.id.register_button_ok);
			mLoginEdit = (EditText) layout.findViewById(com.galterio.cagapp.R.id.register_username);
			mPasswordEdit = (EditText) layout.findViewById(com.galterio.cagapp.R.id.register_password);
			
			mLoginTitle = (TextView) layout.findViewById(com.galterio.cagapp.R.id.register_Title);
			mLoginLabel = (TextView) layout.findViewById(com.galterio.cagapp.R.id.register_username_label);
			mPasswordLabel = (TextView) layout.findViewById(com.galterio.cagapp.R.id.register_password_label);
			
			// The dialog's final content is the same inflated layout already added above.
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
