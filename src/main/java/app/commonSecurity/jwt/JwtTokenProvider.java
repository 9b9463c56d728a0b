/*
 * Verifies a compact signed JWT against the key held by the key manager and returns the claims
 * payload. Each listed jjwt failure is logged at warn level with its own message and then rethrown
 * unchanged. Callers such as the validators therefore see the original exception type.
 */
package app.commonSecurity.jwt;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.MalformedJwtException;
import io.jsonwebtoken.UnsupportedJwtException;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

@Slf4j
@Component
@RequiredArgsConstructor
public class JwtTokenProvider {

    private final JwtKeyManager jwtKeyManager;

    /**
     * JWT 토큰에서 클레임을 추출하고 검증 및 파싱합니다.
     */
    public Claims getClaims(String token) {
        try {
            // A new parser is built on every call, and the key is fetched from the key manager
            // each time.
            return Jwts.parser()
                    .verifyWith(jwtKeyManager.getKey())
                    .build()
                    .parseSignedClaims(token)
                    .getPayload();
        } catch (io.jsonwebtoken.security.SecurityException | MalformedJwtException e) {
            log.warn("잘못된 JWT 서명입니다.", e);
            throw e;
        } catch (ExpiredJwtException e) {
            log.warn("만료된 JWT 토큰입니다.", e);
            throw e;
        } catch (UnsupportedJwtException e) {
            log.warn("지원되지 않는 JWT 토큰입니다.", e);
            throw e;
        } catch (IllegalArgumentException e) {
            log.warn("JWT 토큰이 잘못되었습니다.", e);
            throw e;
        }
    }
}
