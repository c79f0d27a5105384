package app.camera;

import app.bridge.ResultCallback;
import session.ClientHandle;

/**
 * The install-referrer request of the web page, the same class as ReferralStore under the name
 * ComponentHolder gives it: the executor it runs on (fourth), the preferences the referral is kept in,
 * and the steps that end it: releasing the referrer client and answering the page.
 */
public class TaskHolder extends ReferralStore {
    public Object fourth;

    public TaskHolder(Object second, Object third, Object fourth) {
        super(0);
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    public static void release(ClientHandle handle) {
        endConnection(handle);
    }

    /** Answers the page; an empty referral is the answer when no details could be read. */
    public static void reportResult(ResultCallback callback, String requestId, String code, long installStartedAt,
            String nonce, String signature, long issuedAt) {
        deliverResult(callback, requestId, code, installStartedAt, nonce, signature, issuedAt);
    }
}
