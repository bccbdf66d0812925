/*
 * Converts phone number text both ways; implementations define the format.
 */
package codec;

public interface PhoneNumberFormatter {

    String decode(String text);

    String encode(String text);
}
