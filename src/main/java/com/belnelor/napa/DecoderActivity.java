/*
 * Scans a QR code with the back camera and returns its text to the caller as the "code" extra with
 * RESULT_OK, then finishes on the first read. Pressing back also returns RESULT_OK, with an empty
 * code, so callers tell cancel from success by the empty string. The camera is started during
 * setup and in onResume and stopped in onPause. Two checkboxes switch the torch and decoding on
 * and off.
 */
package com.belnelor.napa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.belnelor.bl.PointsOverlayView;

public class DecoderActivity extends Activity implements QRCodeReaderView.OnQRCodeReadListener {

    /**
     * Container the decoder content layout is inflated into.
     */
    private ViewGroup mainLayout;

    private TextView resultTextView;
    private QRCodeReaderView qrCodeReaderView;
    private CheckBox flashlightCheckBox;
    private CheckBox enableDecodingCheckBox;
    private PointsOverlayView pointsOverlayView;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);

        setContentView(R.layout.activity_decoder);
        mainLayout = (ViewGroup) findViewById(R.id.main_layout);

        initQRCodeReaderView();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Guards against the reader view being absent.
        if (qrCodeReaderView != null) {
            qrCodeReaderView.startCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (qrCodeReaderView != null) {
            qrCodeReaderView.stopCamera();
        }
    }


    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        Intent intent = new Intent();
        intent.putExtra("code", text);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initQRCodeReaderView() {
        // With attachToRoot true, inflate returns mainLayout itself, so the lookups below search
        // the whole container.
        View content = getLayoutInflater().inflate(R.layout.content_decoder, mainLayout, true);

        qrCodeReaderView = (QRCodeReaderView) content.findViewById(R.id.qrdecoderview);
        resultTextView = (TextView) content.findViewById(R.id.result_text_view);
        flashlightCheckBox = (CheckBox) content.findViewById(R.id.flashlight_checkbox);
        enableDecodingCheckBox = (CheckBox) content.findViewById(R.id.enable_decoding_checkbox);
        pointsOverlayView = (PointsOverlayView) content.findViewById(R.id.points_overlay_view);

        // Autofocus is retriggered every 2000 ms.
        qrCodeReaderView.setAutofocusInterval(2000L);
        qrCodeReaderView.setOnQRCodeReadListener(this);
        qrCodeReaderView.setBackCamera();

        flashlightCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                qrCodeReaderView.setTorchEnabled(isChecked);
            }
        });

        enableDecodingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                qrCodeReaderView.setQRDecodingEnabled(isChecked);
            }
        });
        qrCodeReaderView.startCamera();
    }


    /**
     * The back key is handled here so that the caller still receives a "code" extra.
     */
    public boolean onKeyDown(int keyCode,
                                       android.view.KeyEvent event) {

        // Back returns an empty code to the caller
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Intent intent = new Intent();
            intent.putExtra("code", "");
            setResult(RESULT_OK, intent);
            finish();
        }

        // Runs for every key, including back after finish has been called.
        return super.onKeyDown(keyCode, event);

    }
}
