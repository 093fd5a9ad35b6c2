package velnerel.google.util;

// SKELETON (to be replaced): compile-level placeholder only.
public class Inventory {
    public boolean hasPurchase(String sku) { return false; }
    public Purchase getPurchase(String sku) { return null; }
}
