package ev.player.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.solvetia.ai.iplay.dialog.BaseDialog;
import com.solvetia.ai.iplay.model.LoginCodeEvent;
import com.solvetia.ai.iplay.model.UserEvent;
import com.solvetia.ai.livetv.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks for an account and password and posts them as a UserEvent; the screen that opened it
 * signs in and closes it. The QR button posts LoginCodeEvent to sign in by scanning instead.
 */
public class LoginDialog extends BaseDialog {
    private EditText etAccount;
    private EditText etPassword;
    private TextView tvError;

    public LoginDialog(Context context, int requestId) {
        super(context, requestId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.login_title);
        setContentView(R.layout.dialog_login);
        etAccount = findViewById(R.id.login_account);
        etPassword = findViewById(R.id.login_password);
        tvError = findViewById(R.id.login_error);
        findViewById(R.id.login_submit).setOnClickListener(v -> login());
        findViewById(R.id.login_qrcode).setOnClickListener(v -> EventBus.getDefault().post(new LoginCodeEvent()));
    }

    /** Both fields must be filled; otherwise the dialog shows why and posts nothing. */
    private void login() {
        String name = etAccount.getText().toString();
        String passwd = etPassword.getText().toString();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(passwd)) {
            tvError.setText(R.string.login_empty);
            return;
        }
        tvError.setText("");
        EventBus.getDefault().post(new UserEvent(name, passwd));
    }
}
