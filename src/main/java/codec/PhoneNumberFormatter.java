package codec;

public interface PhoneNumberFormatter {

    String formatNumber(String number);

    String parseNumber(String number);
}
