/*
 * Callback contract with five success/failure pairs; each success method receives the HTTP status
 * code and the reply body, delivery also the slip id, and each failure only a message.
 */
package w.soulofpluto.posstock;

public interface DataInterface {

    void onLogoutData(int code, String data);

    void onLogoutFail(String msg);

    void onDeliveryData(int code, String data, String Id);

    void onDeliveryFail(String msg);

    void onDeliveryDataRemove(int code, String data);

    void onDeliveryFailRemove(String msg);

    void onCustomerName(int code, String data);

    void onCustomerNameFail(String msg);

    void onFinalData(int code, String data);

    void onFinalFail(String msg);
}
