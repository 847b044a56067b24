/*
 * Carries one price-table row between screens as a Parcelable: five text fields plus an ordered
 * map of spec names to values. writeToParcel and readFromParcel form one wire format, so a field
 * added to one must be added to the other at the same position. A null spec map comes back as
 * null, and an empty one as an empty map.
 */
package com.valvavo.hp.proliant.pricelist;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds one row of a product's price table. text pairs each spec name of the table's header row
 * with this row's value, in header order.
 */
public class PriceData implements Parcelable {

    private String type = null;
    private String partno = null;
    private String pl = null;
    private String desc = null;
    /**
     * Kept as text, such as "2,499"; nothing in this class parses it.
     */
    private String price = null;
    private Map<String, String> text = null;

    public PriceData() {}

    public PriceData(Parcel src) {
        readFromParcel(src);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPartno() {
        return partno;
    }

    public void setPartno(String partno) {
        this.partno = partno;
    }

    public String getPl() {
        return pl;
    }

    public void setPl(String pl) {
        this.pl = pl;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public Map<String, String> getText() {
        return text;
    }

    public void setText(Map<String, String> text) {
        this.text = text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match readFromParcel field for field. The spec pairs go one by one,
        // after their count (-1 for none), so that the header order survives.
        dest.writeString(type);
        dest.writeString(partno);
        dest.writeString(pl);
        dest.writeString(desc);
        dest.writeString(price);
        // A map {Form=1U, CPU=1} is written as 2, then Form, 1U, CPU, 1. A null map is written as
        // -1 with nothing after it.
        dest.writeInt(text == null ? -1 : text.size());
        if (text != null) {
            for (Map.Entry<String, String> entry : text.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
    }

    private void readFromParcel(Parcel in) {
        type = in.readString();
        partno = in.readString();
        pl = in.readString();
        desc = in.readString();
        price = in.readString();
        int size = in.readInt();
        // Only a negative count leaves text null; a count of 0 yields an empty map.
        if (size >= 0) {
            text = new LinkedHashMap<String, String>();
            for (int i = 0; i < size; i++) {
                // Java evaluates arguments left to right, so the key is read before its value, in
                // the order they were written.
                text.put(in.readString(), in.readString());
            }
        }
    }

    /**
     * Android finds this static field by name to rebuild a PriceData from a parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public PriceData createFromParcel(Parcel in) {
            return new PriceData(in);
        }

        @Override
        public PriceData[] newArray(int size) {
            return new PriceData[size];
        }
    };

}
