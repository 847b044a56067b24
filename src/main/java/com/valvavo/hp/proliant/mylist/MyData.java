/*
 * Wraps one PriceData entry with the user's quantity and discount percentage for My List, and is
 * Parcelable so the whole entry can move between components. The getters forward to the wrapped
 * PriceData and return null while none is set. computePrice converts the price string to an int,
 * applies the discount factor from getDcRateByDecimal and multiplies by the quantity;
 * computePriceByFormat adds thousands separators to that result.
 */
package com.valvavo.hp.proliant.mylist;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.hp.proliant.pricelist.PriceData;

/**
 * Class to maintain User data for 'My List'.
 */
public class MyData implements Parcelable {

    private PriceData priceData = null;

    /**
     * A new entry starts at quantity 1 with no discount.
     */
    private int qty = 1;
    private int dcRate = 0;

    public MyData() {

    }

    public MyData(Parcel src) {
        readFromParcel(src);
    }

    public void setPriceData(PriceData priceData) {
        this.priceData = priceData;
    }

    public String getPartno() {
        return priceData != null ? priceData.getPartno() : null;
    }

    public String getPl() {
        return priceData != null ? priceData.getPl() : null;
    }

    public String getDesc() {
        return priceData != null ? priceData.getDesc() : null;
    }

    public String getPrice() {
        return priceData != null ? priceData.getPrice() : null;
    }

    /**
     * Trims the ends and strips every comma before parsing, so " 1,234 " gives 1234. A missing
     * price, an unparsable one, or one with a decimal point gives 0.
     */
    public int getPriceByInteger() {
        int price = 0;
        try {
            if (priceData != null) {
                String priceStr = priceData.getPrice();
                if (priceStr != null) {
                    price = Integer.parseInt(priceStr.trim().replaceAll(",", ""));
                }
            }
        } catch (NumberFormatException e) {
        }
        return price;
    }

    public String computePriceByFormat() {
        return String.format("%,d", computePrice());
    }

    /**
     * 가격 값에 계산 QTY값과 할인율을 적용한 금액을 구한다.
     * @return
     */
    public int computePrice() {
        int price = getPriceByInteger();
        float dcRate = getDcRateByDecimal();
        int qty = getQty();
        // The product is computed in float and the cast truncates it toward zero; for example,
        // price 1,000 with dcRate 15 and qty 3 gives 1000 × 0.85 × 3 = 2550.
        return (int) (price * dcRate * qty);
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }
    
    /**
     * No upper bound applies here; decreaseQty stops at 1, but setQty stores any value it is
     * given.
     */
    public int increaseQty() {
        return ++qty;
    }
    
    public int decreaseQty() {
        if (qty > 1)
            qty--;
        return qty;
    }
    
    public int getDcRate() {
        return dcRate;
    }
    
    /**
     * 십진법 %를 10진법 float 값으로 변환하여 리턴한다.
     * @return
     */
    public float getDcRateByDecimal() {
        float decimal = 1.0f;
        // Rates outside 1–100, including 0 and negatives, mean no discount (factor 1.0), while a
        // rate of 100 gives factor 0, so the computed price becomes 0.
        if (dcRate > 0 && dcRate <= 100)
            decimal = 1 - ((float) dcRate / 100);
        return decimal;
    }

    public void setDcRate(int rate) {
        dcRate = rate;
    }
    
    /**
     * 10진법 % 값을 입력하여 설정한다.
     * @param rate
     * @throws NumberFormatException
     */
    public void setDcRate(String rate) throws NumberFormatException {
        // Throws NumberFormatException for empty or non-numeric text; the value is stored without
        // the 1–100 check, which is applied only when computing the price.
        dcRate = Integer.parseInt(rate);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nested PriceData goes first, so readFromParcel must read it first with PriceData's
        // class loader before reading qty and dcRate.
        dest.writeParcelable(priceData, 0);
        dest.writeInt(qty);
        dest.writeInt(dcRate);
    }

    /**
     * Must maintain the same order with the result of writeToParcel.
     * @param in
     */
    private void readFromParcel(Parcel in) {
        priceData = in.readParcelable(PriceData.class.getClassLoader());
        qty = in.readInt();
        dcRate = in.readInt();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public MyData createFromParcel(Parcel in) {
            return new MyData(in);
        }

        @Override
        public MyData[] newArray(int size) {
            return new MyData[size];
        }
    };

}
