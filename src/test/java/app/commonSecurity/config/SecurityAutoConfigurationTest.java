/*
 * Runs the library's auto-configuration in ApplicationContextRunner contexts that set
 * jwt.secret-key. It checks the chain it builds: key manager, then provider, then the two
 * validators. One nested application only enables auto-configuration, and the other also declares
 * its own JwtTokenValidator. The tests check that each bean exists once and that the beans accept
 * a real token together. They also check that a user bean replaces only its own type and that
 * startup fails without the secret.
 */
package app.commonSecurity.config;

import static org.assertj.core.api.Assertions.assertThat;

import app.commonSecurity.InternalTokenValidator;
import app.commonSecurity.JwtTokenValidator;
import app.commonSecurity.jwt.JwtKeyManager;
import app.commonSecurity.jwt.JwtTokenProvider;

import io.jsonwebtoken.Jwts;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Starts the library the way a service does: through its auto-configuration registration.
 */
class SecurityAutoConfigurationTest {

    @Configuration(proxyBeanMethods = false)
    @EnableAutoConfiguration
    static class ServiceApplication {
    }

    /**
     * Builds its validator from the auto-configured provider; the test expects the library to step
     * back for this one type only.
     */
    @Configuration(proxyBeanMethods = false)
    @EnableAutoConfiguration
    static class OwnValidatorApplication {

        @Bean
        JwtTokenValidator ownValidator(JwtTokenProvider jwtTokenProvider) {
            return new JwtTokenValidator(jwtTokenProvider);
        }
    }

    /**
     * Each with call returns a new immutable runner, so all tests that start from this one share
     * the secret property.
     */
    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withPropertyValues("jwt.secret-key=test-secret-key-of-at-least-32-bytes!");

    @Test
    void providesTheChainFromTheSecretKey() {
        runner.withUserConfiguration(ServiceApplication.class).run(context -> {
            assertThat(context).hasSingleBean(JwtKeyManager.class).hasSingleBean(JwtTokenProvider.class)
                    .hasSingleBean(JwtTokenValidator.class).hasSingleBean(InternalTokenValidator.class);

            // Signed with the context's one key, the token passes the provider and both validators.
            String token = Jwts.builder().subject("42").audience().add("internal-services").and()
                    .signWith(context.getBean(JwtKeyManager.class).getKey()).compact();
            // The token carries both a numeric subject and the internal audience, so one token
            // passes both validators: "42" becomes user id 42 and service name "42".
            assertThat(context.getBean(JwtTokenValidator.class).getUserId("Bearer " + token)).isEqualTo(42L);
            assertThat(context.getBean(InternalTokenValidator.class).validateAndGetServiceName("Bearer " + token))
                    .isEqualTo("42");
        });
    }

    @Test
    void ownBeanReplacesOnlyThatLink() {
        runner.withUserConfiguration(OwnValidatorApplication.class).run(context -> {
            // containsExactly proves that no second, auto-configured JwtTokenValidator was
            // registered beside the user's bean.
            assertThat(context).getBeanNames(JwtTokenValidator.class).containsExactly("ownValidator");
            assertThat(context).hasSingleBean(JwtTokenProvider.class).hasSingleBean(InternalTokenValidator.class);
        });
    }

    @Test
    void failsWithoutSecretKey() {
        // A fresh runner with no property fails at startup, and the root cause's message names the
        // missing key.
        new ApplicationContextRunner().withUserConfiguration(ServiceApplication.class).run(context ->
                assertThat(context).hasFailed().getFailure().rootCause().hasMessageContaining("jwt.secret-key"));
    }
}
