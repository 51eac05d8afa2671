package com.bravator.sdk.protocol;

import com.bravator.sdk.protocol.cmd.WQCMDGenerator;
import com.bravator.sdk.protocol.cmd.WQCmdContentBase;
import com.bravator.sdk.protocol.cmd.WQNetCmdCode;
import com.bravator.sdk.protocol.entity.WQAdEntity;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Observable;

/**
 * Connection to the ad server at the host and port it is given: sends the framed commands, hands
 * each reply frame to its doAction, and notifies the observers with every ad delivered.
 */
public class WQCommunicator extends Observable {
   private final String host;
   private final int port;
   final WQHandler handler;
   private Socket socket;
   private OutputStream out;

   public WQCommunicator(String host, int port) {
      this.host = host;
      this.port = port;
      this.handler = new WQHandler(this);
   }

   /** Asks for count ads with the client profile; ignored while an earlier request still runs. */
   public void getAd(String clientProfile, int count) {
      this.handler.getAd(new WQGetAdArg(clientProfile, WQNetCmdCode.enum_CMD_GET_AD, count));
   }

   synchronized void send(byte[] frame) throws IOException {
      if(this.socket == null) {
         final Socket s = new Socket(this.host, this.port);
         this.socket = s;
         this.out = s.getOutputStream();
         Thread reader = new Thread("WQCommunicator") {
            @Override
            public void run() {
               receive(s);
            }
         };
         reader.setDaemon(true);
         reader.start();
      }
      this.out.write(frame);
      this.out.flush();
   }

   private void receive(Socket s) {
      try {
         DataInputStream in = new DataInputStream(s.getInputStream());
         WQCmdContentBase cmd;
         while((cmd = WQCMDGenerator.ReadCMD(in)) != null) {
            cmd.doAction(this.handler);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      // A closed or corrupt stream drops the connection; the next command opens a new one.
      synchronized(this) {
         if(this.socket == s) {
            this.socket = null;
         }
      }
      try {
         s.close();
      } catch (IOException e) {
      }
   }

   void getAdComplete(WQAdEntity entity) {
      setChanged();
      notifyObservers(entity);
   }
}
