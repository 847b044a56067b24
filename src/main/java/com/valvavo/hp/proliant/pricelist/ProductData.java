/*
 * Carries the name and description of one product table between screens as a Parcelable, written
 * and read as two strings in a fixed order.
 */
package com.valvavo.hp.proliant.pricelist;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds one TABS row: the name of a product's price table and its description.
 */
public class ProductData implements Parcelable {

    private String name = null;
    private String description = null;

    public ProductData() {}

    public ProductData(Parcel src) {
        readFromParcel(src);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match readFromParcel field for field.
        dest.writeString(name);
        dest.writeString(description);
    }

    /**
     * Reads name before description to mirror writeToParcel. Swapping either side would silently
     * swap the two fields, since both are strings.
     */
    private void readFromParcel(Parcel in) {
        name = in.readString();
        description = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild a ProductData from a parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public ProductData createFromParcel(Parcel in) {
            return new ProductData(in);
        }

        @Override
        public ProductData[] newArray(int size) {
            return new ProductData[size];
        }
    };

}
