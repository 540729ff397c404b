/*
 * Builds WSSE UsernameToken header values for one username and secret. Each getWsseHeader call
 * creates a fresh 16-byte random nonce and a UTC timestamp, digests nonce, then timestamp, then
 * secret with SHA-1, and formats the Base64 digest, Base64 nonce and timestamp with the username.
 * getAuthorizationHeader returns the fixed profile string that goes with it.
 */
package cn.zendavia.fanxian.http;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * WSSE UsernameToken 签名
 */
public class WsseToken {

	private String username;
	private String secret;

	public WsseToken(String username, String secret) {
		this.username = username;
		this.secret = secret;
	}

	// X-WSSE 头
	public String getWsseHeader() {
		byte[] nonce = new byte[16];
		new SecureRandom().nextBytes(nonce);
		// Locale.US and UTC give an ASCII timestamp whose trailing Z correctly marks UTC.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		String created = format.format(new Date());
		String digest;
		try {
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			// The order of the digest updates (nonce, then created, then secret) determines the
			// digest, so it must not change.
			sha1.update(nonce);
			sha1.update(created.getBytes());
			sha1.update(secret.getBytes());
			// NO_WRAP keeps line breaks out of the header value.
			digest = Base64.encodeToString(sha1.digest(), Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
		return "UsernameToken Username=\"" + username + "\", PasswordDigest=\"" + digest
				+ "\", Nonce=\"" + Base64.encodeToString(nonce, Base64.NO_WRAP)
				+ "\", Created=\"" + created + "\"";
	}

	// Authorization 头
	public String getAuthorizationHeader() {
		return "WSSE profile=\"UsernameToken\"";
	}
}
