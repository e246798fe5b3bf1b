package com.zalsania.netx.tools.security.config.model;

import com.zalsania.netx.cdt.shared.crypto.ECPublicKey;
import com.zalsania.netx.cdt.shared.crypto.PublicKey;
import com.zalsania.netx.cdt.shared.crypto.RSAPublicKey;
import com.zalsania.netx.cdt.shared.datatypes.DataTypeRaw;

import java.math.BigInteger;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

/**
 * A datatype for asymmetric keys
 *
 */
public class DataTypeAsymmetricKey extends DataTypeRaw{

	
	/**
	 * Structure of the asymmetric key (values stored little-endian):
	 * ========================================================
	 * offset   name                       byte size
	 * ========================================================
	 * 00       key type                   1
	 * 01       key strength id            1
	 * RSA:
	 * 02-513   modulus                    512
	 * 514-516  exponent                   3
	 * EC:
	 * 02-65    Qx                         64
	 * 66-129   Qy                         64
	 * 130-193  a                          64
	 * 194-257  b                          64
	 * 258-321  p                          64
	 * 322-385  Gx                         64
	 * 386-449  Gy                         64
	 * 450-513  n                          64
	 * 514-516  padding                    3
	 */
	private static final int KEY_SIZE = 517;
	
	/**
	 * Creates a new raw data type with a defined size
	 */
	public DataTypeAsymmetricKey() {
		// Every encoded key occupies 517 bytes whatever its type, so offsets below are fixed
		// slots.
		super(KEY_SIZE);
	}

	public PublicKey getKey(byte[] bytes) {
		byte[] keyType = readBytes(bytes, 0, 1);
		byte[] keySize = readBytes(bytes, 1, 1);
		
		// The first two bytes are unsigned ids for algorithm and strength; an unknown algorithm id
		// returns null.
		PublicKeyAlgorithm keyAlgorithm = PublicKeyAlgorithm.getById(Byte.toUnsignedInt(keyType[0]));
		if(keyAlgorithm == PublicKeyAlgorithm.RSA) {
			// Only strength/8 bytes of the 512-byte modulus slot are read, for example 2048 bits
			// gives 256 bytes from offset 2.
			int strength = RSAKeyStrength.getStrengthById(Byte.toUnsignedInt(keySize[0]));
			
			int modulusLength = strength/8;
			int publicExponentLength = 3;
			
			// offsets
			int modulus1Offset = 2;
			int exponentOffset = 514;
			
			byte[] modulus1Array = readBytes(bytes, modulus1Offset, modulusLength);
			byte[] exponentArray = readBytes(bytes, exponentOffset, publicExponentLength);
			// Stored little-endian, reversed to the big-endian order BigInteger expects; signum 1
			// keeps the value positive.
			ArrayUtils.reverse(modulus1Array);
			ArrayUtils.reverse(exponentArray);
			
			return new RSAPublicKey(new BigInteger(1, modulus1Array), new BigInteger(1, exponentArray));
		}
		if(keyAlgorithm == PublicKeyAlgorithm.EC) {
			int strength = ECKeyStrength.getStrengthById(Byte.toUnsignedInt(keySize[0]));
			
			// Each value reads strength/8 bytes from its 64-byte slot, for example 256 bits gives
			// 32 bytes.
			int valueLength = strength/8;
			
			// each value occupies a fixed 64 byte slot
			int publicValueXOffset = 2;
			int publicValueYOffset = 66;
			int aOffset = 130;
			int bOffset = 194;
			int pOffset = 258;
			int gXOffset = 322;
			int gYOffset = 386;	
			int nOffset = 450;
			
			byte[] publicValueXArray = readBytes(bytes, publicValueXOffset, valueLength);
			byte[] publicValueYArray = readBytes(bytes, publicValueYOffset, valueLength);
			byte[] aArray = readBytes(bytes, aOffset, valueLength);
			byte[] bArray = readBytes(bytes, bOffset, valueLength);
			byte[] pArray = readBytes(bytes, pOffset, valueLength);
			byte[] gXArray = readBytes(bytes, gXOffset, valueLength);
			byte[] gYArray = readBytes(bytes, gYOffset, valueLength);
			byte[] nArray = readBytes(bytes, nOffset, valueLength);
			
			// Q is the public point 
			// a,b,p are public params of the field F, n the group order, gX, gY the base point, h the cofactor
			
			ArrayUtils.reverse(publicValueXArray);
			ArrayUtils.reverse(publicValueYArray);
			ArrayUtils.reverse(aArray);
			ArrayUtils.reverse(bArray);
			ArrayUtils.reverse(pArray);
			ArrayUtils.reverse(gXArray);
			ArrayUtils.reverse(gYArray);
			ArrayUtils.reverse(nArray);
									
			return new ECPublicKey(
					new BigInteger(1,publicValueXArray), 
					new BigInteger(1,publicValueYArray), 
					new BigInteger(1,aArray), 
					new BigInteger(1,bArray), 
					new BigInteger(1,pArray), 
					new BigInteger(1,gXArray), 
					new BigInteger(1,gYArray), 
					new BigInteger(1,nArray), 
					BigInteger.valueOf(1L));
		}
		
		return null;	
	}

