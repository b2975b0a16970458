package moneyview.io;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-based encryption of the data files: AES-GCM with a key derived from the password by
 * PBKDF2; the random salt and nonce are written at the head of the file. A wrong password or a
 * file that is not encrypted fails the authentication and throws.
 */
public class MoneyviewCipher {
	private static final int SALT_LENGTH = 16;
	private static final int NONCE_LENGTH = 12;

	private static Cipher getCipher(int mode, String password, byte[] salt, byte[] nonce) throws Exception {
		SecretKeyFactory l_factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
		byte[] l_key = l_factory.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 65536, 256)).getEncoded();
		Cipher l_cipher = Cipher.getInstance("AES/GCM/NoPadding");
		l_cipher.init(mode, new SecretKeySpec(l_key, "AES"), new GCMParameterSpec(128, nonce));
		return l_cipher;
	}

	public static InputStream getInputStream(InputStream in, String password) throws Exception {
		byte[] l_salt = new byte[SALT_LENGTH];
		byte[] l_nonce = new byte[NONCE_LENGTH];
		DataInputStream l_in = new DataInputStream(in);
		l_in.readFully(l_salt);
		l_in.readFully(l_nonce);
		// GCM checks the whole file before it gives any byte, so a wrong password throws here
		byte[] l_plain = getCipher(Cipher.DECRYPT_MODE, password, l_salt, l_nonce).doFinal(in.readAllBytes());
		in.close();
		return new ByteArrayInputStream(l_plain);
	}

	public static OutputStream getOutputStream(OutputStream out, String password) throws Exception {
		byte[] l_salt = new byte[SALT_LENGTH];
		byte[] l_nonce = new byte[NONCE_LENGTH];
		SecureRandom l_random = new SecureRandom();
		l_random.nextBytes(l_salt);
		l_random.nextBytes(l_nonce);
		out.write(l_salt);
		out.write(l_nonce);
		return new CipherOutputStream(out, getCipher(Cipher.ENCRYPT_MODE, password, l_salt, l_nonce));
	}
}
