/*
 * Callback contract with five success/failure pairs; each success method receives an int and a
 * string, delivery also a flag, and each failure only a message.
 */
package w.soulofpluto.posstock;

public interface DataInterface {

    void onLogoutData(int Id, String data);

    void onLogoutFail(String msg);

    void onDeliveryData(int Id, String data, String Flag);

    void onDeliveryFail(String msg);

    void onDeliveryDataRemove(int Remove_Id, String Id);

    void onDeliveryFailRemove(String msg);

    void onCustomerName(int Id, String data);

    void onCustomerNameFail(String msg);

    void onFinalData(int Id, String data);

    void onFinalFail(String msg);
}
