/*
 * Holds a shopping cart shared across the app: a String-keyed map of MyData and a total discount
 * rate kept as text. Both are reset whenever the process creates the application.
 */
package com.valvavo.hp.proliant;

import android.app.Application;

import com.valvavo.hp.proliant.mylist.MyData;

import java.util.HashMap;
import java.util.Map;

/**
 * @summary 장바구니 정보를 저장하는 애플리케이션 상속 클래이스
 * */
public class HPApplication extends Application {
    private Map<String, MyData> cart;
    private String totalDcRate;

    @Override
    public void onCreate() {
        super.onCreate();
        cart = new HashMap<String, MyData>();
        totalDcRate = "0";
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /* Cart Getter */
    public Map<String, MyData> getCart() {
        // Returns the live map, so callers change the cart directly.
        return cart;
    }

    /* Total Discount Getter/Setter */
    public String getTotalDcRate() {
        return totalDcRate;
    }
    public void setTotalDcRate(String rate) {
        totalDcRate = rate;
    }
}
