/*
 * Checked exception that carries only a message, used to reject invalid cards.
 */
package com.pellelix.myciti.error;

public class CardException extends Exception  {
    public CardException(String message){
        super(message);
    }
}
