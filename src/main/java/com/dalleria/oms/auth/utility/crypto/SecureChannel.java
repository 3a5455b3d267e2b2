/*
 * Runs a record protocol over a client hello that carries an RSA-encrypted 48-byte seed and a
 * server reply from which session keys are derived and verified. Records are sequence-numbered,
 * padded, AES-encrypted and authenticated with HMAC-SHA1. The server key is supplied first,
 * through the key constructor or a type-10 message to parseServerHello. Then come
 * buildClientHello, parseServerHello with the reply, and only after that encryptRecord and
 * decryptRecord. buildClientHello stores the seed and hello body that parseServerHello reuses.
 * parseServerHello sets the session id and the six key arrays that the record methods read.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.priretec.fido.crypto.SignatureChecker;
import com.dalleria.oms.asm.utility.RandomKeyGenerator;

public class SecureChannel {
   byte[] sessionId;
   byte[] keyData;
   byte[] keyHash;
   byte[] randomSeed;
   byte[] handshakeMessage;
   byte[] macKeyClient;
   byte[] macKeyServer;
   byte[] encKeyClient;
   byte[] encKeyServer;
   byte[] ivClient;
   byte[] ivServer;
   /**
    * Both counters are reset to 0 when keys are derived. sendSequence is incremented before each
    * send, so the first record carries 1, and recvSequence holds the highest sequence accepted so
    * far.
    */
   int sendSequence;
   int recvSequence;

   public SecureChannel() {
   }

   private byte[] encryptRandomSeed() throws CryptoException {
      // Parses the public key from keyData. The 48-byte seed it encrypts is later the HMAC key for
      // the master secret in parseServerHello.
      PublicKeyDecoder publicKey = new CryptoValue(this.keyData).parseN();
      RsaPadding padding = new RsaPadding();
      byte[] encrypted = padding.encryptWithPublicKey(publicKey, this.randomSeed);
      return encrypted;
   }

   public byte[] buildClientHello() throws CryptoException {
      SeedByteGenerator generator = new SeedByteGenerator();
      byte[] encryptedSeed;
      // With a key, the hello carries the SHA-1 of the key and an encrypted seed. Without one, the
      // 20-byte hash field is zeroed and the seed field is empty.
      if(this.keyData != null) {
         this.keyHash = this.sha1Hash(this.keyData);
         this.randomSeed = generator.generate(48);
         encryptedSeed = this.encryptRandomSeed();
      } else {
         encryptedSeed = null;
         if(this.keyHash == null) {
            this.keyHash = new byte[20];
         }

         for(int i = 0; i < 20; ++i) {
            this.keyHash[i] = 0;
         }
      }

      int seedLength;
      if(encryptedSeed != null) {
         seedLength = encryptedSeed.length;
      } else {
         seedLength = 0;
      }

      // The body from byte 5 is type 2, a zero, random length 20, the random at 8, the bytes
      // 1,1,33,0 at 28, the key hash at 32, a seed length byte at 52 and the seed from 53. That is
      // 48 fixed bytes plus the seed. For a 128-byte encrypted seed the body is 176 bytes and the
      // message 181, and header bytes 3 and 4 are 0 and 176.
      int bodyLength = 48 + seedLength;
      byte[] message = new byte[bodyLength + 5];
      message[5] = 2;
      message[6] = 0;
      message[7] = 20;
      byte[] clientRandom = generator.generate(20);
      System.arraycopy(clientRandom, 0, message, 8, 20);
      message[28] = 1;
      message[29] = 1;
      message[30] = 33;
      message[31] = 0;
      System.arraycopy(this.keyHash, 0, message, 32, 20);
      if(encryptedSeed != null) {
         int encryptedLength = encryptedSeed.length;
         message[52] = (byte)encryptedLength;
         System.arraycopy(encryptedSeed, 0, message, 53, encryptedLength);
      } else {
         message[52] = 0;
      }

      // the body without the 5-byte record header is kept for the handshake transcript
      byte[] body = new byte[bodyLength];
      this.handshakeMessage = body;
      System.arraycopy(message, 5, body, 0, bodyLength);
      message[0] = 1;
      message[1] = 2;
      message[2] = 0;
      message[3] = (byte)(bodyLength >>> 8 & 255);
      message[4] = (byte)(bodyLength & 255);
      return message;
   }

   public byte[] encryptRecord(byte[] data) {
      try {
         if(data != null && data.length != 0) {
            // Null or empty data, and data of 32768 bytes or more, are rejected.
            if(data.length >= 32768) {
               throw new CryptoException(RandomKeyGenerator.unscramble(""));
            } else {
               int dataLength = data.length;
               // sequence number (4 bytes) and length (2 bytes) precede the data; pad to the AES block size
               int padLength = 16 - (4 + dataLength + 2) % 16;
               // Padding is always 1 to 16 bytes, each byte holding the pad count. 10 data bytes
               // give 16 - (16 % 16) = 16 padding bytes and a 32-byte plaintext. 5 data bytes give
               // 16 - 11 = 5 and a 16-byte plaintext.
               byte[] plain = new byte[dataLength + 6 + padLength];
               int sequence = this.sendSequence + 1;
               this.sendSequence = sequence;
               plain[0] = (byte)(sequence >> 24 & 255);
               plain[1] = (byte)(sequence >> 16 & 255);
               plain[2] = (byte)(sequence >> 8 & 255);
               plain[3] = (byte)(sequence & 255);
               plain[4] = (byte)(dataLength >> 8 & 255);
               plain[5] = (byte)(dataLength & 255);
               System.arraycopy(data, 0, plain, 6, dataLength);

               for(int i = 0; i < padLength; ++i) {
                  plain[6 + dataLength + i] = (byte)padLength;
               }

               AesCipher cipher = new AesCipher();
               byte[] encrypted = cipher.encrypt(plain, this.ivClient, this.encKeyClient);
               // The record is a 5-byte header, the session id length byte and the id, a 2-byte
               // ciphertext length, the ciphertext and a 20-byte MAC. The array is therefore 28
               // bytes plus the id and the ciphertext.
               byte[] record = new byte[8 + this.sessionId.length + encrypted.length + 20];
               record[5] = (byte)this.sessionId.length;
               System.arraycopy(this.sessionId, 0, record, 6, this.sessionId.length);
               int offset = 6 + this.sessionId.length;
               record[offset] = (byte)(encrypted.length >> 8 & 255);
               ++offset;
               record[offset] = (byte)(encrypted.length & 255);
               ++offset;
               System.arraycopy(encrypted, 0, record, offset, encrypted.length);
               offset += encrypted.length;
               // The MAC covers everything between the header and the MAC itself, keyed with
               // macKeyClient. decryptRecord checks the same span.
               byte[] macInput = new byte[this.sessionId.length + 3 + encrypted.length];
               System.arraycopy(record, 5, macInput, 0, macInput.length);
               byte[] mac = this.hmacSha1(this.macKeyClient, macInput);
               System.arraycopy(mac, 0, record, offset, 20);
               record[0] = 3;
               record[1] = 2;
               record[2] = 0;
               int recordLength = offset + 20 - 5;
               record[3] = (byte)(recordLength >> 8 & 255);
               record[4] = (byte)(recordLength & 255);
               return record;
            }
         } else {
            throw new CryptoException(SignatureChecker.xorDecode(""));
         }
      } catch(Throwable thrown) {
         // rethrow has a RuntimeException return type only so the call can be written as a throw.
         // The original Throwable, checked or not, propagates unchanged.
         throw rethrow(thrown);
      }
   }

   private byte[] sha1Hash(byte[] data) {
      Sha1Digest digest = new Sha1Digest();
      byte[] hash = new byte[20];
      int length = data.length;
      digest.update(data, 0, length);
      digest.digestTo(hash, 0);
      return hash;
   }

   public byte[] hmacSha1(byte[] key, byte[] data) {
      Hmac hmac = new Hmac(key);
      hmac.update(data);
      return hmac.doFinal();
   }

   private byte[] prf(int length, byte[] secret, byte[] seed) {
      // Each output block is the HMAC of the chain value followed by the seed. The chain starts as
      // the HMAC of the seed and is re-hashed after every block.
      byte[] chain = this.hmacSha1(secret, seed);
      // For length 104, 104 % 20 = 4, so 16 bytes are added and six 20-byte blocks fill 120 bytes.
      // A length that is a multiple of 20 gets no extra.
      int remainder = 20 - length % 20;
      int extra = remainder;
      if(remainder == 20) {
         extra = 0;
      }

      // output is rounded up to whole 20-byte HMAC blocks
      int outputLength = length + extra;
      byte[] output = new byte[outputLength];
      byte[] block = new byte[20 + seed.length];
      int offset = 0;

      while(true) {
         System.arraycopy(chain, 0, block, 0, 20);
         System.arraycopy(seed, 0, block, 20, seed.length);
         byte[] part = this.hmacSha1(secret, block);
         int nextOffset = offset + 20;
         System.arraycopy(part, 0, output, offset, 20);
         if(outputLength <= nextOffset) {
            return output;
         }

         chain = this.hmacSha1(secret, chain);
         offset = nextOffset;
      }
   }

   public SecureChannel(byte[] key) {
      byte[] copy = new byte[key.length];
      this.keyData = copy;
      System.arraycopy(key, 0, copy, 0, key.length);
   }

   public int parseServerHello(byte[] message) throws CryptoException {
      // Byte 1 must be 2, and the declared length plus the 5 header bytes may not exceed the
      // array. Byte 0 then selects a hello reply (2), a key message (10) or an error.
      byte type = message[0];
      if(message[1] != 2) {
         throw new CryptoException(SignatureChecker.xorDecode(""));
      } else {
         int lengthHigh = message[3] & 255;
         int lengthLow = message[4] & 255;
         int totalLength = (lengthHigh << 8 | lengthLow) + 5;
         if(totalLength > message.length) {
            throw new CryptoException(RandomKeyGenerator.unscramble(""));
         } else if(type == 2) {
            if(message[5] != 2) {
               StringBuilder builder = new StringBuilder().insert(0, SignatureChecker.xorDecode("")).append(message[5]);
               throw new CryptoException(builder.toString());
            } else {
               // randomLength counts the random's length byte plus the random. With message[7] =
               // 20 and a 16-byte session id, sessionOffset is 28 and seedInputLength is 21 + 17 =
               // 38. The marker bytes 1, 33, 0 are then expected at 45.
               int randomLength = 1 + (message[7] & 255);
               int sessionOffset = 7 + 1 + (message[7] & 255);
               byte[] session = new byte[message[sessionOffset] & 255];
               this.sessionId = session;
               System.arraycopy(message, sessionOffset + 1, session, 0, message[sessionOffset] & 255);
               byte[] currentSession = this.sessionId;
               int seedInputLength = randomLength + (currentSession.length + 1);
               int offset = sessionOffset + (currentSession.length + 1);
               if(message[offset] == 1 && message[offset + 1] == 33 && message[offset + 2] == 0) {
                  offset += 3;
                  // The seed input is the random-and-session block from byte 7 followed by the 20
                  // bytes after the marker. It is both the HMAC message for the master secret and
                  // the seed for the key expansion.
                  byte[] seedInput = new byte[seedInputLength + 20];
                  System.arraycopy(message, 7, seedInput, 0, seedInputLength);
                  int finishedOffset = offset + 20;
                  System.arraycopy(message, offset, seedInput, seedInputLength, 20);
                  byte[] clientHello = this.handshakeMessage;
                  // The transcript is the stored client hello body followed by this message from
                  // byte 5, without its last 20 bytes, which hold the server's MAC.
                  // handshakeMessage exists only after buildClientHello has run on this instance.
                  byte[] transcript = new byte[clientHello.length + finishedOffset - 5];
                  System.arraycopy(clientHello, 0, transcript, 0, clientHello.length);
                  System.arraycopy(message, 5, transcript, this.handshakeMessage.length, message.length - 20 - 5);
                  byte[] transcriptHash = this.sha1Hash(transcript);
                  byte[] serverFinished = new byte[20];
                  System.arraycopy(message, finishedOffset, serverFinished, 0, 20);
                  // The master secret is the HMAC of the seed input keyed by randomSeed. Its
                  // 104-byte expansion gives client and server MAC keys at 0-19 and 20-39, AES
                  // keys at 40-55 and 56-71, and IVs at 72-87 and 88-103.
                  byte[] masterSecret = this.hmacSha1(this.randomSeed, seedInput);
                  byte[] keyBlock = this.prf(104, masterSecret, seedInput);
                  this.macKeyClient = new byte[20];
                  this.macKeyServer = new byte[20];
                  this.encKeyClient = new byte[16];
                  this.encKeyServer = new byte[16];
                  this.ivClient = new byte[16];
                  this.ivServer = new byte[16];
                  System.arraycopy(keyBlock, 0, this.macKeyClient, 0, 20);
                  System.arraycopy(keyBlock, 20, this.macKeyServer, 0, 20);
                  System.arraycopy(keyBlock, 40, this.encKeyClient, 0, 16);
                  System.arraycopy(keyBlock, 56, this.encKeyServer, 0, 16);
                  System.arraycopy(keyBlock, 72, this.ivClient, 0, 16);
                  System.arraycopy(keyBlock, 88, this.ivServer, 0, 16);
                  this.sendSequence = 0;
                  this.recvSequence = 0;
                  // The server's 20 bytes must equal the HMAC of the transcript hash under
                  // macKeyServer. The new keys and reset counters are already in place when this
                  // check throws. A match returns 1.
                  byte[] expectedFinished = this.hmacSha1(this.macKeyServer, transcriptHash);

                  for(int i = 0; i < 20; ++i) {
                     if(serverFinished[i] != expectedFinished[i]) {
                        throw new CryptoException(SignatureChecker.xorDecode(""));
                     }
                  }

                  return 1;
               } else {
                  throw new CryptoException(RandomKeyGenerator.unscramble(""));
               }
            }
         } else if(type == 10) {
            // Byte 5 gives how many bytes to skip. Then comes a type byte that must be 1, a 2-byte
            // big-endian key length and the key. The key replaces keyData and keyHash and is
            // checked by CertParser.
            int offset = 6 + message[5];
            byte certificateType = message[offset];
            ++offset;
            if(certificateType != 1) {
               throw new CryptoException(SignatureChecker.xorDecode(""));
            } else {
               int keyLengthHigh = message[offset] & 255;
               ++offset;
               int keyLength = keyLengthHigh << 8 | message[offset] & 255;
               ++offset;
               byte[] key = new byte[keyLength];
               this.keyData = key;
               System.arraycopy(message, offset, key, 0, keyLength);
               this.keyHash = this.sha1Hash(this.keyData);
               (new CertParser(this.keyData)).checkValidity();
               // Returning -100 rather than 1 separates a received key from a finished handshake.
               // Only buildClientHello sets randomSeed, so it must run again to send a seed under
               // this key.
               return -100;
            }
         } else {
            StringBuilder builder = new StringBuilder().insert(0, RandomKeyGenerator.unscramble("")).append(type).append(SignatureChecker.xorDecode(""));
            throw new CryptoException(builder.toString());
         }
      }
   }

   public byte[] decryptRecord(byte[] record) {
      try {
         if(record != null) {
            if(record.length != 0) {
               // Checks run in order: header bytes 3 and 2, exact length, session id, then the
               // MAC. The ciphertext is decrypted only after the MAC matches.
               if(record[0] != 3) {
                  throw new CryptoException(SignatureChecker.xorDecode(""));
               } else if(record[1] != 2) {
                  throw new CryptoException(RandomKeyGenerator.unscramble(""));
               } else {
                  int recordLength = (record[3] & 255) << 8 | record[4] & 255;
                  if(recordLength + 5 != record.length) {
                     throw new CryptoException(SignatureChecker.xorDecode(""));
                  } else {
                     byte sessionLength = record[5];
                     if(this.sessionId.length != sessionLength) {
                        throw new CryptoException(RandomKeyGenerator.unscramble(""));
                     } else {
                        for(int i = 0; i < sessionLength; ++i) {
                           if(record[6 + i] != this.sessionId[i]) {
                              throw new CryptoException(SignatureChecker.xorDecode(""));
                           }
                        }

                        int offset = sessionLength + 6;
                        // The MAC input runs from byte 5 to 20 bytes before the end, matching the
                        // span encryptRecord authenticates, and is checked with macKeyServer.
                        int macInputLength = recordLength - 20;
                        byte[] macInput = new byte[macInputLength];
                        System.arraycopy(record, 5, macInput, 0, macInputLength);
                        byte[] expectedMac = this.hmacSha1(this.macKeyServer, macInput);

                        for(int i = 0; i < 20; ++i) {
                           if(expectedMac[i] != record[macInputLength + 5 + i]) {
                              throw new CryptoException(RandomKeyGenerator.unscramble(""));
                           }
                        }

                        int encryptedLength = (record[offset] & 255) << 8 | record[offset + 1] & 255;
                        byte[] encrypted = new byte[encryptedLength];
                        System.arraycopy(record, offset + 2, encrypted, 0, encryptedLength);
                        AesCipher cipher = new AesCipher();
                        byte[] plain = cipher.decrypt(encrypted, this.ivServer, this.encKeyServer);
                        // The last plaintext byte is the pad count, and values above 16 are
                        // rejected. Only the declared data length is copied out below, so the
                        // padding is dropped.
                        if(plain[plain.length - 1] > 16) {
                           StringBuilder builder = new StringBuilder().insert(0, SignatureChecker.xorDecode("")).append(plain[plain.length - 1]);
                           throw new CryptoException(builder.toString());
                        } else {
                           int sequence = 0;

                           for(int i = 0; i < 4; ++i) {
                              sequence = sequence << 8 | plain[i] & 255;
                           }

                           // reject replayed or reordered records
                           if(sequence <= this.recvSequence) {
                              throw new CryptoException(RandomKeyGenerator.unscramble(""));
                           } else {
                              this.recvSequence = sequence;
                              int dataLength = (plain[4] & 255) << 8 | plain[5] & 255;
                              byte[] data = new byte[dataLength];
                              System.arraycopy(plain, 6, data, 0, dataLength);
                              return data;
                           }
                        }
                     }
                  }
               }
            }
         }

         throw new CryptoException(RandomKeyGenerator.unscramble(""));
      } catch(Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   public int parseServerHelloHex(String text) throws CryptoException {
      byte[] message = Base64Codec2.decode(text);
      return this.parseServerHello(message);
   }

   public String encryptRecordToText(byte[] data) {
      byte[] record = this.encryptRecord(data);
      return new String(Base64Codec2.encode(record));
   }

   public byte[] decryptRecordFromText(String text) {
      return this.decryptRecord(Base64Codec2.decode(text));
   }

   public byte[] sealWithKey(byte[] prefix, byte[] data, byte[] key) throws CryptoException {
      // Uses no channel state. It RSA-encrypts data under the public key parsed from key and
      // returns prefix followed by the ciphertext.
      PublicKeyDecoder publicKey = new CryptoValue(key).parseN();
      byte[] encrypted = (new RsaPadding()).encryptWithPublicKey(publicKey, data);
      byte[] result = new byte[prefix.length + encrypted.length];
      int prefixLength = prefix.length;
      System.arraycopy(prefix, 0, result, 0, prefixLength);
      int offset = 0 + prefix.length;
      int encryptedLength = encrypted.length;
      System.arraycopy(encrypted, 0, result, offset, encryptedLength);
      return result;
   }

   // rethrows a checked exception without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
