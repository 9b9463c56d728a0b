/*
 * Tests the token provider and both validators on HMAC tokens built with jjwt's builder and signed
 * with the one key made here. Each test signs through sign so that the tokens match the provider's
 * key. It then asserts either the parsed result or the exception type and message text. The tests
 * expect user tokens to give a numeric subject as the user id. They expect service tokens to need
 * the exact audience "internal-services" and a non-blank subject.
 */
package app.commonSecurity;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import app.commonSecurity.jwt.JwtKeyManager;
import app.commonSecurity.jwt.JwtTokenProvider;

import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.SecurityException;
import io.jsonwebtoken.security.SignatureException;

import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * Tokens are signed here with the shared key, as an issuing service would.
 */
class TokenValidationTest {

    /**
     * The secret has 37 ASCII characters, so it gives 37 UTF-8 bytes and passes the 32-byte
     * minimum.
     */
    private final JwtKeyManager keyManager = new JwtKeyManager("test-secret-key-of-at-least-32-bytes!");
    /**
     * The provider and both validators share this single key manager, so every token signed
     * through sign is checked against the same key; JUnit builds this chain anew for each test
     * method.
     */
    private final JwtTokenProvider provider = new JwtTokenProvider(keyManager);
    private final JwtTokenValidator userValidator = new JwtTokenValidator(provider);
    private final InternalTokenValidator serviceValidator = new InternalTokenValidator(provider);

    /**
     * signWith picks the HMAC algorithm from the key length (37 bytes gives HS256), and compact
     * returns the three dot-separated segments.
     */
    private String sign(JwtBuilder builder) {
        return builder.signWith(keyManager.getKey()).compact();
    }

    @Test
    void userTokenGivesNumericSubject() {
        // No expiration is set, so only the signature and the subject decide the result.
        String token = sign(Jwts.builder().subject("42"));

        // The header takes "Bearer " with one space, and the subject string "42" comes back as the
        // long 42.
        assertThat(userValidator.validateAndParse("Bearer " + token).getUserId()).isEqualTo(42L);
    }

    @Test
    void userTokenErrors() {
        // The second secret has 39 bytes, which is also HS256, so this token differs only in its
        // key and must fail the signature check.
        String other = Jwts.builder().subject("42")
                .signWith(new JwtKeyManager("another-secret-key-of-at-least-32-bytes").getKey()).compact();
        // The expiry is set 60 000 ms in the past, so parsing it must give ExpiredJwtException.
        String expired = sign(Jwts.builder().subject("42").expiration(new Date(System.currentTimeMillis() - 60_000)));

        // Without the "Bearer " prefix, the test expects an IllegalArgumentException whose message
        // names the prefix.
        assertThatThrownBy(() -> userValidator.getUserId(sign(Jwts.builder().subject("42"))))
                .isInstanceOf(IllegalArgumentException.class).hasMessageContaining("Bearer");
        assertThatThrownBy(() -> userValidator.getUserId("Bearer " + sign(Jwts.builder().issuer("auth"))))
                .isInstanceOf(IllegalArgumentException.class).hasMessageContaining("subject");
        // A non-numeric subject is expected to surface as IllegalArgumentException wrapping the
        // NumberFormatException.
        assertThatThrownBy(() -> userValidator.getUserId("Bearer " + sign(Jwts.builder().subject("abc"))))
                .isInstanceOf(IllegalArgumentException.class).hasCauseInstanceOf(NumberFormatException.class);
        assertThatThrownBy(() -> userValidator.getUserId("Bearer " + other)).isInstanceOf(SignatureException.class);
        assertThatThrownBy(() -> userValidator.getUserId("Bearer " + expired)).isInstanceOf(ExpiredJwtException.class);
    }

    @Test
    void rawTokenClaimsAreVerified() {
        String token = sign(Jwts.builder().subject("7").claim("role", "admin"));
        // This rewrites the last two characters of the signature segment; the ternary makes sure
        // the new ending always differs from the old one.
        String tampered = token.substring(0, token.length() - 2) + (token.endsWith("AA") ? "BB" : "AA");

        // getClaims takes the bare token with no prefix and returns verified claims, so custom
        // claims such as role can be read back.
        assertThat(provider.getClaims(token).get("role", String.class)).isEqualTo("admin");
        assertThatThrownBy(() -> provider.getClaims(tampered)).isInstanceOf(SignatureException.class);
    }

    @Test
    void serviceTokenGivesServiceName() {
        String token = sign(Jwts.builder().subject("orders-service").audience().add("internal-services").and());

        assertThat(serviceValidator.validateAndGetServiceName("Bearer " + token)).isEqualTo("orders-service");
    }

    @Test
    void serviceTokenErrors() {
        String noAudience = sign(Jwts.builder().subject("orders-service"));
        // The audience differs only in letter case, and the test expects it to be rejected, with
        // the bad value quoted in the message.
        String otherAudience = sign(Jwts.builder().subject("orders-service").audience().add("Internal-Services").and());
        String blankSubject = sign(Jwts.builder().subject(" ").audience().add("internal-services").and());

        // SecurityException here is jjwt's io.jsonwebtoken.security type, not java.lang's.
        assertThatThrownBy(() -> serviceValidator.validateAndGetServiceName("Bearer " + noAudience))
                .isInstanceOf(SecurityException.class).hasMessageContaining("found 'null'");
        assertThatThrownBy(() -> serviceValidator.validateAndGetServiceName("Bearer " + otherAudience))
                .isInstanceOf(SecurityException.class).hasMessageContaining("Internal-Services");
        assertThatThrownBy(() -> serviceValidator.validateAndGetServiceName("Bearer " + blankSubject))
                .isInstanceOf(SecurityException.class).hasMessageContaining("service name");
        // The missing prefix gives IllegalArgumentException, a different type from the audience
        // and subject failures above.
        assertThatThrownBy(() -> serviceValidator.validateAndGetServiceName(noAudience))
                .isInstanceOf(IllegalArgumentException.class);
    }
}
