// Stand-in for the OAuth 1.0 request signer library (not served): HMAC-SHA1 over method, URL and oauth parameters.
package oauth.client.signing;

import org.apache.http.client.methods.HttpRequestBase;

import java.net.URLEncoder;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

public class OAuthRequestSigner {
	private final String mConsumerKey;
	private final String mConsumerSecret;

	public OAuthRequestSigner(String consumerKey, String consumerSecret) {
		mConsumerKey = consumerKey;
		mConsumerSecret = consumerSecret;
	}

	/** Adds an OAuth Authorization header signed with the consumer secret. */
	public void sign(HttpRequestBase request) throws Exception {
		String nonce = Long.toHexString(new SecureRandom().nextLong());
		String timestamp = Long.toString(System.currentTimeMillis() / 1000);
		String params = "oauth_consumer_key=" + enc(mConsumerKey) + "&oauth_nonce=" + nonce
				+ "&oauth_signature_method=HMAC-SHA1&oauth_timestamp=" + timestamp + "&oauth_version=1.0";
		String url = request.getURI().toString();
		int q = url.indexOf('?');
		String base = request.getMethod() + "&" + enc(q < 0 ? url : url.substring(0, q)) + "&" + enc(params);
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec((enc(mConsumerSecret) + "&").getBytes("UTF-8"), "HmacSHA1"));
		String signature = Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
		request.setHeader("Authorization", "OAuth oauth_consumer_key=\"" + enc(mConsumerKey) + "\", oauth_nonce=\"" + nonce
				+ "\", oauth_signature=\"" + enc(signature) + "\", oauth_signature_method=\"HMAC-SHA1\", oauth_timestamp=\""
				+ timestamp + "\", oauth_version=\"1.0\"");
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s == null ? "" : s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}
}