	public byte[] getBytes(PublicKey value) {

		if(value == null) {
			// returns an array with 0xFF (un-programmed value)
			byte[] data = new byte[KEY_SIZE];
			// An absent key encodes as all 0xFF bytes, the un-programmed value.
			Arrays.fill(data, (byte) 0xFF);
			return data;
		} else if(value instanceof RSAPublicKey) {
			RSAPublicKey rsaPublicKey = (RSAPublicKey) value;
			// convenient way to extract the bytes, might be too big considering leading zeros.
			int keyType = PublicKeyAlgorithm.RSA.getId();
			int keySize = RSAKeyStrength.getIdByStrength(rsaPublicKey.getKeyStrength());
			
			byte keyTypeByte[] = new byte[1];
			keyTypeByte[0] = (byte) keyType;
			
			byte keySizeByte[] = new byte[1];
			keySizeByte[0] = (byte) keySize;
			
			byte modulusValueArray[] = rsaPublicKey.getModulus().toByteArray();
			byte expValueArray[] = rsaPublicKey.getExponent().toByteArray();
		
			// skip leading zero (sign byte)
			modulusValueArray = removeLeadingZero(modulusValueArray);
			
			ArrayUtils.reverse(modulusValueArray);
			ArrayUtils.reverse(expValueArray);
			
			// Zeros are appended after reversing, so they land at the most significant end of the
			// little-endian value.
			modulusValueArray = createArrayWithFillup(modulusValueArray, 512);
			expValueArray = createArrayWithFillup(expValueArray, 3);
			
			byte[] nbytes = ArrayUtils.addAll(keyTypeByte, keySizeByte);
			nbytes = ArrayUtils.addAll(nbytes, modulusValueArray);
			nbytes = ArrayUtils.addAll(nbytes, expValueArray);
			
			return nbytes;
		} else if(value instanceof ECPublicKey) {
			ECPublicKey ecPublicKey = (ECPublicKey) value;
		
			int keyType = PublicKeyAlgorithm.EC.getId();
			int keySize = ECKeyStrength.getIdByStrength(ecPublicKey.getKeyStrength());
			
			byte keyTypeByte[] = new byte[1];
			keyTypeByte[0] = (byte) keyType;
			
			byte keySizeByte[] = new byte[1];
			keySizeByte[0] = (byte) keySize;

			byte publicPointX[] = ecPublicKey.getQX().toByteArray();
			byte publicPointY[] = ecPublicKey.getQY().toByteArray();
			byte a[] = ecPublicKey.getA().toByteArray();
			byte b[] = ecPublicKey.getB().toByteArray();
			byte p[] = ecPublicKey.getP().toByteArray();
			byte gX[] = ecPublicKey.getGX().toByteArray();
			byte gY[] = ecPublicKey.getGY().toByteArray();
			byte n[] = ecPublicKey.getN().toByteArray();
			
			// skip leading zero (sign byte)
			publicPointX = removeLeadingZero(publicPointX);
			publicPointY = removeLeadingZero(publicPointY);
			a = removeLeadingZero(a);
			b = removeLeadingZero(b);
			p = removeLeadingZero(p);
			gX = removeLeadingZero(gX);
			gY = removeLeadingZero(gY);
			n = removeLeadingZero(n);
			
			ArrayUtils.reverse(publicPointX);
			ArrayUtils.reverse(publicPointY);
			ArrayUtils.reverse(a);
			ArrayUtils.reverse(b);
			ArrayUtils.reverse(p);
			ArrayUtils.reverse(gX);
			ArrayUtils.reverse(gY);
			ArrayUtils.reverse(n);
			
			// Slots are fixed at 64 bytes regardless of curve strength, keeping every offset
			// constant.
			int valueLength = 64;
			publicPointX = createArrayWithFillup(publicPointX, valueLength);
			publicPointY = createArrayWithFillup(publicPointY, valueLength);
			a = createArrayWithFillup(a, valueLength);
			b = createArrayWithFillup(b, valueLength);
			p = createArrayWithFillup(p, valueLength);
			gX = createArrayWithFillup(gX, valueLength);
			gY = createArrayWithFillup(gY, valueLength);
			n = createArrayWithFillup(n, valueLength);
			
			byte[] nbytes = ArrayUtils.addAll(keyTypeByte, keySizeByte);
			nbytes = ArrayUtils.addAll(nbytes, publicPointX);
			nbytes = ArrayUtils.addAll(nbytes, publicPointY);
			nbytes = ArrayUtils.addAll(nbytes, a);
			nbytes = ArrayUtils.addAll(nbytes, b);
			nbytes = ArrayUtils.addAll(nbytes, p);
			nbytes = ArrayUtils.addAll(nbytes, gX);
			nbytes = ArrayUtils.addAll(nbytes, gY);
			nbytes = ArrayUtils.addAll(nbytes, n);
			// 2 + 8 × 64 = 514 bytes, plus 3 padding bytes gives 517.
			byte[] padding = {0,0,0}; // fills up to KEY_SIZE
			nbytes = ArrayUtils.addAll(nbytes, padding);
			
			return nbytes;
		} else {
			throw new IllegalArgumentException("Not supported asymmetric key type");
		}
	}
	
