/*
 * Builds the parts of an Alipay order request: a price for a VIP length, the order text from
 * Constant's merchant values and the given fields, and an RSA signature over that text. A
 * signature matches only the exact string that was signed, so the order text must be sent
 * unchanged after signing.
 */
package com.talraro.huixue.util;

import android.util.Base64;

import com.talraro.huixue.comm.Constant;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单：VIP价格、订单信息、RSA签名。商户信息与私钥在 Constant 中。
 */
public class AlipayUtil {

	/** VIP价格（元），与服务器的VIP套餐一致：1、3、6、12个月 */
	public static String getVipPrice(int months) {
		switch (months) {
		case 1:
			return "20";
		case 3:
			return "50";
		case 6:
			return "90";
		case 12:
			return "160";
		default:
			// Any other month count gives null.
			return null;
		}
	}

	/** 订单信息：orderId 为商户订单号，price 为金额（元） */
	public static String getOrderInfo(String orderId, String subject, String body, String price) {
		// Each field is written as key="value" and joined by &, in a fixed order. The given values
		// are inserted as they are.
		return "partner=\"" + Constant.alipay_partner + "\""
				+ "&seller_id=\"" + Constant.alipay_seller + "\""
				+ "&out_trade_no=\"" + orderId + "\""
				+ "&subject=\"" + subject + "\""
				+ "&body=\"" + body + "\""
				+ "&total_fee=\"" + price + "\""
				+ "&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\""
				+ "&it_b_pay=\"30m\"";
	}

	/** RSA签名（SHA1WithRSA，Base64）；私钥无法使用时返回空串 */
	public static String sign(String content) {
		try {
			// The key is read as Base64 text of a PKCS#8-encoded RSA private key.
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(Constant.alipay_rsa_private, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP gives the signature as a single line with no line breaks.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			LogUtil.error("AlipayUtil", "sign: " + e.getMessage());
			return "";
		}
	}

	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
