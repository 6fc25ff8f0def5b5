/*
 * Scans a QR code with the camera and turns it into login credentials. Two values are taken from
 * the scan text, each is decrypted with CryptUtil, and the pair is posted as a UserEvent before
 * the screen closes. The camera runs from onStart to onStop only while camera permission is
 * granted.
 */
package com.solvetia.ai.iplay.activity;

import android.os.Bundle;
import android.text.TextUtils;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.solvetia.ai.iplay.model.UserEvent;
import com.solvetia.ai.livetv.R;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.VibrateUtils;
import com.common.util.CryptUtil;

import org.greenrobot.eventbus.EventBus;

public class ScanQRCodeActivity extends BaseActivity implements QRCodeView.Delegate {
  private ZXingView mZXingView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_scan_code);
    initView();
  }

  private void initView() {
    findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    mZXingView = findViewById(R.id.zXingView);
    mZXingView.setDelegate(this);
  }

  @Override
  protected void onStart() {
    super.onStart();
    start();
  }

  private void start() {
    // Without camera permission nothing is scanned, and this screen does not ask for it.
    if (PermissionUtils.isGranted("CAMERA")) {
      mZXingView.startCamera();
      mZXingView.startSpotAndShowRect();
      mZXingView.startSpot();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (PermissionUtils.isGranted("CAMERA")) {
      mZXingView.stopCamera();
    }
  }

  @Override
  protected void onDestroy() {
    mZXingView.onDestroy();
    super.onDestroy();
  }

  @Override
  public void onScanQRCodeSuccess(String result) {
    logger.i("onScanQRCodeSuccess=" + result);
    // Vibrates for every decoded code, including ones that fail the format checks below.
    VibrateUtils.vibrate(500);

    // Expects "...?x=name&y=pwd". Only the first two parameters are used, by position, and their
    // keys are ignored. Each value is the text between the first and second '='. "a?u=abc&p=def"
    // gives "abc" and "def". A parameter without '=' or with an empty value leaves the screen open.
    if (!TextUtils.isEmpty(result) && result.contains("?")) {
      String[] strings = result.split("\\?");
      if (strings.length >= 2 && strings[1].contains("&")) {
        String[] params = strings[1].split("&");
        if (params.length >= 2 && params[0].split("=").length >= 2 && params[1].split("=").length >= 2) {
          String name = params[0].split("=")[1];
          String pwd = params[1].split("=")[1];

          CryptUtil cryptUtil = new CryptUtil();
          logger.i("account=" + cryptUtil.ifc_decrypt(name));
          // The event is posted before finish is scheduled, so subscribers get the credentials
          // while this screen is still open. finish then runs 100 ms later on the main thread.
          EventBus.getDefault().post(new UserEvent(cryptUtil.ifc_decrypt(name), cryptUtil.ifc_decrypt(pwd)));
          ThreadUtils.runOnUiThreadDelayed(this::finish, 100);
        }
      }
    }
  }

  @Override
  public void onCameraAmbientBrightnessChanged(boolean isDark) {
  }

  @Override
  public void onScanQRCodeOpenCameraError() {
    // A camera open failure is only logged, and the screen stays open.
    logger.i("onScanQRCodeOpenCameraError");
  }
}
