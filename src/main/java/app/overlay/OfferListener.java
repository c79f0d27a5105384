package app.overlay;

/**
 * The identity a capture was requested for: package, account and the offer then on screen. A
 * screenshot kept as evidence is saved only while these still match.
 */
public final class OfferListener {
    public final String packageName;
    public final String accountHash;
    public final String offerToken;

    public OfferListener(String packageName, String accountHash, String offerToken) {
        this.packageName = packageName == null ? "" : packageName;
        this.accountHash = accountHash == null ? "" : accountHash;
        this.offerToken = offerToken == null ? "" : offerToken;
    }

    /** The package and account must be the same, and the window must still show the offer confirmed for this capture. */
    public boolean matches(String packageName, String accountHash, String text, String state, String source, OfferData offer) {
        return this.packageName.equalsIgnoreCase(packageName)
                && this.accountHash.equals(accountHash == null ? "" : accountHash)
                && offer != null
                && OfferFingerprints.offerKey(packageName, offer).equals(text);
    }
}