	/**
	 * Omit leading zero byte for positive numbers
	 * @param bytes the two's complement value
	 * @return the value without the leading zero byte
	 */
	private static byte[] removeLeadingZero(byte[] bytes) {
		if(bytes.length>1) {
			// Drops a zero byte only when the next byte has its top bit set, which is the case
			// where BigInteger added a sign byte.
			if(bytes[0]==(byte)0x00 && bytes[1]>=(byte)0x80) {
				bytes = Arrays.copyOfRange(bytes, 1, bytes.length);
			}
		}
		return bytes;
	}
	
	/**
	 * Add zeroes starting with MSB
	 * @param array the little-endian value
	 * @param maxlength the length to fill up to
	 * @return the filled up array, or the original array if it is not shorter
	 */
	private static byte[] createArrayWithFillup(byte array[], int maxlength) {
		if (array.length < maxlength) {
		    byte[] newarray = Arrays.copyOf(array, maxlength);
			Arrays.fill(newarray, array.length, newarray.length, (byte)0x00);
			return newarray;
		}
		// Arrays not shorter than maxlength are returned unchanged and never truncated.
		return array;
	}
	
	/** 
	 * Extracts bytes the content byte array.
	 * @param content byte array 
	 * @param offset start offset
	 * @param size number of bytes to read
	 * @return the bytes
	 */
	private static byte[] readBytes(byte[] content, int offset, int size) {
		return Arrays.copyOfRange(content, offset, offset+size);
	}
}
