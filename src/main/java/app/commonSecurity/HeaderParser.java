/*
 * Declares an empty public class with no fields or methods.
 */
package app.commonSecurity;

public class HeaderParser {
}
