package app.commonSecurity;

import app.commonSecurity.dto.UserInfo;
import app.commonSecurity.jwt.JwtTokenProvider;

import io.jsonwebtoken.Claims;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * Turns a user's Authorization header into a numeric user id; the audience claim is not checked
 * here.
 */
@Component
@RequiredArgsConstructor
public class JwtTokenValidator {

    private final JwtTokenProvider jwtTokenProvider;
    private static final String BEARER_PREFIX = "Bearer ";

    /**
     * Authorization 헤더 값을 받아 토큰을 검증하고 파싱하여 UserInfo를 반환합니다.
     * 이 메서드 하나로 토큰 값을 검증하고, userId 값을 가져옵니다.
     *
     * @param bearerToken "Bearer " 접두사가 포함된 Authorization 헤더 값
     * @return UserInfo (userId(Long) 포함)
     * @throws IllegalArgumentException 토큰이 유효하지 않은 경우
     */
    public UserInfo validateAndParse(String bearerToken) {

        // Parsing errors from the token library propagate unchanged; only format and subject
        // problems become IllegalArgumentException.
        Long userId = getUserId(bearerToken);

        return new UserInfo(userId);
    }

    /**
     * Bearer 토큰에서 userId만 파싱합니다.
     */
    public Long getUserId(String bearerToken) {
        // JwtTokenProvider의 getClaims(String)을 호출하여 파싱/검증
        Claims claims = getClaimsFromBearerToken(bearerToken);

        // Only null is rejected here; an empty subject fails later in parseLong.
        String subject = claims.getSubject();
        if (subject == null) {
            throw new IllegalArgumentException("토큰에 userId(subject)가 포함되어 있지 않습니다.");
        }

        try {
            // For example "42" gives 42, while "abc" or a value past Long.MAX_VALUE is rejected as
            // not a number.
            return Long.parseLong(subject);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("토큰의 userId(subject)가 유효한 숫자 형식이 아닙니다.", e);
        }
    }

    /**
     * Bearer 토큰에서 Claims를 추출합니다.
     */
    private Claims getClaimsFromBearerToken(String bearerToken) {
        // Null, empty or unprefixed headers throw before any parsing; "Bearer abc" passes "abc".
        if (StringUtils.hasText(bearerToken) && bearerToken.startsWith(BEARER_PREFIX)) {
            String token = bearerToken.substring(BEARER_PREFIX.length());
            return jwtTokenProvider.getClaims(token);
        }
        throw new IllegalArgumentException("유효하지 않은 토큰 형식입니다. 'Bearer '로 시작해야 합니다.");
    }
}
