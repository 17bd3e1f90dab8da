/*
 * Drives the continuous screen as the calling app would: scan a code, take the item-selection
 * request it starts from the shadow activity, and deliver an answer with receiveResult.
 * scanAndAnswer() keeps that order and checks that the preview stays paused until the answer
 * arrives. row() and click() reach into the list's row views. setUp() launches with txn type 7 so
 * the forwarded request can be checked.
 */
package in.android.vyaparbarcode;

import static in.android.vyaparbarcode.BarcodeActivityTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import me.dm7.barcodescanner.zbar.ZBarScannerView;

@RunWith(RobolectricTestRunner.class)
public class ContinuousScanningActivityTest {

    /**
     * Expected toast for a cancelled answer and for an OK answer without IST data.
     */
    private static final String NOT_IDENTIFIED = "Item not identified. Please add item.";
    private ContinuousScanningActivity activity;
    private ZBarScannerView scanner;
    private RecyclerView rows;

    @Before
    public void setUp() {
        Intent launch = new Intent().putExtra(Constants.TXN_TYPE, 7);
        activity = Robolectric.buildActivity(ContinuousScanningActivity.class, launch).setup().get();
        scanner = activity.findViewById(R.id.zbar_scanner);
        rows = activity.findViewById(R.id.rv_barcode_list);
    }

    /**
     * A null qty leaves ENTERED_QTY out of the bundle.
     */
    private static Bundle ist(String name, int istId, Double qty) {
        Bundle bundle = new Bundle();
        bundle.putString(Constants.IST.ITEM_NAME, name);
        bundle.putInt(Constants.IST.IST_ID, istId);
        if (qty != null) {
            bundle.putDouble(Constants.IST.ENTERED_QTY, qty);
        }
        return bundle;
    }

    /** Scans the code and answers the item-selection request it starts. */
    private Intent scanAndAnswer(String code, int resultCode, Intent answer) {
        assertTrue(scanner.scan(read(code)));
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The first read cleared the view's handler, and it is not registered again before the
        // reply, so this read returns false.
        assertFalse("the preview waits for the answer", scanner.scan(read(code)));
        shadowOf(activity).receiveResult(request, resultCode, answer);
        // Idling runs work posted to the main thread, so toasts and list changes are in place
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

    private void scanItem(String code, Bundle ist) {
        scanAndAnswer(code, Activity.RESULT_OK, new Intent().putExtra(Constants.IST.IST_DATA, ist));
    }

    private String row(int position, int viewId) {
        // Measuring and laying out at 480 × 800 makes the RecyclerView bind holders for the
        // visible positions; without it, findViewHolderForAdapterPosition can return null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId))
                .getText().toString();
    }

    private void click(int position, int viewId) {
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
    }

    @Test
    public void torchSwitchesFlashAndButtonLook() {
        // The colours are swapped against the barcode screen: here the off torch is white with the
        // blue icon.
        BarcodeActivityTest.assertTorchToggles(activity,
                android.R.color.white, R.drawable.ic_torch_blue, R.color.colorAccent, R.drawable.ic_torch_white);
    }

    @Test
    public void eachScanIsResolvedByTheItemScreenAndMergedByCodeAndIstId() {
        // The padded code checks trimming: the request carries "111".
        Intent request = scanAndAnswer(" 111 ", Activity.RESULT_OK,
                new Intent().putExtra(Constants.IST.IST_DATA, ist("Soap", 4, 3.0)));
        assertEquals("in.android.vyapar.ItemSelectionDialogActivity", request.getAction());
        assertEquals("111", request.getStringExtra(Constants.BARCODE));
        assertEquals(2, request.getIntExtra(Constants.VIEW_MODE, 0));
        assertEquals(7, request.getIntExtra(Constants.TXN_TYPE, 0));
        assertEquals("Soap added", ShadowToast.getTextOfLatestToast());
        assertEquals(50, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        scanItem("222", ist("Oil", 5, 1.0));
        assertEquals("Oil", row(0, R.id.tv_item_name));
        // The same code and IST id 4 merge with the first row: 3 + 2 gives 5, and the merged row
        // sits at position 0 ahead of Oil.
        scanItem("111", ist("Soap", 4, 2.0));
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("Soap", row(0, R.id.tv_item_name));
        assertEquals("111", row(0, R.id.tv_item_code));
        assertEquals("5", row(0, R.id.edt_item_qty));
        assertTrue("the preview resumes", scanner.scan(read("333")));
    }

    @Test
    public void sameCodeUnderAnotherIstIdIsANewRowAndQuantityIsTruncatedOrOne() {
        // 2.7 shows as 2, so the quantity is truncated rather than rounded.
        scanItem("111", ist("Soap", 4, 2.7));
        // A different IST id under the same code adds a new row at position 0. The missing name
        // shows as "No Product Found" and the missing quantity as 1.
        scanItem("111", ist(null, 9, null));
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("No Product Found", row(0, R.id.tv_item_name));
        assertEquals("1", row(0, R.id.edt_item_qty));
        assertEquals("2", row(1, R.id.edt_item_qty));
    }

    @Test
    public void unidentifiedCodesToastAndResumeThePreview() {
        scanAndAnswer("404", Activity.RESULT_CANCELED, null);
        assertEquals(NOT_IDENTIFIED, ShadowToast.getTextOfLatestToast());
        // Clearing the toast record makes the next assertion see a fresh toast rather than the
        // first one.
        ShadowToast.reset();
        scanAndAnswer("404", Activity.RESULT_OK, new Intent().putExtra("other", 1));
        assertEquals(NOT_IDENTIFIED, ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows.getAdapter().getItemCount());
        assertTrue(scanner.scan(read("404")));
    }

    @Test
    public void rowsAreEditedAndDivided() {
        scanItem("111", ist("Soap", 4, 2.0));
        scanItem("222", ist("Oil", 5, 1.0));
        // Rows are newest first, so position 0 is Oil at 1 and position 1 is Soap at 2; adding
        // makes Soap 3.
        click(1, R.id.tv_add_qty);
        assertEquals("3", row(1, R.id.edt_item_qty));
        // Reducing Oil from 1 leaves it at 1, so this button does not take a quantity below 1.
        click(0, R.id.tv_reduce_qty);
        assertEquals("1", row(0, R.id.edt_item_qty));
        click(1, R.id.tv_reduce_qty);
        assertEquals("2", row(1, R.id.edt_item_qty));

        TextView qty = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edt_item_qty);
        // The field's (5, 2) digit filter keeps 12345, refuses the sixth whole digit, keeps .67
        // and refuses a third decimal.
        qty.setText("12345");
        ((android.text.Editable) qty.getText()).append("6");
        ((android.text.Editable) qty.getText()).append(".67");
        ((android.text.Editable) qty.getText()).append("8");
        assertEquals("12345.67", qty.getText().toString());
        // Adding to the typed 12345.67 gives 12346, so the typed whole part is taken and the
        // decimals are dropped.
        click(0, R.id.tv_add_qty);
        assertEquals("the typed quantity counts", "12346", row(0, R.id.edt_item_qty));

        // Deleting position 0 removes Oil and moves Soap up.
        click(0, R.id.tv_delete_item);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Soap", row(0, R.id.tv_item_name));
        assertTrue(rows.getItemDecorationAt(0) instanceof DividerItemDecoration);
    }

    @Test
    public void doneReturnsTheListsCodesQuantitiesAndBundlesInFirstScanOrder() throws InterruptedException {
        // After these steps, 111 merges into Soap 5 on top and the add makes Oil 2. Tea then joins
        // at position 0 and is deleted, and Soap is typed to 4.
        scanItem("111", ist("Soap", 4, 2.0));
        scanItem("222", ist("Oil", 5, 1.0));
        scanItem("111", ist("Soap", 4, 3.0));
        click(1, R.id.tv_add_qty);
        scanItem("333", ist("Tea", 6, 1.0));
        click(0, R.id.tv_delete_item);
        row(0, R.id.edt_item_qty);
        ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edt_item_qty)).setText("4");

