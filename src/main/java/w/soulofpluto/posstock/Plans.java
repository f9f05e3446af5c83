/*
 * One stock plan or one scanned line of a plan, depending on the screen: lists fill the id, name,
 * division and section, while scan screens fill the id, barcode and quantity, plus the box status,
 * set number and column id on the stock outward screen. Parcelable so PlanDetails.start can pass
 * it as an intent extra; toString gives the name, which is what spinners show.
 */
package w.soulofpluto.posstock;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class Plans implements Parcelable {

    /**
     * PlanId and Barcode are read directly by RackWiseQty, SearchByBarcode and
     * StockOutWordActivity, so the fields stay package-visible.
     */
    String PlanId;
    String Name;
    String Barcode;
    String Qty;
    String Division;
    String Section;
    /**
     * Boxed and left null until a scan screen sets it; true means the line is already in a box.
     */
    Boolean Status;
    int SetNumber;
    int ColumnId;

    public Plans() {
    }

    protected Plans(Parcel in) {
        PlanId = in.readString();
        Name = in.readString();
        Barcode = in.readString();
        Qty = in.readString();
        Division = in.readString();
        Section = in.readString();
        Status = (Boolean) in.readValue(Boolean.class.getClassLoader());
        SetNumber = in.readInt();
        ColumnId = in.readInt();
    }

    public static final Creator<Plans> CREATOR = new Creator<Plans>() {
        @Override
        public Plans createFromParcel(Parcel in) {
            return new Plans(in);
        }

        @Override
        public Plans[] newArray(int size) {
            return new Plans[size];
        }
    };

    /**
     * Orders by column id, highest first. Each accepted scan gets the next column id, so the
     * newest scan comes to the top, as PlanDetails does by reversing its list.
     */
    public static Comparator<Plans> getSortById() {
        return (a, b) -> Integer.compare(b.ColumnId, a.ColumnId);
    }

    public String getPlanId() {
        return PlanId;
    }

    public void setPlanId(String planId) {
        PlanId = planId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getBarcode() {
        return Barcode;
    }

    public void setBarcode(String barcode) {
        Barcode = barcode;
    }

    public String getQty() {
        return Qty;
    }

    public void setQty(String qty) {
        Qty = qty;
    }

    public String getDivision() {
        return Division;
    }

    public void setDivision(String division) {
        Division = division;
    }

    public String getSection() {
        return Section;
    }

    public void setSection(String section) {
        Section = section;
    }

    public Boolean getStatus() {
        return Status;
    }

    public void setStatus(Boolean status) {
        Status = status;
    }

    public int getSetNumber() {
        return SetNumber;
    }

    public void setSetNumber(int setNumber) {
        SetNumber = setNumber;
    }

    public void setColumnId(int columnId) {
        ColumnId = columnId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(PlanId);
        dest.writeString(Name);
        dest.writeString(Barcode);
        dest.writeString(Qty);
        dest.writeString(Division);
        dest.writeString(Section);
        // writeValue keeps a null Status null on the other side.
        dest.writeValue(Status);
        dest.writeInt(SetNumber);
        dest.writeInt(ColumnId);
    }

    /**
     * Spinners built with ArrayAdapter show this, so a plan appears by its name.
     */
    @Override
    public String toString() {
        return Name;
    }
}
