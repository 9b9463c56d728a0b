/*
 * Starts the Spring context, takes the last command-line argument as an Authorization header
 * value, and checks it first with the user-token validator and then with the service-token
 * validator from that context. It prints the user id or the service name each check yields. Each
 * check has its own try block, so a RuntimeException from the first is printed and the second
 * still runs.
 */
package example;

import app.commonSecurity.InternalTokenValidator;
import app.commonSecurity.JwtTokenValidator;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * A service using the library: checks the Authorization header value given as the last argument
 * with both validators that the auto-configuration provides.
 */
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, args);
        // With no arguments the index is -1, so this line throws ArrayIndexOutOfBoundsException
        // after the context has started, outside both try blocks.
        String authorization = args[args.length - 1];

        try {
            System.out.println("user id: "
                    + context.getBean(JwtTokenValidator.class).validateAndParse(authorization).getUserId());
        } catch (RuntimeException e) {
            System.out.println("user token rejected: " + e);
        }
        try {
            System.out.println("service name: "
                    + context.getBean(InternalTokenValidator.class).validateAndGetServiceName(authorization));
        } catch (RuntimeException e) {
            System.out.println("service token rejected: " + e);
        }
    }
}
