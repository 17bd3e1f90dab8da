/*
 * Checks the single-read screen by handing reads straight to ZBarScannerView.scan. read() builds
 * an EAN13 result, and assertReturned() expects a finishing activity with RESULT_OK and the
 * response, value and format extras. assertTorchToggles() is shared with the continuous screen's
 * tests, which pass their own tints and icons.
 */
package in.android.vyaparbarcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

@RunWith(RobolectricTestRunner.class)
public class BarcodeActivityTest {

    /**
     * Also used by ContinuousScanningActivityTest through a static import.
     */
    static Result read(String contents) {
        Result result = new Result();
        result.setContents(contents);
        result.setBarcodeFormat(BarcodeFormat.EAN13);
        return result;
    }

    private static void assertReturned(Activity activity, String code) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals("success", data.getStringExtra("response"));
        assertEquals(code, data.getStringExtra("barcode_value"));
        assertEquals("EAN13", data.getStringExtra("barcode_format"));
    }

    @Test
    public void doubleCheckReturnsOnlyTwoEqualTrimmedReadsInARow() {
        BarcodeActivity activity = Robolectric.setupActivity(BarcodeActivity.class);
        ZBarScannerView scanner = activity.findViewById(R.id.zbar_scanner);

        // Each of these reads is delivered, so the preview resumes after each one, yet none
        // finishes the screen. " B " straight after "B" does not count as a repeat, while the "B"
        // that follows it does.
        for (String contents : new String[]{"A", "B", " B "}) {
            assertTrue(scanner.scan(read(contents)));
            assertFalse(activity.isFinishing());
        }
        scanner.scan(read("B"));
        assertReturned(activity, "B");
    }

    @Test
    public void withoutDoubleCheckTheFirstReadIsReturned() {
        // With double check off, " 890 " finishes the screen at once and comes back trimmed to
        // "890".
        Intent intent = new Intent().putExtra("apply_double_check", false);
        BarcodeActivity activity = Robolectric.buildActivity(BarcodeActivity.class, intent).setup().get();
        ((ZBarScannerView) activity.findViewById(R.id.zbar_scanner)).scan(read(" 890 "));
        assertReturned(activity, "890");
    }

    /** Clicks the torch twice, checking flash, tint and icon after each state, starting off. */
    static void assertTorchToggles(Activity activity, int offTint, int offIcon, int onTint, int onIcon) {
        ZBarScannerView scanner = activity.findViewById(R.id.zbar_scanner);
        FloatingActionButton fab = activity.findViewById(R.id.fab_torch);
        // Click counts 0, 1 and 2 give the torch states off, on, off.
        for (int clicks = 0; clicks < 3; clicks++) {
            if (clicks > 0) {
                fab.performClick();
            }
            boolean on = clicks == 1;
            assertEquals(on, scanner.getFlash());
            assertEquals(ContextCompat.getColor(activity, on ? onTint : offTint),
                    fab.getBackgroundTintList().getDefaultColor());
            assertEquals(on ? onIcon : offIcon, shadowOf(fab.getDrawable()).getCreatedFromResId());
        }
        // Torch clicks must leave the preview decoding.
        assertTrue("the preview runs on", scanner.scan(read("1")));
    }

    @Test
    public void torchSwitchesFlashAndButtonLook() {
        // On this screen the off torch is accent-tinted with the white icon, and the on torch is
        // white with the blue icon.
        assertTorchToggles(Robolectric.setupActivity(BarcodeActivity.class),
                R.color.colorAccent, R.drawable.ic_torch_white, android.R.color.white, R.drawable.ic_torch_blue);
    }
}
