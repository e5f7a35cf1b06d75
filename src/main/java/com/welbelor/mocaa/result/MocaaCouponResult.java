package com.welbelor.mocaa.result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 쿠폰 요청의 결과를 의미하는 객체<br>
 * 해당 클래스를 통해 쿠폰 요청결과 성공여부, 에러코드, 에러여부을 확인할 수 있다.<br>
 */
public class MocaaCouponResult extends MocaaResult {

	private final JSONObject mCouponResultJson;

	/**
	 * Hides MocaaResult.resultFromErrorCode. The result is a MocaaCouponResult with no response.
	 */
	public static MocaaResult resultFromErrorCode(int pResultCode) {
		return couponResultFromErrorCode(pResultCode);
	}
	/**
	 * Uses -1, not the 100103 that MocaaResult.resultFromException uses.
	 */
	public static MocaaResult resultFromException(Exception pError) {
		return couponResultFromException(pError);
	}
	
	protected MocaaCouponResult(int pResultCode, Object pError, JSONObject pJSONObject) {
		super(pResultCode, pError);
		this.mCouponResultJson = pJSONObject;
	}

	/**
	 * 서버에서 응답받은 json오브젝트를 반환한다.
	 * 
	 * @return 쿠폰과 관련한 응답 json 오브젝트
	 */
	public JSONObject getResponse() {
		return mCouponResultJson;
	}

	public static MocaaCouponResult resultFromJSONObject(JSONObject pJSONObject) {
		// Always success (1), even for a null object.
		return new MocaaCouponResult(1, null, pJSONObject);
	}

	public static MocaaCouponResult couponResultFromErrorCode(int pResultCode) {
		return new MocaaCouponResult(pResultCode, null, null);
	}

	public static MocaaCouponResult couponResultFromException(Exception pError) {
		return new MocaaCouponResult(-1, pError, null);
	}

	/**
	 * 호출한 Mobile Platform Client Coupon API의 정보를 담은 result클래스 정보를 사용자 친화적 string으로 만들어 반환한다.
	 * 
	 * @return 모바일플랫폼API 호출결과를 사용자 친화적으로 만든 string
	 */
	@Override
	public String toResultDescription() {
		StringBuilder resultStringBuilder = new StringBuilder();
		resultStringBuilder.append(String.format("ResultCode:%d", mResultCode)).append("\n");

		if (mErrorObject != null) {
			resultStringBuilder.append("<Error>\n");
			resultStringBuilder.append(mErrorObject.toString());
		}
		// Appended even without an error, so an error-free result has a blank line after the
		// header.
		resultStringBuilder.append("\n");

		if (mCouponResultJson != null) {
			resultStringBuilder.append("<Response>\n");
			resultStringBuilder.append(mCouponResultJson.toString());
		}

		return resultStringBuilder.toString();
	}

	/**
	 * MocaaCouponResult객체의 인스턴스 정보를 JSONObject로 반환한다.
	 *
	 * @return 모바일플랫폼API 호출결과를 JSONObeject로 변환한다.
	 */
	@Override
	public JSONObject toJSON() {
		JSONObject retJSON = null;

		try {
			retJSON = new JSONObject();
			retJSON.put("ResultCode", getResultCode());
			retJSON.put("ErrorDescription", getErrorDescription());

			// With a null response, put removes the key, so it is absent rather than null.
			retJSON.put("Response", mCouponResultJson);
		} catch (JSONException e) {
			retJSON = null;
		}

		return retJSON;
	}
}
