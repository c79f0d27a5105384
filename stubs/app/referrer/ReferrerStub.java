// Stand-in for the install referrer service's binder stub (IGetInstallReferrerService.Stub) under the name
// the code calls: the service side, which the Play Store hosts; no service is hosted here.
package app.referrer;

public abstract class ReferrerStub implements ReferrerBinder {
}
