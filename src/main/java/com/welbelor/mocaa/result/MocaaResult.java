/*
 * Carries the outcome of a call as an integer result code plus an optional error object, where
 * code 1 means success. Factory methods build instances, and the description and JSON methods
 * render them; MocaaCouponResult extends it with a response object.
 */
package com.welbelor.mocaa.result;

import org.json.JSONException;
import org.json.JSONObject;

public class MocaaResult {
	
	/**
	 * Shared instance with code 1 and no error, so isSuccess returns true for it.
	 */
	public static final MocaaResult Success = new MocaaResult(1, null);
	
	protected int mResultCode;

	protected Object mErrorObject;

	public int getResultCode() {
		return mResultCode;
	}
	
	public boolean isSuccess() {
		return (1 == mResultCode) ? true : false;
	}

	public String getErrorDescription() {
		if (mErrorObject == null) {
			return "";
		} else if (mErrorObject instanceof Exception) {
			return ((Exception) mErrorObject).getLocalizedMessage();
		} else {
			return mErrorObject.toString();
		}
	}

	protected MocaaResult(int pApiResultCode, Object pError) {
		mResultCode = pApiResultCode;
		mErrorObject = pError;
	}

	/**
	 * An exception passed here always gets code 100103.
	 */
	public static MocaaResult resultFromException(Exception pError) {
		return new MocaaResult(100103, pError);
	}
	
	public static MocaaResult resultFromError(int pResultCode, Object pError) {
		return new MocaaResult(pResultCode, pError);
	}
	
	public static MocaaResult resultFromErrorCode(int pResultCode) {
		return resultFromError(pResultCode, null);
	}

	public String toResultDescription() {
		StringBuilder resultStringBuilder = new StringBuilder();
		resultStringBuilder.append(String.format("ResultCode:%d", mResultCode)).append("\n");

		if (mErrorObject != null) {
			resultStringBuilder.append("<Error>\n");
			resultStringBuilder.append(mErrorObject.toString());
		}
		return resultStringBuilder.toString();
	}

	public JSONObject toJSON() {
		JSONObject retJSON = null;
		try {
			retJSON = new JSONObject();
			retJSON.put("ResultCode", getResultCode());
			// Because this goes through getErrorDescription, a missing error becomes an empty
			// string instead of an absent key.
			retJSON.put("ErrorDescription", getErrorDescription());
		} catch (JSONException e) {
			retJSON = null;
		}

		return retJSON;
	}
	 
}
