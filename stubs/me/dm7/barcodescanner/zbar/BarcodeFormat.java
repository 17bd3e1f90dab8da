package me.dm7.barcodescanner.zbar;

/**
 * Stand-in for the scanner's barcode formats, named as the decoder reports them.
 */
public class BarcodeFormat {
    public static final BarcodeFormat EAN13 = new BarcodeFormat("EAN13");

    private final String name;

    public BarcodeFormat(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
