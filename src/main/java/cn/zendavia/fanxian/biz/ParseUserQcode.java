/*
 * Turns a numeric user id into an 18-digit code that changes every minute. An HMAC-SHA1 of a fixed
 * prefix plus the current minute count selects a divisor x. The code is "25" followed by x, then
 * the quotient of the shifted id plus 5x, then the remainder, each zero-padded.
 */
package cn.zendavia.fanxian.biz;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 用户uid转换成二维码
 */
public class ParseUserQcode {
    private final int FACTOR =5;
    private final
    String PAYCODE_KEY = "PAYCODE_KEY_PLACEHOLDER";
    private final int CLOCK_STEP = 60;
    private final String HMAC_KEY = "HMAC_KEY_PLACEHOLDER";

    public ParseUserQcode(){

    }

    public String  encodeUserId(long id) throws NoSuchAlgorithmException, InvalidKeyException {
        long m  = id+10000000;
        // Counts whole minutes since the epoch, so every call within the same 60-second window
        // yields the same code.
        String time = "" + (int) (System.currentTimeMillis() / 1000 / CLOCK_STEP);
        String data = PAYCODE_KEY + time;
        SecretKeySpec signingKey = new SecretKeySpec(HMAC_KEY.getBytes(), "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(signingKey);
        byte[] rawHmac = mac.doFinal(data.getBytes());
        StringBuilder sb = new StringBuilder();
        // The 20 HMAC bytes become 40 lowercase hex characters; only the first 20 are used below.
        for (byte b : rawHmac) {
            sb.append(byteToHexString(b));
        }
        String sbString = sb.toString();
        String[] n = new String[] {
                sbString.substring(0, 5), sbString.substring(5, 10),
                sbString.substring(10, 15), sbString.substring(15, 20) };
        long[] g = new long[] { Long.parseLong(n[0], 16),
                Long.parseLong(n[1], 16), Long.parseLong(n[2], 16),
                Long.parseLong(n[3], 16) };
        // Each five-hex-digit group is at most 0xFFFFF, so the weighted sum stays far within the
        // range of long.
        long off = (g[0] << 8) + (g[1] << 6) + (g[2] << 4) + g[3];

        // x 作除数，不能为0
        long x = Math.max(1, (long) (off % Math.pow(10, 4)));
        // Example: id 5 gives m = 10000005. If x is 1234, then y = 8103 + 6170 = 14273 and z =
        // 903, so the code is "25", "1234", "00014273", "0903". Since z < x ≤ 9999, z always fits
        // in four digits.
        long y = m / x + x * FACTOR;
        long z = m % x;
        String xs = String.format("%04d", x).substring(0, 4);
        // Padding gives at least 8 characters; a longer y keeps only its first 8 digits.
        String ys = String.format("%08d", y).substring(0, 8);
        String zs = String.format("%04d", z).substring(0, 4);
        return "25" + xs + ys + zs;

    }

    private String byteToHexString(byte ib) {

        char[] Digit = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f' };
        char[] ob = new char[2];
        // The mask drops the sign bits that >>> keeps after the byte is widened to int; for
        // example, byte -1 gives "ff".
        ob[0] = Digit[(ib >>> 4) & 0X0f];
        ob[1] = Digit[ib & 0X0F];

        return new String(ob);

    }


}
