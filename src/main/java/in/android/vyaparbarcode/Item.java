package in.android.vyaparbarcode;

/**
 * One scanned row. Equality stays by identity because bundleMap keys on these objects while
 * their quantity changes.
 */
public class Item {
    private String code;
    private String name;
    private int quantity;
    private int istId;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getIstId() {
        return istId;
    }

    public void setIstId(int istId) {
        this.istId = istId;
    }
}
