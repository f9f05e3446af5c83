/*
 * One rack's scan record for a plan: the rack id, who scanned it, when the scan started and ended,
 * and how many items it counted. The id may be the text "null" when the server sends no rack.
 */
package w.soulofpluto.posstock;

public class RackWise {

    private String id;
    private String scanned_by;
    private String scanning_start_at;
    private String scanning_end_at;
    private int qty;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getScanned_by() {
        return scanned_by;
    }

    public void setScanned_by(String scanned_by) {
        this.scanned_by = scanned_by;
    }

    public String getScanning_start_at() {
        return scanning_start_at;
    }

    public void setScanning_start_at(String scanning_start_at) {
        this.scanning_start_at = scanning_start_at;
    }

    public String getScanning_end_at() {
        return scanning_end_at;
    }

    public void setScanning_end_at(String scanning_end_at) {
        this.scanning_end_at = scanning_end_at;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }
}
