/*
 * Runs one scanner screen under Robolectric with settings from system properties and prints what
 * it hands back. run() builds and resumes the activity, then pushes each code through
 * ZBarScannerView.scan as a decoded EAN13 read. On the continuous screen, each delivered read
 * starts an item-selection request, and answer() settles it from ITEMS through receiveResult
 * before the next code is scanned. Afterwards Done is clicked and the main looper is idled until
 * the activity finishes. describe() then turns each result extra, including nested bundles and
 * lists, into printable text.
 */
package in.android.vyaparbarcode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

/**
 * Stand-in for the calling app: starts the screen named by -Dscreen (barcode or continuous) with
 * -DdoubleCheck and -DtxnType, shows each of -Dcodes to the scanner as the camera would, answers
 * item-selection requests from its own items, presses Done and prints the result handed back.
 */
@RunWith(RobolectricTestRunner.class)
public class CallerExample {

    /** The calling app's items: code, name, IST id. */
    private static final String[][] ITEMS = {{"8901", "Soap", "11"}, {"8902", "Tea", "12"}, {"8903", "Rice", "13"}};

    @Test
    public void run() throws InterruptedException {
        // Any other value, or none at all, selects the single-read BarcodeActivity.
        boolean continuous = "continuous".equals(System.getProperty("screen", "barcode"));
        // parseBoolean gives false for anything other than "true" in any letter case, and a
        // non-numeric txnType makes parseInt throw.
        Intent launch = new Intent()
                .putExtra("apply_double_check", Boolean.parseBoolean(System.getProperty("doubleCheck", "true")))
                .putExtra(Constants.TXN_TYPE, Integer.parseInt(System.getProperty("txnType", "1")));
        Class<? extends Activity> screen = continuous ? ContinuousScanningActivity.class : BarcodeActivity.class;
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        ZBarScannerView scanner = activity.findViewById(R.id.zbar_scanner);

        // With the defaults and double check on, the barcode screen returns 8901 after the second
        // read, and the loop stops there.
        for (String code : System.getProperty("codes", "8901,8901").split(",")) {
            Result result = new Result();
            result.setContents(code);
            result.setBarcodeFormat(BarcodeFormat.EAN13);
            // scan returns false while the preview is paused or no handler is registered, and that
            // read is dropped.
            System.out.println("scan " + code + (scanner.scan(result) ? "" : " (not read: the preview is paused)"));
            if (continuous) {
                // The request is answered before the next scan, because the continuous screen
                // keeps its preview paused until the item screen replies.
                answer(activity, shadowOf(activity).getNextStartedActivityForResult().intent);
            } else if (activity.isFinishing()) {
                break;
            }
        }
        if (continuous) {
            activity.findViewById(R.id.fab_done).performClick();
            // Polls up to 500 times at 10 ms, about five seconds, running posted main-thread work
            // each time, until Done has finished the activity.
            for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // Any code other than RESULT_OK, including none set, prints as none.
        System.out.println("result " + (shadowOf(activity).getResultCode() == Activity.RESULT_OK ? "OK" : "none"));
        Intent data = shadowOf(activity).getResultIntent();
        if (data != null) {
            for (String key : data.getExtras().keySet()) {
                System.out.println("  " + key + " = " + describe(data.getExtras().get(key)));
            }
        }
    }

    /** The item screen: an OK answer with the IST bundle for a known code, a cancel otherwise. */
    private static void answer(Activity activity, Intent request) {
        // Stays null for an unknown code, which sends RESULT_CANCELED with no data.
        Intent answer = null;
        for (String[] item : ITEMS) {
            if (item[0].equals(request.getStringExtra(Constants.BARCODE))) {
                Bundle ist = new Bundle();
                // The IST item id and the IST id both come from item[2].
                ist.putInt(Constants.IST.IST_ITEM_ID, Integer.parseInt(item[2]));
                ist.putString(Constants.IST.ITEM_NAME, item[1]);
                ist.putInt(Constants.IST.IST_ID, Integer.parseInt(item[2]));
                ist.putDouble(Constants.IST.ENTERED_QTY, 1);
                answer = new Intent().putExtra(Constants.IST.IST_DATA, ist);
            }
        }
        shadowOf(activity).receiveResult(request, answer != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer);
        System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static String describe(Object value) {
        if (value instanceof Bundle) {
            Bundle bundle = (Bundle) value;
            List<String> entries = new ArrayList<>();
            for (String key : bundle.keySet()) {
                entries.add(key + "=" + bundle.get(key));
            }
            return entries.toString();
        }
        if (value instanceof List) {
            List<String> entries = new ArrayList<>();
            for (Object each : (List<?>) value) {
                entries.add(describe(each));
            }
            return entries.toString();
        }
        return String.valueOf(value);
    }
}
