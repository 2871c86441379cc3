/*
 * Turns decoded barcode text that begins with "card:" or "CARD:" into a card result and returns
 * null for anything else.
 */
package com.google.zxing.client.result;

import com.google.zxing.Result;

/**
 * <p>Parses text starting with "card:" or "CARD:".</p>
 */
public final class CardResultParser extends ResultParser {

  public static CardParsedResult parse(Result result) {
	  CardParsedResult cardResult = null;
    
    String rawText = result.getText();
    if ( rawText != null &&(rawText.startsWith("card:")||rawText.startsWith("CARD:"))){
    	String card =rawText.substring(5);
    	// The five-character prefix is cut off and added back in lowercase, so "CARD:123" gives
    	// card "123" and content "card:123".
    	cardResult = new CardParsedResult(card,"card:"+card);
    } 
    return cardResult;
  }

}
