/*
 * Pairs a delivery slip id with an integer manual discount, and both can be replaced after
 * construction.
 */
package w.soulofpluto.posstock;

public class Model {

    private String delivery_slip_id;

    private int manual_discount;

    /**
     * Takes the slip id first and the discount second, and stores both as given.
     */
    public Model(String id, int discount) {
        delivery_slip_id=id;
        manual_discount= discount;
    }

    public String getDelivery_slip_id() {
        return delivery_slip_id;
    }

    public void setDelivery_slip_id(String delivery_slip_id) {
        this.delivery_slip_id = delivery_slip_id;
    }

    public int getManual_discount() {
        return manual_discount;
    }

    public void setManual_discount(int manual_discount) {
        this.manual_discount = manual_discount;
    }
}
