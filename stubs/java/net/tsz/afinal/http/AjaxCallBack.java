// Working replacement for afinal's AjaxCallBack (not served on Maven Central): FinalHttp calls it
// on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    /** The answer body (a String). */
    public void onSuccess(T t) {
    }

    /** errorNo is the HTTP status of a non-2xx answer, 0 when no answer came. */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
