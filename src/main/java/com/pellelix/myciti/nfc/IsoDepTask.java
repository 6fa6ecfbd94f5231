/*
 * As a Runnable, connects to the IsoDep tag, sends a SELECT APDU built for AID_CANDIDATE_1, then
 * sends up to ten numbered text messages. Each raw response goes to the callback. Any IOException
 * from connect, transceive or close goes to onError, and the tag is then closed.
 */
package com.pellelix.myciti.nfc;

import android.nfc.tech.IsoDep;

import com.pellelix.myciti.apdu.ApduCommands;

import java.io.IOException;

public class IsoDepTask implements Runnable {

    private static final byte[] SELECT_COMMAND = { 0x00, (byte)0xa4, 0x04, 0x00 };
    
    
    /**
     * Called on whichever thread runs the task, once per response.
     */
    public interface IsoDepCallback {
        void onResponse(byte[] data);
        
        void onError(Exception error);
    }
    
    
    private IsoDep tag;
    private IsoDepCallback callback;
    
    public IsoDepTask(IsoDep tag, IsoDepCallback callback) {
        this.tag = tag;
        this.callback = callback;
    }


    @Override
    public void run() {
        try {
            tag.connect();
            
            byte[] response = tag.transceive(ApduCommands.buildSelectCommand(ApduCommands.AID_CANDIDATE_1));
            callback.onResponse(response);
            
            // Stops after ten messages, on disconnect or on interrupt; Thread.interrupted() also
            // clears the thread's interrupt flag.
            for (int i = 0; tag.isConnected() && !Thread.interrupted() && i < 10; i++) {
                String msg = "Message from IsoDep " + i;

                response = tag.transceive(msg.getBytes());
                callback.onResponse(response);
            } 
            
            tag.close();
            
        } catch (IOException e) {
            callback.onError(e);
            // The connection is closed on the error path too.
            try {
                tag.close();
            } catch (IOException ignored) {
            }
        }
    }
}
