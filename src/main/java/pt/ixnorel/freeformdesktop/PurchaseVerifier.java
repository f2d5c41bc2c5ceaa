/*
 * Checks a purchase's signed data against its base64 signature under the store's base64 public
 * key. It returns true only when the signature matches. Empty inputs give false, and a key that
 * cannot be decoded or parsed throws IOException. A signature that fails to decode or verify also
 * gives false, so callers can tell a broken key from a bad purchase.
 */
package pt.ixnorel.freeformdesktop;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that a purchase's data carries a valid SHA1withRSA signature under the store's base64
 * X.509 RSA public key.
 */
public class PurchaseVerifier {

	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
		if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
			return false;
		}

		PublicKey publicKey;
		try {
			byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
			publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new IOException("Invalid public key", e);
		}

		try {
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(publicKey);
			// The data is checked as UTF-8 bytes, so the signer must have signed that same
			// encoding.
			verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return false;
		}
	}
}
