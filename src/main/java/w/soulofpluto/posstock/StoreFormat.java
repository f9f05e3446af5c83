/*
 * Holds one location's id and store name for the location spinner. toString returns only the
 * name, so the spinner shows it; id 0 with the name "Select" is the placeholder.
 */
package w.soulofpluto.posstock;

public class StoreFormat {

    int Id;
    String store_name;

    public void setId(int id) {
        Id = id;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    @Override
    public String toString() {
        return store_name;
    }
}
