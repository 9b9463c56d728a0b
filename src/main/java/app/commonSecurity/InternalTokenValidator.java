package app.commonSecurity;

import app.commonSecurity.jwt.JwtTokenProvider;

import io.jsonwebtoken.Claims;

import java.util.Set;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * Accepts only tokens signed with the shared key whose audience is internal-services, and returns
 * the calling service's name.
 */
@Component
@RequiredArgsConstructor
public class InternalTokenValidator {

    private final JwtTokenProvider jwtTokenProvider;

    private static final String BEARER_PREFIX = "Bearer ";
    /**
     * Compared by exact equality, so case or whitespace differences fail validation.
     */
    private static final String EXPECTED_AUDIENCE = "internal-services";

    /**
     * Authorization 헤더를 받아 토큰의 'aud' 클레임을 검증하고,
     * 유효한 경우 서비스 이름('sub' 클레임)을 반환합니다.
     *
     * @param bearerToken "Bearer " 접두사가 포함된 Authorization 헤더 값
     * @return 서비스 이름 (String)
     * @throws io.jsonwebtoken.security.SecurityException 'aud'가 유효하지 않거나 'sub'가 없는 경우
     * @throws IllegalArgumentException 토큰 형식이 유효하지 않은 경우
     */
    public String validateAndGetServiceName(String bearerToken) {
        // Signature and expiry are checked here first, so a token with a bad signature fails
        // before its audience is read.
        Claims claims = getClaimsFromBearerToken(bearerToken);

        // 1. 'aud' 클레임 검증
        // jjwt reads 'aud' as a set of strings; a missing aud claim yields null, which also fails.
        Set<String> audience = claims.getAudience();
        if (audience == null || !audience.contains(EXPECTED_AUDIENCE)) {
            throw new io.jsonwebtoken.security.SecurityException(
                    String.format("Invalid token audience. Expected '%s' but found '%s'.", EXPECTED_AUDIENCE, audience)
            );
        }

        // 2. 'sub' (Subject) 클레임에서 서비스 이름 추출
        String serviceName = claims.getSubject();
        // Rejects null, empty and whitespace-only subjects, unlike the user validator, which
        // rejects only null.
        if (!StringUtils.hasText(serviceName)) {
            throw new io.jsonwebtoken.security.SecurityException("Internal token is missing the service name (subject).");
        }

        return serviceName;
    }

    /**
     * Bearer 토큰에서 Claims를 추출합니다.
     */
    private Claims getClaimsFromBearerToken(String bearerToken) {
        // The prefix check is case-sensitive, with exactly one space: "bearer x" or "Bearer  x"
        // does not yield the plain token.
        if (StringUtils.hasText(bearerToken) && bearerToken.startsWith(BEARER_PREFIX)) {
            String token = bearerToken.substring(BEARER_PREFIX.length());
            return jwtTokenProvider.getClaims(token);
        }
        throw new IllegalArgumentException("유효하지 않은 토큰 형식입니다. 'Bearer '로 시작해야 합니다.");
    }
}
