package ev.player.dialog;

import android.content.Context;
import android.widget.EditText;

import com.solvetia.ai.iplay.dialog.BaseDialog;
import com.solvetia.ai.livetv.R;

/**
 * Asks for a category password. OK sets isTrue when the typed text equals the expected password,
 * then dismisses.
 */
public class NewPwdDialog extends BaseDialog {
    public boolean isTrue = false;
    private final String mPwd;
    private final EditText mInput;

    public NewPwdDialog(Context context, int reqId, String pwd) {
        super(context, reqId);
        mPwd = pwd;
        setContentView(R.layout.live_dialog_pwd);
        mInput = findViewById(R.id.pwd_input);
        findViewById(R.id.pwd_ok).setOnClickListener(v -> {
            isTrue = mPwd.equals(mInput.getText().toString());
            dismiss();
        });
    }

    public void showDialog() {
        isTrue = false;
        mInput.setText("");
        show();
    }
}
