/*
 * Creates, looks up and uses RSA signing keys that are bound to user authentication, keeping them
 * in a platform key store under an alias derived from a key id. getInstance hands out one shared
 * object, and all state lives in static fields: the key store, the key pair generator, the
 * prepared Signature and the id of the last created key. createKey generates and stores a key
 * pair; readyToSign then fetches the private key through getPrivateKey and sets up the shared
 * Signature, and Sign must only be called after that. Lookups and signing change the global
 * Security provider list and add a BouncyCastle provider back afterwards.
 */
package com.dalleria.oms.asm.api.dialog.ui.mfinger.tee;

import android.annotation.TargetApi;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import com.priretec.fido.tlv.ProtocolException;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.utility.RandomKeyGenerator;
import com.dalleria.oms.auth.utility.crypto.DebugLog;
import com.dalleria.oms.auth.utility.crypto.HexCodec;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.RSAKeyGenParameterSpec;

import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * Implements the TEE operations on top of the key store. The constructor is public, so callers can
 * bypass getInstance, but every instance shares the same static fields.
 */
public class FingerKeyChainRSA implements TEE{
	private static final String CLASS_NAME = "FingerKeyChainRSA";

	/**
	 * These three are static, so every instance and every call shares them. Each new constructor
	 * call or createKey call replaces the generator and key store.
	 */
	static KeyPairGenerator mKeyGenerator;
	static KeyStore mKeyStore;
	/**
	 * Set only by readyToSign and read by Sign. It keeps whichever key was prepared last, so
	 * preparing another key changes what Sign signs with.
	 */
	static Signature signature;
	
	static FingerKeyChainRSA keyChain;
	
	/**
	 * Id bytes passed to the last successful createKey. The array reference is stored as is and
	 * getLastKey returns that same reference.
	 */
	static byte[] lastKey;
	
	/**
	 * Each checked exception is logged and swallowed, so after a failure the key store or the
	 * generator may still be null or left from an earlier call.
	 */
	public FingerKeyChainRSA() {
		OnePassLogger.d(CLASS_NAME, "FingerKeyChainRSA", RandomKeyGenerator.unscramble(""));
		try {
			mKeyStore = KeyStore.getInstance(RandomKeyGenerator.unscramble(""));
			// A KeyStore must be loaded before any other call on it, or it throws
			// KeyStoreException; null means no load parameters.
			mKeyStore.load(null);		
			
			mKeyGenerator = KeyPairGenerator.getInstance(
					"RSA", RandomKeyGenerator.unscramble(""));
		} catch (KeyStoreException e) {
			OnePassLogger.e(CLASS_NAME, "FingerKeyChainRSA", RandomKeyGenerator.unscramble("") + e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			OnePassLogger.e(CLASS_NAME, "FingerKeyChainRSA",
					RandomKeyGenerator.unscramble("") + e.getMessage());
		} catch (NoSuchProviderException e) {
			OnePassLogger.e(CLASS_NAME, "FingerKeyChainRSA", RandomKeyGenerator.unscramble("") + e.getMessage());
		} catch (CertificateException e) {
			OnePassLogger.e(CLASS_NAME, "FingerKeyChainRSA",
					RandomKeyGenerator.unscramble("") + e.getMessage());
		} catch (IOException e) {
			OnePassLogger.e(CLASS_NAME, "FingerKeyChainRSA", RandomKeyGenerator.unscramble("") + e.getMessage());
		}
		
		OnePassLogger.d(CLASS_NAME, "FingerKeyChainRSA", RandomKeyGenerator.unscramble(""));
	}
	
	/**
	 * Moves the named provider to the given 1-based position in the Security list. It returns the
	 * provider's previous 1-based position so the caller can move it back, 0 if no such provider
	 * is installed, or the given position unchanged if that position is 0 or less. Example: list
	 * [A, B, C], name "C", position 1 gives exist = 3 and the list [C, A, B]; calling again with
	 * ("C", 3) restores [A, B, C].
	 */
	private int changeProviderPosition(String aNewProviderName, int aNewProviderPos )
		{
			OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

			// A position of 0 or less moves nothing, and the return value of 0 or less tells
			// readyToSign's finally block that there is nothing to restore.
			if (aNewProviderPos <= 0)
				return aNewProviderPos;
			
			OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

			int exist = 0;
			for( int i = 0 ; i < Security.getProviders().length ; i++ )
			{
				OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + i + RandomKeyGenerator.unscramble("") + Security.getProviders()[i].toString());
				// Names match without regard to case. Adding 1 converts the array index to the
				// 1-based position that insertProviderAt expects, and if more than one name
				// matches, the last match wins.
				if( Security.getProviders()[i].getName().equalsIgnoreCase(aNewProviderName) )
				{
					exist = i + 1;
				}
			}
			
			if( exist <= 0 )
				return exist;
			
			// The Provider object must be fetched before removeProvider drops it from the list, or
			// there would be nothing to insert.
			Provider p = Security.getProvider(aNewProviderName);
			Security.removeProvider(aNewProviderName);
			Security.insertProviderAt(p, aNewProviderPos);

			OnePassLogger.i(CLASS_NAME,
					RandomKeyGenerator.unscramble("")
					, RandomKeyGenerator.unscramble("") );
			for( int i = 0 ; i < Security.getProviders().length ; i++ )
			{

				OnePassLogger.i(CLASS_NAME,
						RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + i + RandomKeyGenerator.unscramble("")
						+  Security.getProviders()[i].toString() );
			}
			
			OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

			return exist;
		}
	
