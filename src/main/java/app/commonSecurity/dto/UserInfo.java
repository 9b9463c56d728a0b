/*
 * Immutable holder of a token's user id, exposed through a Lombok-generated getter.
 */
package app.commonSecurity.dto;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class UserInfo {

    private final Long userId;
}
