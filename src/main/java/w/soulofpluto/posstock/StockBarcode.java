/*
 * Holds one scanned barcode for the stock outward screen. Constants.ExistingStockWord reads the
 * field and the getter; nothing in the app fills it yet.
 */
package w.soulofpluto.posstock;

public class StockBarcode {

    String barcode;

    public String getBarcode() {
        return barcode;
    }
}