        activity.findViewById(R.id.fab_done).performClick();
        assertEquals("Preparing Data. Please wait.",
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // The activity does not finish within the click, so the main looper is idled for up to
        // about five seconds until it does.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            TimeUnit.MILLISECONDS.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals("success", data.getStringExtra(Constants.BARCODE_RESPONSE));
        // Codes come back in first-scan order, 111 before 222, with the edited quantities 4 and 2.
        assertEquals(Arrays.asList("111", "222"), data.getStringArrayListExtra(Constants.BARCODE_CODE_LIST));
        assertEquals(Arrays.asList(4, 2), data.getIntegerArrayListExtra(Constants.BARCODE_QTY_LIST));
        ArrayList<Bundle> bundles = data.getParcelableArrayListExtra(Constants.IST.IST_DATA);
        // ENTERED_QTY in each returned bundle holds the row's final quantity: Soap 4.0 rather than
        // the scanned 3.0, and Oil 2.0 rather than 1.0.
        assertEquals(4.0, bundles.get(0).getDouble(Constants.IST.ENTERED_QTY), 0);
        assertEquals(2.0, bundles.get(1).getDouble(Constants.IST.ENTERED_QTY), 0);
        assertEquals(5, bundles.get(1).getInt(Constants.IST.IST_ID));
    }

    @Test
    public void bottomSheetPeeksAtAQuarterAndTheToggleOpensAndClosesIt() {
        View sheet = activity.findViewById(R.id.rl_design_bottom_sheet);
        View toggle = activity.findViewById(R.id.fab_toggle_drawer);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(sheet);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The peek height is a quarter of the screen height by integer division, for example 200
        // px on an 800 px screen.
        assertEquals(metrics.heightPixels / 4, behavior.getPeekHeight());
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, behavior.getState());

        toggle.performClick();
        // Two seconds of idle lets the sheet's settling animation reach its end state.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, behavior.getState());
        assertEquals(180f, toggle.getRotation(), 0.01f);

        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, behavior.getState());
        // Closing only needs the arrow turned back from 180 degrees, not fully reset.
        assertTrue(toggle.getRotation() < 180f);
    }
}
