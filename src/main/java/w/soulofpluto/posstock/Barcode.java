/*
 * One barcode accepted into a delivery slip, with its quantity and the salesman number it was
 * scanned under. CreateDeliverySlip resends every entry with each request, putting the three
 * values into the JSON itself.
 */
package w.soulofpluto.posstock;

public class Barcode {

    private String barcode;
    private int qty;
    private String empId;

    public Barcode(String barcode, int qty, String empId) {
        this.barcode = barcode;
        this.qty = qty;
        this.empId = empId;
    }

    public String getBarcode() {
        return barcode;
    }

    public int getQty() {
        return qty;
    }

    public String getEmpId() {
        return empId;
    }
}
