package com.valvavo.hp.proliant.pricelist;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A manager class that communicates with a DB.
 */
public class ProductManager {

    private static final String LOGTAG = "ProductManager";

    /**
     * This path is appended to the app's external files directory. The database file must already
     * exist there.
     */
    private static final String PL_DATABASE_FILENAME = "/hp/pricelist/pricelist.db3";

    private SQLiteDatabase mDB;

    /**
     * A constructor with specified Activity context.
     * 
     * @param context
     *            Activity Context
     * 
     */
    public ProductManager(Context context) {
        super();
    }

    /**
     * Opens the PL database.
     * 
     * @param context Application Context
     * @throws Exception
     */
    public void openDatabase(Context context) throws Exception {
        // The database is opened read-only. If getExternalFilesDir returns null, the path starts
        // with "null" and the open fails with an exception.
        mDB = SQLiteDatabase.openDatabase(context.getExternalFilesDir(null) + PL_DATABASE_FILENAME, null, 
                SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
    }
    
    public void closeDatabase() {
        if (isDataBaseOpened()) {
            mDB.close();
        }
    }

    /**
     * An indicator which identifies if database file is opened correctly.
     * 
     * @return True if already opened.
     *         False if not yet or closed
     */
    public boolean isDataBaseOpened() {
        if (mDB != null && mDB.isOpen()) {
            return true;
        }
        return false;
    }
    
    /**
     * Release application handle of a database so that this manager can be closed.
     */
    public void releaseDatabase() {
        if (mDB != null) {
            mDB.releaseReference();
            SQLiteDatabase.releaseMemory();
        }
    }

    /**
     * Fetches all the database Tables so as to let user know all the items as a List.
     * 
     * @return A product list as a type of List<ProductData> or null if nothing is there
     */
    public List<ProductData> getProductList() {
        List<ProductData> productList = null;
        
        String query = "SELECT * FROM TABS";
        // get table names
        Cursor cursor = mDB.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            productList = new ArrayList<ProductData>();
            
            while (!cursor.isAfterLast()) {
                ProductData data = new ProductData();
                    data.setName(cursor.getString(cursor.getColumnIndex("name")));
                    data.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                productList.add(data);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return productList;
    }
    
    /**
     * Fetches all data of the product so as to let user know all PL item same type of the selected.
     * 
     * @param productName request product
     * @return a price list which is group by product type,
     *             or null if nothing is there
     */
    public List<PriceData> getPriceByProductName(String productName) {
        List<PriceData> priceList = null;
        
        /*
         * Select data record except for headers
         * header record: type = H
         */
        String query = "SELECT * FROM " + productName + " WHERE TYPE <> \"H\"";
        Cursor cursor = mDB.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            priceList = new ArrayList<PriceData>();
            
            // The header is read once per table, and every row's text is split against it.
            String headerStr = getHeader(productName);
            
            while (!cursor.isAfterLast()) {
                PriceData data = new PriceData();
                    String type = cursor.getString(cursor.getColumnIndex("type"));
                    String partNo = cursor.getString(cursor.getColumnIndex("partno"));
                    String pl = cursor.getString(cursor.getColumnIndex("pl"));
                    String desc = cursor.getString(cursor.getColumnIndex("desc"));
                    String price = cursor.getString(cursor.getColumnIndex("price"));
                    String text = cursor.getString(cursor.getColumnIndex("text"));
                
                data.setType(type);
                data.setPartno(partNo);
                data.setPl(pl);
                data.setDesc(desc);
                data.setPrice(price);
                data.setText(getText(headerStr, text));
                
                priceList.add(data);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return priceList;
    }

    /**
     * Fetches all data of all product which has matched keyword, similar to the selected product description.
     * 
     * @param keyword request product
     * @return a price list which is group by product type,
     *             or null if nothing is there
     * @throws NullPointerException
     */
    public List<PriceData> getPriceByKeyword(String keyword) {
        List<PriceData> priceList = null;
        
        /*
         * Search all tables
         */
        List<ProductData> productList = getProductList();
        // getProductList returns null when TABS is empty, so this loop then throws
        // NullPointerException.
        for (ProductData data : productList) {
            String productName = data.getName();
            /*
             * Select data record based on product type,
             * except for headers
             * header record: type = H
             */
            String query = "SELECT * FROM " + productName + " WHERE TYPE <> \"H\""
                    + " AND DESC LIKE ?";
            // Does a substring match on DESC in each table. Any % or _ in the keyword acts as a
            // wildcard.
            Cursor cursor = mDB.rawQuery(query, new String[]{"%" + keyword + "%"});
            if (cursor.getCount() > 0) {
                // The list is created only on the first match, so the method returns null when no
                // table matches.
                if (priceList == null) {
                    priceList = new ArrayList<PriceData>();
                }
                cursor.moveToFirst();
                
                String headerStr = getHeader(productName);
                
                while (!cursor.isAfterLast()) {
                    PriceData priceData = new PriceData();
                        String type = cursor.getString(cursor.getColumnIndex("type"));
                        String partNo = cursor.getString(cursor.getColumnIndex("partno"));
                        String pl = cursor.getString(cursor.getColumnIndex("pl"));
                        String desc = cursor.getString(cursor.getColumnIndex("desc"));
                        String price = cursor.getString(cursor.getColumnIndex("price"));
                        String text = cursor.getString(cursor.getColumnIndex("text"));
                        
                    priceData.setType(type);
                    priceData.setPartno(partNo);
                    priceData.setPl(pl);
                    priceData.setDesc(desc);
                    priceData.setPrice(price);
                    priceData.setText(getText(headerStr, text));
                    priceList.add(priceData);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        
        return priceList;
    }

    /**
     * Fetches header string from sent PriceData Table.
     * 
     * @param productName PL Table name 
     * @return a header field as a string, or null if nothing is there
     */
    public String getHeader(String productName) {
        String text = null;
        
        // SQLite reads "H" as a string literal only because no column has that name.
        String query = "SELECT TEXT FROM " + productName + " WHERE TYPE = \"H\"";
        
        Cursor cursor = mDB.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            // Only the first header row is used when a table has several.
            cursor.moveToFirst();
            text = cursor.getString(cursor.getColumnIndex("text"));
        }
        cursor.close();
        return text;
    }
    
    /**
     * Pairs each header field with the matching field of a text string.
     * 
     * @param headerStr sqlite PL header string (ex. ViewFormat,TV,BD,PW,SBD)
     * @param textStr sqlite PL text string (ex. "Medium",Y,,,) 
     * @return a pair of text string with its header value in a tuple, or null if nothing is there
     */
    public Map<String, String> getText(String headerStr, String textStr) {
        // The example header with text "Medium",Y,,, gives {ViewFormat=Medium, TV=Y}.
        // Each value keeps the position of its field: header X,Y,Z with text A,,C gives X=A, Z=C.
        // A comma inside quotes also splits a field.
        Map<String, String> text = null;
        
        if (textStr != null) {
            // A null headerStr with a non-null textStr throws NullPointerException here. Pairing
            // stops at whichever list runs out first.
            String[] keys = headerStr.split(",", -1);
            String[] values = textStr.split(",", -1);
            for (int i = 0; i < keys.length && i < values.length; i++) {
                // Quotes are removed anywhere in the field, not just at its ends.
                String key = keys[i].trim().replaceAll("\"", "");
                String value = values[i].trim().replaceAll("\"", "");
                // Fields that are empty after trimming and quote removal, such as "", are skipped.
                // A LinkedHashMap keeps the header order, and a repeated key keeps its latest
                // value.
                if (!key.isEmpty() && !value.isEmpty()) {
                    // 각 값을 차례대로 hash에 담는다.
                    if (text == null) {
                        text = new LinkedHashMap<String, String>();
                    }
                    text.put(key, value);
                }
            }
        }
        return text;
    }
    
}