	/**
	 * Lazily creates the shared instance on first call and returns the same object afterwards.
	 */
	public static FingerKeyChainRSA getInstance() 
	{
		OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
		if (keyChain == null) {
			keyChain = new FingerKeyChainRSA();
		}
		OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
		return keyChain;
	}

	/**
	 * Signs with the Signature prepared by readyToSign, which must run first. After sign() the JCA
	 * object returns to its post-initSign state, so later calls reuse the same key. A
	 * SignatureException is logged and null is returned.
	 */
	@Override
	public byte[] Sign(byte[] data) {
		OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
		
		byte[] sign = null;
		try {
			signature.update(data);
			sign = signature.sign();

			DebugLog.logBytes(RandomKeyGenerator.unscramble(""), sign);

			for (int i = 0; i < sign.length; i++) 
			{
				RandomKeyGenerator.unscramble("");
				String.format(RandomKeyGenerator.unscramble(""), sign[i]);
				
				if (i % 16 == 0) 
				{
					RandomKeyGenerator.unscramble("");
					RandomKeyGenerator.unscramble("");
				}
			}
		} catch (SignatureException e) {
			OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""),RandomKeyGenerator.unscramble("") + e.getMessage());
		}
		
		OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
		
		return sign;
	}
	
	/**
	 * Generates a 2048-bit RSA key pair usable only for signing with SHA-256 and only after user
	 * authentication. The key store saves the pair under the alias built from the key id.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void createKey(byte[] key) throws ProtocolException {
		OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
		
		try {
			// The alias comes from the same HexCodec.toHexLower call used by getPrivateKey,
			// getPublicKey and removeKey, so the same id bytes always find the same entry.
			String keyAlias = HexCodec.toHexLower(key);
			
			mKeyStore = KeyStore.getInstance(RandomKeyGenerator.unscramble(""));
			mKeyStore.load(null);
			
			mKeyGenerator = KeyPairGenerator.getInstance(
					"RSA", RandomKeyGenerator.unscramble(""));
	
			KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder( keyAlias,	KeyProperties.PURPOSE_SIGN).setUserAuthenticationRequired(true);
			builder.setDigests(KeyProperties.DIGEST_SHA256); 
			builder.setSignaturePaddings(RandomKeyGenerator.unscramble(""));
	
			// F4 is the public exponent 65537.
			RSAKeyGenParameterSpec spec = new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4);	
			builder.setAlgorithmParameterSpec(spec);
	
			// Invalidation on a new biometric enrollment exists only from API 24. On API 23 the
			// key survives enrollment changes. When this is set, readyToSign reports an
			// invalidated key as error 247.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	        	builder.setInvalidatedByBiometricEnrollment(true);
	        }
			
			mKeyGenerator.initialize(builder.build());
			// The returned pair is not kept; later calls fetch it from the key store by alias.
			mKeyGenerator.generateKeyPair();

			// Updated only after generation succeeds, so a failed call leaves the previous id in
			// place.
			lastKey = key;
			
			OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
			// Returning here skips the ProtocolException at the end, which only the swallowed
			// exception paths reach.
			return;
		} catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException | IOException e) {
			
			OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + e.getMessage());
			throw new RuntimeException(e);
		}
		catch (KeyStoreException e) {
			OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + e.getMessage());
		}
		catch (NoSuchProviderException e) {
			OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + e.getMessage());
		}
		catch (Exception e) {
			OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + e.getMessage());
		}
		
		throw new ProtocolException(244, RandomKeyGenerator.unscramble(""));
	}

	@Override
	public byte[] getLastKey() {
		return lastKey;
	}

	@Override
	public PrivateKey getPrivateKey(byte[] keyId) {
		OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
		
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Security.removeProvider(""); 
				
				mKeyStore = KeyStore.getInstance(RandomKeyGenerator.unscramble(""));
				
				String keyAlias = HexCodec.toHexLower(keyId);
				mKeyStore.load(null);

				PrivateKey key = null;
				if(Build.VERSION.SDK_INT >= 28)
				{
					key = (PrivateKey) mKeyStore.getKey(keyAlias, null);
				}
				else
				{
					KeyStore.Entry entry = mKeyStore.getEntry(keyAlias, null);
					if (entry == null) 
					{
						OnePassLogger.w(CLASS_NAME, RandomKeyGenerator.unscramble(""),
								RandomKeyGenerator.unscramble(""));

						OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
							
						return null;
					}

					// The cast assumes a private key entry. Any other entry type throws
					// ClassCastException, which the generic catch turns into a null return.
					key = ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
				}

				// addProvider appends at the end and returns -1 without change if a provider with
				// that name is already installed, so repeated lookups do not stack copies.
				Security.addProvider(new org.spongycastle.jce.provider.BouncyCastleProvider());

				OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
				
				return key;
			
			}
			else
			{
				OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

				OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
				
				return null;
			}
		} catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException | NoSuchAlgorithmException  e1) {
			OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""),RandomKeyGenerator.unscramble("") + e1.getMessage());
			
			OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
		} catch (Exception e) {
			OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + e.getMessage());
			
			OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
		}
		return null;
	}
	
	@Override
	public PublicKey getPublicKey(byte[] keyId) {
		OnePassLogger.d(CLASS_NAME,RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
		
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Security.removeProvider("");
				mKeyStore = KeyStore.getInstance(RandomKeyGenerator.unscramble(""));
				
				String keyAlias = HexCodec.toHexLower(keyId);
				mKeyStore.load(null);

				PublicKey key = null;
				if(Build.VERSION.SDK_INT >= 28)
				{
					// For an absent alias getCertificate returns null, and the next line then
					// throws NullPointerException, which the generic catch turns into a null
					// return.
					Certificate certificate  = mKeyStore.getCertificate(keyAlias);
					key = certificate.getPublicKey();
				}
				else
				{
					KeyStore.Entry entry = mKeyStore.getEntry(keyAlias, null);
					if (entry == null) 
					{
						OnePassLogger.w(CLASS_NAME, RandomKeyGenerator.unscramble(""),
								RandomKeyGenerator.unscramble(""));

						OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));							
						return null;
					}
					key = ((KeyStore.PrivateKeyEntry) entry).getCertificate().getPublicKey();
				}

				Security.addProvider(new org.spongycastle.jce.provider.BouncyCastleProvider());

				OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
				return key;
			
			}
			else {
				OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

				OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
				return null;
			}
		} catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException | NoSuchAlgorithmException  e1) {
			OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + e1.getMessage());
			
			OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

		} catch (Exception e) {
			OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + e.getMessage());
			
			OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
		}
		
		return null;
	}
	
	
	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void readyToSign(byte[] keyId) throws ProtocolException {
		OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

		PrivateKey key = null;
		key = getPrivateKey(keyId);
		
		if (key == null) {
			OnePassLogger.w(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

			OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

			throw new ProtocolException(248, RandomKeyGenerator.unscramble(""));
		}

		// Stays -1 unless the retry path ran, so the finally block restores the provider order
		// only after it was actually changed.
		int changePos = -1;
		try 
		{
			Security.removeProvider(""); 

			try{
				signature = Signature.getInstance(RandomKeyGenerator.unscramble(""));
				// KeyPermanentlyInvalidatedException is a subclass of InvalidKeyException, so on
				// the first attempt it is also caught here and triggers the retry.
				signature.initSign(key);
			}catch(NoSuchAlgorithmException | InvalidKeyException  e){

				changePos = changeProviderPosition(RandomKeyGenerator.unscramble(""),1);

				signature = Signature.getInstance(RandomKeyGenerator.unscramble(""));
				signature.initSign(key);
			}

			OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

		}catch(KeyPermanentlyInvalidatedException e){

			OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + e.getMessage());

			OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

			throw new ProtocolException(247, e.getMessage());

		}catch(NoSuchAlgorithmException e){

			OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + e.getMessage());

			OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

			throw new ProtocolException(245, e.getMessage());

		}catch(InvalidKeyException e){

			OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + e.getMessage());

			OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

			throw new ProtocolException(246, e.getMessage());

		}catch(Exception e){

			OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + e.getMessage());

			OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

			throw new ProtocolException(-1, e.getMessage());

		}finally{

			// Runs on success and on every thrown path. It moves the provider back to the position
			// it had before the retry, then ensures the BouncyCastle provider is installed.
			if( changePos > 0 )
				changeProviderPosition( RandomKeyGenerator.unscramble(""), changePos );

			Security.addProvider(new org.spongycastle.jce.provider.BouncyCastleProvider());
		}
	}

	@Override
	public void removeKey(byte[] keyId) {
		OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

		try {
			mKeyStore.load(null);
			String keyAlias = HexCodec.toHexLower(keyId);
			mKeyStore.deleteEntry(keyAlias);
		} catch (NoSuchAlgorithmException e) {
			OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + e.getMessage());
		} catch (CertificateException e) {
			OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + e.getMessage());	
		} catch (IOException e) {
			OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + e.getMessage());
		} catch (KeyStoreException e) {
			OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + e.getMessage());
		}
		
		OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
	}
}
