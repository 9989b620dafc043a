/*
 * Loads one certificate from a keystore file when constructed and exposes its signature bytes and
 * expiry through static getters. All fields are static, so the latest construction decides what
 * every caller of getSignature and getExpirationDate sees.
 */
package com.pelvaro.MAM.Android.ManagedAppUtility;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

public class SigningInfo {
	static String packageFile;
	static String keyFile;
	static String alias;
	static String keyPassword;
	static String storePassword;
	static X509Certificate certificate;
	
	public SigningInfo(String packageFile, String keyFile, String alias, String keyPassword, String storePassword) {
		// Values are stored before loadCert runs because it reads keyFile, storePassword and alias
		// from these fields.
		SigningInfo.packageFile = packageFile; 
		SigningInfo.keyFile = keyFile;
		SigningInfo.alias = alias;
		SigningInfo.keyPassword = keyPassword;
		SigningInfo.storePassword = storePassword; 
		loadCert();
	}
	
	public SigningInfo getInstance() {
		return this;
	}
	
	/**
	 * Failures are only printed and leave certificate unchanged, null if nothing was ever loaded.
	 * getCertificate also yields null for an unknown alias. In those cases the getters throw
	 * NullPointerException.
	 */
	private void loadCert() {
		try {
			FileInputStream in = new FileInputStream(keyFile);
			KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
			// The store password unlocks and checks the keystore; a wrong one surfaces as an
			// IOException, which is only printed.
			keystore.load(in, storePassword.toCharArray());
			certificate = (X509Certificate) keystore.getCertificate(alias);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
		
	public static byte[] getSignature() {
		// Returns the issuer's signature bytes over this certificate, not any key material.
		return certificate.getSignature();
	}
	
	public static Date getExpirationDate() {
		// The end of the certificate's validity period.
		return certificate.getNotAfter();
	}
}
