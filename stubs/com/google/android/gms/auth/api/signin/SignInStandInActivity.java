// Stand-in for Play services' Google sign-in screen: type an account's e-mail and name, then confirm.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SignInStandInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText("Sign in with Google");
        title.setTextSize(20);
        EditText email = new EditText(this);
        email.setHint("E-mail");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        EditText name = new EditText(this);
        name.setHint("Name");
        name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        Button confirm = new Button(this);
        confirm.setText("Sign in");
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        layout.addView(title);
        layout.addView(email);
        layout.addView(name);
        layout.addView(confirm);
        layout.addView(cancel);
        setContentView(layout);

        // Any well-formed address is accepted with no password and no check with Google, unlike
        // the real picker of device accounts, and the name may be empty.
        confirm.setOnClickListener(v -> {
            String e = email.getText().toString().trim();
            String n = name.getText().toString().trim();
            if (!Patterns.EMAIL_ADDRESS.matcher(e).matches()) {
                email.setError("Enter an e-mail address");
                return;
            }
            GoogleSignIn.prefs(this).edit().putString(GoogleSignIn.EXTRA_EMAIL, e)
                    .putString(GoogleSignIn.EXTRA_NAME, n).apply();
            setResult(RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, e)
                    .putExtra(GoogleSignIn.EXTRA_NAME, n));
            finish();
        });
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }
}
