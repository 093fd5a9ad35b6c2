package velnerel.google.util;

// SKELETON (to be replaced): compile-level placeholder only.
public class Purchase {
    public String getSku() { return null; }
    public String getDeveloperPayload() { return null; }
    public String getOriginalJson() { return null; }
    public String getSignature() { return null; }
}
