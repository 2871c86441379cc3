/*
 * Holds a scanned card code together with a "card:"-prefixed copy of it, tagged as the CARD result
 * type; only the bare code goes into the display text.
 */
package com.google.zxing.client.result;

/**
 * <p>Result holding a card code and its "card:" prefixed content.</p>
 */
public final class CardParsedResult extends ParsedResult {

  
  private final String card;
  private final String content;

  CardParsedResult(String card, String content) {
    super(ParsedResultType.CARD);
    this.card = card;
    this.content = content;
  }

  @Override
  public String getDisplayResult() {
    StringBuffer result = new StringBuffer(30);
    maybeAppend(card, result);
    return result.toString();
  }



  public String getCard() {
    return card;
  }

  public String getContent() {
	  return content;
  }

  
}
