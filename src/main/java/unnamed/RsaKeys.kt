/*
 * Converts RSA keys to and from Base64 text and creates new RSA key pairs. Private keys use PKCS#8
 * encoding and public keys use X.509, both as Base64 without line wrapping, so each format
 * function's output is accepted by the matching parse function. The parse, format and generate
 * functions only delegate to the decode, encode and generateRsaKeyPair functions below.
 */
package unnamed

import android.util.Base64
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.PublicKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec

fun parsePrivateKey(base64PrivateKey: String): PrivateKey
{
  return decodePrivateKey(base64PrivateKey)
}

fun parsePublicKey(base64PublicKey: String): PublicKey
{
    return decodePublicKey(base64PublicKey)
}

fun formatPrivateKey(key: PrivateKey): String
{
    return encodePrivateKey(key)
}

fun formatPublicKey(key: PublicKey): String
{
    return encodePublicKey(key)
}

fun generateKeyPair(): KeyPair
{
  return generateRsaKeyPair()
}

fun decodePrivateKey(base64PrivateKey: String): PrivateKey
{
  // NO_WRAP matches the encoders, which emit no line breaks; a malformed string makes decode throw
  // IllegalArgumentException.
  val keyBytes = Base64.decode(base64PrivateKey, Base64.NO_WRAP)
  val keyFactory = KeyFactory.getInstance("RSA")
  return keyFactory.generatePrivate(PKCS8EncodedKeySpec(keyBytes))
}

fun decodePublicKey(base64PublicKey: String): PublicKey
{
  val keyFactory = KeyFactory.getInstance("RSA")
  return keyFactory.generatePublic(X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.NO_WRAP)))
}

fun encodePrivateKey(privateKey: PrivateKey): String
{
  // getKeySpec throws InvalidKeySpecException if the RSA factory cannot express this key as
  // PKCS#8.
  val keySpec = KeyFactory.getInstance("RSA")
    .getKeySpec(privateKey, PKCS8EncodedKeySpec::class.java)
  val encoded = keySpec.encoded
  return Base64.encodeToString(encoded, Base64.NO_WRAP)
}

fun encodePublicKey(publicKey: PublicKey): String
{
  val keyFactory = KeyFactory.getInstance("RSA")
  val keySpec = keyFactory.getKeySpec(publicKey, X509EncodedKeySpec::class.java)
  val encoded = keySpec.encoded
  return Base64.encodeToString(encoded, Base64.NO_WRAP)
}

fun generateRsaKeyPair(): KeyPair
{
  val keygen = KeyPairGenerator.getInstance("RSA")
  // Every generated pair uses a 2048-bit modulus.
  keygen.initialize(2048)
  return keygen.generateKeyPair()
}
