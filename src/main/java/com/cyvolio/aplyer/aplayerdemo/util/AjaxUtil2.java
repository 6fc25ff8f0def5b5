/*
 * Sends HTTP POST requests through the afinal FinalHttp client, building a new client for every
 * call. The one- and two-argument post overloads fill in empty AjaxParams and pass through to the
 * three-argument post, which sets its own timeout and retry policy. postUrl instead forwards each
 * outcome to the caller's PostCallback.
 */
package com.cyvolio.aplyer.aplayerdemo.util;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AjaxUtil2 {

	public void post(String url,AjaxParams params, PostCallback postcallback) {
		FinalHttp fh = new FinalHttp();

		// 1000*30 gives a 30-second timeout, taken as milliseconds.
		fh.configTimeout(1000*30);
		// A retry count of 0 means a failed request is reported once and not sent again.
		fh.configRequestExecutionRetryCount(0);

		// the callback is not notified by this method
		fh.post(url, params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
			}
		});


	}

	public void post(String url)
	{
		post(url, new AjaxParams(),null);
	}

    public void post(String url, PostCallback pc)
    {
    	post(url, new AjaxParams(),pc);
    }
	public int HostStart=1;
	public int HostEnd=3;

	/**
	 * Receives the response text via Success, or the message and code via Failure.
	 */
	public interface  PostCallback
	{
		public void Success(String res);
		public void Failure(String exception, int errorno);
	}

	/**
	 * Unlike post, this reports the outcome. On failure it passes the error message as the first
	 * argument.
	 */
	public void postUrl(String Url,AjaxParams params, PostCallback postcallback) {
		FinalHttp fh = new FinalHttp();
		// Leaves the timeout and retry count at FinalHttp's defaults.
		fh.post(Url, params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if(postcallback!=null)
					postcallback.Failure(strMsg, errorNo);

			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if(postcallback!=null)
					postcallback.Success(t.toString());
			}
		});

	}
}
