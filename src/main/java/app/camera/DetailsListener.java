package app.camera;

import app.billing.BillingOutcome;
import app.overlay.OfferCallback;
import camera.video.VideoSurfaceHolder;
import play.DetailsResponseListener;
import play.ProductDetails;

import java.util.List;

/**
 * Kind 9: hands the answer of one product-details query on to the subscription page's listener as a
 * holder whose flag says whether the product was found, its owner the product details and its
 * resource the product id.
 */
public class DetailsListener implements DetailsResponseListener {
    public final OfferCallback listener;
    public final int kind;
    public final String productId;

    public DetailsListener(OfferCallback listener, int kind, String productId) {
        this.listener = listener;
        this.kind = kind;
        this.productId = productId;
    }

    @Override
    public void onProductDetailsResponse(BillingOutcome outcome, List<ProductDetails> details) {
        ProductDetails found = null;
        if (outcome != null && outcome.code == BillingOutcome.OK && details != null) {
            for (ProductDetails item : details) {
                if (item.productId.equals(productId)) {
                    found = item;
                    break;
                }
            }
        }
        VideoSurfaceHolder result = new VideoSurfaceHolder(kind, false);
        result.flag = found != null;
        result.owner = found;
        result.resource = productId;
        listener.accept(result);
    }
}
