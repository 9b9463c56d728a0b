/*
 * Spring Boot auto-configuration that builds the JWT beans in dependency order. It creates a key
 * manager from the jwt.secret-key property, then a token provider over that key manager, then two
 * validators that share the one provider. Each bean is skipped when the application already
 * defines a bean of that type.
 */
package app.commonSecurity.config;

import app.commonSecurity.InternalTokenValidator;
import app.commonSecurity.JwtTokenValidator;
import app.commonSecurity.jwt.JwtKeyManager;
import app.commonSecurity.jwt.JwtTokenProvider;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;

@AutoConfiguration
public class SecurityAutoConfiguration {

    @Bean
    @ConditionalOnMissingBean
    public JwtKeyManager jwtKeyManager(@Value("${jwt.secret-key}") String secretKey) {
        return new JwtKeyManager(secretKey);
    }

    @Bean
    @ConditionalOnMissingBean
    public JwtTokenProvider jwtTokenProvider(JwtKeyManager jwtKeyManager) {
        return new JwtTokenProvider(jwtKeyManager);
    }

    @Bean
    @ConditionalOnMissingBean
    public JwtTokenValidator jwtTokenValidator(JwtTokenProvider jwtTokenProvider) {
        return new JwtTokenValidator(jwtTokenProvider);
    }

    @Bean
    @ConditionalOnMissingBean
    public InternalTokenValidator internalTokenValidator(JwtTokenProvider jwtTokenProvider) {
        return new InternalTokenValidator(jwtTokenProvider);
    }
}
