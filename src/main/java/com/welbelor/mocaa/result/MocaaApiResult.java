package com.welbelor.mocaa.result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MocaaAPI 호출의 결과를 의미하는 클래스.<br>
 * 해당 클래스를 통해 API 호출 성공 유무, 에러코드, 서버 응답 값등을 확인할 수 있다.<br>
 */
public class MocaaApiResult {

	/**
	 * 1 means success; any other value is an error code.
	 */
	private int mApiResultCode;

	/**
	 * 호출 결과로 받은 서버의 json 응답 정보.
	 */
	private JSONObject mServerResponse;

	/**
	 * Holds an exception, an Integer HTTP status or the raw response text, depending on the
	 * factory.
	 */
	private Object mErrorObject;

	/**
	 * 호출 결과 코드를 반환한다. 이를 이용해서 호출했음에도 불구하고 발생한 에러를 핸들링 할 수 있다.{@link MocaaErrorCode}
	 *
	 * @return 호출 결과 코드
	 */
	public int getResultCode() {
		return mApiResultCode;
	}

	/**
	 * API 호출 성공유무를 반환한다.
	 *
	 * @return 성공시 true
	 */
	public boolean isSuccess() {
		return (1 == mApiResultCode) ? true : false;
	}

	/**
	 * 응답 json오브젝트를 반환한다.
	 *
	 * @return API 호출과 관련한 응답 json 오브젝트
	 */
	public JSONObject getResponse() {
		return mServerResponse;
	}

	/**
	 * 서버 응답의 return_code 값을 반환한다.
	 * @return 서버 응답 코드. 응답이 없으면 0
	 */
	public int getServerReturnCode() {
		// Also 0 when return_code is missing or not numeric, since optInt falls back to 0.
		int returnCode = 0;
		if (mServerResponse != null) {
			returnCode = mServerResponse.optInt("return_code");
		}
		return returnCode;
	}

	/**
	 * error 발생시 해당 error객체 정보를 string으로 반환한다
	 * @return 에러 설명. 에러가 없으면 빈 문자열
	 */
	public String getErrorDescription() {
		if (mErrorObject == null) {
			return "";
		} else if (mErrorObject instanceof Exception) {
			// Null when the exception carries no message.
			return ((Exception) mErrorObject).getLocalizedMessage();
		} else {
			return mErrorObject.toString();
		}
	}

	private MocaaApiResult(int pApiResultCode, JSONObject pServerResponse, Object pError) {
		mApiResultCode = pApiResultCode;
		mServerResponse = pServerResponse;
		mErrorObject = pError;
	}

	/**
	 * API호출결과가 성공적인지 여부를 확인하고 결과 객체를 만든다.
	 *
	 * @param pHttpResponseCode HttpResponseCode 200이 응답의 정상종료 코드
	 * @param pResponseString 응답 json string
	 * @param pError exception
	 * @return api 호출 객체
	 */
	public static MocaaApiResult resultFromHttpResult(int pHttpResponseCode, String pResponseString, Exception pError) {
		// Checked in order: an exception gives 100105. A non-200 status gives 100102 with the
		// status kept as the error. A 200 body that is not a JSON object gives 100104 with the
		// body kept as the error.
		MocaaApiResult retResult = null;

		if (pError != null) {
			retResult = new MocaaApiResult(100105, null, pError);
		} else if (200 != pHttpResponseCode) {
			retResult = new MocaaApiResult(100102, null, pHttpResponseCode);
		}
		else {
			try {
				JSONObject JSONRoot = new JSONObject(pResponseString);

				retResult = new MocaaApiResult(1, JSONRoot, null);

			} catch (JSONException e) {
				retResult = new MocaaApiResult(100104, null, pResponseString);
			}
		}

		return retResult;
	}

	/**
	 * API 결과의 결과코드만으로 객체를 만드는 함수
	 *
	 * @param pResultCode API 호출의 결과 코드
	 * @return api 호출 객체
	 */
	public static MocaaApiResult resultFromErrorCode(int pResultCode) {
		return resultFromError(pResultCode, null);
	}

	/**
	 * API 결과의 결과코드와 함께 에러오브젝트과 함께 객체를 만드는 함수
	 *
	 * @param pResultCode API 호출의 결과 코드
	 * @param pError 추가 에러 정보를 담은 오브젝트
	 * @return 오류상황에 맞는 api 호출 객체
	 */
	public static MocaaApiResult resultFromError(int pResultCode, Object pError) {
		return new MocaaApiResult(pResultCode, null, pError);
	}

	/**
	 * 호출한 Mobile Platform Client API의 정보를 담은 result클래스 정보를 사용자 친화적 string으로 만들어 반환한다.
	 *
	 * @return 모바일플랫폼API 호출결과를 사용자 친화적으로 만든 string
	 */
	public String toResultDescription() {
		StringBuilder resultStringBuilder = new StringBuilder();

		resultStringBuilder.append(String.format("ResultCode:%d", mApiResultCode));
		resultStringBuilder.append("\n");

		// The response is printed only on success. A formatting failure leaves just the header.
		if (1 == mApiResultCode && mServerResponse != null) {
			resultStringBuilder.append("<Response>\n");
			try {
				resultStringBuilder.append(mServerResponse.toString(2));
			} catch (JSONException e) {
			}
			resultStringBuilder.append("\n");
		}

		if (mErrorObject != null) {
			resultStringBuilder.append("<Error>\n");
			resultStringBuilder.append(mErrorObject.toString());
		}

		return resultStringBuilder.toString();
	}

	/**
	 * MocaaApiResult객체의 인스턴스 정보를 JSONObject로 반환한다.
	 *
	 * @return 모바일플랫폼API 호출결과를 JSONObeject로 변환한다.
	 */
	public JSONObject toJSON() {
		JSONObject retJSON = null;

		try {
			retJSON = new JSONObject();

			retJSON.put("ResultCode", mApiResultCode);

			if (mServerResponse != null) {
				retJSON.put("Response", mServerResponse);
			} else {
				// An empty string rather than JSON null, so the key is always present.
				retJSON.put("Response", "");
			}

			if (mErrorObject != null) {
				// Uses toString, so an exception also shows its class name, unlike
				// getErrorDescription.
				retJSON.put("ErrorDescription", mErrorObject.toString());
			} else {
				retJSON.put("ErrorDescription", "");
			}
		} catch (JSONException e) {
			retJSON = null;
		}

		return retJSON;
	}
}
