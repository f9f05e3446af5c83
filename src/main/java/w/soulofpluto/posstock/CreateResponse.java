/*
 * Models a JSON reply for Gson: each field is bound to a snake_case key by @SerializedName, and
 * @Expose marks it for inclusion when Gson is built to honour that annotation. The top-level
 * object carries a status code, totals, timing values and a list of Datum line entries, each with
 * barcode, quantity, amount, discount and promotion fields. Every field is a boxed or reference
 * type, so a key absent from the JSON leaves null rather than zero or false.
 */
package w.soulofpluto.posstock;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CreateResponse {

    /**
     * Boxed status code; when the key is absent it stays null, and comparing it with an int by
     * unboxing would throw NullPointerException.
     */
    @SerializedName("success")
    @Expose
    private Integer success;
    /**
     * The explicit null matches the field default; an absent or null data key leaves it null, so
     * callers check before iterating.
     */
    @SerializedName("data")
    @Expose
    private List<CreateResponse.Datum> data = null;
    /**
     * Declared as List<Object>, so Gson fills it with its generic forms: maps for objects, Double
     * for numbers, String, Boolean and nested lists.
     */
    @SerializedName("promo_suggestions")
    @Expose
    private List<Object> promoSuggestions = null;
    @SerializedName("total_qty")
    @Expose
    private Integer totalQty;
    /**
     * A Float, as in each Datum, so a fractional total such as 12.5 parses.
     */
    @SerializedName("net_payable")
    @Expose
    private Float netPayable;
    @SerializedName("last_scanned_barcode")
    @Expose
    private String lastScannedBarcode;
    @SerializedName("barcode_images")
    @Expose
    private List<Object> barcodeImages = null;
    @SerializedName("transaction_start_time")
    @Expose
    private String transactionStartTime;
    /**
     * Long because a microsecond count passes Integer's limit of 2,147,483,647 after about 2,147
     * seconds, roughly 36 minutes.
     */
    @SerializedName("transaction_start_microtime")
    @Expose
    private Long transactionStartMicroTime;

    public Integer getSuccess() {
        return success;
    }

    public void setSuccess(Integer success) {
        this.success = success;
    }

    public List<CreateResponse.Datum> getData() {
        return data;
    }

    public void setData(List<CreateResponse.Datum> data) {
        this.data = data;
    }

    public List<Object> getPromoSuggestions() {
        return promoSuggestions;
    }

    public void setPromoSuggestions(List<Object> promoSuggestions) {
        this.promoSuggestions = promoSuggestions;
    }

    public Integer getTotalQty() {
        return totalQty;
    }

    public void setTotalQty(Integer totalQty) {
        this.totalQty = totalQty;
    }

    public Float getNetPayable() {
        return netPayable;
    }

    public void setNetPayable(Float netPayable) {
        this.netPayable = netPayable;
    }

    public String getLastScannedBarcode() {
        return lastScannedBarcode;
    }

    public void setLastScannedBarcode(String lastScannedBarcode) {
        this.lastScannedBarcode = lastScannedBarcode;
    }

    public List<Object> getBarcodeImages() {
        return barcodeImages;
    }

    public void setBarcodeImages(List<Object> barcodeImages) {
        this.barcodeImages = barcodeImages;
    }

    public String getTransactionStartTime() {
        return transactionStartTime;
    }

    public void setTransactionStartTime(String transactionStartTime) {
        this.transactionStartTime = transactionStartTime;
    }

    public Long getTransactionStartMicroTime() {
        return transactionStartMicroTime;
    }

    public void setTransactionStartMicroTime(Long transactionStartMicroTime) {
        this.transactionStartMicroTime = transactionStartMicroTime;
    }

    /**
     * One element of the data list; it is a non-static inner class, so code outside must create it
     * through an existing instance, as outer.new Datum().
     */
    public class Datum {

        @SerializedName("barcode")
        @Expose
        private String barcode;
        /**
         * This field and totalMrp have no getter or setter, so outside Gson's field-based binding
         * the shown code never reads or writes them.
         */
        @SerializedName("total_items_promo_disc")
        @Expose
        private Float totalDisc;
        @SerializedName("total_items_mrp")
        @Expose
        private Float totalMrp;
        @SerializedName("emp_id")
        @Expose
        private String empId;
        /**
         * A missing quantity reads as null, not 0.
         */
        @SerializedName("quantity")
        @Expose
        private Integer quantity;
        @SerializedName("promo_disc")
        @Expose
        private Float promoDisc;
        /**
         * Kept as String; Gson's string adapter also accepts a JSON number here and stores its
         * text, while the other amounts are Float.
         */
        @SerializedName("item_rsp")
        @Expose
        private String itemRsp;
        /**
         * Float, so amounts carry binary rounding; 0.1, for example, is stored as about
         * 0.100000001.
         */
        @SerializedName("net_payable")
        @Expose
        private Float netPayable;
        @SerializedName("issis")
        @Expose
        private Integer issis;
        @SerializedName("uom")
        @Expose
        private String uom;
        @SerializedName("emp_name")
        @Expose
        private String empName;
        @SerializedName("item_level_promo_name")
        @Expose
        private String itemLevelPromoName;
        @SerializedName("bill_level_promo_name")
        @Expose
        private String billLevelPromoName;
        @SerializedName("discount_code")
        @Expose
        private String discountCode;
        @SerializedName("promo_suggested")
        @Expose
        private String promoSuggested;
        @SerializedName("suggested_promo_id")
        @Expose
        private Integer suggestedPromoId;
        @SerializedName("color_code")
        @Expose
        private String colorCode;

        public String getBarcode() {
            return barcode;
        }

        public void setBarcode(String barcode) {
            this.barcode = barcode;
        }

        public String getEmpId() {
            return empId;
        }

        public void setEmpId(String empId) {
            this.empId = empId;
        }

        public Integer getQuantity() {
            return quantity;
        }

        public void setQuantity(Integer quantity) {
            this.quantity = quantity;
        }

        public Float getPromoDisc() {
            return promoDisc;
        }

        public void setPromoDisc(Float promoDisc) {
            this.promoDisc = promoDisc;
        }

        public String getItemRsp() {
            return itemRsp;
        }

        public void setItemRsp(String itemRsp) {
            this.itemRsp = itemRsp;
        }

        public Float getNetPayable() {
            return netPayable;
        }

        public void setNetPayable(Float netPayable) {
            this.netPayable = netPayable;
        }

        public Integer getIssis() {
            return issis;
        }

        public void setIssis(Integer issis) {
            this.issis = issis;
        }

        public String getUom() {
            return uom;
        }

        public void setUom(String uom) {
            this.uom = uom;
        }

        public String getEmpName() {
            return empName;
        }

        public void setEmpName(String empName) {
            this.empName = empName;
        }

        public String getItemLevelPromoName() {
            return itemLevelPromoName;
        }

        public void setItemLevelPromoName(String itemLevelPromoName) {
            this.itemLevelPromoName = itemLevelPromoName;
        }

        public String getBillLevelPromoName() {
            return billLevelPromoName;
        }

        public void setBillLevelPromoName(String billLevelPromoName) {
            this.billLevelPromoName = billLevelPromoName;
        }

        public String getDiscountCode() {
            return discountCode;
        }

        public void setDiscountCode(String discountCode) {
            this.discountCode = discountCode;
        }

        public String getPromoSuggested() {
            return promoSuggested;
        }

        public void setPromoSuggested(String promoSuggested) {
            this.promoSuggested = promoSuggested;
        }

        public Integer getSuggestedPromoId() {
            return suggestedPromoId;
        }

        public void setSuggestedPromoId(Integer suggestedPromoId) {
            this.suggestedPromoId = suggestedPromoId;
        }

        public String getColorCode() {
            return colorCode;
        }

        public void setColorCode(String colorCode) {
            this.colorCode = colorCode;
        }

    }
}
