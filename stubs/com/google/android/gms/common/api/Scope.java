// Stand-in for Play services' Scope (an OAuth scope string with its parcel version); two scopes are
// equal when their strings are.
package com.google.android.gms.common.api;

public final class Scope {
    public final int version;
    public final String uri;

    public Scope(int version, String uri) {
        if (uri == null || uri.trim().isEmpty()) {
            throw new IllegalArgumentException("scopeUri must not be null or empty");
        }
        this.version = version;
        this.uri = uri;
    }

    @Override
    public boolean equals(Object other) {
        return other == this || (other instanceof Scope && uri.equals(((Scope) other).uri));
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    @Override
    public String toString() {
        return uri;
    }
}
