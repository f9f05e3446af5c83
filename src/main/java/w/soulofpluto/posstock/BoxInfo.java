/*
 * Holds one barcode row as plain mutable values: a unit, three quantities and a status flag, all
 * set by the constructor and changed through setters.
 */
package w.soulofpluto.posstock;

public class BoxInfo {
    private String barcode;
    private String uom;
    /**
     * Quantities stay strings as given; nothing here parses them or checks that they are numeric
     * or agree with each other.
     */
    private String transfer_qty;
    private String receive_qty;
    private String pending_qty;
    /**
     * Boxed, so it may be null; unboxing a null result of getStatus throws NullPointerException.
     */
    private Boolean Status;

    public BoxInfo(String barcode, String uom, String transfer_qty, String receive_qty, String pending_qty, Boolean status) {
        this.barcode = barcode;
        this.uom = uom;
        this.transfer_qty = transfer_qty;
        this.receive_qty = receive_qty;
        this.pending_qty = pending_qty;
        // The parameter is lowercase status, so the bare capitalised name here refers to the
        // field.
        Status = status;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getUom() {
        return uom;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    public String getTransfer_qty() {
        return transfer_qty;
    }

    public void setTransfer_qty(String transfer_qty) {
        this.transfer_qty = transfer_qty;
    }

    public String getReceive_qty() {
        return receive_qty;
    }

    public void setReceive_qty(String receive_qty) {
        this.receive_qty = receive_qty;
    }

    public String getPending_qty() {
        return pending_qty;
    }

    public void setPending_qty(String pending_qty) {
        this.pending_qty = pending_qty;
    }

    public Boolean getStatus() {
        return Status;
    }

    public void setStatus(Boolean status) {
        Status = status;
    }
}
