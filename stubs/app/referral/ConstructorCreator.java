// Stand-in for the install-referrer library's ReferrerDetails under the name the code calls: the
// bundle of install_referrer, install_begin_timestamp_seconds, ...
package app.referral;

public final class ConstructorCreator {
    public final Object bundle;

    public ConstructorCreator(Object bundle) {
        this.bundle = bundle;
    }
}
