/*
 * Scans barcodes one after another and collects them in a list shown in a bottom sheet. Each scan
 * stops the preview and asks another screen to identify the code through an implicit intent. Its
 * reply is merged into list and bundleMap, and then the preview resumes. A row matching both code
 * and IST id gains the entered quantity and moves to the top. BarcodeListAdapter shares list and
 * may edit or delete rows. Pressing done runs SendData, which returns codes, quantities and
 * updated bundles as the result.
 */
package in.android.vyaparbarcode;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class ContinuousScanningActivity extends AppCompatActivity implements ZBarScannerView.ResultHandler {

    //Global Data Members
    private String barcodeValue = "";
    /**
     * Tracks the flash state for the torch button; it starts off.
     */
    private boolean isTorchOn = false;

    //Views
    private RecyclerView recyclerViewBarcodeList;
    private ZBarScannerView zBarScannerView;
    private FloatingActionButton fabTorch, fabDone, fabToggleDrawer;
    private RelativeLayout rlDesignBottomSheet;
    private BottomSheetBehavior behavior;
    private Vibrator vibrator;

    //Lists
    private List<Item> list = new ArrayList<>();
    /**
     * Tapping the preview flips this flag and the view's autofocus together. It starts true to
     * match the setAutoFocus(true) call in onCreate.
     */
    private  boolean isAutoFocus = true;
    /**
     * Filled only by SendData from bundleMap, so index i in both lists belongs to the same item.
     */
    private ArrayList<String> codeList = new  ArrayList<>();
    private ArrayList<Integer> qtyList = new ArrayList<>();
    private BarcodeListAdapter listAdapter;

    /**
     * Holds one bundle per row, keyed by the Item in list. As a LinkedHashMap it iterates in the
     * order items were first put. A later put for the same item replaces its bundle without moving
     * it, unlike list, where updated rows jump to the top.
     */
    private LinkedHashMap<Item, Bundle> bundleMap = new LinkedHashMap<>();
    /**
     * Read from the starting intent, or 0 when absent, and only forwarded to the item lookup
     * screen.
     */
    private int txnType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_continuous_scanning);

        if(getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        if(getIntent().getExtras() != null) {
            txnType = getIntent().getExtras().getInt(Constants.TXN_TYPE, 0);
        }
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        rlDesignBottomSheet = findViewById(R.id.rl_design_bottom_sheet);
        fabTorch = findViewById(R.id.fab_torch);
        fabDone = findViewById(R.id.fab_done);
        fabToggleDrawer = findViewById(R.id.fab_toggle_drawer);
        zBarScannerView = findViewById(R.id.zbar_scanner);

        behavior = BottomSheetBehavior.from(rlDesignBottomSheet);
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_COLLAPSED :
                        break;

                    case BottomSheetBehavior.STATE_EXPANDED:
                        break;

                    case BottomSheetBehavior.STATE_DRAGGING:
                        break;

                    case BottomSheetBehavior.STATE_SETTLING:
                        break;

                    case BottomSheetBehavior.STATE_HIDDEN:
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Turns the toggle button as the sheet opens: half open gives 0.5, or 90 degrees,
                // and fully open gives 180.
                if (slideOffset > 0) {
                    fabToggleDrawer.setRotation(180 * slideOffset);
                }
            }
        });
        // Must run after behavior is created, because it sets the peek height on it.
        setBottomSheetView();

        zBarScannerView.setAutoFocus(true);
        zBarScannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAutoFocus) {
                    zBarScannerView.setAutoFocus(false);
                    isAutoFocus = false;
                } else {
                    zBarScannerView.setAutoFocus(true);
                    isAutoFocus = true;
                }
            }
        });

        setupRecyclerView();


        fabTorch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isTorchOn) {
                    zBarScannerView.stopCameraPreview();
                    zBarScannerView.setFlash(false);
                    zBarScannerView.resumeCameraPreview(ContinuousScanningActivity.this);
                    isTorchOn = false;
                    fabTorch.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), android.R.color.white)));
                    fabTorch.setImageResource(R.drawable.ic_torch_blue);
                } else {
                    zBarScannerView.stopCameraPreview();
                    zBarScannerView.setFlash(true);
                    zBarScannerView.resumeCameraPreview(ContinuousScanningActivity.this);
                    isTorchOn = true;
                    fabTorch.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent)));
                    fabTorch.setImageResource(R.drawable.ic_torch_white);
                }
            }
        });

        fabDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SendData().execute();
            }
        });

        fabToggleDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (behavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });
    }

    private void setBottomSheetView() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Heights come from the full display. The scanner fills it minus the status bar, and the
        // sheet fills it minus top_margin. The collapsed sheet peeks a quarter of it, so a 1920 px
        // screen gives 480 px.
        zBarScannerView.getLayoutParams().height = (displayMetrics.heightPixels - getStatusBarHeight());
        rlDesignBottomSheet.getLayoutParams().height = (int) (displayMetrics.heightPixels - getResources().getDimension(R.dimen.top_margin));

        behavior.setPeekHeight(displayMetrics.heightPixels / 4);
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform status_bar_height dimension by name; if it isn't found, the id is
        // 0 and the height stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    private void setupRecyclerView() {
        recyclerViewBarcodeList = findViewById(R.id.rv_barcode_list);
        recyclerViewBarcodeList.setHasFixedSize(true);
        recyclerViewBarcodeList.setLayoutManager(new LinearLayoutManager(this));

        RecyclerViewDivider recycleDivider = new RecyclerViewDivider(this, LinearLayoutManager.VERTICAL);
        recyclerViewBarcodeList.addItemDecoration(recycleDivider);
        // The adapter gets this same list object, so rows added here and edits made in the adapter
        // act on one list.
        listAdapter = new BarcodeListAdapter(list);
        recyclerViewBarcodeList.setAdapter(listAdapter);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        zBarScannerView.setResultHandler(this);
        zBarScannerView.startCamera();
    }

    public void onPause() {
        super.onPause();
        zBarScannerView.stopCamera();// Stop camera on pause
    }


    /**
     * A match needs both code and IST id, so one barcode returned with two different IST ids shows
     * as two rows. Returns null when nothing matches.
     */
    private Item containsItem(List<Item> list, String code, int istId) {
        for (Item item : list) {
            if (item.getCode().equals(code) && item.getIstId() == istId) {
                return item;
            }
        }
        return null;
    }

    private void fetchItemName(String code) {
        Intent callingIntent = new Intent();
        // An implicit intent chosen by action name. The barcode, view mode and transaction type
        // travel as extras, and the reply arrives in onActivityResult under REQUEST_CODE.
        callingIntent.setAction("in.android.vyapar.ItemSelectionDialogActivity");
        callingIntent.putExtra(Constants.BARCODE, code);
        callingIntent.putExtra(Constants.VIEW_MODE, Constants.FROM_BARCODE_PLUGIN_APP);
        callingIntent.putExtra(Constants.TXN_TYPE, txnType);
        startActivityForResult(callingIntent, Constants.REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Constants.REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                Bundle bundle = data.getBundleExtra(Constants.IST.IST_DATA);
                if (bundle != null) {
                    // barcodeValue still holds the code from the latest scan, because the preview
                    // stays stopped until this reply is handled.
                    Item item = containsItem(list, barcodeValue, bundle.getInt(Constants.IST.IST_ID));
                    if (item != null) {
                        list.remove(item);
                        // ENTERED_QTY is a double cut down to int, or 1 if missing. A row with 2
                        // and an entered 3.0 becomes 5 and is moved to the front.
                        int qty = item.getQuantity() + (int) bundle.getDouble(Constants.IST.ENTERED_QTY, 1);
                        item.setQuantity(qty);
                        list.add(0, item);
                    } else {
                        item = new Item();
                        item.setCode(barcodeValue);
                        item.setQuantity((int) bundle.getDouble(Constants.IST.ENTERED_QTY, 1));
                        item.setName(bundle.getString(Constants.IST.ITEM_NAME, "No Product Found"));
                        item.setIstId(bundle.getInt(Constants.IST.IST_ID));
                        list.add(0, item);
                    }
                    // The newest bundle for the row replaces the old one, so only the latest
                    // reply's data goes back, and SendData later overwrites its quantity.
                    bundleMap.put(item, bundle);
                    vibrator.vibrate(50);
                    listAdapter.notifyDataSetChanged();
                    Toast.makeText(getApplicationContext(), item.getName() + " added", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Item not identified. Please add item.", Toast.LENGTH_LONG).show();
                }
                // Resuming the preview lets the scanner deliver the next code.
                zBarScannerView.resumeCameraPreview(this);
            }
        } else if (requestCode == Constants.REQUEST_CODE && resultCode == RESULT_CANCELED) {
            // A cancelled lookup also restarts scanning and leaves the list unchanged.
            zBarScannerView.resumeCameraPreview(this);
            Toast.makeText(getApplicationContext(), "Item not identified. Please add item.", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void handleResult(me.dm7.barcodescanner.zbar.Result result) {
        try {
            // The contents are trimmed before they are stored. On the UI thread the preview is
            // stopped before the lookup starts, so no new result arrives until onActivityResult
            // resumes it.
            barcodeValue = result.getContents().trim();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    zBarScannerView.stopCameraPreview();
                    fetchItemName(barcodeValue);
                }
            });
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }
    }

    /**
     * Builds the result off the UI thread. onPreExecute shows a progress dialog and doInBackground
     * fills the lists. onPostExecute then dismisses the dialog, returns everything with RESULT_OK
     * and finishes.
     */
    private class SendData extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ContinuousScanningActivity.this);
            progressDialog.setMessage("Preparing Data. Please wait.");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Fills codeList and qtyList as parallel lists in bundleMap order. Each bundle is
            // updated in place so ENTERED_QTY carries the final total, including any +/- changes
            // made in the list. Rows deleted from the list are dropped first.
            bundleMap.keySet().retainAll(list);
            for (Item item : bundleMap.keySet()) {
                codeList.add(item.getCode());
                qtyList.add(item.getQuantity());

                Bundle bundle = bundleMap.get(item);
                bundle.putDouble(Constants.IST.ENTERED_QTY, item.getQuantity());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            progressDialog.dismiss();
            try {
                Intent responceIntent = new Intent();
                responceIntent.putExtra(Constants.BARCODE_RESPONSE, "success");
                responceIntent.putStringArrayListExtra(Constants.BARCODE_CODE_LIST, codeList);
                responceIntent.putIntegerArrayListExtra(Constants.BARCODE_QTY_LIST, qtyList);
                // The bundles follow the same bundleMap order as codeList and qtyList, so the
                // three lists line up by index.
                responceIntent.putParcelableArrayListExtra(Constants.IST.IST_DATA, new ArrayList<>(bundleMap.values()));
                setResult(RESULT_OK, responceIntent);
                finish();
            } catch (Exception e) {
                Toast.makeText(ContinuousScanningActivity.this, "Something went wrong. Please try again. If the problem persist contact Example Team.", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

}
