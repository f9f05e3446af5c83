/*
 * Holds one store's id and name for the login spinner. toString returns only the name, so the
 * spinner shows it; Login reads both fields directly when an entry is picked.
 */
package w.soulofpluto.posstock;

public class Store {

    int StoreId;
    String StoreName;

    public void setStoreId(int storeId) {
        StoreId = storeId;
    }

    public void setStoreName(String storeName) {
        StoreName = storeName;
    }

    @Override
    public String toString() {
        return StoreName;
    }
}
