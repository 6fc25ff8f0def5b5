/*
 * Checks QR sign-in end to end: a click on the login dialog's QR button must start
 * ScanQRCodeActivity, and a code whose login query carries both a and b must save the decoded
 * account, open LiveIndexActivity and finish both screens. Each test writes a QR picture to a temp
 * PNG and puts its path in the qrcode.image property, where the scan screen finds its picture. A
 * code with b missing or empty must only buzz for 500 ms and leave the scanner open.
 */
package com.solvetia.ai.iplay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.iplay.cell.TvBox;
import com.solvetia.ai.livetv.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanQRCodeActivityTest extends AppStartTest {

    @After
    public void forgetPicture() {
        // Cleared after every test so a later test that never calls showCamera cannot scan the
        // previous code.
        System.clearProperty("qrcode.image");
    }

    /** The stand-in camera's picture: a QR code holding text. */
    private static void showCamera(String text) throws Exception {
        // QRCodeWriter scales the code to fill the requested 240 by 240 matrix, so matrix and
        // image line up pixel for pixel.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++)
            for (int y = 0; y < 240; y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        File png = File.createTempFile("login", ".png");
        // The file must outlive this method because the property points at it; it goes when the
        // JVM exits.
        png.deleteOnExit();
        ImageIO.write(img, "png", png);
        System.setProperty("qrcode.image", png.getPath());
    }

    @Test
    public void qrButtonOpensScannerAndCodeSignsInAsItsAccount() throws Exception {
        saveAccount("old", "old123");
        MainActivity main = start();
        waitForLoginDialog().findViewById(R.id.login_qrcode).performClick();
        TvBox.run(100);
        // getNextStartedActivity consumes the recorded start, so this is exactly the Intent the QR
        // button fired, reused below to open the scanner.
        Intent scan = shadowOf(app).getNextStartedActivity();
        assertEquals(ScanQRCodeActivity.class.getName(), scan.getComponent().getClassName());

        // "alice" / "alice2024" under CryptUtil's cipher
        showCamera("http://127.0.0.1/login?a=CDwFAhw&b=CDwFAhxjYltk");
        ScanQRCodeActivity s = open(ScanQRCodeActivity.class, scan);
        assertTrue(TvBox.waitFor(s::isFinishing, 10000));
        assertEquals(LiveIndexActivity.class.getName(), waitForStart().getComponent().getClassName());
        assertEquals("alice", saved("user_account"));
        assertEquals("alice2024", saved("user_pwd"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void codeInAnotherFormLeavesScannerOpen() throws Exception {
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // Two broken forms: b absent, and b present but empty.
        for (String query : new String[] {"a=CDwFAhw", "a=CDwFAhw&b="}) {
            // A 1 ms buzz first overwrites the shadow's last duration, so the wait below can only
            // see 500 from this round's scanner.
            vibrator.vibrate(1);
            showCamera("http://127.0.0.1/login?" + query);
            ScanQRCodeActivity s = open(ScanQRCodeActivity.class, new Intent(app, ScanQRCodeActivity.class));
            assertTrue(TvBox.waitFor(() -> shadowOf(vibrator).getMilliseconds() == 500, 10000));
            // Extra time after the buzz so a late finish() would still be caught by the check.
            TvBox.run(300);
            assertFalse(s.isFinishing());
        }
    }
}
