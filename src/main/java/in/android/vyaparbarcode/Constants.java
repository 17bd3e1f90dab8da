/*
 * Shared keys and codes for the intents and bundles passed between the scanning activities and the
 * app that starts them. IST holds the keys read from or written to each returned item bundle.
 */
package in.android.vyaparbarcode;

public class Constants {
    public static final String ITEM_ID = "item_id";
    public static final String TXN_TYPE = "txn_type";
    public static final String VIEW_MODE = "view_mode";
    public static final String BARCODE_RESPONSE = "response";

    public static final String BARCODE = "barcode";
    /**
     * The request code that onActivityResult checks to recognise replies from the item lookup
     * screen.
     */
    public static final int REQUEST_CODE = 203;
    public static final int FROM_BARCODE_PLUGIN_APP = 2;
    /**
     * Keys for the two parallel lists returned when continuous scanning ends; the same index
     * refers to the same item.
     */
    public static final String BARCODE_CODE_LIST = "barcode_code_list";
    public static final String BARCODE_QTY_LIST = "barcode_qty_list";

    public class IST {
        public static final String IST_DATA = "ist_data";
        public static final String ENTERED_QTY = "entered_qty";
        public static final String IST_ITEM_ID = "ist_item_id";
        public static final String IST_MRP = "ist_mrp";
        public static final String IST_BATCH_NO = "ist_batch_no";
        public static final String IST_SIZE = "ist_size";
        public static final String IST_SERIAL_NO = "ist_serial_no";
        public static final String IST_EXP_DATE = "ist_exp_date";
        public static final String IST_MFG_DATE = "ist_mfg_date";
        public static final String IST_CURRENT_QTY = "ist_current_qty";
        public static final String IST_ID = "ist_id";
        public static final String ITEM_NAME = "item_name";
    }
}
