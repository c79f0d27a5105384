package app.scan;

/** What the parse of one OCR frame found besides the offer: offerAnchor, the card's price and accept button. */
public final class ParsedOffer {
    public final boolean offerAnchor;

    public ParsedOffer(boolean offerAnchor) {
        this.offerAnchor = offerAnchor;
    }
}
