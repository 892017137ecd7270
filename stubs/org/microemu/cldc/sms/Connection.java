/*
 * Stand-in for the SMS centre: the class MicroEmulator's Connector loads for sms:// addresses.
 * Every SMS the game sends is a charge, so this is a billing service and it answers unpaid: send
 * fails unless a test has called acceptCharges(true). Nothing in the game calls it.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import org.microemu.cldc.ClosedConnection;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class Connection implements ClosedConnection, MessageConnection
{
    private static boolean paid;

    public static void acceptCharges(boolean accept)
    {
        paid = accept;
    }

    public javax.microedition.io.Connection open(String name) throws IOException
    {
        return new Connection();
    }

    /**
     * Any type gives a text message whose setters drop their input, where the real API gives a
     * BinaryMessage for the binary type.
     */
    public Message newMessage(String type)
    {
        return new TextMessage()
        {
            public void setAddress(String address)
            {
            }

            public void setPayloadText(String text)
            {
            }
        };
    }

    public void send(Message message) throws IOException
    {
        if (!paid)
        {
            throw new IOException("unpaid");
        }
    }

    public void close()
    {
    }
}
