package com.ericsson.neptune.rest.services;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class EncryptionUtil {

   private SecretKey key;
   private PBEParameterSpec paramSpec;
   
   private static String ALGORITHM = "PBEWithMD5AndDES";
   
   /**
    * A global method to generate cipher object
    * @param password
    * @return
    * @throws InvalidKeySpecException
    * @throws InvalidKeyException
    * @throws InvalidAlgorithmParameterException
    * @throws NoSuchAlgorithmException
    * @throws NoSuchPaddingException
    */
   private Cipher generateCipher(String password) throws InvalidKeySpecException, InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException {


      // placeholder salt (8 bytes)
      byte[] salt = { (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 };
      int iterationCount = 20;
      KeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, iterationCount); 
      key = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(keySpec);
      paramSpec = new PBEParameterSpec(salt, iterationCount);
      return Cipher.getInstance(key.getAlgorithm()); 
      
   }


   /**
    * Encrypts and store in the file specified in encrFilePath
    * the unencrypted content is the file got from licenseKeyFilePath
    * @param password
    * @param licenseKeyFilePath
    * @param encrFilePath
    */
   public void encryptToFile(String password, String licenseKeyFilePath,String encrFilePath) {

      try {
         Cipher cipher = generateCipher(password);
         cipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);

         
         InputStream fis = new FileInputStream(licenseKeyFilePath);
         FileOutputStream fos = new FileOutputStream(encrFilePath);
         CipherInputStream cis = new CipherInputStream(fis, cipher);
         
         byte[] buffer = new byte[8];
         int count = cis.read(buffer);
         while (count != -1){
            fos.write(buffer, 0, count);
            count= cis.read(buffer);
         }
         
         fis.close();
         fos.close();
         cis.close();
      
      } catch (Exception e) {
         throw new RuntimeException("Exception occurred while encrypting to a file.",e);
      }

   }

   
   /**
    * Use for decrypting
    * Making use cipher for getting the input stream of the encrypted file
    * @param password
    * @param encryptedFilePath
    * @return a decrypting stream over the encrypted file
    */
   public InputStream getEncryptedInputStream(String password, String encryptedFilePath) {

	   CipherInputStream cis = null;
      try {
         
         Cipher cipher = generateCipher(password);
         cipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
         cis  =  new CipherInputStream(new FileInputStream(encryptedFilePath), cipher);

      } catch (Exception e) {
          throw new RuntimeException("Exception occurred while getting encrypted Input Stream.",e);
      }
      return cis;
      
   }

}
