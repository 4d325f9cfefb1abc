/*
 * Test formatter that masks values sent to the client and reverses the masking on the way back.
 * toJSONFormat wraps a value in a JSON object marked TYP E, with masked display text and the
 * encrypted value in VAL. toJexDataFormat detects that shape, given either as a Map or as JSON
 * text, and decrypts VAL. Both directions share one JexCryptoUtil whose key is kept in the HTTP
 * session, so initiation must supply the request before any conversion.
 */
package test;

import java.security.SecureRandom;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jex.data.item.JexDataItem;
import jex.json.JSONObject;
import jex.util.BASE64;
import jex.util.StringUtil;
import jex.util.crypto.JexCryptoUtil;
import jex.web.data.formatter.IJexWebDataFormatter;

/**
 * 테스트용 Formatter
 *
 * <pre>
 * fileName       : JexTestFormatter.java
 * </pre>
 */
public class JexTestFormatter implements IJexWebDataFormatter {

	/**
	 * Session attribute that holds the Base64 key, shared by every formatter instance in the same
	 * session.
	 */
	private static final String KEY_SESSION_ENC = "_SESSION_ENC_";

	private HttpServletRequest		_request				= null;
	private HttpServletResponse	_response				= null;
	/**
	 * Built lazily by getCryptoUtil and reused for the rest of this instance's life.
	 */
	private JexCryptoUtil				_cryptoUtil				= null;


	@Override
	public void initiation(HttpServletRequest request,HttpServletResponse response) {

		_request = request;
		_response = response;
	}

	@Override
	public Object toJSONFormat(JexDataItem _item, String strId, Object defaultValue, Object recordData) {

		if(null == recordData) {
			return null;
		}

		// string 표시
		JSONObject json = new JSONObject();

		json.put("TYP", "E");
		json.put("TXT", "******");
		json.put("VAL", toEnc(recordData.toString()));

		return json;
	}

	@Override
	public Object toJexDataFormat(JexDataItem _item, String strId, Object defaultValue, Object userData) {

		Object result = userData;

		if (StringUtil.isBlank(userData)) {
			result = userData;
		} else {
			// 암호화된 값(TYP=E)이면 복호화한다.
			if(userData instanceof Map) {
				Map mpItem = (Map)userData;
				if("E".equals(mpItem.get("TYP"))) {
					String strEncData = (String)mpItem.get("VAL");
					result = toDec(strEncData);
				}
			} else {
				// Non-blank input that is neither a Map nor text starting with '{' is returned
				// unchanged, and so is JSON whose TYP is not E.
				char cFirst = userData.toString().charAt(0);
				if('{' == cFirst) {
					JSONObject json = JSONObject.fromObject(userData.toString());
					if("E".equals(json.get("TYP"))) {
						String strEncData = (String)json.get("VAL");
						result = toDec(strEncData);
					}
				}
			}
		}

		return result;
	}

	private String toEnc(String strSource) {

		JexCryptoUtil util = getCryptoUtil();

		return util.encryptSEEDString(strSource.getBytes());
	}

	private String toDec(String strEncData) {

		JexCryptoUtil util = getCryptoUtil();

		return new String(util.decryptSEEDString(strEncData));
	}

	private JexCryptoUtil getCryptoUtil() {

		if (_cryptoUtil == null) {

			// getSession() creates a session if none exists, so the first encryption in a request
			// can start one.
			HttpSession session = _request.getSession();

			Object objKey = session.getAttribute(KEY_SESSION_ENC);

			if (objKey == null) {

				SecureRandom random = new SecureRandom();

				byte buff[] = new byte[8];

				random.nextBytes(buff);

				objKey = BASE64.encodeBuffer(buff);

				session.setAttribute(KEY_SESSION_ENC, objKey);

			}

			// session에 key를 생성한다.
			_cryptoUtil = JexCryptoUtil.createInstance(objKey.toString());
		}

		return _cryptoUtil;

	}

}
