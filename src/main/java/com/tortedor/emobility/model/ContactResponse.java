/*
 * Data holder for a contact message: sender address, numeric contact reason id, whether the sender
 * wants a copy, and the message text.
 */
package com.tortedor.emobility.model;

public class ContactResponse {

    private String   senderAddress;
    /**
     * Primitive int and boolean, so absent values read as 0 and false rather than null.
     */
    private int     contactReasonId;
    private boolean senderCopy;
    private String   message;

    public String getSenderAddress()
    {
        return senderAddress;
    }

    public void setSenderAddress(String senderAddress)
    {
        this.senderAddress = senderAddress;
    }

    public int getContactReasonId()
    {
        return contactReasonId;
    }

    public void setContactReasonId(int contactReasonId)
    {
        this.contactReasonId = contactReasonId;
    }

    public boolean isSenderCopy()
    {
       return senderCopy;
    }

    public void setSenderCopy(boolean senderCopy)
    {
        this.senderCopy = senderCopy;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }


}
