/*
 * Scans one barcode with a ZBar camera view, hands its trimmed text and format name back to the
 * caller as the activity result, then closes. By default a value is accepted only when two reads
 * in a row give the same text, and the caller can turn this off with the apply_double_check extra.
 * The camera is bound and started in onResume and stopped in onPause. The floating button switches
 * the flash on and off by briefly stopping and resuming the preview.
 */
package in.android.vyaparbarcode;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class BarcodeActivity extends AppCompatActivity implements ZBarScannerView.ResultHandler {

    /**
     * Extra keys: the first two name the returned value and format, and the third is read from the
     * starting intent.
     */
    private final String BARCODE_VALUE = "barcode_value";
    private final String BARCODE_FORMAT = "barcode_format";
    private final String APPLY_DOUBLE_CHECK = "apply_double_check";
    private String barcodeValue = "";
    /**
     * Holds the first read of a pair while isFirstTime is false, and is cleared whenever a pair
     * fails to match.
     */
    private String prevBarcodeValue = "";
    private String barcodeFormat = "";
    private boolean isTorchOn = false;
    private boolean isFirstTime = true;
    private ZBarScannerView zBarScannerView;
    private FloatingActionButton fabTorch;
    /**
     * Stays true unless the starting intent carries the extra, so a caller that sends nothing gets
     * the two-read check.
     */
    private boolean applyDoubleCheck = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode);
        getSupportActionBar().hide();

        try {
            if (getIntent() != null && getIntent().getExtras() != null) {
                Bundle data = getIntent().getExtras();
                if (data.containsKey(APPLY_DOUBLE_CHECK)) {
                    applyDoubleCheck = data.getBoolean(APPLY_DOUBLE_CHECK, true);
                }
            }
        } catch (Exception e) {
        }

        zBarScannerView = findViewById(R.id.zbar_scanner);
        fabTorch = findViewById(R.id.fab_torch);


        fabTorch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flash is changed between stopping and resuming the preview, and this
                // activity is passed again as the result handler. With the torch on, the button is
                // white with a blue icon; with it off, the button returns to the accent colour
                // with a white icon.
                if (isTorchOn) {
                    zBarScannerView.stopCameraPreview();
                    zBarScannerView.setFlash(false);
                    zBarScannerView.resumeCameraPreview(BarcodeActivity.this);
                    isTorchOn = false;
                    fabTorch.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent)));
                    fabTorch.setImageResource(R.drawable.ic_torch_white);
                } else {
                    zBarScannerView.stopCameraPreview();
                    zBarScannerView.setFlash(true);
                    zBarScannerView.resumeCameraPreview(BarcodeActivity.this);
                    isTorchOn = true;
                    fabTorch.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), android.R.color.white)));
                    fabTorch.setImageResource(R.drawable.ic_torch_blue);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is set on every resume, before the camera starts, so results reach this
        // activity again after it comes back to the foreground.
        zBarScannerView.setResultHandler(this);
        zBarScannerView.startCamera();
    }

    public void onPause() {
        super.onPause();
        zBarScannerView.stopCamera();// Stop camera on pause
    }

    @Override
    public void handleResult(Result result) {
        try {
            // With the check on, a first read of "ABC" is stored and a second "ABC" returns it. If
            // the second read is "ABD", the state resets, so "ABD" is not kept and the next two
            // reads must agree from scratch.
            if (applyDoubleCheck) {
                if (!isFirstTime) {
                    barcodeValue = result.getContents().trim();
                    if (prevBarcodeValue.equals(barcodeValue)) {
                        barcodeFormat = result.getBarcodeFormat().getName().trim();
                        Intent responceIntent = new Intent();
                        responceIntent.putExtra("response", "success");
                        responceIntent.putExtra(BARCODE_VALUE, barcodeValue);
                        responceIntent.putExtra(BARCODE_FORMAT, barcodeFormat);
                        setResult(RESULT_OK, responceIntent);
                        finish();
                    } else {
                        isFirstTime = true;
                        prevBarcodeValue = "";
                    }
                } else {
                    isFirstTime = false;
                    prevBarcodeValue = result.getContents().trim();
                }
            } else {
                barcodeValue = result.getContents().trim();
                barcodeFormat = result.getBarcodeFormat().getName().trim();

                Intent responceIntent = new Intent();
                responceIntent.putExtra("response", "success");
                responceIntent.putExtra(BARCODE_VALUE, barcodeValue);
                responceIntent.putExtra(BARCODE_FORMAT, barcodeFormat);
                setResult(RESULT_OK, responceIntent);
                finish();
            }
        } catch (Exception e) {

        }
        // The scanner view hands over a result and then waits. Resuming here lets the next frame
        // be decoded, which the double check needs for its second read.
        zBarScannerView.resumeCameraPreview(this);
    }
}
