/*
 * An envelope for data passed between threads: a serializable payload plus sender and recipient
 * thread addresses, all held in final fields set at construction. The routing messages in this
 * package wrap it without changing it.
 */
package gov.zenvirio.fabric.application.messages;

import gov.zenvirio.fabric.application.address.ThreadAddress;
import gov.zenvirio.fabric.network.Message;

import java.io.Serializable;

public class ThreadMessage extends Message
{
    private static final long serialVersionUID = 1L;
    
    private final Serializable data;
    private final ThreadAddress sender;
    private final ThreadAddress recipient;

    public ThreadMessage(Serializable data, ThreadAddress sender, ThreadAddress recipient)
    {
        this.data = data;
        this.sender = sender;
        this.recipient = recipient;
    }
    
    public Serializable getData()
    {
        return data;
    }
    
    public ThreadAddress getSender()
    {
        return sender;
    }
    
    public ThreadAddress getRecipient()
    {
        return recipient;
    }
    
    @Override
    public String toString() {
        // The output looks like "class ...ThreadMessage[data=x,sender=s,recipient=r]", and a null
        // field prints as "null".
        StringBuilder sb = new StringBuilder(getClass() + "[");
        sb.append("data=" + getData() + ",");
        sb.append("sender=" + getSender() + ",");
        sb.append("recipient=" + getRecipient() + "]");
        return sb.toString();
    }
}
