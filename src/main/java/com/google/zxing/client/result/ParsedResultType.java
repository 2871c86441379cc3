/*
 * Defines the fixed set of result types as a type-safe enumeration: each constant is a single
 * instance, so types compare with ==, and toString returns the constant's name as written. The set
 * includes CARD beside the standard types, so code that switches on types has to handle it as
 * well.
 */
package com.google.zxing.client.result;

/**
 * Represents the type of data encoded by a barcode: the types of zxing 1.7 and this app's CARD.
 * It stands in for zxing 1.7's own class, which cannot be extended; the project's classes come
 * before the jar's on the class path.
 */
public final class ParsedResultType {

  public static final ParsedResultType ADDRESSBOOK = new ParsedResultType("ADDRESSBOOK");
  public static final ParsedResultType EMAIL_ADDRESS = new ParsedResultType("EMAIL_ADDRESS");
  public static final ParsedResultType PRODUCT = new ParsedResultType("PRODUCT");
  public static final ParsedResultType URI = new ParsedResultType("URI");
  public static final ParsedResultType TEXT = new ParsedResultType("TEXT");
  public static final ParsedResultType ANDROID_INTENT = new ParsedResultType("ANDROID_INTENT");
  public static final ParsedResultType GEO = new ParsedResultType("GEO");
  public static final ParsedResultType TEL = new ParsedResultType("TEL");
  public static final ParsedResultType SMS = new ParsedResultType("SMS");
  public static final ParsedResultType CALENDAR = new ParsedResultType("CALENDAR");
  public static final ParsedResultType WIFI = new ParsedResultType("WIFI");
  public static final ParsedResultType NDEF_SMART_POSTER = new ParsedResultType("NDEF_SMART_POSTER");
  public static final ParsedResultType MOBILETAG_RICH_WEB = new ParsedResultType("MOBILETAG_RICH_WEB");
  public static final ParsedResultType ISBN = new ParsedResultType("ISBN");
  public static final ParsedResultType CARD = new ParsedResultType("CARD");

  private final String name;

  /**
   * Private, so no instances exist beyond the constants above, which is what makes identity
   * comparison valid; name is used only by toString.
   */
  private ParsedResultType(String name) {
    this.name = name;
  }

  public String toString() {
    return name;
  }

}
