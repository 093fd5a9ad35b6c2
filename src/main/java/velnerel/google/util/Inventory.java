package velnerel.google.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The owned items that a query found, by SKU; only purchases whose signature verified are kept.
 */
public class Inventory {
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public boolean hasPurchase(String sku) { return mPurchaseMap.containsKey(sku); }
    public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }
}
