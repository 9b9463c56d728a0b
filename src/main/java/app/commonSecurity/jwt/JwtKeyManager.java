package app.commonSecurity.jwt;

import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;

import javax.crypto.SecretKey;

import lombok.Getter;

/**
 * Holds the HMAC key made from the shared secret's UTF-8 bytes; jjwt refuses a secret shorter
 * than 32 bytes.
 */
@Getter
public class JwtKeyManager {

    private final SecretKey key;

    public JwtKeyManager(String secretKey) {
        // The limit counts UTF-8 bytes, not characters, and the check happens once, at
        // construction.
        this.key = Keys.hmacShaKeyFor(secretKey.getBytes(StandardCharsets.UTF_8));
    }
}
