/*
 * Validates a one-screen form in a fixed order and, only when every check passes, copies the
 * entries into the shared settings object, saves it through the native layer and replaces itself
 * with the login screen; each failed check only sets the warning line and leaves the form as
 * typed.
 */
package com.obbebex.hermionedroid_ce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.common.GlobalVars;
import com.obbebex.android.hermione.common.LoginActivity;

/**
 * First-run registration: stores the serial number, e-mail and password in the app settings
 * (InitActivity routes here while the serial number or e-mail is empty), then opens the login
 * screen, which derives the stored password key from the password on its first start.
 */
public class FirstActivity extends BaseActivity {

	/**
	 * Views found once in onCreate and read again on each submit click.
	 */
	EditText edt_serial;
	EditText edt_email;
	EditText edt_newpw;
	EditText edt_newpwcf;
	TextView txt_warn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first);

		edt_serial = (EditText) findViewById(R.id.d_edt_serial);
		edt_email = (EditText) findViewById(R.id.d_edt_email);
		edt_newpw = (EditText) findViewById(R.id.d_edt_newpw);
		edt_newpwcf = (EditText) findViewById(R.id.d_edt_newpwcf);
		txt_warn = (TextView) findViewById(R.id.txt_changepw_warn);

		Button btn_submit = (Button) findViewById(R.id.d_btn_submit);
		btn_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Serial and e-mail are trimmed but the password is not, so spaces around it count
				// toward its length.
				String serial = edt_serial.getText().toString().trim();
				String email = edt_email.getText().toString().trim();
				String newpw = edt_newpw.getText().toString();

				// Only the first failing rule is shown: an empty serial with a 3-character
				// password reports the empty fields, not the length.
				if (serial.length() < 1 || email.length() < 1) {
					txt_warn.setText(R.string.str_first_empty);
				} else if (newpw.length() < 1) {
					txt_warn.setText(R.string.str_changepw_empty);
				} else if (!newpw.equals(edt_newpwcf.getText().toString())) {
					txt_warn.setText(R.string.str_changepw_matchpw);
				} else if (newpw.length() < 8) {
					txt_warn.setText(R.string.str_changepw_length);
				} else if (!GlobalVars.checkPassword2(newpw)) {
					txt_warn.setText(R.string.str_changepw_mix);
				} else {
					GlobalVars.appSettings.SerialNo = serial;
					GlobalVars.appSettings.Email = email;
					GlobalVars.appSettings.Password = newpw;
					GlobalVars.appSettings.Encryped = "";
					// The whole settings object is written in one call, after all four fields are
					// set.
					GlobalVars.jni.UpsertAppSetting(GlobalVars.appSettings);

					startActivity(new Intent(FirstActivity.this, LoginActivity.class));
					finish();
				}
			}
		});
	}
}
